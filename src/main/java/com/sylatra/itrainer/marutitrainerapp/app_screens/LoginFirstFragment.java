/*
 * Collects a trainer ID, posts an encrypted login request with a newly generated OTP, and on an
 * active-account reply saves the returned profile and moves on to LoginSecondFragment. A tap on
 * the label expands it and reveals the input. A tap on the login layout checks the input, stores
 * the ID in preferences, shows the host's progress dialog and calls requestLogin. The request's
 * callback branches on the parsed LoginResponse: it toasts an error, or it saves the profile on a
 * background thread and replaces this fragment. isResend is the only state carried between
 * attempts. The host activity must be a LoginMainActivity, because the code casts to it.
 */
package com.sylatra.itrainer.marutitrainerapp.app_screens;

import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.database.DatabaseOperations;
import com.sylatra.itrainer.marutitrainerapp.datamodels.LoginInput;
import com.sylatra.itrainer.marutitrainerapp.datamodels.LoginResponse;
import com.sylatra.itrainer.marutitrainerapp.network.NetworkTask;
import com.sylatra.itrainer.marutitrainerapp.utils.AesEncryptor;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;
import com.sylatra.itrainer.marutitrainerapp.utils.NetworkUtils;

import java.io.IOException;

public class LoginFirstFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private ImageView arrowImage;
    private TextView trainerIdLabel, mandatoryText;
    private EditText trainerIdInput;
    private View separatorView;
    private TextView sendOtpText;
    private RelativeLayout loginLayout;
    /**
     * Label animation values: the text shrinks from 22 to 14 over 400 ms when the input is
     * revealed.
     */
    final float startTextSize = 22f;
    final float endTextSize = 14f;
    final int animDuration = 400;
    /**
     * Sent encrypted as the IsResend field. It starts as "false" and is set to "true" only after
     * error number "700". Nothing here sets it back.
     */
    private String isResend = "false";
    /**
     * Created in initViews. saveLogin relies on initViews having run first.
     */
    DatabaseOperations database;

    public LoginFirstFragment() {
        // Required empty public constructor
    }

    /**
     * Must run after rootView is inflated in onCreateView. Only the label and the login layout get
     * click listeners here.
     */
    private void initViews() {
        database = new DatabaseOperations(getActivity());
        trainerIdInput = (EditText) rootView.findViewById(R.id.edtTrainerId);
        trainerIdLabel = (TextView) rootView.findViewById(R.id.txtTrainerId);
        mandatoryText = (TextView) rootView.findViewById(R.id.txtMandatory);
        separatorView = rootView.findViewById(R.id.view);
        sendOtpText = (TextView) rootView.findViewById(R.id.txt_sendOtp);
        arrowImage = (ImageView) rootView.findViewById(R.id.img_rightArrowOTPScreen);
        loginLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login);
        trainerIdLabel.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
    }

    /**
     * Runs on a new, unjoined thread, so the caller goes on to navigate without waiting for the
     * write.
     */
    private void saveLogin(final LoginResponse loginResponse) {

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {


                // Clears earlier login rows before the new response is inserted.
                database.db.execSQL("delete from TBL_Login");

                ContentValues cv = new ContentValues();
                cv.put("Name", loginResponse.getName());
                cv.put("Mobile", loginResponse.getMobile());
                cv.put("Email", loginResponse.getEmail());
                cv.put("DealerChannel", loginResponse.getDealerChannel());
                cv.put("BaseLocation", loginResponse.getBaseLocation());
                cv.put("Active", loginResponse.getActive());
                cv.put("AgencyName", loginResponse.getAgencyName());
                cv.put("ErrorNo", loginResponse.getErrorNo());
                cv.put("ErrorMSG", loginResponse.getErrorMSG());

                long rowId = database.insert(" TBL_Login", cv);
                Log.e("insert", "" + rowId);
            }
        });
        t.start();
    }

    /**
     * Builds a LoginInput with every field encrypted separately by a fresh AesEncryptor, then
     * posts it as JSON. The progress dialog shown by onClick is hidden on each of the paths that
     * end inside the request's callback.
     */
    private void requestLogin(final String trainerId) {
        try {


            LoginInput loginInput = new LoginInput();
            loginInput.setTrainerId(new AesEncryptor().encrypt(trainerId));
            // The OTP is generated and sent here but is not kept in any field of this fragment.
            loginInput.setOtp(new AesEncryptor().encrypt(String.valueOf(AppUtils.generateOtp(getActivity(), 9, 6))));
            loginInput.setDeviceType(new AesEncryptor().encrypt(AppUtils.getDeviceInfo()));
            loginInput.setAppVersion(new AesEncryptor().encrypt(String.valueOf(AppUtils.getAppVersion(getActivity()))));
            // Sends the current isResend value, so a retry after error "700" goes out as "true".
            loginInput.setIsResend(new AesEncryptor().encrypt(isResend));


            // A status of 0 is treated as offline: no request is made, and only the dialog is
            // hidden.
            if (NetworkUtils.getConnectivityStatus(getActivity()) != 0) {
                new NetworkTask(getActivity(), "POST", "https://api.example/Sync/UserLogin", AppUtils.toJson(loginInput, false), new NetworkTask.ResultListener() {
                    @Override
                    public void onResult(String resultString) {
                        try {

                            // A null result skips parsing and only hides the dialog.
                            if (resultString != null) {

                                // Jackson maps the JSON onto LoginResponse. Malformed JSON throws
                                // an IOException, which is caught below and hides the dialog.
                                LoginResponse loginResponse = new ObjectMapper().readValue(resultString,
                                        new TypeReference<LoginResponse>() {
                                        });

                                if (loginResponse != null) {

                                    // The error message is checked first. So a reply that carries
                                    // both an ErrorMSG and Active "Y" still shows the error and
                                    // stays on this screen.
                                    if (!AppUtils.isEmpty(loginResponse.getErrorMSG())) {

                                        Toast.makeText(getContext(), loginResponse.getErrorMSG(), Toast.LENGTH_LONG).show();

                                        // String comparison, so an ErrorNo of null never matches.
                                        if ("700".equals(loginResponse.getErrorNo())) {
                                            isResend = "true";
                                        }
                                    } else if (!AppUtils.isEmpty(loginResponse.getActive()) && loginResponse.getActive().equalsIgnoreCase("Y")) {
                                        if (!AppUtils.isEmpty(loginResponse.getSuccessMsg())) {
                                            Toast.makeText(getContext(), loginResponse.getSuccessMsg(), Toast.LENGTH_LONG).show();
                                        }

                                        // Started before the transaction and not awaited.
                                        saveLogin(loginResponse);

                                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                        FragmentTransaction ft = fragmentManager.beginTransaction();
                                        // Sets the enter and exit animations, then the pop
                                        // animations used when going back.
                                        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                        LoginSecondFragment loginSecondFragment = new LoginSecondFragment();
                                        ft.replace(R.id.fragment, loginSecondFragment, "SecondFragment");
                                        // Added to the back stack, so Back or "go back" on the OTP
                                        // screen returns here.
                                        ft.addToBackStack("SecondFragment");
                                        ft.commit();
                                    } else {
                                        Toast.makeText(getContext(), "Invalid Trainner Id.", Toast.LENGTH_LONG).show();
                                    }
                                    ((LoginMainActivity) getActivity()).hideProgressDialog();
                                }
                            } else {
                                ((LoginMainActivity) getActivity()).hideProgressDialog();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();

                            ((LoginMainActivity) getActivity()).hideProgressDialog();
                        }
                    }
                }).execute();
            } else {

                ((LoginMainActivity) getActivity()).hideProgressDialog();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login_first, container, false);
        initViews();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case (R.id.rl_login):
                // The value is trimmed, so input made only of spaces counts as empty: the
                // mandatory text shows and nothing is sent.
                String trainerId = trainerIdInput.getText().toString().trim();
                if (trainerId.length() == 0) {
                    mandatoryText.setVisibility(View.VISIBLE);
                    return;
                }

                ((LoginMainActivity) getActivity()).showProgressDialog();
                mandatoryText.setVisibility(View.GONE);
                // Stored under "TrainerId". LoginSecondFragment reads it back for the OTP check
                // and for resend.
                AppUtils.putStringPref(getActivity(), "TrainerId", trainerId);
                requestLogin(trainerId);
                break;
            case (R.id.txtTrainerId):
                // TextView.setTextSize(float) uses sp, so the label goes from 22sp to 14sp over
                // animDuration.
                ValueAnimator anim = ValueAnimator.ofFloat(startTextSize, endTextSize);
                anim.setDuration(animDuration);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float animProgress = (Float) animation.getAnimatedValue();
                        trainerIdLabel.setTextSize(animProgress);
                        trainerIdLabel.setPadding(0, 0, 0, 0);
                    }
                });
                anim.start();
                trainerIdInput.setVisibility(View.VISIBLE);

                // Slides the input up from 100 px below its place over 500 ms. setFillAfter keeps
                // it at the end position.
                TranslateAnimation editTextAnim = new TranslateAnimation(0, 0, 100, 0);
                editTextAnim.setDuration(500);
                editTextAnim.setFillAfter(true);
                trainerIdInput.startAnimation(editTextAnim);

                // A disabled label ignores further taps, but callOnClick in onResume still calls
                // the listener.
                trainerIdLabel.setEnabled(false);
                trainerIdInput.setFocusable(true);
                trainerIdInput.setFocusableInTouchMode(true);
                trainerIdInput.requestFocus();
                // Focus is requested before showSoftInput, so the keyboard attaches to the trainer
                // ID field.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(trainerIdInput, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.e("Login", "OnResume");

        // If the input already holds text on resume, the label tap is replayed so the label and
        // input show their expanded state again.
        if (trainerIdLabel != null) {
            if (trainerIdInput != null) {
                String trainerId = trainerIdInput.getText().toString().trim();
                if (trainerId.length() > 0) {
                    trainerIdLabel.callOnClick();
                }
            }
        }
    }

}
