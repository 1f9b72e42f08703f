/*
 * Shows the nominees of one training day with their stored attendance and saves the marks back to
 * the local database. onCreate reads the TBL_Training_Date extra into trainingDate and gates the
 * submit button on its status. It then calls loadNominees, which fills attendanceList from
 * TBL_TrainingDetails and Tbl_Attandence and hands it, with the nominee list, to
 * AttendanceAdapter2. submit walks that same list object and upserts one row per entry keyed by
 * nominee, training and date. loadNominees appends to attendanceList without clearing it, so it
 * runs once per onCreate.
 */
package com.sylatra.itrainer.marutitrainerapp.app_screens;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.adapter.AttendanceAdapter2;
import com.sylatra.itrainer.marutitrainerapp.database.SyncManager;
import com.sylatra.itrainer.marutitrainerapp.datamodels.Attandence;
import com.sylatra.itrainer.marutitrainerapp.datamodels.DateCommonList;
import com.sylatra.itrainer.marutitrainerapp.datamodels.GetTrainingDetailsResponse;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;
import com.sylatra.itrainer.marutitrainerapp.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Marks the nominees present or absent for one training day. Taps change the in-memory list
 * only (AttendanceAdapter); submit writes one Tbl_Attandence row per nominee for the date.
 */
public class AttendanceTakenScreen extends BaseActivity {

    RecyclerView recyclerView;
    private TextView submitButton;
    /**
     * Holds the training day this screen works on; onCreate replaces it with the serialized extra,
     * and its trainingId, date and day key every query and write below.
     */
    DateCommonList trainingDate = new DateCommonList();
    AttendanceAdapter2 adapter;
    /**
     * Entry i belongs to nominee i of the list built in loadNominees; submit iterates this list as
     * it stands when the button is tapped.
     */
    public List<Attandence> attendanceList = new ArrayList<>();

    /**
     * Loads the nominees of the training ordered by name, pairs each with its stored attendance
     * for the date, and binds both lists to the recycler view.
     */
    private void loadNominees() {
        // The order by Name fixes the row order on screen, and the per-nominee lookup below
        // follows that order.
        Cursor cursor = dbHelper.db.rawQuery("Select * from TBL_TrainingDetails where TrainingId = ? order by Name",
                new String[]{String.valueOf(trainingDate.trainingId)});
        List<GetTrainingDetailsResponse> nominees = new ArrayList<>();

        // With no nominees both lists stay empty, the adapter binds nothing and submit writes no
        // rows.
        while (cursor.moveToNext()) {
            GetTrainingDetailsResponse nominee = new GetTrainingDetailsResponse();
            nominee.setId(cursor.getString(cursor.getColumnIndex("Id")));
            nominee.setTrainingId(cursor.getString(cursor.getColumnIndex("TrainingId")));
            nominee.setMspin(cursor.getString(cursor.getColumnIndex("Mspin")));
            nominee.setName(cursor.getString(cursor.getColumnIndex("Name")));
            nominee.setMobile(cursor.getString(cursor.getColumnIndex("Mobile")));
            nominees.add(nominee);

            // One entry per nominee, in the same order, so a row position indexes both lists.
            Attandence attendance = new Attandence();
            // Only the first matching row is read; with none, attendance and signature stay null
            // until submit turns them into empty strings.
            Cursor c = dbHelper.db.rawQuery("select attendance, signature from Tbl_Attandence where nomineeId = ? and trainingId = ? and date = ?",
                    new String[]{String.valueOf(nominee.getId()), String.valueOf(nominee.getTrainingId()), String.valueOf(trainingDate.date)});
            if (c.moveToFirst()) {
                attendance.setAttendence(AppUtils.nullToEmpty(c.getString(0)));
                attendance.setSignature(AppUtils.nullToEmpty(c.getString(1)));
            }
            // Closed inside the loop so each per-nominee cursor is released before the next query.
            c.close();
            attendance.setNominneId(nominee.getId());
            attendance.setTrainingId(nominee.getTrainingId());
            attendance.setMspin(nominee.getMspin());
            attendance.setDate(trainingDate.date);
            // A day of "2" is stored as "Day2".
            attendance.setDay("Day" + trainingDate.day);
            attendanceList.add(attendance);
        }
        cursor.close();

        // The adapter receives the same attendanceList instance that submit later writes.
        adapter = new AttendanceAdapter2(this, nominees, trainingDate, attendanceList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Writes each nominee's attendance for the date as an unsynced row, updating the stored row
     * when there is one, then uploads the unsynced rows when online.
     */
    private void submit() {
        for (Attandence attendance : attendanceList) {
            ContentValues values = new ContentValues();
            // Every column passes through nullToEmpty, so a nominee never marked is written with
            // an empty attendance and signature.
            values.put("NomineeId", AppUtils.nullToEmpty(attendance.getNominneId()));
            values.put("Attendance", AppUtils.nullToEmpty(attendance.getAttendence()));
            values.put("TrainingId", AppUtils.nullToEmpty(attendance.getTrainingId()));
            values.put("Mspin", AppUtils.nullToEmpty(attendance.getMspin()));
            values.put("date", AppUtils.nullToEmpty(attendance.getDate()));
            values.put("day", AppUtils.nullToEmpty(attendance.getDay()));
            values.put("Signature", AppUtils.nullToEmpty(attendance.getSignature()));
            // Both paths set sync to 0, so resubmitting an already uploaded row marks it unsynced
            // again.
            values.put("sync", 0);
            // update returns the number of matched rows. For example, three nominees of whom two
            // already have a row for the date give 1, 1 and 0, so only the third is inserted.
            int updated = dbHelper.db.update("Tbl_Attandence", values, "nomineeId = ? and trainingId = ? and date = ?",
                    new String[]{String.valueOf(attendance.getNominneId()), String.valueOf(attendance.getTrainingId()), String.valueOf(trainingDate.date)});
            if (updated == 0) {
                dbHelper.insert("Tbl_Attandence", values);
            }
        }

        // A status of 0 is treated as offline; then no upload is attempted here and the rows keep
        // sync 0.
        if (NetworkUtils.getConnectivityStatus(this) != 0) {
            new SyncManager(this).uploadUnsyncedAttendance(trainingDate.trainingId, trainingDate.date);
        }
        // Shown whether or not an upload was started; goHome is false, so OK only finishes this
        // screen.
        showActionDialog("Attendance", "Submitted Successfully !", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls, because the views live in the inflated layout.
        setContentLayout(R.layout.attendance_taken_screen);

        if (getIntent() != null) {
            trainingDate = (DateCommonList) getIntent().getSerializableExtra("TBL_Training_Date");
        }

        recyclerView = findViewById(R.id.my_recycler_view);
        submitButton = findViewById(R.id.submit);

        // Attendance can be submitted only while the day has no status or is "On Going".
        if (!AppUtils.isEmpty(trainingDate.status) && !trainingDate.status.equalsIgnoreCase("On Going")) {
            // A disabled view does not deliver clicks, so submit cannot run for a day such as
            // "Completed"; alpha 0.6 only dims the button.
            submitButton.setEnabled(false);
            submitButton.setAlpha(0.6f);
        }

        // Runs after recyclerView is found, because loadNominees binds the adapter to it.
        loadNominees();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }
}
