/*
 * Shows a full-screen dialog in which a nominee signs for one training day. It also records
 * whether the handout was received, through TrainingDao. onCreateView reads the nominee,
 * attendance and date from the arguments, fills the labels, and locks every input when the day's
 * status is set and is not "On Going". Pressing accept stores the handout flag first. If something
 * was drawn, the bitmap is written as a PNG and its path is put on the attendance object, and the
 * record is uploaded in encrypted form when a connection is reported. finishWithResult then
 * returns the objects to the host activity and finishes it.
 */
package com.sylatra.itrainer.marutitrainerapp.app_screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.database.DatabaseOperations;
import com.sylatra.itrainer.marutitrainerapp.database.TrainingDao;
import com.sylatra.itrainer.marutitrainerapp.datamodels.Attandence;
import com.sylatra.itrainer.marutitrainerapp.datamodels.AttendanceDetails;
import com.sylatra.itrainer.marutitrainerapp.datamodels.DateCommonList;
import com.sylatra.itrainer.marutitrainerapp.datamodels.GeneralResponse;
import com.sylatra.itrainer.marutitrainerapp.datamodels.GetTrainingDetailsResponse;
import com.sylatra.itrainer.marutitrainerapp.datamodels.SaveAttendance;
import com.sylatra.itrainer.marutitrainerapp.network.NetworkTask;
import com.sylatra.itrainer.marutitrainerapp.utils.AesEncryptor;
import com.sylatra.itrainer.marutitrainerapp.utils.NetworkUtils;
import com.sylatra.itrainer.marutitrainerapp.utils.SignatureView;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own accept button and to the signature pad's drawing events, and keeps the pad
 * and the result in step with each other.
 */
public class SignatureFragment extends DialogFragment implements OnClickListener, SignatureView.SignatureEventListener {
    TextView nameText, mspinText, acceptButton, clearButton, disclaimerText;
    ImageView closeButton;
    GetTrainingDetailsResponse trainingDetails;
    Attandence attendance;
    DateCommonList trainingDate;
    SignatureView signatureView;
    private SignatureCallback callback;
    private DateFormat dateFormat = new
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Read from the arguments and returned unchanged, so the caller can match the result to the
     * entry it opened.
     */
    int position;
    CheckBox hrCheckBox;
    LinearLayout checkboxLayout;
    /**
     * True means nothing new is drawn. onSignatureStarted sets it false and the clear button sets
     * it back to true. Accept only saves a bitmap when it is false.
     */
    boolean isCleared = true;

    /**
     * Uses the same extra keys the arguments were read with, so the caller gets back the
     * attendance object, which may now carry a new signature path. The fragment must still be
     * attached, because getActivity() is used twice.
     */
    private void finishWithResult() {
        Intent i = new Intent();
        i.putExtra("nomineeList", trainingDetails);
        i.putExtra("TBL_Training_Date", trainingDate);
        i.putExtra("Tbl_Attandence", attendance);
        i.putExtra("position", position);
        getActivity().setResult(Activity.RESULT_OK, i);
        dismiss();
        getActivity().finish();
    }

    /**
     * Builds a single-entry SaveAttendance, encrypting each identifying value with a fresh
     * AesEncryptor. The work runs on a new thread, and finishWithResult is called right after the
     * thread starts, without waiting for the upload.
     */
    private void uploadAttendance(final String path) {
        // Captured before the thread starts, so the database update in the response handler has a
        // context that does not depend on the fragment.
        final Context context = getActivity().getApplicationContext();
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    List<AttendanceDetails> saves = new ArrayList<AttendanceDetails>();
                    SaveAttendance attend = new SaveAttendance();

                    attend.setTrainerId(new AesEncryptor().encrypt(AppUtils.getStringPref(context, "TrainerId")));
                    attend.setTrainingId(new AesEncryptor().encrypt(trainingDetails.getTrainingId()));
                    attend.setTrainingdate(new AesEncryptor().encrypt(trainingDate.date));
                    // The last segment becomes the file name. For example,
                    // ".../Signature/12/Day2/34/123.png" sends "123.png".
                    String fileNames[] = path.split("/");
                    AttendanceDetails details = new AttendanceDetails();
                    details.setTrainingdate(new AesEncryptor().encrypt(trainingDate.date));
                    details.setMspin(new AesEncryptor().encrypt(trainingDetails.getMspin()));
                    details.setAttendance(new AesEncryptor().encrypt(attendance.getAttendence()));
                    details.setNomineeId(new AesEncryptor().encrypt(trainingDetails.getId()));
                    // With an empty path, the signature and file name are sent as plain empty
                    // strings rather than encrypted values.
                    if (!AppUtils.isEmpty(path)) {
                        details.setSignature(AppUtils.encodeFileToBase64(path));
                        details.setFileName(new AesEncryptor().encrypt(fileNames[fileNames.length - 1]));
                    } else {
                        details.setSignature("");
                        details.setFileName("");
                    }
                    saves.add(details);
                    attend.setUserdetails(saves);
                    attend.setAppVersion(new AesEncryptor()
                            .encrypt(String.valueOf(AppUtils.getAppVersion(context))));
                    attend.setDeviceType(new AesEncryptor()
                            .encrypt(AppUtils.getDeviceInfo()));
                    NetworkTask task = new NetworkTask(SignatureFragment.this.getActivity(), "POST", "https://api.example/sync/saveAttendence", AppUtils.toJson(attend, false), new NetworkTask.ResultListener() {

                        @Override
                        public void onResult(String result) {

                            try {
                                // A null response, or one containing "[]", is ignored and the
                                // local row keeps its sync value.
                                if (result != null && !result.contains("[]")) {
                                    GeneralResponse response = new ObjectMapper().readValue(result, new TypeReference<GeneralResponse>() {
                                    });
                                    // Only a result equal to "Success", ignoring case, sets sync =
                                    // 1 on the attendance row that matches training, date and
                                    // nominee. Any other result only logs the error message, with
                                    // null turned into an empty string.
                                    if (response != null && response.getResult() != null && response.getResult().equalsIgnoreCase("Success")) {
                                        DatabaseOperations db = new DatabaseOperations(context);
                                        db.db.execSQL("update Tbl_Attandence set sync = 1  where trainingId = ? and date = ? and nomineeId = ?",
                                                new Object[]{String.valueOf(trainingDetails.getTrainingId()), String.valueOf(trainingDate.date), String.valueOf(trainingDetails.getId())});
                                        Log.e("Signature", "Submitted");
                                    } else {
                                        Log.e("error", AppUtils.nullToEmpty(response.getErrorMsg()));
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });

                    task.execute();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        t.start();

        finishWithResult();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(
                R.layout.signature_frag_layout,
                null, false);
        signatureView = (SignatureView) view.findViewById(R.id.signature_view);
        closeButton = (ImageView) view.findViewById(R.id.close);
        acceptButton = (TextView) view.findViewById(R.id.accept_btn);
        hrCheckBox = (CheckBox) view.findViewById(R.id.chkbHR);
        checkboxLayout = (LinearLayout) view.findViewById(R.id.llChkb);
        clearButton = (TextView) view.findViewById(R.id.btnClear);
        disclaimerText = (TextView) view.findViewById(R.id.txtDisclaimer);
        nameText = (TextView) view.findViewById(R.id.name);
        mspinText = (TextView) view.findViewById(R.id.msipn);
        acceptButton.setOnClickListener(this);
        // All the setup below depends on the arguments holding the nominee, the attendance and the
        // date.
        Bundle bundle = getArguments();
        if (bundle != null) {
            trainingDetails = (GetTrainingDetailsResponse) bundle.getSerializable("nomineeList");
            attendance = (Attandence) bundle.getSerializable("Tbl_Attandence");
            trainingDate = (DateCommonList) bundle.getSerializable("TBL_Training_Date");
            position = bundle.getInt("position");
            disclaimerText.setText(getString(R.string.txtDisclaimer) + " " + new TrainingDao(getActivity()).getProgramName(trainingDate.trainingId));
            // An empty status or "On Going" (any case) lets the nominee sign. Any other status
            // greys out accept, the checkbox, clear and the pad at 0.6 alpha, and detaches the
            // listener so the drawing callbacks never fire.
            if (AppUtils.isEmpty(trainingDate.status) || trainingDate.status.equalsIgnoreCase("On Going")) {
                signatureView.setSignatureEventListener(this);
            } else {
                acceptButton.setEnabled(false);
                acceptButton.setAlpha(0.6f);
                hrCheckBox.setEnabled(false);
                hrCheckBox.setAlpha(0.6f);
                clearButton.setEnabled(false);
                clearButton.setAlpha(0.6f);
                signatureView.setEnabled(false);
                signatureView.setAlpha(0.6f);
                signatureView.setSignatureEventListener(null);

            }
            TrainingDao dao = new TrainingDao(getActivity());

            // The handout checkbox row is shown only on the training's last day. The day string is
            // compared, ignoring case, with the value from getMaxDay.
            if (trainingDate.day.equalsIgnoreCase(new TrainingDao(getActivity()).getMaxDay(trainingDate.trainingId))) {
                checkboxLayout.setVisibility(View.VISIBLE);
            } else {
                checkboxLayout.setVisibility(View.GONE);
            }

            // Pre-filled from the stored flag, so reopening the dialog shows what was saved
            // before.
            hrCheckBox.setChecked(dao.isHandoutReceived(trainingDetails.getTrainingId(), trainingDetails.getId()));

            nameText.setText(AppUtils.nullToEmpty(trainingDetails.getName()));
            // An MSPIN that is non-empty and shorter than 10 characters is shown, e.g. "1234567"
            // gives "MSPIN  1234567". A 10-character value shows the mobile number instead.
            if (!AppUtils.isEmpty(trainingDetails.getMspin()) && trainingDetails.getMspin().length() < 10) {
                mspinText.setText("MSPIN  " + trainingDetails.getMspin());
            } else {
                mspinText.setText("MOBILE  " + trainingDetails.getMobile());
            }


            // A signature already saved for this attendance is shown behind the pad, loaded from
            // its file path.
            if (!AppUtils.isEmpty(attendance.getSignature())) {
                Drawable d = Drawable.createFromPath(new File(attendance.getSignature())
                        .getAbsolutePath());
                signatureView.setBackground(d);
            }

        }
        // Closing finishes the activity without setting a result.
        closeButton.setOnClickListener(new OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                SignatureFragment.this.getActivity()
                        .finish();
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {

                // Deletes the stored PNG, drops the path from the attendance, and resets the pad
                // to white. It also marks the pad as cleared, so a later accept returns without
                // saving a bitmap.
                if (!AppUtils.isEmpty(attendance.getSignature())) {
                    File f = new File(attendance.getSignature());
                    if (f.exists()) {
                        f.delete();
                    }
                }
                attendance.setSignature(null);
                signatureView.setBackground(new ColorDrawable(Color.WHITE));
                signatureView.clearSignature();
                isCleared = true;

            }
        });

        return view;
    }

    /**
     * Writes the bitmap under Signature/<trainingId>/Day<day>/<nomineeId>/. For example, training
     * 12, day 2 and nominee 34 give ".../Signature/12/Day2/34/".
     */
    final void saveSignature(Bitmap b) {

        Environment.getExternalStorageDirectory().toString();

        String dir = "/data/data/com.sylatra.itrainer.marutitrainerapp/Signature/" + attendance.getTrainingId() + "/Day" + trainingDate.day + "/" +
                attendance.getNominneId() + "/";

        File folder = new File(dir);

        // mkdirs also creates any missing parent folders on the first save for a training.
        if (!folder.exists()) {

            folder.mkdirs();

        }

        // The name comes from the current time in milliseconds, so each save makes a new file. An
        // older file is only removed through the clear button.
        String filename = System.currentTimeMillis() + ".png";

        File filePath = new File(folder, filename);
        if (filePath.exists()) {
            filePath.delete();
        }

        // PNG is lossless, so Bitmap.compress ignores the quality value of 90.
        try (FileOutputStream fos = new FileOutputStream(filePath)) {

            // Use the compress method on the BitMap object to write image to
            // the OutputStream
            b.compress(Bitmap.CompressFormat.PNG, 90, fos);

            fos.flush();

            fos.close();
            Log.e("Sigature Path ::", filePath.getAbsolutePath());
            Toast.makeText(getContext(), "Signature saved.", Toast.LENGTH_LONG)
                    .show();

            // Set before the upload or return, so finishWithResult passes the new path back to the
            // caller.
            attendance.setSignature(filePath.getAbsolutePath());

            // Upload right away when a connection is available, otherwise just return the result
            if (NetworkUtils.getConnectivityStatus(getActivity()) != 0) {
                uploadAttendance(filePath.getAbsolutePath());
            } else
                finishWithResult();

        } catch (Exception e) {
            // If writing fails, the dialog stays open and the attendance keeps its previous
            // signature path.
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // setStyle has to run before the dialog is created, so it is called here rather than in
        // onCreateView.
        super.onCreate(savedInstanceState);
        // Fullscreen
        setStyle(DialogFragment.STYLE_NORMAL,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    /**
     * Tearing down the view also finishes the host activity, so any dismissal of this dialog ends
     * that screen.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SignatureFragment.this.getActivity()
                .finish();
    }


    /**
     * Accept stays disabled while a stroke is in progress, until onSignatureUpdated enables it
     * again.
     */
    @Override
    public void onSignatureStarted() {
        acceptButton.setEnabled(false);
        isCleared = false;
        Log.e("clear", "false");
    }

    @Override
    public void onSignatureUpdated() {
        // Repeats the status rule from onCreateView, so accept becomes usable only when signing is
        // allowed.
        if (AppUtils.isEmpty(trainingDate.status) || trainingDate.status.equalsIgnoreCase("On Going")) {
            acceptButton.setEnabled(true);
            acceptButton.setAlpha(1f);
        } else {
            acceptButton.setEnabled(false);
            acceptButton.setAlpha(0.6f);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The handout flag is stored before the signature is checked, so it is saved even when
            // nothing new is drawn.
            case R.id.accept_btn:
                TrainingDao dao = new TrainingDao(getActivity());
                Cursor mCursor = dao.getFinalScoreCursor(trainingDetails.getTrainingId(), trainingDetails.getId());
                // Updates the existing final-score row for this training and nominee, or inserts
                // one that also records the MSPIN.
                if (mCursor.getCount() > 0) {
                    new TrainingDao(getActivity()).updateHandoutReceived(trainingDetails.getTrainingId(), trainingDetails.getId(), hrCheckBox.isChecked());
                } else {
                    new TrainingDao(getActivity()).insertFinalScore(trainingDetails.getTrainingId(), trainingDetails.getId(), trainingDetails.getMspin(), hrCheckBox.isChecked());
                }
                mCursor.close();

                if (!isCleared) {
                    Bitmap bmap = signatureView.getViewBitmap(signatureView);
                    saveSignature(bmap);

                    // This runs after saveSignature has already returned the result and finished
                    // the activity.
                    if (callback != null) {
                        callback.onSignatureSaved(bmap);
                    }
                } else {
                    // With nothing new drawn, the caller gets back the attendance unchanged,
                    // including any earlier signature path.
                    finishWithResult();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Receives the bitmap once accept has saved a drawn signature.
     */
    public interface SignatureCallback {
        void onSignatureSaved(Bitmap signatureBitmap);
    }


}
