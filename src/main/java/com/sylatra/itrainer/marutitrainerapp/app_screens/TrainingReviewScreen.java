/*
 * Shows a finished training's summary (day range, month, city, subject) and lets the trainer
 * switch between two lists: nominees whose pre and post scores are both recorded, and attendance
 * for the first training date. All view lookup, intent reading and score loading happen in
 * initViews, which onResume calls, so each return to the screen reloads scores and ends on the
 * score list. The expanded flag records which list is showing; the attendance header acts only
 * when it is false and the score header only when it is true. Proceed writes the loaded scores
 * back to TBL_FinalScore and then opens TrainerFeedback with the training object from the intent.
 */
package com.sylatra.itrainer.marutitrainerapp.app_screens;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.adapter.AttendanceAdapter2;
import com.sylatra.itrainer.marutitrainerapp.adapter.NomineeScoreAdapter;
import com.sylatra.itrainer.marutitrainerapp.datamodels.Attandence;
import com.sylatra.itrainer.marutitrainerapp.datamodels.CommonNomineeDetails;
import com.sylatra.itrainer.marutitrainerapp.datamodels.DateCommonList;
import com.sylatra.itrainer.marutitrainerapp.datamodels.GetTrainingDetailsResponse;
import com.sylatra.itrainer.marutitrainerapp.datamodels.TrainingResponse;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;
import com.sylatra.itrainer.marutitrainerapp.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class TrainingReviewScreen extends BaseActivity implements View.OnClickListener {

    private TextView dateRangeText;
    private TextView monthText;
    private TextView subjectText;
    private TextView cityText;
    private RelativeLayout attendanceLayout;
    private RelativeLayout testScoreLayout;
    private TextView proceedButton;
    private ImageView downArrow, upArrow;
    /**
     * True while the attendance list is showing and false while the score list is showing.
     * initViews sets it to true so that the forced score-header click in loadScores switches to
     * the score list.
     */
    private boolean expanded = true;
    private Animation rlAnimation, listAnimation, slideDownAnimation, pushDownAnimation, fadeOutAnimation;
    private ListView scoreListView;
    private TextView enterScoresText;
    private RecyclerView recyclerView;
    private ImageView backButton;
    /**
     * Carried through unchanged from the "TBL_Training" extra to the TrainerFeedback intent.
     */
    TrainingResponse trainingResponse = new TrainingResponse();
    String trainingId = "";
    /**
     * Only the first element is ever read, for the attendance query and the attendance adapter, so
     * the attendance header needs at least one date.
     */
    ArrayList<DateCommonList> dateList = new ArrayList<>();
    DateCommonList selectedDate = new DateCommonList();
    public AttendanceAdapter2 attendanceAdapter;
    public List<Attandence> attendanceList = new ArrayList<>();
    /**
     * Rebuilt by each loadScores call. The same list objects are given to NomineeScoreAdapter, and
     * proceed later writes them back to the database.
     */
    private List<CommonNomineeDetails> nomineeDetails = new ArrayList<>();

    /**
     * Must run after the layout is set, since every view here comes from findViewById. It runs
     * from onResume rather than onCreate, so the extras and the score list are read again on each
     * resume.
     */
    private void initViews() {

        expanded = true;
        scoreListView = (ListView) findViewById(R.id.lv_enterScores);
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        enterScoresText = (TextView) findViewById(R.id.tv_enterScores);
        dateRangeText = (TextView) findViewById(R.id.txt_startEndDate);
        monthText = (TextView) findViewById(R.id.txt_monthDetailTraining);
        subjectText = (TextView) findViewById(R.id.txt_trainingSubject);
        cityText = (TextView) findViewById(R.id.txt_trainingCity);
        attendanceLayout = (RelativeLayout) findViewById(R.id.rl_attendance);
        testScoreLayout = (RelativeLayout) findViewById(R.id.ll_testScore);
        proceedButton = (TextView) findViewById(R.id.txtProceedReview);
        downArrow = (ImageView) findViewById(R.id.img_downArrow);
        upArrow = (ImageView) findViewById(R.id.img_upArrow);
        backButton=(ImageView)findViewById(R.id.iv_back);

        rlAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rl_animation);
        pushDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_in_text);
        slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        listAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.list_animation);

        if (getIntent() != null) {
            try {
                // If the cast throws, dateList keeps its earlier value; if the extra is absent,
                // getSerializableExtra returns null and dateList becomes null.
                dateList = (ArrayList<DateCommonList>) getIntent().getSerializableExtra("TBL_Training_Date");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (getIntent() != null) {

            trainingId = getIntent().getStringExtra("TrainingId");

            String fromDate = getIntent().getStringExtra("fromDate");
            String toDate = getIntent().getStringExtra("toDate");
            String programName = getIntent().getStringExtra("programName");
            String city = getIntent().getStringExtra("city");

            // fromDate must be present, because a null fromDate makes this call throw. If both
            // dates are equal, one day value is shown; otherwise the two day values are joined
            // with " - ".
            if (fromDate.equalsIgnoreCase(toDate))
                dateRangeText.setText(DateUtils.getDayOfMonth(fromDate));
            else
                dateRangeText.setText(DateUtils.getDayOfMonth(fromDate) + " - " + DateUtils.getDayOfMonth(toDate));

            monthText.setText(DateUtils.getMonthNameFromString(fromDate));
            cityText.setText(AppUtils.nullToEmpty(city));
            subjectText.setText(AppUtils.nullToEmpty(programName));

            trainingResponse = (TrainingResponse) getIntent().getSerializableExtra("TBL_Training");
        }

        // The listeners must be set before loadScores, because its performClick on testScoreLayout
        // reaches onClick only through the listener registered here.
        enterScoresText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        proceedButton.setOnClickListener(this);
        attendanceLayout.setOnClickListener(this);
        testScoreLayout.setOnClickListener(this);

        loadScores();

        // Touching the score list moves focus to the score header
        scoreListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                testScoreLayout.setFocusable(true);
                testScoreLayout.setFocusableInTouchMode(true);
                testScoreLayout.requestFocus();
                testScoreLayout.requestFocusFromTouch();
                // Returning false leaves the event to the ListView, so scrolling and item taps
                // still work after focus moves.
                return false;
            }
        });

    }

    // Loads nominees that have both a pre and a post score and shows them in the score list
    void loadScores() {

        // The inner join keeps only nominees that have a TBL_FinalScore row for this training. The
        // two != '' tests then drop rows where either score is an empty string, and rows come back
        // ordered by name.
        Cursor cursor = dbHelper.db.rawQuery("select  a.id , a.name , a.mspin , a.mobile , b.preScore, b.postScore from TBL_TrainingDetails as a " +
                "join TBL_FinalScore as b " +
                "on a.trainingid = b.trainingid and a.id = b.nomineeId " +
                "where b.trainingid = ? and preScore!='' and postScore!='' order by a.name",
                new String[]{String.valueOf(trainingId)});

        nomineeDetails = new ArrayList<>();

        while (cursor.moveToNext()) {
            CommonNomineeDetails nomineeDetail = new CommonNomineeDetails();

            nomineeDetail.trainingId = trainingId;
            // Each null column value is turned into an empty string by nullToEmpty, so the adapter
            // and the later update receive no null score fields.
            nomineeDetail.nomineeId = AppUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("Id")));
            nomineeDetail.name = AppUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("Name")));
            nomineeDetail.mspin = AppUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("Mspin")));
            nomineeDetail.mobile = AppUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("Mobile")));
            nomineeDetail.preScore = AppUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("preScore")));
            nomineeDetail.postScore = AppUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("postScore")));

            nomineeDetails.add(nomineeDetail);
        }

        // The adapter is attached before performClick, because the score-header branch decides
        // what to show from getAdapter().getCount().
        NomineeScoreAdapter adapter = new NomineeScoreAdapter(this, nomineeDetails);
        scoreListView.setAdapter(adapter);
        cursor.close();
        // Since initViews has just set expanded to true, this click always switches to the score
        // list: the list is shown if any rows came back, or else the enter-scores prompt is shown.
        testScoreLayout.performClick();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.training_review_screen);
    }

    public void onMenuIcon(View v) {
        toggleDrawer();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_testScore:
                // Only acts while the attendance list is showing, so repeated taps on the score
                // header do nothing. Both arrows are set to 180 degrees, the score list's
                // indicator, so the forced click of a resume keeps it right.
                if (expanded == true) {
                    upArrow.setRotation(180);
                    downArrow.setRotation(180);
                    // With no qualifying nominees, proceed is disabled and dimmed to alpha 0.6.
                    // This makes entering scores the only way forward.
                    if (scoreListView.getAdapter().getCount() > 0) {
                        enterScoresText.setVisibility(View.GONE);
                        scoreListView.setVisibility(View.VISIBLE);
                        scoreListView.startAnimation(listAnimation);
                        proceedButton.setEnabled(true);
                        proceedButton.setAlpha(1.0f);
                    } else {
                        enterScoresText.setVisibility(View.VISIBLE);
                        scoreListView.setVisibility(View.GONE);
                        proceedButton.setEnabled(false);
                        proceedButton.setAlpha(0.6f);
                    }
                    final int targetValue = 100;
                    // For example, a 300 px header gives position -200, and the layout slides from
                    // -200 to -180 over 400 ms. No fillAfter is set, so it is drawn back at its
                    // layout position when the animation ends.
                    int position = targetValue - attendanceLayout.getHeight();
                    TranslateAnimation anim1 = new TranslateAnimation(0, 0, position, position + 20);
                    anim1.setDuration(400);
                    attendanceLayout.startAnimation(anim1);
                    recyclerView.setVisibility(View.GONE);
                    expanded = false;
                }
                break;
            case R.id.rl_attendance:
                // Builds the nominee list and attendance list again on every opening. It queries
                // by the first date's trainingId rather than the trainingId field.
                if (expanded == false) {
                    Cursor cursor = dbHelper.db.rawQuery("Select * from 'TBL_TrainingDetails' where TrainingId = ? order by Name",
                            new String[]{String.valueOf(dateList.get(0).trainingId)});
                    List<GetTrainingDetailsResponse> nominees = new ArrayList<>();
                    attendanceList = new ArrayList<>();

                    // When the training has no nominees, nothing changes: the arrows keep their
                    // rotation, the score list stays visible and expanded stays false.
                    if (cursor.getCount() > 0) {
                        // After the score header has set the arrows to 180, adding 180 gives 360,
                        // which draws them the same as 0, the attendance orientation.
                        upArrow.setRotation(upArrow.getRotation() + 180);
                        downArrow.setRotation(downArrow.getRotation() + 180);
                        while (cursor.moveToNext()) {
                            GetTrainingDetailsResponse details = new GetTrainingDetailsResponse();
                            details.setId(cursor.getString(cursor.getColumnIndex("Id")));
                            details.setTrainingId(cursor.getString(cursor.getColumnIndex("TrainingId")));
                            details.setMspin(cursor.getString(cursor.getColumnIndex("Mspin")));
                            details.setName(cursor.getString(cursor.getColumnIndex("Name")));
                            details.setMobile(cursor.getString(cursor.getColumnIndex("Mobile")));
                            details.setAddress1(cursor.getString(cursor.getColumnIndex("Address1")));
                            details.setAddress2(cursor.getString(cursor.getColumnIndex("Address2")));
                            details.setAddress3(cursor.getString(cursor.getColumnIndex("Address3")));
                            details.setState(cursor.getString(cursor.getColumnIndex("State")));
                            details.setDealerMapCd(cursor.getString(cursor.getColumnIndex("DealerMapCd")));
                            details.setMulDealerCd(cursor.getString(cursor.getColumnIndex("MulDealerCd")));
                            details.setForCd(cursor.getString(cursor.getColumnIndex("ForCd")));
                            details.setDealer(cursor.getString(cursor.getColumnIndex("Dealer")));
                            details.setEmpDesgCd(cursor.getString(cursor.getColumnIndex("EmpDesgCd")));
                            details.setTrainerId(cursor.getString(cursor.getColumnIndex("TrainerId")));

                            nominees.add(details);

                            Attandence attendance = new Attandence();
                            attendance.setMspin(cursor.getString(cursor.getColumnIndex("Mspin")));
                            attendance.setNominneId(cursor.getString(cursor.getColumnIndex("Id")));
                            attendance.setTrainingId(cursor.getString(cursor.getColumnIndex("TrainingId")));

                            // Attendance is looked up only for the first training date. If no row
                            // matches, the entry keeps only its mspin, nominee id and training id,
                            // with attendance, signature, date and day left unset.
                            Cursor attendanceCursor = dbHelper.db.rawQuery("select attendance, signature, date, day from Tbl_Attandence where nomineeId = ? and trainingId = ? and date = ?",
                                    new String[]{String.valueOf(details.getId()), String.valueOf(details.getTrainingId()), String.valueOf(dateList.get(0).date)});

                            if (attendanceCursor.getCount() > 0) {
                                attendanceCursor.moveToFirst();
                                attendance.setAttendence(AppUtils.nullToEmpty(attendanceCursor.getString(0)));
                                attendance.setSignature(AppUtils.nullToEmpty(attendanceCursor.getString(1)));
                                attendance.setDate(AppUtils.nullToEmpty(attendanceCursor.getString(2)));
                                attendance.setDay(AppUtils.nullToEmpty(attendanceCursor.getString(3)));
                            }

                            attendanceCursor.close();
                            // attendanceList is new for each opening, so it holds one entry per
                            // nominee in the order of nominees.
                            attendanceList.add(attendance);

                        }

                        recyclerView.setVisibility(View.VISIBLE);
                        // The adapter receives the nominees and attendanceList as parallel lists,
                        // plus the first date.
                        attendanceAdapter = new AttendanceAdapter2(this, nominees, dateList.get(0), attendanceList);
                        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                        recyclerView.setAdapter(attendanceAdapter);

                        // This reverses the score-header slide. For example, a 300 px header gives
                        // position 200, and the layout slides from 200 to 180 over 400 ms.
                        int position = attendanceLayout.getHeight() - 100;
                        TranslateAnimation anim1 = new TranslateAnimation(0, 0, position, position - 20);
                        anim1.setDuration(400);
                        attendanceLayout.startAnimation(anim1);

                        enterScoresText.setVisibility(View.GONE);

                        enterScoresText.setVisibility(View.GONE);
                        scoreListView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        expanded = true;
                    }
                    cursor.close();
                }
                break;
            case R.id.txtProceedReview:
                showProgress();

                // Writes back the preScore and postScore held in each nomineeDetails entry. A
                // failed update is only logged, and the loop goes on with the next nominee, so
                // some rows can be updated while others are not.
                for (int i = 0; i < nomineeDetails.size(); i++) {
                    try {
                        dbHelper.db.execSQL("update TBL_FinalScore set " +
                                "preScore = ?, " +
                                "postScore = ? " +
                                "where nomineeId = ? " +
                                "and trainingId = ?",
                                new Object[]{nomineeDetails.get(i).preScore, nomineeDetails.get(i).postScore,
                                        nomineeDetails.get(i).nomineeId, String.valueOf(trainingId)});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Opens the trainer feedback screen after a short delay
                Handler handler1 = new Handler();
                // After 1000 ms, the progress indicator is hidden and TrainerFeedback is started.
                // This screen stays on the back stack.
                handler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();

                        Intent intent = new Intent(TrainingReviewScreen.this, TrainerFeedback.class);
                        intent.putExtra("TBL_Training", trainingResponse);
                        startActivity(intent);
                    }
                }, 1000);
                break;
            case R.id.tv_enterScores:
                // Only the training id is passed. When the user comes back, onResume runs
                // initViews again, so newly entered scores appear in the score list.
                Intent scoreIntent = new Intent(this, EnterScoreScreen.class);
                scoreIntent.putExtra("TrainingId", trainingId);
                startActivity(scoreIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initViews();
    }
}
