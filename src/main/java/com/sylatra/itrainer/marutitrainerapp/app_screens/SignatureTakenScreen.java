/*
 * Shows every nominee of one training with their attendance and signature for a single training
 * date, and writes the signatures back to the local Tbl_Attandence table. onCreate reads the date
 * from the intent, then loadNominees builds the nominee list and a parallel attendanceList for the
 * adapter; onActivityResult replaces single entries of that list when a result comes back. The
 * submit button updates or inserts one row per entry, then, when connected, posts an upload of
 * unsynced attendance for that training and date. Back and cancel both go through confirmLeave
 * before the screen closes.
 */
package com.sylatra.itrainer.marutitrainerapp.app_screens;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.adapter.AttendanceAdapter2;
import com.sylatra.itrainer.marutitrainerapp.database.DatabaseOperations;
import com.sylatra.itrainer.marutitrainerapp.database.SyncManager;
import com.sylatra.itrainer.marutitrainerapp.database.TrainingDao;
import com.sylatra.itrainer.marutitrainerapp.datamodels.Attandence;
import com.sylatra.itrainer.marutitrainerapp.datamodels.DateCommonList;
import com.sylatra.itrainer.marutitrainerapp.datamodels.GetTrainingDetailsResponse;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;
import com.sylatra.itrainer.marutitrainerapp.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class SignatureTakenScreen extends BaseActivity {

    RecyclerView recyclerView;
    private TextView submitButton;
    DatabaseOperations dbOperations;
    /**
     * Replaced in onCreate by the "TBL_Training_Date" extra; its trainingId, date, day and status
     * drive every query and the submit button state.
     */
    DateCommonList trainingDate = new DateCommonList();
    AttendanceAdapter2 adapter;
    /**
     * Holds one entry per nominee, in the same order as the nominee list, so an adapter position
     * indexes both; onActivityResult and the submit handler rely on that alignment.
     */
    public List<Attandence> attendanceList = new ArrayList<>();


    /**
     * Builds a full-screen dialog that the user cannot dismiss by tapping outside or pressing
     * back; "Yes" closes the dialog and finishes the activity, dropping what is on screen, while
     * the cancel button only closes the dialog so the user stays here.
     */
    private void showConfirmationDialog(String header, String text) {

        View inflatedView = getLayoutInflater().inflate(R.layout.confirmation_page, null);
        TextView txtHeader = inflatedView.findViewById(R.id.txtHeader);
        TextView txtBody = inflatedView.findViewById(R.id.txtBody);
        TextView btnOk = inflatedView.findViewById(R.id.btnOk);
        TextView btnCancel= inflatedView.findViewById(R.id.btncancel);
        btnCancel.setVisibility(View.VISIBLE);
        btnOk.setText("Yes");
        AlertDialog.Builder builder = new AlertDialog.Builder(SignatureTakenScreen.this, android.R.style.Theme_NoTitleBar_Fullscreen);
        builder.setCancelable(false);
        builder.setView(inflatedView);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        dialog.show();
        // Copies the activity's system UI visibility flags onto the dialog window after show(), so
        // the dialog keeps the same fullscreen state as the screen behind it.
        dialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        // A transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        txtHeader.setText(header);
        txtBody.setText(text);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                finish();
            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

            }
        });
    }


    /**
     * Runs one query for the nominees of the training, ordered by Name, and one more query per
     * nominee for that nominee's row on the current date; the adapter is created only after both
     * lists are complete.
     */
    private void loadNominees() {

            Cursor cursor = dbOperations.db.rawQuery("Select *  from 'TBL_TrainingDetails' where TrainingId = ? order by Name",
                    new String[]{String.valueOf(trainingDate.trainingId)});

            List<GetTrainingDetailsResponse> nominees = new ArrayList<>();

            while (cursor.moveToNext()) {


                GetTrainingDetailsResponse nominee = new GetTrainingDetailsResponse();

                nominee.setId(cursor.getString(cursor.getColumnIndex("Id")));
                nominee.setTrainingId(cursor.getString(cursor.getColumnIndex("TrainingId")));
                nominee.setMspin(cursor.getString(cursor.getColumnIndex("Mspin")));
                nominee.setName(cursor.getString(cursor.getColumnIndex("Name")));
                nominee.setMobile(cursor.getString(cursor.getColumnIndex("Mobile")));
                nominee.setAddress1(cursor.getString(cursor.getColumnIndex("Address1")));
                nominee.setAddress2(cursor.getString(cursor.getColumnIndex("Address2")));
                nominee.setAddress3(cursor.getString(cursor.getColumnIndex("Address3")));
                nominee.setState(cursor.getString(cursor.getColumnIndex("State")));
                nominee.setDealerMapCd(cursor.getString(cursor.getColumnIndex("DealerMapCd")));
                nominee.setMulDealerCd(cursor.getString(cursor.getColumnIndex("MulDealerCd")));
                nominee.setForCd(cursor.getString(cursor.getColumnIndex("ForCd")));
                nominee.setDealer(cursor.getString(cursor.getColumnIndex("Dealer")));
                nominee.setEmpDesgCd(cursor.getString(cursor.getColumnIndex("EmpDesgCd")));
                nominee.setTrainerId(cursor.getString(cursor.getColumnIndex("TrainerId")));


                nominees.add(nominee);

                // attendanceList is filled in the same order as nominees, one entry per
                // nominee, so a row position in the adapter indexes both lists.
                Attandence attendLocal = new Attandence();
                // When no row exists for this nominee and date, attendance and signature keep
                // whatever defaults a new Attandence has; when several rows match, only the first
                // is read.
                Cursor attendanceCursor = dbOperations.db.rawQuery("select attendance, signature from Tbl_Attandence where nomineeId = ? and trainingId = ? and date = ?",
                        new String[]{String.valueOf(nominee.getId()), String.valueOf(nominee.getTrainingId()), String.valueOf(trainingDate.date)});
                if (attendanceCursor.getCount() > 0) {
                    attendanceCursor.moveToFirst();
                    attendLocal.setAttendence(AppUtils.nullToEmpty(attendanceCursor.getString(0)));
                    attendLocal.setSignature(AppUtils.nullToEmpty(attendanceCursor.getString(1)));
                }
                attendanceCursor.close();
                attendLocal.setMspin(cursor.getString(cursor.getColumnIndex("Mspin")));
                attendLocal.setNominneId(cursor.getString(cursor.getColumnIndex("Id")));
                attendLocal.setDate(trainingDate.date);
                attendLocal.setTrainingId(cursor.getString(cursor.getColumnIndex("TrainingId")));
                // The day is stored with a text prefix, so a day value of 2 becomes "Day2".
                attendLocal.setDay("Day"+trainingDate.day);
                attendanceList.add(attendLocal);
            }
            cursor.close();

            adapter = new AttendanceAdapter2(this, nominees, trainingDate, attendanceList);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
    }

    // Leaves directly when the stored signatures match the ones on screen, otherwise asks before discarding them
    private void confirmLeave() {

        // Counts the non-empty signatures currently held on screen.
        int notNullCount = 0;

        for(int i = 0; i < attendanceList.size(); i++) {
            if(!AppUtils.isEmpty(attendanceList.get(i).getSignature())) {
                notNullCount++;
            }
        }


        // Counts the non-empty signatures already stored for the same training and date, across
        // all nominees.
        Cursor c = dbOperations.db.rawQuery("select signature from Tbl_Attandence where trainingId = ? and date = ?",
                new String[]{String.valueOf(trainingDate.trainingId), String.valueOf(trainingDate.date)});
        int notNullLocal = 0;
        while (c.moveToNext()) {
            if(!AppUtils.isEmpty(c.getString(0))) {
                notNullLocal++;
            }
        }
        c.close();

        // Only the counts are compared: with 3 signatures on screen and 2 stored, the dialog
        // appears; with 3 and 3, the screen closes at once even if one signature was swapped for
        // another.
        if(notNullCount == notNullLocal) {
            // Calls the superclass directly because this class's onBackPressed routes back to
            // confirmLeave and would loop.
            super.onBackPressed();
        } else {
            showConfirmationDialog("Signature", "You have some unsaved changes \n Do you still want to continue");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 with RESULT_OK is handled; the returned Attandence replaces the
        // entry at the "position" extra, which defaults to 0 when absent.
        if(requestCode == 1){
            if (resultCode == Activity.RESULT_OK) {

                int position = data.getIntExtra("position", 0);

                attendanceList.set(position, (Attandence) data.getSerializableExtra("Tbl_Attandence"));

                adapter.notifyDataSetChanged();

                // On the last day of the training, as reported by getMaxDay, the same returned
                // Attandence is also handed to NomineeReviewScreen.
                if(trainingDate.day.equals(new TrainingDao(this).getMaxDay(trainingDate.trainingId))) {

                    Intent reviewIntent = new Intent(this, NomineeReviewScreen.class);
                    reviewIntent.putExtra("Tbl_Attandence",  data.getSerializableExtra("Tbl_Attandence"));
                    startActivity(reviewIntent);

                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        confirmLeave();
    }

    /**
     * Takes a View so it can serve as a click handler; it follows the same leave check as the back
     * button.
     */
    public void onCancel(View view) {
        confirmLeave();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_signature);

        if(getIntent() != null) {
            trainingDate = (DateCommonList) getIntent().getSerializableExtra("TBL_Training_Date");
        }

        dbOperations = new DatabaseOperations(this);

        recyclerView = findViewById(R.id.my_recycler_view);
        submitButton = findViewById(R.id.submit);

        // The submit button is dimmed and disabled unless the status equals "On Going" ignoring
        // case; an empty status leaves it enabled.
        if(!AppUtils.isEmpty(trainingDate.status)) {
            if(!trainingDate.status.equalsIgnoreCase("On Going")) {
                submitButton.setEnabled(false);
                submitButton.setAlpha(0.6f);
            }
        }

        // Must run after dbOperations, recyclerView and trainingDate are set, since it reads all
        // three.
        loadNominees();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With an empty list nothing is written or uploaded, but the success dialog below
                // is still shown.
                if(attendanceList != null && attendanceList.size() > 0) {

                    for (int i = 0; i < attendanceList.size(); i++) {
                        // Ids and date are compared lower-cased on both sides, so a row differing
                        // only in letter case is updated instead of duplicated.
                        Cursor c = dbOperations.db.rawQuery("select attendance, signature from Tbl_Attandence where lower(nomineeId) = ? and lower(trainingId) = ? and lower(date) = ?",
                                new String[]{attendanceList.get(i).getNominneId().toLowerCase(), attendanceList.get(i).getTrainingId().toLowerCase(), trainingDate.date.toLowerCase()});
                        if (c.getCount() > 0 ) {

                            // Only the signature column is updated for an existing row; its
                            // attendance value is left as stored.
                            dbOperations.db.execSQL("update Tbl_Attandence set signature = ? where lower(nomineeId) = ? and lower(trainingId) = ? and lower(date) = ?",
                                    new Object[]{String.valueOf(attendanceList.get(i).getSignature()), attendanceList.get(i).getNominneId().toLowerCase(),
                                            attendanceList.get(i).getTrainingId().toLowerCase(), trainingDate.date.toLowerCase()});


                        } else {

                            // A nominee with no row yet for this date gets a full new row built
                            // from its list entry, with sync starting at 0.
                            ContentValues values = new ContentValues();
                            values.put("NomineeId", AppUtils.nullToEmpty(attendanceList.get(i).getNominneId()));
                            values.put("Signature", AppUtils.nullToEmpty(attendanceList.get(i).getSignature()));
                            values.put("Attendance", AppUtils.nullToEmpty(attendanceList.get(i).getAttendence()));
                            values.put("TrainingId", AppUtils.nullToEmpty(attendanceList.get(i).getTrainingId()));
                            values.put("Mspin", AppUtils.nullToEmpty(attendanceList.get(i).getMspin()));
                            values.put("date", AppUtils.nullToEmpty(attendanceList.get(i).getDate()));
                            values.put("day", AppUtils.nullToEmpty(attendanceList.get(i).getDay()));
                            values.put("sync", 0);

                            long pk = dbOperations.insert("Tbl_Attandence", values);
                            Log.e("Tbl_Attandence", pk+"");
                        }
                        c.close();
                    }

                    // The upload is attempted only when the connectivity status is non-zero;
                    // otherwise the rows stay local.
                    if(NetworkUtils.getConnectivityStatus(SignatureTakenScreen.this) != 0) {

                        // Posting to a Handler runs the upload on the main looper after this click
                        // handler returns, so the success dialog is queued first.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                new SyncManager(SignatureTakenScreen.this).uploadUnsyncedAttendance(trainingDate.trainingId, trainingDate.date);
                            }
                        });
                    }

                }

                // Shown whether or not an upload was started, since it only reports the local
                // write.
                showActionDialog("Signature", "Submitted Successfully !", false);

            }
        });

    }

}
