/*
 * Collects dealer and nominee details and, on submit, runs the checks in this order: connectivity,
 * name, mobile number. It then generates an OTP and a timestamp and passes them to the host's
 * verifyNominee. When the listener reports a verified OTP, the host's addNominee is called with
 * the same timestamp and the form's trimmed values. The host must be an AddNomineeScreen, because
 * both calls cast to it.
 */
package com.sylatra.itrainer.marutitrainerapp.app_screens;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;
import com.sylatra.itrainer.marutitrainerapp.utils.NetworkUtils;

public class NewJoineeFragment extends Fragment {
    private View rootView;
    private EditText dealerNameInput, dealerCityInput;
    private EditText nameInput, contactInput, addressInput;
    private TextView submitText;
    /**
     * Overwritten on each submit that passes validation.
     */
    int generatedOtp;

    private void initViews() {
        dealerNameInput = (EditText) rootView.findViewById(R.id.edt_dealerName_addNominee);
        dealerCityInput = (EditText) rootView.findViewById(R.id.edt_dealerCity_addNominee);
        nameInput = (EditText) rootView.findViewById(R.id.edt_name_addNominee);
        contactInput = (EditText) rootView.findViewById(R.id.edt_contact_addNominee);
        addressInput = (EditText) rootView.findViewById(R.id.edt_address);
        submitText = (TextView) rootView.findViewById(R.id.txtSubmitAddNominee);

        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String mobileNo = contactInput.getText().toString().trim();

                // Connectivity is checked first, so offline submits show only the connection
                // toast, even when the fields are empty.
                if (NetworkUtils.getConnectivityStatus(getActivity()) != 0) {

                    if (AppUtils.isEmpty(nameInput.getText().toString().trim())) {
                        Toast.makeText(getActivity(), "Please enter name.", Toast.LENGTH_SHORT).show();
                    } else if (AppUtils.isEmpty(mobileNo) || mobileNo.length() != 10) {
                        Toast.makeText(getActivity(), "Please enter a valid mobile no.", Toast.LENGTH_SHORT).show();
                    } else {

                        generatedOtp = AppUtils.generateOtp(getActivity(), 9, 6);
                        // Taken once and passed to both verifyNominee and addNominee, so both
                        // calls get the same value.
                        final String timeStamp = String.valueOf(System.currentTimeMillis());

                        ((AddNomineeScreen) getActivity()).verifyNominee(String.valueOf(generatedOtp), mobileNo, timeStamp, new AddNomineeScreen.OtpVerifiedListener() {
                            @Override
                            public void onOtpVerified(boolean otpVerified) {

                                // A false result does nothing here.
                                if (otpVerified) {
                                    // The fields are read again at callback time, so edits made
                                    // while verification was pending are what gets added. The two
                                    // trailing arguments are empty strings.
                                    Log.e("OTPvalidated", "true");
                                    ((AddNomineeScreen) getActivity()).addNominee(timeStamp, nameInput.getText().toString().trim(), contactInput.getText().toString().trim(), addressInput.getText().toString().trim(), dealerCityInput.getText().toString().trim(), dealerNameInput.getText().toString().trim(), "", "");
                                }
                            }
                        });
                    }
                } else {
                    Toast.makeText(getActivity(), "Please check internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_joinee, container, false);
        initViews();
        return rootView;
    }
}
