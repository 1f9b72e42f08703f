/*
 * Looks up a trainee by the number typed into the top field and fills a read-only nominee form
 * from the server's answer. A search starts from the image button or from any editor action on
 * that field. The search encrypts the request fields, posts them through NetworkTask and parses
 * the JSON reply into a list. One match fills the form at once; several matches fill a list to
 * pick from. The shared selectedDetails field then feeds the submit path, which sends an OTP
 * through the host AddNomineeScreen and adds the nominee only after it is verified.
 */
package com.sylatra.itrainer.marutitrainerapp.app_screens;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.adapter.MspinNomineeAdapter;
import com.sylatra.itrainer.marutitrainerapp.datamodels.GetMspinDetailsResponse;
import com.sylatra.itrainer.marutitrainerapp.datamodels.MsinDetailsInput;
import com.sylatra.itrainer.marutitrainerapp.network.NetworkTask;
import com.sylatra.itrainer.marutitrainerapp.utils.AesEncryptor;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;
import com.sylatra.itrainer.marutitrainerapp.utils.NetworkUtils;

import android.support.v7.app.AlertDialog;

import java.util.List;

public class SearchNomineeByMspinFragment extends Fragment {
    /**
     * Inflated in onCreateView; bindViews looks up every widget from it, so bindViews must run
     * after inflation.
     */
    private View rootView;
    private EditText mspinEdit, nameEdit, contactEdit, addressEdit, dealerCodeEdit, showroomEdit;
    private TextView submitButton;
    ImageView  searchButton;
    private String nameText = "", mobileText = "", cityText = "", stateText = "", dealerText = "", muldealerText = "", forcdText = "";
    /**
     * Holds the last parsed reply so the list's item-click handler can map a tapped position back
     * to its record.
     */
    private List<GetMspinDetailsResponse> searchResults;
    private ListView nomineeList;
    private View parentView;
    /**
     * Kept in a field so the generated OTP outlives the click handler that passes it to
     * verifyNominee.
     */
    int otpValue;

    /**
     * Wires the widgets and listeners and reads the training id from the arguments, where it is
     * stored under the key "TrainingId". Without arguments, trainingId keeps its empty default.
     */
    private void bindViews() {

        mspinEdit=(EditText)rootView.findViewById(R.id.edt_mspin_addNominee);
        nameEdit=(EditText)rootView.findViewById(R.id.edt_name_addNominee);
        contactEdit=(EditText)rootView.findViewById(R.id.edt_contact_addNominee);
        addressEdit=(EditText)rootView.findViewById(R.id.edt_address_addNominee);
        dealerCodeEdit=(EditText)rootView.findViewById(R.id.edt_dealerCode_addNominee);
        showroomEdit=(EditText)rootView.findViewById(R.id.edt_showroom_addNominee);
        submitButton=(TextView)rootView.findViewById(R.id.txtSubmitSearchNominee);
        searchButton=(ImageView)rootView.findViewById(R.id.imgSerach);
        nomineeList=(ListView)rootView.findViewById(R.id.lv_nomineeSearch);
        parentView=(View)rootView.findViewById(R.id.view_parentNominee);

        searchButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        if(getArguments()!=null){
            trainingId=getArguments().getString("TrainingId");
        }

        // Any editor action, including Enter, starts a search. Returning true consumes the event.
        mspinEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                searchMspin();
                return true;
            }
        });
    }

    /**
     * Starts as an empty record so the submit path can call its getters before any search has run.
     * nullToEmpty turns its null fields into empty strings.
     */
    GetMspinDetailsResponse selectedDetails=new GetMspinDetailsResponse();
    String trainingId="";
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.imgSerach) {
                searchMspin();
            }
            else if(id==R.id.txtSubmitSearchNominee){
                // trim removes only outer spaces. "98765 43210" keeps its inner space, has length
                // 11 and is rejected by the 10-character check below.
                final String contactNumber = contactEdit.getText().toString().trim();

                int networkStatus = NetworkUtils.getConnectivityStatus(getActivity());
                // A status of 0 is treated as offline and only shows a toast.
                if (networkStatus != 0) {
                    if (!AppUtils.isEmpty(contactNumber) && contactNumber.length() == 10) {

                        // The OTP is created here and passed as a string. The host activity
                        // delivers and checks it, then reports back through onOtpVerified.
                        otpValue = AppUtils.generateOtp(getActivity(), 9, 6);

                // Sends an OTP to the entered number; the nominee is submitted once it is validated
                ((AddNomineeScreen) getActivity()).verifyNominee(String.valueOf(otpValue), contactNumber, selectedDetails.getMspin(), new AddNomineeScreen.OtpVerifiedListener() {
                    @Override
                    public void onOtpVerified(boolean status) {
                        // On false nothing happens, so the form stays filled and the user can
                        // submit again.
                        if (status) {
                            Log.e("OTPvalidated","true");
                           ( (AddNomineeScreen) getActivity()).addNominee(AppUtils.nullToEmpty(selectedDetails.getMspin()),
                                    AppUtils.nullToEmpty(selectedDetails.getName()),
                                    contactNumber,
                                    addressEdit.getText().toString().trim(),
                                    AppUtils.nullToEmpty(selectedDetails.getCity()),
                                    AppUtils.nullToEmpty(selectedDetails.getDealerName()),
                                    AppUtils.nullToEmpty(selectedDetails.getMuldealercd()),
                                    AppUtils.nullToEmpty(selectedDetails.getForcd())

                            );


                        }
                    }
                });


                }
                        else {
                        Toast.makeText(getActivity(), "Please enter a valid mobile no.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please check internet connection", Toast.LENGTH_SHORT).show();
                }
        }

        }



    };

    /**
     * Builds the encrypted request and posts it. The reply lands on the form, on the pick list or
     * in an error dialog. When offline, no request is made and nothing is shown.
     */
    private void searchMspin() {

        MsinDetailsInput msinDetailsInput = new MsinDetailsInput();
        // Each value gets its own AesEncryptor. If encryption throws, the stack trace is printed
        // and the request is still sent with whatever fields were set.
        try {

            // The four request fields are set only when the trimmed input is non-empty. The value
            // that gets encrypted is the untrimmed text.
            if (!AppUtils.isEmpty(mspinEdit.getText().toString().trim())) {
                msinDetailsInput.setMspin(new AesEncryptor().encrypt(mspinEdit.getText().toString()));
                msinDetailsInput.setTrainingId(new AesEncryptor().encrypt(trainingId));
                msinDetailsInput.setAppVersion(new AesEncryptor().encrypt(String.valueOf(AppUtils.getAppVersion(getActivity()))));
                msinDetailsInput.setDeviceType(new AesEncryptor().encrypt(AppUtils.getDeviceInfo()));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        int networkStatus = NetworkUtils.getConnectivityStatus(getActivity());
        if (networkStatus != 0) {
            ((AddNomineeScreen) getActivity()).showProgress();
            NetworkTask networkTask = new NetworkTask(getActivity(), "POST", "https://api.example/Sync/GetAllMspinDetails/", AppUtils.toJson(msinDetailsInput, false), new NetworkTask.ResultListener() {
                @Override
                public void onResult(String result) {
                    // The reply can arrive after the fragment is detached. The casts to
                    // AddNomineeScreen below would then fail on a null activity.
                    if (getActivity() == null) return;

                    // A null result or an empty JSON array means no match; the only effect is that
                    // the progress indicator is hidden.
                    if (result != null&&!result.equals("[]")) {
                        try {
                            ObjectMapper objectMapper = new ObjectMapper();
                         searchResults=objectMapper.readValue(result,new TypeReference<List<GetMspinDetailsResponse>>(){});
                            if(searchResults!=null){
                                // With one match the form is filled directly. The list is hidden
                                // and the form and submit button are shown.
                                if(searchResults.size()==1){
                                      selectedDetails=searchResults.get(0);
                                    nameEdit.setText(AppUtils.nullToEmpty(selectedDetails.getName()));
                                    contactEdit.setText(AppUtils.nullToEmpty(selectedDetails.getMobile()));
                                    // The address box shows dealer name, city and state on three
                                    // lines.
                                    addressEdit.setText(AppUtils.nullToEmpty(selectedDetails.getDealerName())+"\n"+
                                            AppUtils.nullToEmpty(selectedDetails.getCity())+"\n"+AppUtils.nullToEmpty(selectedDetails.getState()));
                                      // The dealer code is shown only when both parts are present.
                                      // For example, "A1" and "B2" give "A1 - B2", while a missing
                                      // part leaves the field blank.
                                      if(!(AppUtils.isEmpty(selectedDetails.getMuldealercd()))&&!(AppUtils.isEmpty(selectedDetails.getForcd()))){
                                          dealerCodeEdit.setText(AppUtils.nullToEmpty(selectedDetails.getMuldealercd())+" - "+AppUtils.nullToEmpty(selectedDetails.getForcd()));
                                      }
                                    else {
                                          dealerCodeEdit.setText("");
                                      }
                                    showroomEdit.setText(AppUtils.nullToEmpty(selectedDetails.getDealerName()));
                                    nomineeList.setVisibility(View.GONE);
                                    parentView.setVisibility(View.VISIBLE);
                                    submitButton.setVisibility(View.VISIBLE);
                                }
                                else if(searchResults.size()>1){
                                    // selectedDetails is reset so a record from an earlier search
                                    // cannot be submitted. Because the reset record has no error
                                    // message, the error dialog below is never shown for multiple
                                    // matches.
                                    selectedDetails=new GetMspinDetailsResponse();
                                    MspinNomineeAdapter mspinNomineeAdapter=new MspinNomineeAdapter(getActivity(),searchResults);
                                    nomineeList.setAdapter(mspinNomineeAdapter);
                                    nomineeList.setVisibility(View.VISIBLE);
                                    submitButton.setVisibility(View.GONE);
                                    parentView.setVisibility(View.GONE);


                                    nomineeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // The tapped record becomes the selection and fills
                                            // the form exactly as in the single-match branch. The
                                            // list then gives way to the form.
                                            selectedDetails=searchResults.get(position);
                                            nameEdit.setText(AppUtils.nullToEmpty(selectedDetails.getName()));
                                            contactEdit.setText(AppUtils.nullToEmpty(selectedDetails.getMobile()));
                                            addressEdit.setText(AppUtils.nullToEmpty(selectedDetails.getDealerName())+"\n"+
                                                    AppUtils.nullToEmpty(selectedDetails.getCity())+"\n"+AppUtils.nullToEmpty(selectedDetails.getState()));
                                            if(!(AppUtils.isEmpty(selectedDetails.getMuldealercd()))&&!(AppUtils.isEmpty(selectedDetails.getForcd()))){
                                                dealerCodeEdit.setText(AppUtils.nullToEmpty(selectedDetails.getMuldealercd())+" - "+AppUtils.nullToEmpty(selectedDetails.getForcd()));
                                            }
                                            else {
                                                dealerCodeEdit.setText("");
                                            }
                                            showroomEdit.setText(AppUtils.nullToEmpty(selectedDetails.getDealerName()));
                                            nomineeList.setVisibility(View.GONE);
                                            parentView.setVisibility(View.VISIBLE);
                                            submitButton.setVisibility(View.VISIBLE);

                                        }
                                    });
                                }
                            }



                      ((AddNomineeScreen)getActivity()).hideProgress();
                            // An error message is read from the selected record. Only a
                            // single-match reply can trigger this dialog.
                            if((!AppUtils.isEmpty(selectedDetails.getErrorMSG()))){
                                showDialog("Add Nominee",selectedDetails.getErrorMSG());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Checked again because the activity may have gone away while the
                            // reply was being parsed.
                            if (getActivity() != null) {
                                ((AddNomineeScreen) getActivity()).hideProgress();
                                Toast.makeText(getActivity(), "Something went wrong please try again.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else
                      ((AddNomineeScreen)getActivity()).hideProgress();
                }
            });
            networkTask.execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_search_by_mspin, container, false);
        bindViews();
        return rootView;
    }



    /**
     * Shows a full-screen, non-cancelable message dialog built from the confirmation_page layout.
     * Only its OK button closes it.
     */
    protected void showDialog(String header,String message) {


        View view = getActivity().getLayoutInflater().inflate(R.layout.confirmation_page,null);
        final TextView txtHeader= (TextView) view.findViewById(R.id.txtHeader);

        final TextView txtBody= (TextView) view.findViewById(R.id.txtBody);

        final  TextView btnOk= (TextView) view.findViewById(R.id.btnOk);






        // With the fullscreen no-title theme and MATCH_PARENT layout, the dialog covers the whole
        // screen.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),android.R.style.Theme_NoTitleBar_Fullscreen);



        // Back presses and outside taps do not close the dialog, so the user must press OK.
        builder.setCancelable(false);
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
        // Runs after show so the dialog's window uses the same system UI visibility flags as the
        // host activity.
        dialog.getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
        // The transparent window background lets the inflated layout draw its own backdrop.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        txtHeader.setText(header);
        txtBody.setText(message);

        btnOk.setOnClickListener(new View.OnClickListener(){
            @Override

            public void onClick(View view) {
                // The check makes a repeated tap harmless once the dialog has already been
                // dismissed.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

    }

}
