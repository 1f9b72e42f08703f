/*
 * Shows a trainer's trainings two ways: a short list of upcoming trainings, and a calendar for the
 * displayed month that marks each training's date span, where tapping a day lists the trainings
 * starting or ending on it. On every resume, and for the calendar on every month change, it posts
 * an AES-encrypted request and turns the JSON reply into TrainingResponse objects. Those objects
 * feed the list or the calendar first and are then upserted into TBL_Training on a background
 * thread. Without connectivity, loadTrainings reads the same rows back from TBL_Training instead.
 * Tapping the date header swaps between the upcoming list and the single-day list, and tapping a
 * row opens TrainingDetailScreen with that training as the "TrainingProgram" extra.
 */
package com.sylatra.itrainer.marutitrainerapp.app_screens;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sylatra.itrainer.marutitrainerapp.R;
import com.sylatra.itrainer.marutitrainerapp.adapter.TrainingAdapter;
import com.sylatra.itrainer.marutitrainerapp.database.DatabaseOperations;
import com.sylatra.itrainer.marutitrainerapp.datamodels.MonthlyTrainingInput;
import com.sylatra.itrainer.marutitrainerapp.datamodels.TrainingResponse;
import com.sylatra.itrainer.marutitrainerapp.datamodels.UpcominTrainingInput;
import com.sylatra.itrainer.marutitrainerapp.network.NetworkTask;
import com.sylatra.itrainer.marutitrainerapp.utils.AesEncryptor;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;
import com.sylatra.itrainer.marutitrainerapp.utils.DateUtils;
import com.sylatra.itrainer.marutitrainerapp.utils.MsFontTextView;
import com.sylatra.itrainer.marutitrainerapp.utils.NetworkUtils;
import com.ptrstovka.calendarview2.CalendarDay;
import com.ptrstovka.calendarview2.CalendarView2;
import com.ptrstovka.calendarview2.OnDateSelectedListener;
import com.ptrstovka.calendarview2.OnMonthChangedListener;
import com.ptrstovka.calendarview2.Range;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TrainingScreen extends BaseActivity {

    RelativeLayout dateHolder, listHolder;
    MsFontTextView dateText;
    ListView trainingListView, singleListView;
    ImageView arrowImage;
    CalendarView2 calendarView;
    DatabaseOperations dbOperations;
    ArrayList<Calendar> calendars = new ArrayList<>();
    LinearLayout singleListLayout;
    boolean isFirstLoad = true;

    @Override
    public void onBackPressed() {
        // The super method is not called, so back never finishes the screen directly; it only goes
        // through the base activity's confirmation dialog.
        showConfirmDialog("Exit Confirmation", "Are you sure you want to exit ?");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.training_screen);
        dbOperations = new DatabaseOperations(TrainingScreen.this);
        dateText = (MsFontTextView) findViewById(R.id.txtDate);
        dateHolder = (RelativeLayout) findViewById(R.id.DateHolder);
        arrowImage = (ImageView) findViewById(R.id.imgBlueArrow);
        calendarView = (CalendarView2) findViewById(R.id.calendar_view);
        trainingListView = (ListView) findViewById(R.id.mListView);
        listHolder = (RelativeLayout) findViewById(R.id.rlmList);
        singleListLayout = (LinearLayout) findViewById(R.id.rlSingleList);
        singleListView = (ListView) findViewById(R.id.mSingleList);
        // Mode 0 is the mode showCalendarRanges sets before applying ranges; it switches to mode 1
        // only after a selection has been made.
        calendarView.setSelectionMode(0);
        String dateString = DateUtils.getTodayLongFormat();
        // The today string is parsed as HTML, so any tags it contains are rendered as formatting
        // instead of shown as text.
        dateText.setText(Html.fromHtml(dateString));
        dateHolder.setOnClickListener(dateHolderClickListener);
        // A month change clears the single-day list so results for a day in the previous month
        // don't stay on screen. It then refetches for the newly displayed month, because
        // fetchMonthlyTrainings reads its range from calendarView.getCurrentDate().
        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(CalendarView2 widget, CalendarDay date) {
                Log.e("Month", "Changed");
                calendarView.setSelectionMode(0);
                // The progress shown here is hidden by showCalendarRanges, or by the failure and
                // offline branches of fetchMonthlyTrainings.
                showProgress();
                singleListView.setAdapter(null);
                fetchMonthlyTrainings();
            }
        });
    }

    /**
     * The parity of this counter decides which list is visible. It starts at 0, so the first tap
     * (count 1, odd) shows the single-day list with the up arrow, and the second tap (count 2,
     * even) brings the upcoming list back.
     */
    private int toggleCount;

    /**
     * Exactly one of listHolder and singleListLayout is made visible on each tap, and the arrow
     * image tracks which one is showing.
     */
    View.OnClickListener dateHolderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ++toggleCount;
            if (toggleCount % 2 == 1) {
                arrowImage.setImageResource(R.drawable.blue_arrow_up);
                listHolder.setVisibility(View.GONE);
                singleListLayout.setVisibility(View.VISIBLE);
            } else {
                arrowImage.setImageResource(R.drawable.blue_arrow_down);
                singleListLayout.setVisibility(View.GONE);
                listHolder.setVisibility(View.VISIBLE);
            }

        }
    };

    public void onMenuIcon(View view) {
        toggleDrawer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both fetches run on every resume, so coming back from TrainingDetailScreen refreshes the
        // list and the calendar. Only the monthly path hides this progress indicator, so the
        // upcoming fetch never ends it on its own.
        showProgress();
        calendarView.setSelectionMode(0);
        fetchUpcomingTrainings();
        fetchMonthlyTrainings();
    }

    /**
     * Offline source for both views: the "UpcomingTrainings" type fills the upcoming list and any
     * other type fills the calendar. When the query returns no rows, nothing is rebuilt and
     * whatever adapter or ranges were set before stay in place.
     */
    private void loadTrainings(String type) {
        Cursor c = null;
        if (type.equalsIgnoreCase("UpcomingTrainings")) {
            // The start key for upcoming trainings is built from today, and the end key from the
            // end of the current month. Each key is an int that the SQL compares against a rebuilt
            // yyyyMMdd string.
            int startDate = DateUtils.getDateKey(new Date(),true);
            int endDate = DateUtils.getDateKeyEndOfMonth(new Date());
            // Stored dates are day-first. Characters 7-10 hold the year, 4-5 the month and 1-2 the
            // day, so the concatenation turns DD/MM/YYYY... into YYYYMMDD. Both that string and
            // the bound keys are eight digits, so text comparison orders them like numbers. AND
            // binds tighter than OR, so a row matches when its from-date or its to-date falls in
            // the range, and at most 3 rows are returned.
            c = dbOperations.db.rawQuery("SELECT * FROM TBL_Training where substr(RofrmDate,7,4)||substr(RofrmDate,4,2)||substr(RofrmDate,1,2) BETWEEN ? AND ? and Type = 'UpcomingTrainings' OR substr(RoToDate,7,4)||substr(RoToDate,4,2)||substr(RoToDate,1,2) BETWEEN ? AND ? and Type = 'UpcomingTrainings' limit 3", new String[]{"" + startDate, "" + endDate, "" + startDate, "" + endDate});
        } else {
            // For the calendar the range is the month the calendar is showing, not today's month,
            // and only the from-date is filtered. A training that starts in an earlier month and
            // ends in this one is therefore not returned.
            int startDate = DateUtils.getDateKey(calendarView.getCurrentDate().getDate(),false);
            int endDate = DateUtils.getDateKeyEndOfMonth(calendarView.getCurrentDate().getDate());
            c = dbOperations.db.rawQuery("SELECT * FROM TBL_Training WHERE Type = 'MontlhyTrainings' and substr(RofrmDate,7,4)||substr(RofrmDate,4,2)||substr(RofrmDate,1,2) BETWEEN ? AND ?", new String[]{"" + startDate, "" + endDate});
        }
        if (c != null && c.getCount() > 0) {
            List<TrainingResponse> trainingResponses = new ArrayList<TrainingResponse>();
            while (c.moveToNext()) {
                TrainingResponse training = new TrainingResponse();
                training.setTrainingId(c.getString(c.getColumnIndex("TrainingId")));
                training.setCalndrId(c.getString(c.getColumnIndex("CalndrId")));
                training.setPrgId(c.getString(c.getColumnIndex("PrgId")));
                training.setPrgName(c.getString(c.getColumnIndex("PrgName")));
                training.setChannel(c.getString(c.getColumnIndex("Channel")));
                training.setCity(c.getString(c.getColumnIndex("City")));
                training.setAgency(c.getString(c.getColumnIndex("Agency")));
                training.setBatch(c.getString(c.getColumnIndex("Batch")));
                training.setTrainerId(c.getString(c.getColumnIndex("TrainerId")));
                training.setStatus(c.getString(c.getColumnIndex("Status")));
                training.setTrainer(c.getString(c.getColumnIndex("Trainer")));
                // Stored day-first dates are turned back to month-first here, so offline rows have
                // the same shape that the date-tap parser in showCalendarRanges expects from
                // server rows.
                training.setRofrmdate(DateUtils.convertToMonthFirstDateTime(c.getString(c.getColumnIndex("Rofrmdate"))));
                training.setRotodate(DateUtils.convertToMonthFirstDateTime(c.getString(c.getColumnIndex("Rotodate"))));
                training.setPrgVenue(c.getString(c.getColumnIndex("PrgVenue")));
                training.setTotalSeats(c.getString(c.getColumnIndex("TotalSeats")));
                training.setType(c.getString(c.getColumnIndex("Type")));
                trainingResponses.add(training);
            }
            if (trainingResponses.size() > 0) {
                if (type.equalsIgnoreCase("UpcomingTrainings")) {
                    populateTrainingList(trainingResponses);
                } else
                    showCalendarRanges(trainingResponses);
            }
        }
        // The cursor is closed whether or not it produced any trainings.
        c.close();
    }

    /**
     * The click handler captures the same list the adapter was built from, so a row position maps
     * straight to its training.
     */
    private void populateTrainingList(final List<TrainingResponse> trainingResponseList) {
        // The false flag differs from the true flag passed for the single-day list; its effect is
        // decided inside TrainingAdapter.
        TrainingAdapter trainingAdapter = new TrainingAdapter(TrainingScreen.this, trainingResponseList, false);
        trainingListView.setAdapter(trainingAdapter);
        trainingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(TrainingScreen.this, TrainingDetailScreen.class);
                i.putExtra("TrainingProgram", trainingResponseList.get(position));
                startActivity(i);
            }
        });
    }

    /**
     * Upserts the server list on a new thread, so a long list does not block the UI thread, and
     * the caller has already shown the list before this runs. A row is identified by CalndrId,
     * PrgId, TrainingId and Type together. The same training can therefore be stored once as an
     * upcoming row and once as a monthly row. A null or empty list writes nothing.
     */
    private void saveUpcomingTrainingsToDb(final List<TrainingResponse> trainingResponseList, final String type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (trainingResponseList != null && trainingResponseList.size() > 0) {
                    for (TrainingResponse training : trainingResponseList) {
                        // This lookup decides between update and insert. Its four bind values must
                        // match the WHERE clause of the update below in the same order.
                        Cursor cursor = dbOperations.db.rawQuery("select * from TBL_Training where CalndrId = ? and PrgId = ? and TrainingId = ? and Type = ? ",
                                new String[]{String.valueOf(training.getCalndrId()), String.valueOf(training.getPrgId()), String.valueOf(training.getTrainingId()), type});
                        if (cursor.getCount() > 0) {
                            // The bind array lists the SET values first and then the four key
                            // values again for the WHERE clause, so its order must follow the SQL
                            // text exactly. Dates are stored day-first so that loadTrainings'
                            // substr arithmetic can rebuild a sortable key from them.
                            dbOperations.db.execSQL("update TBL_Training set TrainingId = ?, Feedback = ?,CalndrId = ?, PrgId = ?, "
                                    + "PrgName = ?, Channel = ?, City = ?, Agency = ?, Batch = ?, TrainerId = ?, Status = ?, "
                                    + "Trainer = ?, Rofrmdate = ?, Rotodate = ?, PrgVenue = ?, TotalSeats = ?, Type = ? "
                                    + "where CalndrId = ? and PrgId = ? and TrainingId = ? and Type = ?",
                                    new Object[]{String.valueOf(training.getTrainingId()), String.valueOf(training.getFeedback()),
                                            String.valueOf(training.getCalndrId()), String.valueOf(training.getPrgId()),
                                            String.valueOf(training.getPrgName()), String.valueOf(training.getChannel()),
                                            String.valueOf(training.getCity()), String.valueOf(training.getAgency()),
                                            String.valueOf(training.getBatch()), String.valueOf(training.getTrainerId()),
                                            String.valueOf(training.getStatus()), String.valueOf(training.getTrainer()),
                                            String.valueOf(DateUtils.convertToDayFirstDateTime(training.getRofrmdate())),
                                            String.valueOf(DateUtils.convertToDayFirstDateTime(training.getRotodate())),
                                            String.valueOf(training.getPrgVenue()), String.valueOf(training.getTotalSeats()), type,
                                            String.valueOf(training.getCalndrId()), String.valueOf(training.getPrgId()),
                                            String.valueOf(training.getTrainingId()), type});
                        } else {
                            // New row: type comes from the caller rather than the server object,
                            // which keeps the Type filter in loadTrainings consistent with what
                            // was saved.
                            ContentValues cv = new ContentValues();
                            cv.put("TrainingId", training.getTrainingId());
                            cv.put("CalndrId", training.getCalndrId());
                            cv.put("PrgId", training.getPrgId());
                            cv.put("PrgName", training.getPrgName());
                            cv.put("Channel", training.getChannel());
                            cv.put("City", training.getCity());
                            cv.put("Agency", training.getAgency());
                            cv.put("Batch", training.getBatch());
                            cv.put("TrainerId", training.getTrainerId());
                            cv.put("Status", training.getStatus());
                            cv.put("Trainer", training.getTrainer());
                            cv.put("Rofrmdate", DateUtils.convertToDayFirstDateTime(training.getRofrmdate()));
                            cv.put("Rotodate", DateUtils.convertToDayFirstDateTime(training.getRotodate()));
                            cv.put("PrgVenue", training.getPrgVenue());
                            cv.put("TotalSeats", training.getTotalSeats());
                            cv.put("Type", type);
                            cv.put("Feedback", training.getFeedback());

                            //Inserting values
                            Log.e("TBL_TRAININGS", "" + dbOperations.insert("TBL_Training", cv));
                        }
                        // Each per-training cursor is closed before the next lookup, so cursors do
                        // not pile up across a long list.
                        cursor.close();
                    }
                }
            }
        }).start();

    }

    /**
     * Each training becomes one calendar range from its from-date to its to-date. The range is
     * tagged "OFF" when the status equals Cancelled ignoring case and "ON" otherwise. nullToEmpty
     * makes a null status count as "ON". A day part that Integer.parseInt cannot read throws
     * NumberFormatException, which is not caught in this method.
     */
    private void showCalendarRanges(final List<TrainingResponse> trainingResponseList) {
        final List<Range> ranges = new ArrayList();
        for (int i = 0; i < trainingResponseList.size(); i++) {
            String fromDate = trainingResponseList.get(i).getRofrmdate();
            String toDate = trainingResponseList.get(i).getRotodate();
            if (AppUtils.nullToEmpty(trainingResponseList.get(i).getStatus()).equalsIgnoreCase("Cancelled")) {
                ranges.add(Range.range(CalendarDay.from(DateUtils.getYear(fromDate), DateUtils.getMonthIndex(fromDate), Integer.parseInt(DateUtils.getDayOfMonth(fromDate))),
                        CalendarDay.from(DateUtils.getYear(toDate), DateUtils.getMonthIndex(toDate), Integer.parseInt(DateUtils.getDayOfMonth(toDate))), "OFF"));
            } else {
                ranges.add(Range.range(CalendarDay.from(DateUtils.getYear(fromDate), DateUtils.getMonthIndex(fromDate), Integer.parseInt(DateUtils.getDayOfMonth(fromDate))),
                        CalendarDay.from(DateUtils.getYear(toDate), DateUtils.getMonthIndex(toDate), Integer.parseInt(DateUtils.getDayOfMonth(toDate))), "ON"));
            }
        }
        // The ranges are applied while mode 0 is set, and mode 1 is set only afterwards. The bulk
        // selection happens under the first mode, and later taps fall under the second.
        calendarView.setSelectionMode(0);
        calendarView.select(ranges);
        calendarView.setSelectionMode(1);
        calendarView.setSelected(true);
        // This ends the progress started by onResume or by the month-change listener, on both the
        // network and the offline path.
        hideProgress();
        // The listener is replaced on every call and captures this call's list. A tapped day is
        // therefore searched only among the trainings of the month shown most recently.
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(CalendarView2 widget, CalendarDay date, boolean selected) {
                // Only the tapped day's decoration is redrawn, not the whole calendar.
                widget.invalidateDecorator(date);
                Calendar selectedDay = Calendar.getInstance();
                selectedDay.setTime(date.getDate());
                // A training is listed when the tapped day equals its from-day or its to-day,
                // compared as dd/MM/yyyy text. Days strictly inside a span do not match: for a
                // training from day 3 to day 5, tapping day 4 lists nothing for it.
                final List<TrainingResponse> responses = new ArrayList<>();
                for (int i = 0; i < trainingResponseList.size(); i++) {
                    String fromDate = trainingResponseList.get(i).getRofrmdate();
                    String toDate = trainingResponseList.get(i).getRotodate();
                    Date fromDay, toDay;
                    try {
                        // The first attempt expects a 12-hour time with an AM/PM marker. A string
                        // without the marker throws ParseException and is retried with the second
                        // pattern.
                        fromDay = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a").parse(fromDate);
                        toDay = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a").parse(toDate);
                        if (new SimpleDateFormat("dd/MM/yyyy").format(selectedDay.getTime()).equalsIgnoreCase(new SimpleDateFormat("dd/MM/yyyy").format(fromDay)) ||
                                new SimpleDateFormat("dd/MM/yyyy").format(selectedDay.getTime()).equalsIgnoreCase(new SimpleDateFormat("dd/MM/yyyy").format(toDay)))
                            responses.add(trainingResponseList.get(i));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        try {
                            // Fallback pattern without the marker. If this also fails, the
                            // training is left out of the day's list and the loop moves on.
                            fromDay = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss").parse(fromDate);
                            toDay = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss").parse(toDate);
                            if (new SimpleDateFormat("dd/MM/yyyy").format(selectedDay.getTime()).equalsIgnoreCase(new SimpleDateFormat("dd/MM/yyyy").format(fromDay)) ||
                                    new SimpleDateFormat("dd/MM/yyyy").format(selectedDay.getTime()).equalsIgnoreCase(new SimpleDateFormat("dd/MM/yyyy").format(toDay)))
                                responses.add(trainingResponseList.get(i));
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                // A fresh adapter is built on each tap. The click handler below indexes into this
                // tap's responses list, which is exactly what the adapter shows.
                TrainingAdapter adapter = new TrainingAdapter(TrainingScreen.this, responses, true);
                singleListView.setAdapter(adapter);
                singleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent i = new Intent(TrainingScreen.this, TrainingDetailScreen.class);
                        i.putExtra("TrainingProgram", responses.get(position));
                        startActivity(i);
                    }
                });
            }
        });
    }

    /**
     * Same upsert as saveUpcomingTrainingsToDb, with the same key columns and field order. The
     * type string the caller passes must match the literal that loadTrainings filters on,
     * character for character, or saved monthly rows will never be read back offline.
     */
    private void saveMonthlyTrainingsToDb(final List<TrainingResponse> trainingResponseList, final String type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (trainingResponseList != null && trainingResponseList.size() > 0) {
                    for (TrainingResponse training : trainingResponseList) {
                        // The key lookup must bind the same four values, in the same order, as the
                        // update's WHERE clause.
                        Cursor cursor = dbOperations.db.rawQuery("select * from TBL_Training where CalndrId = ? and PrgId = ? and TrainingId = ? and Type = ? ",
                                new String[]{String.valueOf(training.getCalndrId()), String.valueOf(training.getPrgId()), String.valueOf(training.getTrainingId()), type});
                        if (cursor.getCount() > 0) {
                            dbOperations.db.execSQL("update TBL_Training set TrainingId = ?, Feedback = ?, CalndrId = ?, PrgId = ?, "
                                    + "PrgName = ?, Channel = ?, City = ?, Agency = ?, Batch = ?, TrainerId = ?, Status = ?, "
                                    + "Trainer = ?, Rofrmdate = ?, Rotodate = ?, PrgVenue = ?, TotalSeats = ?, Type = ? "
                                    + "where CalndrId = ? and PrgId = ? and TrainingId = ? and Type = ?",
                                    new Object[]{String.valueOf(training.getTrainingId()), String.valueOf(training.getFeedback()),
                                            String.valueOf(training.getCalndrId()), String.valueOf(training.getPrgId()),
                                            String.valueOf(training.getPrgName()), String.valueOf(training.getChannel()),
                                            String.valueOf(training.getCity()), String.valueOf(training.getAgency()),
                                            String.valueOf(training.getBatch()), String.valueOf(training.getTrainerId()),
                                            String.valueOf(training.getStatus()), String.valueOf(training.getTrainer()),
                                            String.valueOf(DateUtils.convertToDayFirstDateTime(training.getRofrmdate())),
                                            String.valueOf(DateUtils.convertToDayFirstDateTime(training.getRotodate())),
                                            String.valueOf(training.getPrgVenue()), String.valueOf(training.getTotalSeats()), type,
                                            String.valueOf(training.getCalndrId()), String.valueOf(training.getPrgId()),
                                            String.valueOf(training.getTrainingId()), type});
                        } else {
                            ContentValues cv = new ContentValues();
                            cv.put("TrainingId", training.getTrainingId());
                            cv.put("CalndrId", training.getCalndrId());
                            cv.put("PrgId", training.getPrgId());
                            cv.put("PrgName", training.getPrgName());
                            cv.put("Channel", training.getChannel());
                            cv.put("City", training.getCity());
                            cv.put("Agency", training.getAgency());
                            cv.put("Batch", training.getBatch());
                            cv.put("TrainerId", training.getTrainerId());
                            cv.put("Status", training.getStatus());
                            cv.put("Trainer", training.getTrainer());
                            cv.put("Rofrmdate", DateUtils.convertToDayFirstDateTime(training.getRofrmdate()));
                            cv.put("Rotodate", DateUtils.convertToDayFirstDateTime(training.getRotodate()));
                            cv.put("PrgVenue", training.getPrgVenue());
                            cv.put("TotalSeats", training.getTotalSeats());
                            cv.put("Type", type);
                            cv.put("Feedback", training.getFeedback());

                            //Inserting values
                            Log.e("TBL_TRAININGS", "" + dbOperations.insert("TBL_Training", cv));
                        }
                        // The cursor is closed on both the update and the insert branch before
                        // moving to the next training.
                        cursor.close();
                    }
                }
            }
        }).start();
    }

    /**
     * Every request field is encrypted separately with a new AesEncryptor before the input object
     * is serialized to JSON. A connectivity status of 0 sends the screen to the local table
     * instead. Any exception thrown while building or sending the request is printed, and the list
     * keeps whatever it showed before.
     */
    private void fetchUpcomingTrainings() {
        final UpcominTrainingInput upcominTrainingInput = new UpcominTrainingInput();
        try {
            // The trainer id comes from stored preferences, so it must have been saved before this
            // screen runs.
            upcominTrainingInput.setTrainerId(new AesEncryptor().encrypt(AppUtils.getStringPref(TrainingScreen.this, "TrainerId")));
            upcominTrainingInput.setDateTime(new AesEncryptor().encrypt(DateUtils.getCurrentDateTime()));
            upcominTrainingInput.setAppVersion(new AesEncryptor().encrypt(String.valueOf(AppUtils.getAppVersion(TrainingScreen.this))));
            upcominTrainingInput.setDeviceType(new AesEncryptor().encrypt(AppUtils.getDeviceInfo()));
            if (NetworkUtils.getConnectivityStatus(TrainingScreen.this) != 0) {
                NetworkTask networkTask = new NetworkTask(this, "POST", "https://training-api.example/Sync/UpcomingTrainings/",
                        AppUtils.toJson(upcominTrainingInput, false), new NetworkTask.ResultListener() {
                    @Override
                    public void onResult(String result) {
                        // A null result or an unparsable body leaves the list unchanged and saves
                        // nothing.
                        if (result != null) {
                            ObjectMapper mapper = new ObjectMapper();
                            try {
                                final List<TrainingResponse> trainingResponseList = mapper.readValue(result, new TypeReference<List<TrainingResponse>>() {
                                });
                                // The list is shown before the save starts, so the user does not
                                // wait on the database writes done on the background thread.
                                populateTrainingList(trainingResponseList);
                                saveUpcomingTrainingsToDb(trainingResponseList, "UpcomingTrainings");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                networkTask.execute();
            } else {
                // Offline fallback: at most 3 stored upcoming trainings whose from-date or to-date
                // falls between today and the end of the month.
                loadTrainings("UpcomingTrainings");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the trainings for the month the calendar is showing, from its first day to its
     * last. On success showCalendarRanges hides the progress; a null result, a parse failure or
     * the offline branch hide it here instead.
     */
    private void fetchMonthlyTrainings() {
        final MonthlyTrainingInput input = new MonthlyTrainingInput();
        try {
            input.setTrainerId(new AesEncryptor().encrypt(AppUtils.getStringPref(TrainingScreen.this, "TrainerId")));
            // The month is taken from the calendar's current page, not from today, so the
            // month-change listener only has to call this method again.
            Date date = calendarView.getCurrentDate().getDate();
            input.setFromDate(new AesEncryptor().encrypt(DateUtils.formatFirstDayOfMonth(date)));
            input.setToDate(new AesEncryptor().encrypt(DateUtils.formatLastDayOfMonth(date)));
            input.setAppVersion(new AesEncryptor().encrypt(String.valueOf(AppUtils.getAppVersion(TrainingScreen.this))));
            input.setDeviceType(new AesEncryptor().encrypt(AppUtils.getDeviceInfo()));
            if (NetworkUtils.getConnectivityStatus(TrainingScreen.this) != 0) {
                NetworkTask networkTask = new NetworkTask(this, "POST", "https://training-api.example/Sync/MonthlyTrainings/",
                        AppUtils.toJson(input, false), new NetworkTask.ResultListener() {
                    @Override
                    public void onResult(String result) {
                        if (result != null) {
                            ObjectMapper mapper = new ObjectMapper();
                            try {
                                List<TrainingResponse> trainingResponseList = mapper.readValue(result, new TypeReference<List<TrainingResponse>>() {
                                });
                                // The calendar is updated before the save starts, and the save
                                // then runs on its own thread.
                                showCalendarRanges(trainingResponseList);
                                // This type literal must stay identical to the one used in
                                // loadTrainings, or cached monthly rows will not be found offline.
                                saveMonthlyTrainingsToDb(trainingResponseList, "MontlhyTrainings");
                            } catch (IOException e) {
                                e.printStackTrace();
                                hideProgress();
                            }
                        } else {
                            hideProgress();
                        }
                    }
                });
                networkTask.execute();
            } else {
                // loadTrainings may already hide the progress through showCalendarRanges. The
                // extra call here also covers the case where no rows are found.
                loadTrainings("MontlhyTrainings");
                hideProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
