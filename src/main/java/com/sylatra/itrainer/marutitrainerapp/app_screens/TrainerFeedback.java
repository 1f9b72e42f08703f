/*
 * Shows one training's summary and the trainer's feedback form, and records the trainer's review.
 * onCreate reads the TrainingResponse from the intent. It fills the header from its dates and
 * city, then loads the stored signature path, review status and feedback text through TrainingDao.
 * The signature is captured in CaptureSignature, started with request code 1, and its path comes
 * back through onActivityResult into signaturePath, which onSubmit requires. onSubmit stores or
 * updates the review, marks the training completed, starts SyncService and opens FinalCheckList.
 * Once a review exists, the form is locked and the email icon lets the trainer send the training's
 * details to an address typed into a dialog.
 */
package com.sylatra.itrainer.marutitrainerapp.app_screens;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.database.TrainingDao;
import com.sylatra.itrainer.marutitrainerapp.datamodels.EmailInput;
import com.sylatra.itrainer.marutitrainerapp.datamodels.GeneralResponse;
import com.sylatra.itrainer.marutitrainerapp.datamodels.TrainingResponse;
import com.sylatra.itrainer.marutitrainerapp.network.NetworkTask;
import com.sylatra.itrainer.marutitrainerapp.services.SyncService;
import com.sylatra.itrainer.marutitrainerapp.utils.AesEncryptor;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;
import com.sylatra.itrainer.marutitrainerapp.utils.DateUtils;
import com.sylatra.itrainer.marutitrainerapp.utils.NetworkUtils;

public class TrainerFeedback extends BaseActivity {
    
    ImageView signatureImage,pdfImage,emailImage;
    TextView dateText,monthText,overviewCityText,trainerNameText,trainerIdText,addSignatureText;
    EditText feedbackInput;
    String signaturePath,feedback;
    /**
     * Starts as an empty object but is replaced in onCreate by the intent extra; every other
     * method reads ids from it.
     */
    TrainingResponse training=new TrainingResponse();

    /**
     * Each request field is encrypted separately with a new AesEncryptor before the object is
     * serialized to JSON and posted. Progress is shown here and hidden in the listener. A result
     * of "success", in any letter case, gives an info dialog; any other result text is shown in a
     * toast.
     */
    private void sendEmail(final String emailId) {
        showProgress();
        EmailInput emailInput=new EmailInput();
        // If any encryption throws, the exception is only printed and the request is still posted
        // with the fields set before the failure.
        try {
            emailInput.setTrainingId(new AesEncryptor().encrypt(training.getTrainingId()));
            emailInput.setEmail(new AesEncryptor().encrypt(emailId));
            emailInput.setAppVersion(new AesEncryptor().encrypt(String.valueOf(AppUtils.getAppVersion(TrainerFeedback.this))));
            emailInput.setDeviceType(new AesEncryptor().encrypt(AppUtils.getDeviceInfo()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        new NetworkTask(TrainerFeedback.this, "POST", "https://api.example/sync/SendEmail", AppUtils.toJson(emailInput, false), new NetworkTask.ResultListener() {
            @Override
            public void onResult(String result) {
                try {
                    hideProgress();
                    // A null reply or the literal "[]" ends silently, because progress has already
                    // been hidden just above.
                    if (result!=null && !result.equals("[]")) {
                        ObjectMapper mapper = new ObjectMapper();
                        GeneralResponse response=mapper.readValue(result,new TypeReference<GeneralResponse>(){});
                        if (response!=null && AppUtils.nullToEmpty(response.getResult()).equalsIgnoreCase("success")) {
                            showInfoDialog("Email","Sent Successfully !");
                        } else {
                            Toast.makeText(TrainerFeedback.this,AppUtils.nullToEmpty(response.getResult()),Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    hideProgress();
                }
            }
        }).execute();
    }

    /**
     * Builds a full-screen dialog that cannot be cancelled by back or an outside touch, so only
     * the OK or cancel text closes it.
     */
    private void showEmailDialog() {
        View view=getLayoutInflater().inflate(R.layout.email_input,null);
        final EditText emailInput=(EditText)view.findViewById(R.id.edtEmails);
        TextView okText=(TextView)view.findViewById(R.id.btnOk);
        TextView cancelText=(TextView)view.findViewById(R.id.btncancel);
        final AlertDialog.Builder builder = new AlertDialog.Builder(TrainerFeedback.this,  android.R.style.Theme_NoTitleBar_Fullscreen);
        builder.setCancelable(false);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
        // Copies the activity's system UI visibility flags onto the dialog's decor view, so
        // showing the dialog keeps the same bar visibility as the screen behind it.
        dialog.getWindow().getDecorView().setSystemUiVisibility(TrainerFeedback.this.getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isEmpty(emailInput.getText().toString())) {
                    Toast.makeText(TrainerFeedback.this,"You have not entered any email addess",Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog is dismissed right after the request starts; the outcome arrives
                    // later through sendEmail's listener.
                    sendEmail(emailInput.getText().toString().trim());
                    if(dialog !=null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(dialog !=null && dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 matches onImgSignature; a cancelled capture leaves the previous signaturePath and
        // labels untouched.
        if (requestCode==1 && resultCode== Activity.RESULT_OK) {
            signaturePath=data.getStringExtra("SignaturePath");
            // Uses the same label and icon switch as onCreate, so the screen reflects whether a
            // signature path is now set.
            if (!AppUtils.isEmpty(signaturePath)) {
                addSignatureText.setText("View Signature");
                signatureImage.setImageResource(R.drawable.right_icon);
            } else {
                addSignatureText.setText("Add Signature");
                signatureImage.setImageResource(R.drawable.add_red);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_trainer_feedback);

        dateText=(TextView)findViewById(R.id.txt_startEndDate);
        monthText=(TextView)findViewById(R.id.txt_month);
        overviewCityText=(TextView)findViewById(R.id.txtOverviewCity);
        trainerNameText=(TextView)findViewById(R.id.txtTrainerName);
        trainerIdText=(TextView)findViewById(R.id.txtTrainerId);
        addSignatureText=(TextView)findViewById(R.id.txtAddSignature);
        signatureImage=(ImageView)findViewById(R.id.imgAddSignature);
        pdfImage=(ImageView)findViewById(R.id.imgPdf);
        emailImage=(ImageView)findViewById(R.id.imgEmail);
        feedbackInput=(EditText)findViewById(R.id.edtFeedback);

        // Expects the training under the "TBL_Training" extra; the header fields and DAO lookups
        // below all depend on it.
        if(getIntent()!=null) {
            training=(TrainingResponse)getIntent().getSerializableExtra("TBL_Training");
            overviewCityText.setText("Technical Overview"+"\n"+AppUtils.nullToEmpty(training.getCity()));
            // A one-day training, where the from and to strings are equal ignoring case, shows a
            // single day. Otherwise the day of each date is shown joined by " - ".
            if(training.getRofrmdate().equalsIgnoreCase(training.getRotodate())){
                dateText.setText(DateUtils.getDayOfMonth(training.getRofrmdate()));
            } else {
                dateText.setText(DateUtils.getDayOfMonth(training.getRofrmdate()) + " - " + DateUtils.getDayOfMonth(training.getRotodate()));
            }
            monthText.setText((DateUtils.getMonthNameFromString(training.getRofrmdate())));
            // Note that each DAO call takes the two ids in its own order: getSignature takes the
            // training id first, while hasReviewStatus and getFeedback take the trainer id first.
            signaturePath=new TrainingDao(TrainerFeedback.this).getSignature(training.getTrainingId(),training.getTrainerId());
            if (!AppUtils.isEmpty(signaturePath)) {
                addSignatureText.setText("View Signature");
                signatureImage.setImageResource(R.drawable.right_icon);
            } else {
                addSignatureText.setText("Add Signature");
                signatureImage.setImageResource(R.drawable.add_red);
            }
            // With a review already recorded, submit and the feedback field are disabled and
            // dimmed with the signature icon, and only then is the email icon shown.
            if (new TrainingDao(TrainerFeedback.this).hasReviewStatus(training.getTrainerId(),training.getTrainingId())) {
                findViewById(R.id.btnSubmit).setEnabled(false);
                findViewById(R.id.btnSubmit).setAlpha(0.6f);
                feedbackInput.setEnabled(false);
                signatureImage.setAlpha(0.6f);
                emailImage.setVisibility(View.VISIBLE);
            } else {
                emailImage.setVisibility(View.GONE);
            }
            feedbackInput.setText(new TrainingDao(TrainerFeedback.this).getFeedback(training.getTrainerId(),training.getTrainingId()));
        }

        // Name and id are set even without an intent; the id comes from the "TrainerId"
        // preference, and onImgSignature later reads it back from this view.
        trainerNameText.setText(new TrainingDao(this).getUserName());
        trainerIdText.setText(AppUtils.getStringPref(TrainerFeedback.this,"TrainerId"));

        pdfImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PdfView receives the whole training object under "TrainingProgram".
                Intent pdfIntent=new Intent(TrainerFeedback.this, PdfView.class);
                pdfIntent.putExtra("TrainingProgram",training);
                startActivity(pdfIntent);
            }
        });

        emailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A connectivity status of 0 is treated as offline, so the email dialog never
                // opens without a connection.
                if (NetworkUtils.getConnectivityStatus(TrainerFeedback.this) != 0) {
                    showEmailDialog();
                } else {
                    showMessageDialog("Error", "No Internet Connection \n Please connect to internet. ");
                }
            }
        });
    }

    public void onImgBack(View view) {
        finish();
    }

    /**
     * Passes the ids and name shown on screen, plus the current path with null turned to an empty
     * string. Code 1 routes the reply to onActivityResult.
     */
    public void onImgSignature(View view) {
        Intent intent=new Intent(TrainerFeedback.this,CaptureSignature.class);
        intent.putExtra("TrainerId",trainerIdText.getText().toString());
        intent.putExtra("TrainerName",trainerNameText.getText().toString());
        intent.putExtra("TrainingId",training.getTrainingId());
        intent.putExtra("SignaturePath",AppUtils.nullToEmpty(signaturePath));
        startActivityForResult(intent, 1);
    }

    public void onMenuIcon(View view) {
        toggleDrawer();
    }

    /**
     * Nothing is stored unless a signature path is set and the device is online; otherwise only a
     * message is shown.
     */
    public void onSubmit(View view) {
        if (!AppUtils.isEmpty(signaturePath)) {
            if (NetworkUtils.getConnectivityStatus(TrainerFeedback.this) != 0){
                showProgress();
                try{
                    // Single quotes are removed from the feedback; if that throws, the raw text is
                    // used instead.
                    feedback=feedbackInput.getText().toString().replace("'","");
                } catch (Exception ex) {
                    feedback=feedbackInput.getText().toString();
                }
                Log.e("Captured",signaturePath);
                // Existing unsynced review rows for this training and trainer are updated with
                // status "Completed"; with none, a new review row is inserted. Resubmitting before
                // a sync therefore reuses the pending row.
                Cursor cursor= new TrainingDao(TrainerFeedback.this).getUnsyncedReviews(training.getTrainingId(),training.getTrainerId());
                if (cursor.getCount()>0) {
                    new TrainingDao(TrainerFeedback.this).updateTrainerReview(training.getTrainerId(),training.getTrainingId(),signaturePath,"Completed",AppUtils.nullToEmpty(feedback));
                } else {
                    new TrainingDao(TrainerFeedback.this).insertTrainerReview(training.getTrainerId(),training.getTrainingId(),signaturePath,AppUtils.nullToEmpty(feedback));
                }
                cursor.close();
                // The order is store the review, mark the training completed, ask SyncService to
                // sync this training id, then move on to FinalCheckList.
                new TrainingDao(TrainerFeedback.this).markTrainingCompleted(training.getTrainerId(),training.getTrainingId());
                Intent intent = new Intent(this, SyncService.class);
                intent.putExtra("TrainingId", training.getTrainingId());
                startService(intent);
                Intent checkListIntent=new Intent(TrainerFeedback.this, FinalCheckList.class);
                checkListIntent.putExtra("TrainingId",training.getTrainingId());
                startActivity(checkListIntent);
            } else {
                showMessageDialog("Error", "No Internet Connection \n Please connect to internet. ");
            }

        } else {
            Toast.makeText(getApplicationContext(), "Please add Signature", Toast.LENGTH_SHORT).show();
        }
    }
}
