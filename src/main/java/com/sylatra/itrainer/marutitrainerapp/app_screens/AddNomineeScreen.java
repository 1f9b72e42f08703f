/*
 * Lets a trainer add a nominee to one training. Two tabs swap fragments in a shared container.
 * verifyNominee rejects a mobile or MSPIN already stored for the training; otherwise it sends an
 * encrypted OTP request and opens a popup that reports a matching entry through
 * OtpVerifiedListener. addNominee posts the encrypted nominee fields, and when the server returns
 * training detail rows it stores them locally on a background thread before confirming success.
 * The trainingId read from the launching intent is shared by the duplicate check, the add request
 * and the saved rows.
 */
package com.sylatra.itrainer.marutitrainerapp.app_screens;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.database.DatabaseOperations;
import com.sylatra.itrainer.marutitrainerapp.database.TrainingDao;
import com.sylatra.itrainer.marutitrainerapp.datamodels.AddNomineeInput;
import com.sylatra.itrainer.marutitrainerapp.datamodels.GetTrainingDetailsResponse;
import com.sylatra.itrainer.marutitrainerapp.datamodels.GetTrainingItems;
import com.sylatra.itrainer.marutitrainerapp.datamodels.ValidateNomineeOtp;
import com.sylatra.itrainer.marutitrainerapp.network.NetworkTask;
import com.sylatra.itrainer.marutitrainerapp.utils.AesEncryptor;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;
import com.sylatra.itrainer.marutitrainerapp.utils.NetworkUtils;

import java.util.List;

public class AddNomineeScreen extends BaseActivity implements View.OnClickListener {
    /**
     * The code the popup currently expects. The resend button replaces it, so after a resend an
     * earlier code no longer matches.
     */
    String otp;
    private TextView searchMspinTab, newJoineeTab;
    /**
     * Read from the "TrainingId" intent extra. It may be null if the extra is absent.
     */
    public String trainingId;
    private ImageView closeButton;
    /**
     * Tag of the tab now shown, used to skip rebuilding the fragment when the active tab is tapped
     * again.
     */
    private String selectedTab;
    private OtpVerifiedListener otpCallback;

    /**
     * Callback for the OTP popup. In the code shown it is called only with true, once a matching
     * code is submitted.
     */
    public interface OtpVerifiedListener {
        public void onOtpVerified(boolean isVerified);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_nominee_screen);
        initViews();
    }

    private void initViews() {
        // Fills trainingId before the tab click below, because the search fragment is handed
        // trainingId in its arguments.
        if (getIntent() != null) {
            trainingId = getIntent().getStringExtra("TrainingId");
        }
        newJoineeTab = (TextView) findViewById(R.id.txt_newJoinee);
        searchMspinTab = (TextView) findViewById(R.id.txt_searchByMSPIN);
        closeButton = (ImageView) findViewById(R.id.close_addNominee);
        newJoineeTab.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        searchMspinTab.setOnClickListener(this);
        // Selects the search-by-MSPIN tab at start, so that fragment is the first one loaded.
        searchMspinTab.callOnClick();


    }

    /**
     * Runs the duplicate check and, if it passes, sends the given OTP and opens the entry popup.
     * When a duplicate is found, no SMS is sent and the listener is never called.
     */
    public void verifyNominee(String otp, String nomineeNumber, String nomineeMspin, OtpVerifiedListener otpListener) {
        DatabaseOperations dop = new DatabaseOperations(this);

        // A row matches when either the mobile or the MSPIN equals the nominee's within this
        // training, so a match on one field alone blocks the add.
        Cursor cr = dop.db.rawQuery("select * from TBL_TrainingDetails where (mobile = ? Or mspin = ?) And TrainingId = ?",
                new String[]{String.valueOf(nomineeNumber), String.valueOf(nomineeMspin), String.valueOf(trainingId)});

        if (cr.getCount() > 0) {
            cr.close();
            showMessageDialog("Add Nominee", "Nominee already added to this training");
        } else {
            cr.close();
            try {
                // The OTP request runs asynchronously. The popup is opened without waiting for its
                // response.
                sendOtp(otp, nomineeNumber);
                this.otpCallback = otpListener;

                // Saved in the field rather than captured, so the resend handler can replace the
                // expected code.
                this.otp = otp;
                // Full-screen popup in which the OTP sent by SMS is entered
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.otp_popup, null);
                AlertDialog.Builder alert = new AlertDialog.Builder(this, android.R.style.Theme_NoTitleBar_Fullscreen);
                alert.setCancelable(true);
                alert.setView(view);
                final AlertDialog dialog = alert.create();
                // Sets the dialog window to full width and height before it is shown.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                dialog.show();
                // Copies the activity's system UI visibility flags onto the dialog, so the popup
                // keeps the same bar visibility as the screen behind it.
                dialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                final EditText otpInput = (EditText) view.findViewById(R.id.edtOTP);
                TextView resendButton = (TextView) view.findViewById(R.id.btn_resend);
                final TextView submitButton = (TextView) view.findViewById(R.id.btnSubmit);

                TextView messageDisplay = (TextView) view.findViewById(R.id.txt_message);
                messageDisplay.setText("SMS sent to " + nomineeNumber);


                submitButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Input is trimmed before the empty check and the comparison, so
                        // surrounding spaces do not cause a mismatch.
                        if (!AppUtils.isEmpty(otpInput.getText().toString().trim())) {
                            // Compares with the field, not the otp parameter, so a resent code is
                            // the one that must be entered.
                            if (AddNomineeScreen.this.otp.equals(otpInput.getText().toString().trim())) {
                                // Calls the otpListener argument passed to this call. The dialog
                                // is closed only after a successful match.
                                otpListener.onOtpVerified(true);

                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }

                            } else {
                                Toast.makeText(getApplicationContext(), "Invalid OTP", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "Enter the otp", Toast.LENGTH_SHORT).show();
                        }
                    }
                });


                otpInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                        // Any editor action, such as the keyboard's done key, submits the same way
                        // as tapping the submit button.
                        submitButton.callOnClick();
                        return true;
                    }

                });


                resendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        otpInput.setText("");
                        // Clears the input, creates a new code, stores it as the expected value
                        // and sends it to the same number.
                        AddNomineeScreen.this.otp = String.valueOf(AppUtils.generateOtp(AddNomineeScreen.this, 9, 6));
                        sendOtp(AddNomineeScreen.this.otp, nomineeNumber);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each field is encrypted separately before the request is serialized to JSON. The server
     * reply is not read: the listener only hides the progress indicator. An exception while
     * building the request is printed and also hides the progress indicator.
     */
    private void sendOtp(String otp, String phoneNumber) {
        try {
            showProgress();
            ValidateNomineeOtp reqObject = new ValidateNomineeOtp();
            reqObject.setOtp(new AesEncryptor().encrypt(otp));
            reqObject.setMobile(new AesEncryptor().encrypt(phoneNumber));
            reqObject.setTrainerId(new AesEncryptor().encrypt(AppUtils.getStringPref(this, "TrainerId")));
            reqObject.setAppVersion(new AesEncryptor().encrypt(String.valueOf(AppUtils.getAppVersion(this))));
            reqObject.setDeviceType(new AesEncryptor().encrypt(AppUtils.getDeviceInfo()));
            NetworkTask networkTask = new NetworkTask(this, "POST", "https://api.example/sync/NomineeVerification", AppUtils.toJson(reqObject, false), new NetworkTask.ResultListener() {
                @Override
                public void onResult(String response) {
                    hideProgress();
                }
            });
            networkTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
            hideProgress();
        }
    }

    /**
     * Each field of the request is encrypted with its own AesEncryptor. The program and calendar
     * ids are looked up locally from trainingId. If filling the fields throws, the exception is
     * printed and the request is still sent with whatever fields were set.
     */
    public void addNominee(String mspinNumber, String nomineeName, String nomineeMobile, String nomineeAddress, String dealerLocation, String dealerName, String mulDealerCode, String forCode) {
        AddNomineeInput addNomineeInputData = new AddNomineeInput();

        try {
            addNomineeInputData.setTrainerId(new AesEncryptor().encrypt(AppUtils.getStringPref(this, "TrainerId")));
            addNomineeInputData.setTrainingId(new AesEncryptor().encrypt(trainingId));
            addNomineeInputData.setPrgId(new AesEncryptor().encrypt(new TrainingDao(this).getProgramId(trainingId)));
            addNomineeInputData.setCalenderId(new AesEncryptor().encrypt(new TrainingDao(this).getCalendarId(trainingId)));
            addNomineeInputData.setMspin(new AesEncryptor().encrypt(mspinNumber));
            addNomineeInputData.setName(new AesEncryptor().encrypt(nomineeName));
            addNomineeInputData.setMobile(new AesEncryptor().encrypt(nomineeMobile));
            addNomineeInputData.setAddress(new AesEncryptor().encrypt(nomineeAddress));
            addNomineeInputData.setMuldealerCd(new AesEncryptor().encrypt(mulDealerCode));
            addNomineeInputData.setForCd(new AesEncryptor().encrypt(forCode));
            addNomineeInputData.setDealerCity(new AesEncryptor().encrypt(dealerLocation));
            addNomineeInputData.setDealerName(new AesEncryptor().encrypt(dealerName));
            addNomineeInputData.setAppVersion(new AesEncryptor().encrypt(String.valueOf(AppUtils.getAppVersion(this))));
            addNomineeInputData.setDeviceType(new AesEncryptor().encrypt(AppUtils.getDeviceInfo()));

        } catch (Exception e) {
            e.printStackTrace();
        }
        int networkType = NetworkUtils.getConnectivityStatus(this);
        // 0 means no network connection
        if (networkType != 0) {
            showProgress();

            NetworkTask networkTask = new NetworkTask(this, "POST", "https://api.example/Sync/AddNominee/", AppUtils.toJson(addNomineeInputData, false), new NetworkTask.ResultListener() {
                @Override
                public void onResult(String response) {
                    if (response != null) {
                        try {
                            ObjectMapper mapper = new ObjectMapper();
                            // The reply is parsed as GetTrainingItems. A parse failure falls into
                            // the catch below and shows the generic error toast.
                            GetTrainingItems trainingItems = mapper.readValue(response, new TypeReference<GetTrainingItems>() {
                            });
                            if (trainingItems != null) {
                                // A non-empty error message is shown, but processing continues: if
                                // the reply also carries rows, they are still saved and the
                                // success dialog follows.
                                if (!AppUtils.isEmpty(trainingItems.getErrorMsg())) {
                                    Toast.makeText(getApplicationContext(), trainingItems.getErrorMsg(), Toast.LENGTH_SHORT).show();
                                    hideProgress();

                                }

                                if (trainingItems.getData() != null && trainingItems.getData().size() > 0) {
                                    // Saving starts on its own thread. The delayed success dialog
                                    // below does not wait for that thread to finish.
                                    saveTrainingDetails(trainingItems.getData());

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProgress();
                                            showActionDialog("Nominee", "Added Successfully", false);
                                        }
                                    }, 500);
                                } else if (AppUtils.isEmpty(trainingItems.getErrorMsg())) {
                                    hideProgress();
                                    Toast.makeText(getApplicationContext(), "Something went wrong please try again.", Toast.LENGTH_SHORT).show();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            hideProgress();
                            Toast.makeText(getApplicationContext(), "Something went wrong please try again.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        hideProgress();
                        Toast.makeText(getApplicationContext(), "Something went wrong please try again.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            networkTask.execute();
        } else {
            hideProgress();
            Toast.makeText(getApplicationContext(), "Please connect to internet", Toast.LENGTH_SHORT).show();
        }
    }

    // Inserts or updates each returned training detail row on a background thread
    private void saveTrainingDetails(final List<GetTrainingDetailsResponse> trainingItems) {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                if (trainingItems.size() > 0) {
                    for (GetTrainingDetailsResponse trainingItem : trainingItems) {

                        ContentValues values = new ContentValues();
                        values.put("Id", trainingItem.getId());
                        values.put("TrainingId", AddNomineeScreen.this.trainingId);
                        values.put("Mspin", trainingItem.getMspin());
                        values.put("Name", trainingItem.getName());
                        values.put("Mobile", trainingItem.getMobile());
                        values.put("Address1", trainingItem.getAddress1());
                        values.put("Address2", trainingItem.getAddress2());
                        values.put("Address3", trainingItem.getAddress3());
                        values.put("State", trainingItem.getState());
                        values.put("DealerMapCd", trainingItem.getDealerMapCd());
                        values.put("MulDealerCd", trainingItem.getMulDealerCd());
                        values.put("ForCd", trainingItem.getForCd());
                        values.put("Dealer", trainingItem.getDealer());
                        values.put("EmpDesgCd", trainingItem.getEmpDesgCd());
                        values.put("TrainerId", trainingItem.getTrainerId());


                        // A new DatabaseOperations is created for each lookup and each write.
                        Cursor cr = new DatabaseOperations(AddNomineeScreen.this).db.rawQuery("Select * from TBL_TrainingDetails where Id = ?",
                                new String[]{String.valueOf(trainingItem.getId())});

                        if (cr.getCount() == 0) {
                            long lastrecord = new DatabaseOperations(AddNomineeScreen.this).insert("TBL_TrainingDetails", values);
                            Log.e("insert", "" + lastrecord);
                        } else {

                            long lastrecord = new DatabaseOperations(AddNomineeScreen.this).update("TBL_TrainingDetails", values, "Id", trainingItem.getId());
                            Log.e("update", "" + lastrecord);
                        }
                        cr.close();
                    }

                }

            }
        });

        th.start();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_newJoinee:
                // The tag is stored before the transaction here, while the search branch stores it
                // after its commit. In both branches the fragment is only replaced when the tag
                // differs.
                if (selectedTab != "newJoinee") {
                    selectedTab = "newJoinee";
                    newJoineeTab.setBackgroundResource(R.color.blueText);
                    newJoineeTab.setTextColor(getResources().getColor(R.color.white));
                    searchMspinTab.setBackgroundResource(R.drawable.background_blueborder);
                    searchMspinTab.setTextColor(getResources().getColor(R.color.black));
                    FragmentManager manager = getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    // Slide animations apply only when switching to the new joinee tab. The search
                    // tab replaces its fragment without animation.
                    transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                            R.anim.enter_from_left, R.anim.exit_to_right);
                    // The new joinee fragment is given no arguments, unlike the search fragment,
                    // which receives trainingId.
                    transaction
                            .replace(R.id.fragment_nominee, new NewJoineeFragment(),
                                    "AddNomineeScreen");

                    transaction.commit();
                }
                break;
            case R.id.close_addNominee:
                finish();
                break;
            case R.id.txt_searchByMSPIN:
                if (selectedTab != "SearchByMSPIN") {
                    searchMspinTab.setBackgroundResource(R.color.blueText);
                    searchMspinTab.setTextColor(getResources().getColor(R.color.white));
                    newJoineeTab.setBackgroundResource(R.drawable.background_blueborder);
                    newJoineeTab.setTextColor(getResources().getColor(R.color.black));
                    Bundle bundle = new Bundle();
                    // Passes trainingId to the search fragment through its arguments bundle.
                    bundle.putString("TrainingId", trainingId);
                    SearchNomineeByMspinFragment searchFragment = new SearchNomineeByMspinFragment();
                    searchFragment.setArguments(bundle);
                    FragmentManager manager = getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction
                            .replace(R.id.fragment_nominee, searchFragment, "SearchByMSpin");
                    transaction.commit();
                    selectedTab = "SearchByMSPIN";
                }

                break;
            default:
                break;
        }

    }
}
