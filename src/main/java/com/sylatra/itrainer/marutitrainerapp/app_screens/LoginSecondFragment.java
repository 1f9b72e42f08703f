/*
 * Checks the entered OTP against generatedOtp and, on a match, sets the "OldLogin" preference,
 * opens TrainingScreen and finishes the host activity. generatedOtp starts from the "Otp" int
 * preference; a resend replaces it with a new value and posts a login request with IsResend set to
 * "true". The OTP is checked on a tap of the login layout or on any editor action from the
 * keyboard. "Go back" calls the activity's back handling. The resend path casts the host to
 * LoginMainActivity for its progress dialog.
 */
package com.sylatra.itrainer.marutitrainerapp.app_screens;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.datamodels.LoginInput;
import com.sylatra.itrainer.marutitrainerapp.datamodels.LoginResponse;
import com.sylatra.itrainer.marutitrainerapp.network.NetworkTask;
import com.sylatra.itrainer.marutitrainerapp.utils.AesEncryptor;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;
import com.sylatra.itrainer.marutitrainerapp.utils.NetworkUtils;

import java.io.IOException;

public class LoginSecondFragment extends Fragment implements View.OnClickListener {

    public TextView otpLabel;
    public EditText otpInput;
    private View rootView;
    private RelativeLayout loginLayout;
    private TextView goBackText, mandatoryText;
    final float startTextSize = 22f;
    final float endTextSize = 14f;
    final int animDuration = 400;
    private TextView resendText;
    /**
     * The value that verifyOtp compares against. It is set in initViews and replaced on every
     * resend.
     */
    private int generatedOtp;

    public LoginSecondFragment() {
        // Required empty public constructor
    }

    private void initViews() {
        goBackText = (TextView) rootView.findViewById(R.id.txtGoBack);
        otpLabel = (TextView) rootView.findViewById(R.id.txtEnterOtp);
        loginLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login);
        resendText = (TextView) rootView.findViewById(R.id.btn_resend);
        mandatoryText = (TextView) rootView.findViewById(R.id.txtMandatory);
        otpInput = (EditText) rootView.findViewById(R.id.edtEnterOtp);
        goBackText.setOnClickListener(this);
        otpLabel.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        resendText.setOnClickListener(this);
        // Read once, when the view is created. Nothing in this class writes the preference, so a
        // resend changes only this field.
        generatedOtp = AppUtils.getIntPref(getActivity(), "Otp");

        // Any editor action, such as Done or Enter, runs verifyOtp. Returning true marks the
        // action as handled, so the default action does not run.
        otpInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                verifyOtp();
                return true;
            }
        });


    }


    /**
     * The comparison is on strings. With generatedOtp 483920, the input " 483920 " matches once
     * trimmed, but "0483920" does not, because String.valueOf never adds a leading zero.
     */
    private void verifyOtp() {

        String enteredOtp = otpInput.getText().toString().trim();

        // Empty input sets the text to "MANDATORY" before showing it. The same view is reused for
        // "INVALID OTP".
        if (enteredOtp.length() == 0) {
            mandatoryText.setText("MANDATORY");
            mandatoryText.setVisibility(View.VISIBLE);
            return;
        }

        mandatoryText.setVisibility(View.GONE);

        // Saved by LoginFirstFragment when the login was requested.
        String trainerId = AppUtils.getStringPref(getActivity(), "TrainerId");


        // This trainer ID, like any other, logs in only with the OTP sent to it
        if (!AppUtils.isEmpty(trainerId) && trainerId.equalsIgnoreCase("X999")) {

            // The same comparison and outcome are used in both branches.
            if (enteredOtp.equals(String.valueOf(generatedOtp))) {

                // The host is finished after starting TrainingScreen, so Back from there does not
                // return to the login screens.
                AppUtils.putBooleanPref(getActivity(), "OldLogin", true);
                startActivity(new Intent(getActivity(), TrainingScreen.class));
                getActivity().finish();
            } else {
                mandatoryText.setText("INVALID OTP");
                mandatoryText.setVisibility(View.VISIBLE);
            }

        } else {

            if (enteredOtp.equals(String.valueOf(generatedOtp))) {


                AppUtils.putBooleanPref(getActivity(), "OldLogin", true);
                startActivity(new Intent(getActivity(), TrainingScreen.class));
                getActivity().finish();

            } else {
                mandatoryText.setText("INVALID OTP");
                mandatoryText.setVisibility(View.VISIBLE);
            }
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login_second, container, false);
        initViews();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_login:
                verifyOtp();
                break;
            case R.id.txtGoBack:
                // Hands Back to the activity, which pops the back-stack entry LoginFirstFragment
                // added and shows that fragment again.
                getActivity().onBackPressed();
                break;
            case R.id.txtEnterOtp:
                // The same label shrink and input slide-in as on the trainer ID screen.
                ValueAnimator anim = ValueAnimator.ofFloat(startTextSize, endTextSize);
                anim.setDuration(animDuration);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float animProgress = (Float) animation.getAnimatedValue();
                        otpLabel.setTextSize(animProgress);
                        otpLabel.setPadding(0, 0, 0, 0);
                    }
                });
                anim.start();
                otpInput.setVisibility(View.VISIBLE);

                TranslateAnimation editTextAnim = new TranslateAnimation(0, 0, 100, 0);
                editTextAnim.setDuration(500);
                editTextAnim.setFillAfter(true);
                otpInput.startAnimation(editTextAnim);

                otpLabel.setEnabled(false);
                otpInput.setFocusable(true);
                otpInput.setFocusableInTouchMode(true);
                otpInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(otpInput, 0);
                break;
            case R.id.btn_resend:
                ((LoginMainActivity) getActivity()).showProgressDialog();
                // Clears the old input and message before the new OTP is requested.
                otpInput.setText("");
                mandatoryText.setVisibility(View.GONE);

                // Only a null ID stops the request. An empty string is still sent.
                final String trainerId = AppUtils.getStringPref(getActivity(), "TrainerId");

                if (trainerId != null) {
                    if (NetworkUtils.getConnectivityStatus(getActivity()) != 0) {
                        LoginInput loginInput = new LoginInput();

                        try {
                            // The new OTP is assigned before encryption and the network call, so
                            // the earlier code stops verifying even if what follows throws.
                            generatedOtp = AppUtils.generateOtp(getActivity(), 9, 6);
                            loginInput.setOtp(new AesEncryptor().encrypt(String.valueOf(generatedOtp)));
                            loginInput.setTrainerId(new AesEncryptor().encrypt(trainerId));
                            loginInput.setAppVersion(new AesEncryptor().encrypt(String.valueOf(AppUtils.getAppVersion(getActivity()))));
                            loginInput.setDeviceType(new AesEncryptor().encrypt(AppUtils.getDeviceInfo()));
                            // A resend is always flagged "true", unlike the first screen's stored
                            // flag.
                            loginInput.setIsResend(new AesEncryptor().encrypt("true"));


                            new NetworkTask(getActivity(), "POST", "https://api.example/Sync/UserLogin", AppUtils.toJson(loginInput, false), new NetworkTask.ResultListener() {
                                @Override
                                public void onResult(String resultString) {
                                    // A null result or the literal "[]" skips parsing; the dialog
                                    // is still hidden below.
                                    if (resultString != null && !resultString.equals("[]")) {
                                        try {

                                            LoginResponse loginResponse = new ObjectMapper().readValue(resultString,
                                                    new TypeReference<LoginResponse>() {
                                                    });

                                            if (loginResponse != null) {

                                                // Only a success message is shown. An ErrorMSG in a
                                                // resend reply is not displayed.
                                                if (!AppUtils.isEmpty(loginResponse.getSuccessMsg())) {
                                                    Toast.makeText(getContext(), loginResponse.getSuccessMsg(), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();

                                            ((LoginMainActivity) getActivity()).hideProgressDialog();
                                        }
                                    }
                                    ((LoginMainActivity) getActivity()).hideProgressDialog();
                                }
                            }).execute();


                        } catch (Exception e) {
                            // Catches failures from encryption or from building the task, and
                            // hides the dialog.
                            e.printStackTrace();

                            ((LoginMainActivity) getActivity()).hideProgressDialog();
                        }
                    } else {

                        ((LoginMainActivity) getActivity()).hideProgressDialog();
                    }
                } else {

                    ((LoginMainActivity) getActivity()).hideProgressDialog();
                }


                break;
            default:
                break;
        }
    }
}
