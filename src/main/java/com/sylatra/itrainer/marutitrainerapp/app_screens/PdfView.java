/*
 * Shows one training's summary (dates, month, time, subject, city and latest status), the
 * logged-in trainer's details, and a list of nominees with their pre score, post score and rating.
 * onCreate binds views and fills the trainer fields from the first TBL_Login row and the
 * "TrainerId" preference. onResume reads the TrainingResponse from the "TrainingProgram" extra,
 * fills the header, and then calls loadNomineeScores. That call must come after training is set,
 * because the query binds its training id.
 */
package com.sylatra.itrainer.marutitrainerapp.app_screens;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.adapter.ReportAdapter2;
import com.sylatra.itrainer.marutitrainerapp.database.DatabaseOperations;
import com.sylatra.itrainer.marutitrainerapp.database.TrainingDao;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;
import com.sylatra.itrainer.marutitrainerapp.utils.DateUtils;
import com.sylatra.itrainer.marutitrainerapp.datamodels.CommonNomineeDetails;
import com.sylatra.itrainer.marutitrainerapp.datamodels.TrainingResponse;

import java.util.ArrayList;
import java.util.List;

public class PdfView extends BaseActivity {

  private TextView startEndDateView, monthView, timeView, amPmView, subjectView, cityView, statusView;
  private TextView trainerNameView;
  private TextView trainerIdView;
  private TextView designationView;
  RecyclerView nomineeList;
  ReportAdapter2 adapter;
  /**
   * Replaced on each resume by the intent extra; loadNomineeScores reads its training id.
   */
  TrainingResponse training = new TrainingResponse();

  private void loadNomineeScores() {
    // The left join keeps nominees with no score row, and their preScore, postScore and rating
    // come back null. The join matches on nomineeId alone.
    String query = "select a.trainingId, a.id ,a.name,a.mspin,a.mobile, b.preScore, b.postScore, b.rating from tbl_trainingdetails as a left join Tbl_FinalScore as b on b.nomineeId = a.id where a.trainingId = ? order by a.name";
    // Columns are read by position in select order: 0 trainingId, 1 id, 2 name, 3 mspin, 4 mobile,
    // 5 preScore, 6 postScore, 7 rating.
    Cursor c = dbHelper.db.rawQuery(query, new String[]{String.valueOf(training.getTrainingId())});
    // With no rows, no adapter is set, so the list keeps whatever it showed before, or nothing on
    // first load.
    if (c.getCount() > 0) {
      List<CommonNomineeDetails> table = new ArrayList<>();
      while (c.moveToNext()) {
        CommonNomineeDetails reports = new CommonNomineeDetails();
        reports.trainingId = c.getString(0);
        reports.nomineeId = c.getString(1);
        reports.name = c.getString(2);
        reports.mspin = c.getString(3);
        reports.mobile = c.getString(4);
        reports.preScore = c.getString(5);
        reports.postScore = c.getString(6);
        reports.ratings = c.getString(7);
        table.add(reports);
      }
      adapter = new ReportAdapter2(this, table);
      nomineeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
      nomineeList.setAdapter(adapter);
    }
    c.close();
  }

  public void onCancel(View view) {
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentLayout(R.layout.pdf_layout);
    startEndDateView = (TextView) findViewById(R.id.txt_startEndDate);
    monthView = (TextView) findViewById(R.id.txt_monthDetailTraining);
    timeView = (TextView) findViewById(R.id.txt_time);
    amPmView = (TextView) findViewById(R.id.txt_amOrPm);
    subjectView = (TextView) findViewById(R.id.txt_trainingSubject);
    cityView = (TextView) findViewById(R.id.txt_trainingCity);
    statusView = (TextView) findViewById(R.id.txt_statusOfTraining);
    nomineeList = (RecyclerView) findViewById(R.id.rlVertical);

    trainerNameView = (TextView) findViewById(R.id.txtTrainerName);
    trainerIdView = (TextView) findViewById(R.id.txtTrainerId);
    designationView = (TextView) findViewById(R.id.txtTrainerDesignation);
    // Only the first login row is used. Name fills the trainer name and AgencyName fills the
    // designation view, while Mobile is selected but not shown.
    Cursor cursor = new DatabaseOperations(this).db.rawQuery("Select Name, AgencyName, Mobile from TBL_Login", null);
    if (cursor.getCount() > 0) {
      cursor.moveToFirst();
      trainerNameView.setText(cursor.getString(0));
      designationView.setText(cursor.getString(1));
    }
    cursor.close();
    // The trainer id comes from stored preferences rather than from TBL_Login.
    trainerIdView.setText(AppUtils.nullToEmpty(AppUtils.getStringPref(this, "TrainerId")));
  }

  public void onMenuIcon(View view) {
    toggleDrawer();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (getIntent() != null) {
      // Read on every resume, and the status is looked up by this training's id.
      training = (TrainingResponse) getIntent().getSerializableExtra("TrainingProgram");
      statusView.setText(new TrainingDao(this).getLatestStatus(training.getTrainingId()));
    }

    if (training != null) {
      // When the from and to dates are equal, one day is shown; otherwise the start day, a dash
      // and the end day.
      if (training.getRofrmdate().equalsIgnoreCase(training.getRotodate())) {
        startEndDateView.setText(DateUtils.getDayOfMonth(training.getRofrmdate()));
      } else {
        startEndDateView.setText(DateUtils.getDayOfMonth(training.getRofrmdate()) + " - " + DateUtils.getDayOfMonth(training.getRotodate()));
      }
      monthView.setText(DateUtils.getMonthNameFromString(training.getRofrmdate()));
      // The trailing space separates the time from the separate AM/PM view.
      timeView.setText(DateUtils.getTimeHourMinute(training.getRofrmdate())+" ");
      amPmView.setText(DateUtils.getAmPm(training.getRofrmdate()));
      subjectView.setText(AppUtils.nullToEmpty(training.getPrgName()));
      cityView.setText(AppUtils.nullToEmpty(training.getCity()));
    }
    // Called last so the query sees the training set just above.
    loadNomineeScores();
  }
}
