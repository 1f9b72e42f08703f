/*
 * Shows one training program passed in by the launching screen, and builds and shows its per-day
 * schedule from a local SQLite table merged with day statuses fetched from the server. Each
 * onResume fills the header, refreshes the nominee list through fetchTrainingDetails, then
 * requests day statuses into dateStatuses and presentCounts. Every outcome of that request ends in
 * updateTrainingDates, which creates, updates or rebuilds the TBL_Training_Date rows and then
 * calls showTrainingDates to fill the list. Tapping a day may first tell the server the day has
 * started before the day screen opens. The review button is enabled only when every shown day is
 * Completed, and a local broadcast marks the review as submitted.
 */
package com.sylatra.itrainer.marutitrainerapp.app_screens;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.adapter.TrainingDateAdapter;
import com.sylatra.itrainer.marutitrainerapp.database.DatabaseOperations;
import com.sylatra.itrainer.marutitrainerapp.database.TrainingDao;
import com.sylatra.itrainer.marutitrainerapp.datamodels.DateCommonList;
import com.sylatra.itrainer.marutitrainerapp.datamodels.GeneralResponse;
import com.sylatra.itrainer.marutitrainerapp.datamodels.GetTrainingDetailsResponse;
import com.sylatra.itrainer.marutitrainerapp.datamodels.GetTrainingItems;
import com.sylatra.itrainer.marutitrainerapp.datamodels.StartTraining;
import com.sylatra.itrainer.marutitrainerapp.datamodels.TrainingDateResponse;
import com.sylatra.itrainer.marutitrainerapp.datamodels.TrainingDetailsInput;
import com.sylatra.itrainer.marutitrainerapp.datamodels.TrainingInput;
import com.sylatra.itrainer.marutitrainerapp.datamodels.TrainingResponse;
import com.sylatra.itrainer.marutitrainerapp.network.NetworkTask;
import com.sylatra.itrainer.marutitrainerapp.services.DownloadCompletedTraining;
import com.sylatra.itrainer.marutitrainerapp.services.SyncService;
import com.sylatra.itrainer.marutitrainerapp.utils.AesEncryptor;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;
import com.sylatra.itrainer.marutitrainerapp.utils.DateUtils;
import com.sylatra.itrainer.marutitrainerapp.utils.NetworkUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Activity behind the detail screen; clicks on the nominee slot, material, close, map pin and
 * review views all go through the single onClick switch.
 */
public class TrainingDetailScreen extends BaseActivity implements View.OnClickListener {

    /**
     * Program read from the "TrainingProgram" extra; when it is null, onResume skips all loading
     * and the screen stays unfilled.
     */
    TrainingResponse training;
    /**
     * Day rows last shown by showTrainingDates, handed to the review screen as an ArrayList; null
     * until the list has been shown once.
     */
    List<DateCommonList> dateList;
    private TextView dateRangeText, monthText;
    private LinearLayout totalSlotLayout;
    private TextView timeText;
    private TextView amPmText;
    private TextView subjectText, cityText;
    private TextView statusText;
    private TextView locationText;
    private TextView nomineesText;
    private ImageView mapPinImage;
    private ImageView materialImage;
    private ListView trainingListView;
    /**
     * Helper whose db handle runs this screen's queries; saveTrainingDetails opens separate
     * helpers on its worker thread.
     */
    DatabaseOperations dbOperations;
    ImageView cancelImage;
    private RelativeLayout reviewSubmitLayout;
    LinearLayout pdfLayout;
    /**
     * Server day status keyed by day-first date text. Only "Completed" and "On Going" are stored,
     * and updateTrainingDates looks dates up by the same text it writes, so both sides must use
     * the dd/MM/yyyy form for a match.
     */
    HashMap<String, String> dateStatuses = new HashMap<>();
    /**
     * Present count per day-first date, filled for the same days as dateStatuses and passed to the
     * list adapter.
     */
    HashMap<String, String> presentCounts = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.detail_training_screen);
        if (getIntent() != null) {
            // The same program object is handed to the DownloadCompletedTraining service, which is
            // started each time onCreate runs.
            training = (TrainingResponse) getIntent().getSerializableExtra("TrainingProgram");
            Intent serviceIntent = new Intent(this, DownloadCompletedTraining.class);
            serviceIntent.putExtra("TrainingProgram", training);
            startService(serviceIntent);
        }
        initViews();
    }

    private void initViews() {
        dbOperations = new DatabaseOperations(this);
        trainingListView = (ListView) findViewById(R.id.lv_detailTraining);
        dateRangeText = (TextView) findViewById(R.id.txt_startEndDate);
        monthText = (TextView) findViewById(R.id.txt_monthDetailTraining);
        totalSlotLayout = (LinearLayout) findViewById(R.id.ll_total_slot);
        timeText = (TextView) findViewById(R.id.txt_time);
        amPmText = (TextView) findViewById(R.id.txt_amOrPm);
        subjectText = (TextView) findViewById(R.id.txt_trainingSubject);
        cityText = (TextView) findViewById(R.id.txt_trainingCity);
        statusText = (TextView) findViewById(R.id.txt_statusOfTraining);
        locationText = (TextView) findViewById(R.id.txt_trainingLocation);
        nomineesText = (TextView) findViewById(R.id.txt_nominees_trainingDetail);
        mapPinImage = (ImageView) findViewById(R.id.img_mapPin);
        materialImage = (ImageView) findViewById(R.id.iv_training_material);
        reviewSubmitLayout = (RelativeLayout) findViewById(R.id.rl_reviewSubmit);
        cancelImage = (ImageView) findViewById(R.id.imgCancel);
        pdfLayout = (LinearLayout) findViewById(R.id.llPdf);
        // Only four views get the click listener here; the map pin is wired in showTrainingDates,
        // so it ignores taps until the day list has been shown.
        totalSlotLayout.setOnClickListener(this);
        cancelImage.setOnClickListener(this);
        reviewSubmitLayout.setOnClickListener(this);
        pdfLayout.setOnClickListener(this);

    }


    /**
     * Takes a View, the signature an XML onClick attribute needs, and toggles the inherited
     * navigation drawer.
     */
    public void onMenuIcon(View view) {
        toggleDrawer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and unregistered in onPause, so review-submitted broadcasts
        // only update the label while the screen is in front.
        LocalBroadcastManager.getInstance(TrainingDetailScreen.this).registerReceiver(
                receiver, new IntentFilter("Download_Event"));

        if (training != null) {
            TrainingDao dao = new TrainingDao(this);
            // A review already recorded locally for this trainer and training shows as Submitted
            // without waiting for the broadcast.
            if (dao.hasReviewStatus(training.getTrainerId(), training.getTrainingId()))
            {
                TextView txtReviewSubmitTrainer = (TextView) findViewById(R.id.txtReview);
                txtReviewSubmitTrainer.setText("Submitted");
            }
            // Runs alongside the day-status request below; it only affects the nominee count and
            // TBL_TrainingDetails, not the day list.
            fetchTrainingDetails(this.training.getPrgId(), this.training.getCalndrId(),
                    this.training.getTrainerId(), this.training.getTrainingId());
            // Same from and to date means a one-day training, shown as a single day number;
            // otherwise both day numbers are joined, e.g. days 5 and 7 give "5 - 7".
            if (training.getRofrmdate().equalsIgnoreCase(training.getRotodate())) {
                dateRangeText.setText(DateUtils.getDayOfMonth(training.getRofrmdate()));
            } else {
                dateRangeText.setText(DateUtils.getDayOfMonth(training.getRofrmdate()) + " - "+DateUtils.getDayOfMonth(training.getRotodate()));
            }
            String fromMonth = DateUtils.getMonthNameFromString(training.getRofrmdate());
            String toMonth = DateUtils.getMonthNameFromString(training.getRotodate());
            // Months differ only when the training crosses a month end; then each name is cut to
            // three letters, e.g. "January" and "February" give "Jan   -   Feb", which needs names
            // of at least three characters.
            if(fromMonth.equals(toMonth)){
                monthText.setText(fromMonth);
            }else{
                monthText.setText(fromMonth.substring(0,3)+"   -   "+toMonth.substring(0,3));
            }

            // Time and AM/PM come from the from-date value, so the start time shown is that of the
            // first day.
            timeText.setText(DateUtils.getTimeHourMinute(training.getRofrmdate()) + " ");
            amPmText.setText(DateUtils.getAmPm(training.getRofrmdate()));
            subjectText.setText(AppUtils.nullToEmpty(training.getPrgName()));
            cityText.setText(AppUtils.nullToEmpty(training.getCity()));
            // Location text is venue then city; the map pin later passes this exact text to
            // MapsActivity.
            locationText.setText(AppUtils.nullToEmpty(training.getPrgVenue()) + ", " + AppUtils.nullToEmpty(training.getCity()));
            // The server status is matched by substring in this order, so "Cancelled" wins over
            // the others; e.g. a status containing "Nomination" shows SCHEDULED, and one matching
            // none of the three is shown as received.
            if (!AppUtils.isEmpty(training.getStatus()) && training.getStatus().contains("Cancelled")) {
                statusText.setText("CANCELLED");
                statusText.setBackgroundResource(R.drawable.red_rectangle);
                statusText.setTextColor(ContextCompat.getColor(this, R.color.calenderRed));
            } else if (!AppUtils.isEmpty(training.getStatus()) && training.getStatus().contains("Nomination")) {
                statusText.setText("SCHEDULED");
            } else if (!AppUtils.isEmpty(training.getStatus()) && training.getStatus().contains("Submit")) {
                statusText.setText("COMPLETED");
            } else {
                statusText.setText(training.getStatus());
            }
            // The count comes from nominee rows already saved for this training, so it reflects
            // the last saved list until saveTrainingDetails resets the text from the server reply.
            Cursor nomineeCursor = dbOperations.db.rawQuery("select * from TBL_TrainingDetails where TrainingId = ?",
                    new String[]{String.valueOf(training.getTrainingId())});
            // Blank total seats become "0" on the shared program object, so the text reads like "3
            // / 0", and later screens given this object also see "0".
            if (AppUtils.isEmpty(training.getTotalSeats())) {
                training.setTotalSeats("0");
            }
            nomineesText.setText(nomineeCursor.getCount() + " / " + training.getTotalSeats());
            nomineeCursor.close();
            // Both maps are replaced on each resume so statuses from an earlier visit never feed
            // into this rebuild.
            dateStatuses = new HashMap<>();
            presentCounts = new HashMap<>();
            // The progress indicator is hidden in showTrainingDates, which every branch below
            // reaches through updateTrainingDates.
            showProgress();
            // A zero connectivity status is treated as offline, and the day list is then built
            // from local rows alone.
            if (NetworkUtils.getConnectivityStatus(this) != 0) {
                TrainingInput trainingInput = new TrainingInput();
                // If encryption fails, the error is only printed and the request still goes out
                // with whichever fields were set before the failure.
                try {
                    trainingInput.setTrainerId(new AesEncryptor().encrypt(
                            training.getTrainerId()));
                    trainingInput.setTrainingId(new AesEncryptor().encrypt(
                            training.getTrainingId()));
                    trainingInput.setAppVersion(new AesEncryptor().encrypt(
                            AppUtils.getAppVersion(this) + ""));
                    trainingInput.setDeviceType(new AesEncryptor().encrypt(
                            AppUtils.getDeviceInfo()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NetworkTask task = new NetworkTask(this, "POST", "https://backend.example/sync/GetTrainingDates",
                        AppUtils.toJson(trainingInput, false), new NetworkTask.ResultListener() {
                    @Override
                    public void onResult(String result) {
                        // A null reply or an empty JSON array skips parsing, leaving both maps
                        // empty.
                        if (result != null && !result.equals("[]"))
                        {
                            try
                            {
                                ObjectMapper mapper = new ObjectMapper();
                                List<TrainingDateResponse> dateResponses =
                                        mapper.readValue(result, new TypeReference<List<TrainingDateResponse>>() {
                                        });
                                if (dateResponses.size() > 0) {
                                    for (int i = 0; i < dateResponses.size(); i++) {
                                        // Only "Completed" or "C" (any case) count as completed,
                                        // and "On Going" is kept as is; any other status leaves
                                        // the date absent from both maps, and a later entry for
                                        // the same date overwrites an earlier one.
                                        if (!AppUtils.isEmpty(dateResponses.get(i).getStatus()) && (
                                                dateResponses.get(i).getStatus().equalsIgnoreCase("Completed")
                                                        || dateResponses.get(i).getStatus().equalsIgnoreCase("C"))) {
                                            dateStatuses.put(DateUtils.convertToDayFirstDate(dateResponses.get(i).getTrainingDate()), "Completed");
                                            presentCounts.put(DateUtils.convertToDayFirstDate(dateResponses.get(i).getTrainingDate()),
                                                    dateResponses.get(i).getNoofPresent());
                                        }
                                        else if (!AppUtils.isEmpty(dateResponses.get(i).getStatus()) && dateResponses.get(i).getStatus().equalsIgnoreCase("On Going"))
                                        {
                                            dateStatuses.put(DateUtils.convertToDayFirstDate(dateResponses.get(i).getTrainingDate()), "On Going");
                                            presentCounts.put(DateUtils.convertToDayFirstDate(dateResponses.get(i).getTrainingDate()),
                                                    dateResponses.get(i).getNoofPresent());
                                        }
                                    }


                                }
                                // Called after the loop even when the list parsed empty, so the
                                // screen always moves on to building the day rows.
                                updateTrainingDates();
                            } catch (IOException e)
                            {
                                // A parse failure still builds the day rows, but from local data
                                // only, since the maps stay empty.
                                e.printStackTrace();
                                updateTrainingDates();
                            }
                        } else {
                            updateTrainingDates();
                        }
                    }
                });
                task.execute();
            } else {
                updateTrainingDates();
            }
        }
    }

    /**
     * Keeps TBL_Training_Date in step with the program and the server statuses, then shows the
     * list. With no rows for this training it inserts one row per day; with rows it updates the
     * days the server reported and, if any stored day is missing from dateStatuses, rebuilds all
     * rows. Each new row's Status is chosen in this order: "Cancelled" if the program status
     * contains Cancelled, "Completed" if it contains Completed or Submit, then the server status
     * for that date, then "Closed" for a past date, else empty.
     */
    private void updateTrainingDates() {

        Cursor cursor = dbOperations.db.rawQuery("select * from TBL_Training_Date where " +
                "trainingId = ?", new String[]{String.valueOf(training.getTrainingId())});
        Integer.parseInt(DateUtils.getDayOfMonth(training.getRofrmdate()));
        Integer.parseInt(DateUtils.getDayOfMonth(training.getRotodate()));
        String status = AppUtils.nullToEmpty(training.getStatus());
        // No stored rows means either a first visit or the rebuild that follows the delete further
        // down.
        if (cursor.getCount() == 0) {
            // A training whose from and to dates are equal gets exactly one row with Days "1".
            if (training.getRofrmdate().equalsIgnoreCase(training.getRotodate())) {
                ContentValues values = new ContentValues();
                String dateToInsert = DateUtils.convertToDayFirstDate(training.getRofrmdate());
                values.put("date", dateToInsert);
                values.put("trainingId", training.getTrainingId());
                values.put("Days", "1");
                if (status.contains("Cancelled")) {
                    values.put("Status", "Cancelled");
                } else {
                    if (status.contains("Completed") || status.contains("Submit")) {
                        values.put("Status", "Completed");
                    } else {
                        // E.g. program status "Nomination" with a server "On Going" entry for this
                        // date stores "On Going"; with no server entry, a past date stores
                        // "Closed".
                        if (dateStatuses != null && dateStatuses.size() > 0 && dateStatuses.containsKey(dateToInsert)) {
                            values.put("Status", dateStatuses.get(dateToInsert));
                        } else {
                            if (DateUtils.isPastDate(dateToInsert)) {
                                values.put("Status", "Closed");
                            } else {
                                // An empty status marks a day not yet started; the list only opens
                                // such a day when it is today.
                                values.put("Status", "");
                            }
                        }
                    }
                }
                // New rows start with uplodaed set to 0; showTrainingDates reads this column into
                // each item's uploaded field.
                values.put("uplodaed", 0);
                Log.e("TBL_Training_Date", "" + dbOperations.insert("TBL_Training_Date", values));
            } else {
                List<Date> currentDates = DateUtils.getDatesBetween(DateUtils.convertToDayFirstDate(training.getRofrmdate()), DateUtils.convertToDayFirstDate(training.getRotodate()));
                for (int i = 0; i < currentDates.size(); i++) {
                    ContentValues values = new ContentValues();
                    // Formatting the generated date as dd/MM/yyyy lets the dateStatuses lookup,
                    // the stored row and the today test done on tap all compare the same text.
                    String dateText = new SimpleDateFormat("dd/MM/yyyy").format(currentDates.get(i).getTime());
                    values.put("date", dateText);
                    values.put("trainingId", training.getTrainingId());
                    // Days numbers the generated dates from 1 in the order getDatesBetween returns
                    // them, stored as text.
                    values.put("Days", String.valueOf(i + 1));
                    if (status.contains("Cancelled")) {
                        values.put("Status", "Cancelled");
                    } else {
                        if (status.contains("Completed") || status.contains("Submit")) {
                            values.put("Status", "Completed");
                        } else {
                            if (dateStatuses != null && dateStatuses.size() > 0 && dateStatuses.containsKey(dateText)) {
                                values.put("Status", dateStatuses.get(dateText));
                            } else {
                                if (DateUtils.isPastDate(dateText)) {
                                    values.put("Status", "Closed");
                                } else {
                                    values.put("Status", "");
                                }
                            }
                        }
                    }
                    values.put("uplodaed", 0);
                    Log.e("TBL_Training_Date", "" + dbOperations.insert("TBL_Training_Date", values));
                }
            }
        } else {
            // With rows stored, each stored date the server reported is updated, unless it is
            // already Completed on the device.
            while (cursor.moveToNext()) {
                String trainingDate = cursor.getString(cursor.getColumnIndex("date"));
                // When the server gave no statuses, the first stored row already fails this check,
                // so each such visit takes the rebuild path.
                if (dateStatuses != null && dateStatuses.size() > 0 && dateStatuses.containsKey(trainingDate)) {
                    TrainingDao dao = new TrainingDao(this);
                    // A day completed on the device is never overwritten by the server status;
                    // SyncService is started instead when online.
                    boolean isCompleted = dao.isDateCompleted(training.getTrainingId(), trainingDate);
                    if (!isCompleted) {
                        new TrainingDao(this).updateTrainingDateStatus(training.getTrainingId(),
                                trainingDate, dateStatuses.get(trainingDate));
                    }
                    else
                    {
                        Log.e("Status"+trainingDate, "Already Completed");
                        if (NetworkUtils.getConnectivityStatus(TrainingDetailScreen.this) != 0) {
                            Intent i = new Intent(this, SyncService.class);
                            startService(i);
                        }
                    }
                } else {
                    // Days ended on this device stay Completed in the rebuild; this walk also ends the outer loop
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        if ("Completed".equals(cursor.getString(cursor.getColumnIndex("Status")))) {
                            dateStatuses.put(cursor.getString(cursor.getColumnIndex("date")), "Completed");
                        }
                    }
                    // Deleting every row for this training makes the recursive call below see zero
                    // rows and insert fresh ones, where the remembered Completed entries take
                    // precedence over Closed or empty but not over a Cancelled program.
                    dbOperations.db.execSQL("DELETE FROM TBL_Training_Date where " +
                            "trainingId = ?", new Object[]{String.valueOf(training.getTrainingId())});
                    updateTrainingDates();
                }
            }
        }
        cursor.close();

        showTrainingDates();
    }

    /**
     * Loads all stored days for the training into list items, sets the review button state and
     * attaches the adapter and click handlers; it also hides the progress shown by onResume or by
     * a tap.
     */
    private void showTrainingDates() {
        Cursor cursor = dbOperations.db.rawQuery("select * from TBL_Training_Date where trainingId = ?",
                new String[]{String.valueOf(training.getTrainingId())});
        List<DateCommonList> dates = new ArrayList<>();

        while (cursor.moveToNext()) {
            DateCommonList dateItem = new DateCommonList();
            dateItem.day = cursor.getString(cursor.getColumnIndex("Days"));
            dateItem.status = cursor.getString(cursor.getColumnIndex("Status"));
            dateItem.date = cursor.getString(cursor.getColumnIndex("date"));
            dateItem.trainingId = cursor.getString(cursor.getColumnIndex("trainingId"));
            dateItem.uploaded = cursor.getString(cursor.getColumnIndex("uplodaed"));
            dates.add(dateItem);
        }
        int completedCount = 0;
        for (int i = 0; i < dates.size(); i++) {
            if (dates.get(i).status.equals("Completed")) {
                completedCount++;
            }
        }
        // The review button is enabled only when every day is Completed; e.g. three days with two
        // Completed and one "Closed" leave it disabled. With no rows both counts are zero, so it
        // is enabled.
        if (completedCount == dates.size()) {
            reviewSubmitLayout.setBackground(new ColorDrawable(ContextCompat.getColor(this, R.color.blueText)));
            reviewSubmitLayout.setEnabled(true);
        } else {
            reviewSubmitLayout.setBackground(new ColorDrawable(ContextCompat.getColor(this, R.color.disabledButton)));
            reviewSubmitLayout.setEnabled(false);
        }
        cursor.close();
        // dateList keeps this same list for the review screen, so it matches the rows at the last
        // refresh.
        dateList = dates;
        TrainingDateAdapter dateAdapter = new TrainingDateAdapter(this,
                dates, presentCounts);
        trainingListView.setAdapter(dateAdapter);
        mapPinImage.setOnClickListener(this);
        hideProgress();
        trainingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,final View view, final int position,
                                    long id) {
                // The open is posted to run after the click callback returns, on the thread that
                // handled the click.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A day opens if it has any status, or if it is today with no status; e.g.
                        // a future day with an empty status ignores the tap.
                        if (!AppUtils.isEmpty(dates.get(position).status) || new SimpleDateFormat("dd/MM/yyyy").format(new Date()).
                                equals(dates.get(position).date)) {
                            showProgress();
                            openDate(dates.get(position));
                        }
                    }
                });
            }
        });

    }


    /**
     * Opens the day screen for one list item. When online, the program status equals "Nomination"
     * ignoring case, the day is today and has no status yet, it first posts StartTraining from a
     * worker thread and opens the screen from the reply; otherwise it opens the screen directly.
     * Unlike the header mapping, this needs an exact match, so a status that only contains
     * Nomination takes the direct route.
     */
    private void openDate(final DateCommonList dateItem) {
        if (NetworkUtils.getConnectivityStatus(this) != 0
                && AppUtils.nullToEmpty(training.getStatus()).equalsIgnoreCase("Nomination")
                && dateItem.date.equalsIgnoreCase(new SimpleDateFormat("dd/MM/yyyy")
                .format(new Date())) && AppUtils.isEmpty(dateItem.status))
        {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each field is AES-encrypted one by one; an exception anywhere is only
                        // printed and no request is sent.
                        final StartTraining startTraining = new StartTraining();
                        startTraining.setTrainerId(new AesEncryptor().encrypt(
                                training.getTrainerId()));
                        startTraining.setTrainingId(new AesEncryptor().encrypt(
                                training.getTrainingId()));
                        startTraining.setTrainingdate(new AesEncryptor().encrypt(dateItem.date));
                        startTraining.setDeviceId(new AesEncryptor().encrypt(
                                AppUtils.getDeviceId(TrainingDetailScreen.this)));
                        startTraining.setAppVersion(new AesEncryptor().encrypt(
                                AppUtils.getAppVersion(TrainingDetailScreen.this) + ""));
                        startTraining.setDeviceType(new AesEncryptor().encrypt(
                                AppUtils.getDeviceInfo()));
                        NetworkTask task = new NetworkTask(TrainingDetailScreen.this,
                                "POST", "https://backend.example/sync/StartTraining",
                                AppUtils.toJson(startTraining, false), new NetworkTask.ResultListener() {
                            @Override
                            public void onResult(String result) {
                                try {
                                    // A reply containing "[]" anywhere skips parsing but still
                                    // opens the day screen.
                                    if (result != null && !result.contains("[]")) {
                                        ObjectMapper mapper = new ObjectMapper();
                                        GeneralResponse response = mapper.readValue(result,
                                                new TypeReference<GeneralResponse>() {
                                                });
                                        // Both branches do the same: log and store the server's
                                        // errorMsg under the "trainingStatus" preference.
                                        if (response.getResult() != null && response.getResult()
                                                .equalsIgnoreCase("Success")) {
                                            Log.e("errorMsg", "" + response.getErrorMsg());
                                            AppUtils.putStringPref(
                                                    TrainingDetailScreen.this, "trainingStatus",
                                                    response.getErrorMsg());
                                        } else {
                                            Log.e("errorMsg", "" + response.getErrorMsg());
                                            AppUtils.putStringPref(
                                                    TrainingDetailScreen.this, "trainingStatus",
                                                    response.getErrorMsg());
                                        }
                                    }
                                    // The day item travels under the "TBL_Training_Date" extra,
                                    // which requires DateCommonList to be Serializable or
                                    // Parcelable.
                                    Intent intent = new Intent(TrainingDetailScreen.this,
                                            TechnicalOverViewScreen.class);
                                    intent.putExtra("TBL_Training_Date", dateItem);
                                    startActivity(intent);
                                    hideProgress();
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
            thread.start();
        } else {
            Intent intent = new Intent(this, TechnicalOverViewScreen.class);
            intent.putExtra("TBL_Training_Date", dateItem);
            startActivity(intent);
            hideProgress();
        }
    }


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    /**
     * Handles "Download_Event" broadcasts; a "TBL_TrainerReview" message marks the review label
     * Submitted, and any other message is only logged.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);
            if (!AppUtils.isEmpty(message)) {
                if (message.equals("TBL_TrainerReview"))
                {
                    TextView txtReviewSubmitTrainer = (TextView) findViewById(R.id.txtReview);
                    txtReviewSubmitTrainer.setText("Submitted");
                }
            }
        }
    };

    /**
     * Requests the nominee list for the program, calendar, trainer and training, each
     * AES-encrypted, and saves it through saveTrainingDetails. Offline it only refreshes the
     * nominee count from stored rows.
     */
    private void fetchTrainingDetails(String programId, String calendarId, String trainerId, String trainingId) {
        try {
            TrainingDetailsInput detailsInput = new TrainingDetailsInput();
            detailsInput.setCalenderId(new AesEncryptor().encrypt(calendarId));
            detailsInput.setTrainingId(new AesEncryptor().encrypt(trainingId));
            detailsInput.setPrgId(new AesEncryptor().encrypt(programId));
            detailsInput.setTrainerId(new AesEncryptor().encrypt(trainerId));
            detailsInput.setAppVersion(new AesEncryptor().encrypt(AppUtils.getAppVersion(this)+""));
            detailsInput.setDeviceType(new AesEncryptor().encrypt(AppUtils.getDeviceInfo()));
            if (NetworkUtils.getConnectivityStatus(this) != 0) {
                NetworkTask networkTask = new NetworkTask(this, "POST",
                        "https://backend.example/Sync/GetTrainingDetails/", AppUtils.toJson(detailsInput, false), new NetworkTask.ResultListener() {
                    @Override
                    public void onResult(String result) {
                        // A null or "[]" reply leaves the nominee text as set from local rows.
                        if (result != null && !result.equals("[]")) {
                            try {
                                ObjectMapper mapper = new ObjectMapper();
                                GetTrainingItems details = mapper.readValue(result,
                                        new TypeReference<GetTrainingItems>() {
                                        });
                                if (details != null) {
                                    // A server error message is shown as a toast, yet any data in
                                    // the same reply is still saved.
                                    if (!AppUtils.isEmpty(details.getErrorMsg())) {
                                        Toast.makeText(getApplicationContext(), details.getErrorMsg(), Toast.LENGTH_SHORT).show();
                                    }
                                    if (details.getData() != null) {
                                        saveTrainingDetails(details.getData());
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                hideProgress();
                            }
                        }
                    }
                });
                networkTask.execute();

            } else {
                // The count is set only when rows exist; onResume sets the same count from the
                // same table right after this call returns.
                Cursor nomineeCursor = dbOperations.db.rawQuery("Select * from 'TBL_TrainingDetails' where " +
                        "TrainingId = ? ", new String[]{String.valueOf(training.getTrainingId())});
                if (nomineeCursor != null) {
                    if (nomineeCursor.getCount() > 0) {
                        nomineesText.setText(nomineeCursor.getCount() + " / " + training.getTotalSeats());
                    }
                    nomineeCursor.close();
                }
                hideProgress();
            }
        } catch (Exception e) {
            // Any exception, including one from encryption, is only printed, so no request is sent
            // and the nominee text keeps its local count.
            e.printStackTrace();
        }

    }

    /**
     * Sets the nominee count from the server list at once, then upserts each nominee into
     * TBL_TrainingDetails on a worker thread.
     */
    private void saveTrainingDetails(final List<GetTrainingDetailsResponse> details) {
        if (details.size() > 0) {
            // E.g. 12 nominees and total seats "20" show "12 / 20"; an empty list leaves the text
            // unchanged.
            nomineesText.setText(details.size() + " / " + training.getTotalSeats());
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                if (details.size() > 0) {
                    for (int i = 0; i < details.size(); i++) {
                        ContentValues values = new ContentValues();
                        values.put("Id", details.get(i).getId());
                        // TrainingId comes from the shown program, not from the reply.
                        values.put("TrainingId", training.getTrainingId());
                        values.put("Mspin", details.get(i).getMspin());
                        values.put("Name", details.get(i).getName());
                        values.put("Mobile", details.get(i).getMobile());
                        values.put("Address1", details.get(i).getAddress1());
                        values.put("Address2", details.get(i).getAddress2());
                        values.put("Address3", details.get(i).getAddress3());
                        values.put("State", details.get(i).getState());
                        values.put("DealerMapCd", details.get(i).getDealerMapCd());
                        values.put("MulDealerCd", details.get(i).getMulDealerCd());
                        values.put("ForCd", details.get(i).getForCd());
                        values.put("Dealer", details.get(i).getDealer());
                        values.put("EmpDesgCd", details.get(i).getEmpDesgCd());
                        values.put("TrainerId", details.get(i).getTrainerId());
                        DatabaseOperations dbHelper = new DatabaseOperations(TrainingDetailScreen.this);
                        SQLiteDatabase database = dbHelper.db;
                        // Rows are matched by Id alone, so an existing row with this Id is
                        // updated, TrainingId included, and a new Id is inserted; each iteration
                        // opens fresh DatabaseOperations helpers on this thread instead of using
                        // dbOperations.
                        Cursor cursor = database.rawQuery("Select * from TBL_TrainingDetails where Id = ?",
                                new String[]{String.valueOf(details.get(i).getId())});
                        if (cursor.getCount() == 0) {
                            DatabaseOperations dbOperation = new DatabaseOperations(TrainingDetailScreen.this);
                            long iCount = dbOperation.insert("TBL_TrainingDetails", values);
                            Log.e("insert", "" + iCount);
                        } else {
                            DatabaseOperations dbOperation = new DatabaseOperations(TrainingDetailScreen.this);
                            long iCount = dbOperation.update("TBL_TrainingDetails", values, "Id", details.get(i).getId());
                            Log.e("update", "" + iCount);
                        }
                        cursor.close();
                    }
                }
            }
        });
        thread.start();
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so a paused screen no longer receives download
        // events.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_total_slot:
                Intent nominee = new Intent(this, NomineeScreen.class);
                // NomineeScreen receives the program and calendar ids plus the training id.
                nominee.putExtra("programId", training.getPrgId());
                nominee.putExtra("calId", training.getCalndrId());
                nominee.putExtra("TrainingId", training.getTrainingId());
                startActivity(nominee);
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                break;

            case R.id.llPdf:
                Intent material = new Intent(this, TrainingMaterial.class);
                material.putExtra("TrainingId", training.getTrainingId());
                startActivity(material);
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                break;
            case R.id.imgCancel:
                finish();
                break;
            case R.id.img_mapPin:
                // Request code 8989 is matched in onRequestPermissionsResult, which opens the map
                // once fine location is granted.
                if (AppUtils.hasMissingPermissions(TrainingDetailScreen.this)) {
                    ActivityCompat.requestPermissions(TrainingDetailScreen.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 8989);
                } else {
                    Intent intent = new Intent(TrainingDetailScreen.this, MapsActivity.class);
                    // The map gets the venue-and-city text from the header as its location string.
                    intent.putExtra("Location", locationText.getText().toString());
                    startActivity(intent);
                }
                break;
            case R.id.rl_reviewSubmit:
                Intent reviewSubmit = new Intent(this, TrainingReviewScreen.class);
                reviewSubmit.putExtra("programId", training.getPrgId());
                reviewSubmit.putExtra("calId", training.getCalndrId());
                reviewSubmit.putExtra("fromDate", training.getRofrmdate());
                reviewSubmit.putExtra("toDate", training.getRotodate());
                reviewSubmit.putExtra("programName", training.getPrgName());
                reviewSubmit.putExtra("city", training.getCity());
                // The cast needs dateList to be an ArrayList, which showTrainingDates assigns; the
                // review screen also gets the dates, names and the whole program.
                reviewSubmit.putExtra("TBL_Training_Date", (ArrayList) dateList);
                reviewSubmit.putExtra("TrainingId", training.getTrainingId());
                reviewSubmit.putExtra("TBL_Training", training);
                startActivity(reviewSubmit);
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                break;
        }
    }

     @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 8989 is handled; with empty result arrays nothing happens, and only the first
        // result is checked.
        switch (requestCode) {
            case 8989: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(TrainingDetailScreen.this, MapsActivity.class);
                        intent.putExtra("Location", locationText.getText().toString());
                        startActivity(intent);
                    } else
                    {
                        // On denial the map is not opened; the user only sees this toast.
                        Toast.makeText(this, "Maps will not work unless you grant the permission", Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            }
        }
    }

}
