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
import java.io.Serializable;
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
    DatabaseOperations dbHelper5;
    ArrayList<Calendar> calendars = new ArrayList<>();
    LinearLayout singleListLayout;
    boolean isFirstLoad = true;

    @Override
    public void onBackPressed() {
        showConfirmDialog("Exit Confirmation", "Are you sure you want to exit ?");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.training_screen);
        dbHelper5 = new DatabaseOperations(TrainingScreen.this);
        dateText = (MsFontTextView) findViewById(R.id.txtDate);
        dateHolder = (RelativeLayout) findViewById(R.id.DateHolder);
        arrowImage = (ImageView) findViewById(R.id.imgBlueArrow);
        calendarView = (CalendarView2) findViewById(R.id.calendar_view);
        trainingListView = (ListView) findViewById(R.id.mListView);
        listHolder = (RelativeLayout) findViewById(R.id.rlmList);
        singleListLayout = (LinearLayout) findViewById(R.id.rlSingleList);
        singleListView = (ListView) findViewById(R.id.mSingleList);
        calendarView.setSelectionMode(0);
        String dateString = DateUtils.getTodayLongFormat();
        dateText.setText(Html.fromHtml(dateString));
        dateHolder.setOnClickListener(dateHolderClickListener);
        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(CalendarView2 widget, CalendarDay date) {
                Log.e("Month", "Changed");
                calendarView.setSelectionMode(0);
                showProgress();
                singleListView.setAdapter(null);
                exportDatabase();
            }
        });
    }

    private int toggleCount;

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
        showProgress();
        calendarView.setSelectionMode(0);
        logout();
        exportDatabase();
    }

    private void loadTrainings(String type) {
        Cursor c = null;
        if (type.equalsIgnoreCase("UpcomingTrainings")) {
            int startDate = DateUtils.getDateKey(new Date(),true);
            int endDate = DateUtils.getDateKeyEndOfMonth(new Date());
            c = dbHelper5.db.rawQuery("SELECT * FROM TBL_Training where substr(RofrmDate,7,4)||substr(RofrmDate,4,2)||substr(RofrmDate,1,2) BETWEEN ? AND ? and Type = 'UpcomingTrainings' OR substr(RoToDate,7,4)||substr(RoToDate,4,2)||substr(RoToDate,1,2) BETWEEN ? AND ? and Type = 'UpcomingTrainings' limit 3", new String[]{"" + startDate, "" + endDate, "" + startDate, "" + endDate});
        } else {
            int startDate = DateUtils.getDateKey(calendarView.getCurrentDate().getDate(),false);
            int endDate = DateUtils.getDateKeyEndOfMonth(calendarView.getCurrentDate().getDate());
            c = dbHelper5.db.rawQuery("SELECT * FROM TBL_Training WHERE Type = 'MontlhyTrainings' and substr(RofrmDate,7,4)||substr(RofrmDate,4,2)||substr(RofrmDate,1,2) BETWEEN ? AND ?", new String[]{"" + startDate, "" + endDate});
        }
        if (c != null && c.getCount() > 0) {
            List<TrainingResponse> trainingResponses = new ArrayList<TrainingResponse>();
            while (c.moveToNext()) {
                TrainingResponse p = new TrainingResponse();
                p.setTrainingId(c.getString(c.getColumnIndex("TrainingId")));
                p.setCalndrId(c.getString(c.getColumnIndex("CalndrId")));
                p.setPrgId(c.getString(c.getColumnIndex("PrgId")));
                p.setPrgName(c.getString(c.getColumnIndex("PrgName")));
                p.setChannel(c.getString(c.getColumnIndex("Channel")));
                p.setCity(c.getString(c.getColumnIndex("City")));
                p.setAgency(c.getString(c.getColumnIndex("Agency")));
                p.setBatch(c.getString(c.getColumnIndex("Batch")));
                p.setTrainerId(c.getString(c.getColumnIndex("TrainerId")));
                p.setStatus(c.getString(c.getColumnIndex("Status")));
                p.setTrainer(c.getString(c.getColumnIndex("Trainer")));
                p.setRofrmdate(DateUtils.convertToMonthFirstDateTime(c.getString(c.getColumnIndex("Rofrmdate"))));
                p.setRotodate(DateUtils.convertToMonthFirstDateTime(c.getString(c.getColumnIndex("Rotodate"))));
                p.setPrgVenue(c.getString(c.getColumnIndex("PrgVenue")));
                p.setTotalSeats(c.getString(c.getColumnIndex("TotalSeats")));
                p.setType(c.getString(c.getColumnIndex("Type")));
                trainingResponses.add(p);
            }
            if (trainingResponses.size() > 0) {
                if (type.equalsIgnoreCase("UpcomingTrainings")) {
                    populateTrainingList(trainingResponses);
                } else
                    showCalendarRanges(trainingResponses);
            }
        }
        c.close();
    }

    private void populateTrainingList(final List<TrainingResponse> trainingResponseList) {
        TrainingAdapter trainingAdapter = new TrainingAdapter(TrainingScreen.this, trainingResponseList, false);
        trainingListView.setAdapter(trainingAdapter);
        trainingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(TrainingScreen.this, TrainingDetailScreen.class);
                i.putExtra("TrainingProgram", (Serializable) trainingResponseList.get(position));
                startActivity(i);
            }
        });
    }

    private void saveUpcomingTrainingsToDb(final List<TrainingResponse> trainingResponseList, final String type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (trainingResponseList != null && trainingResponseList.size() > 0) {
                    for (TrainingResponse object : trainingResponseList) {
                        Cursor C = dbHelper5.db.rawQuery("select * from TBL_Training where CalndrId = ? and PrgId = ? and TrainingId = ? and Type = ? ",
                                new String[]{String.valueOf(object.getCalndrId()), String.valueOf(object.getPrgId()), String.valueOf(object.getTrainingId()), type});
                        if (C.getCount() > 0) {
                            dbHelper5.db.execSQL("update TBL_Training set TrainingId = ?, Feedback = ?,CalndrId = ?, PrgId = ?, "
                                    + "PrgName = ?, Channel = ?, City = ?, Agency = ?, Batch = ?, TrainerId = ?, Status = ?, "
                                    + "Trainer = ?, Rofrmdate = ?, Rotodate = ?, PrgVenue = ?, TotalSeats = ?, Type = ? "
                                    + "where CalndrId = ? and PrgId = ? and TrainingId = ? and Type = ?",
                                    new Object[]{String.valueOf(object.getTrainingId()), String.valueOf(object.getFeedback()),
                                            String.valueOf(object.getCalndrId()), String.valueOf(object.getPrgId()),
                                            String.valueOf(object.getPrgName()), String.valueOf(object.getChannel()),
                                            String.valueOf(object.getCity()), String.valueOf(object.getAgency()),
                                            String.valueOf(object.getBatch()), String.valueOf(object.getTrainerId()),
                                            String.valueOf(object.getStatus()), String.valueOf(object.getTrainer()),
                                            String.valueOf(DateUtils.convertToDayFirstDateTime(object.getRofrmdate())),
                                            String.valueOf(DateUtils.convertToDayFirstDateTime(object.getRotodate())),
                                            String.valueOf(object.getPrgVenue()), String.valueOf(object.getTotalSeats()), type,
                                            String.valueOf(object.getCalndrId()), String.valueOf(object.getPrgId()),
                                            String.valueOf(object.getTrainingId()), type});
                        } else {
                            ContentValues cv = new ContentValues();
                            cv.put("TrainingId", object.getTrainingId());
                            cv.put("CalndrId", object.getCalndrId());
                            cv.put("PrgId", object.getPrgId());
                            cv.put("PrgName", object.getPrgName());
                            cv.put("Channel", object.getChannel());
                            cv.put("City", object.getCity());
                            cv.put("Agency", object.getAgency());
                            cv.put("Batch", object.getBatch());
                            cv.put("TrainerId", object.getTrainerId());
                            cv.put("Status", object.getStatus());
                            cv.put("Trainer", object.getTrainer());
                            cv.put("Rofrmdate", DateUtils.convertToDayFirstDateTime(object.getRofrmdate()));
                            cv.put("Rotodate", DateUtils.convertToDayFirstDateTime(object.getRotodate()));
                            cv.put("PrgVenue", object.getPrgVenue());
                            cv.put("TotalSeats", object.getTotalSeats());
                            cv.put("Type", type);
                            cv.put("Feedback", object.getFeedback());

                            //Inserting values
                            Log.e("TBL_TRAININGS", "" + dbHelper5.insert("TBL_Training", cv));
                        }
                        C.close();
                    }
                }
            }
        }).start();

    }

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
        calendarView.setSelectionMode(0);
        calendarView.select(ranges);
        calendarView.setSelectionMode(1);
        calendarView.setSelected(true);
        hideProgress();
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(CalendarView2 widget, CalendarDay date, boolean selected) {
                widget.invalidateDecorator(date);
                Calendar c1 = Calendar.getInstance();
                c1.setTime(date.getDate());
                final List<TrainingResponse> responses = new ArrayList<>();
                for (int i = 0; i < trainingResponseList.size(); i++) {
                    String fromDate = trainingResponseList.get(i).getRofrmdate();
                    String toDate = trainingResponseList.get(i).getRotodate();
                    Date D1, D2;
                    try {
                        D1 = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a").parse(fromDate);
                        D2 = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a").parse(toDate);
                        if (new SimpleDateFormat("dd/MM/yyyy").format(c1.getTime()).equalsIgnoreCase(new SimpleDateFormat("dd/MM/yyyy").format(D1)) ||
                                new SimpleDateFormat("dd/MM/yyyy").format(c1.getTime()).equalsIgnoreCase(new SimpleDateFormat("dd/MM/yyyy").format(D2)))
                            responses.add(trainingResponseList.get(i));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        try {
                            D1 = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss").parse(fromDate);
                            D2 = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss").parse(toDate);
                            if (new SimpleDateFormat("dd/MM/yyyy").format(c1.getTime()).equalsIgnoreCase(new SimpleDateFormat("dd/MM/yyyy").format(D1)) ||
                                    new SimpleDateFormat("dd/MM/yyyy").format(c1.getTime()).equalsIgnoreCase(new SimpleDateFormat("dd/MM/yyyy").format(D2)))
                                responses.add(trainingResponseList.get(i));
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                TrainingAdapter adapter = new TrainingAdapter(TrainingScreen.this, responses, true);
                singleListView.setAdapter(adapter);
                singleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent i = new Intent(TrainingScreen.this, TrainingDetailScreen.class);
                        i.putExtra("TrainingProgram", (Serializable) responses.get(position));
                        startActivity(i);
                    }
                });
            }
        });
    }

    private void saveMonthlyTrainingsToDb(final List<TrainingResponse> trainingResponseList, final String type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (trainingResponseList != null && trainingResponseList.size() > 0) {
                    for (TrainingResponse object : trainingResponseList) {
                        Cursor C = dbHelper5.db.rawQuery("select * from TBL_Training where CalndrId = ? and PrgId = ? and TrainingId = ? and Type = ? ",
                                new String[]{String.valueOf(object.getCalndrId()), String.valueOf(object.getPrgId()), String.valueOf(object.getTrainingId()), type});
                        if (C.getCount() > 0) {
                            dbHelper5.db.execSQL("update TBL_Training set TrainingId = ?, Feedback = ?, CalndrId = ?, PrgId = ?, "
                                    + "PrgName = ?, Channel = ?, City = ?, Agency = ?, Batch = ?, TrainerId = ?, Status = ?, "
                                    + "Trainer = ?, Rofrmdate = ?, Rotodate = ?, PrgVenue = ?, TotalSeats = ?, Type = ? "
                                    + "where CalndrId = ? and PrgId = ? and TrainingId = ? and Type = ?",
                                    new Object[]{String.valueOf(object.getTrainingId()), String.valueOf(object.getFeedback()),
                                            String.valueOf(object.getCalndrId()), String.valueOf(object.getPrgId()),
                                            String.valueOf(object.getPrgName()), String.valueOf(object.getChannel()),
                                            String.valueOf(object.getCity()), String.valueOf(object.getAgency()),
                                            String.valueOf(object.getBatch()), String.valueOf(object.getTrainerId()),
                                            String.valueOf(object.getStatus()), String.valueOf(object.getTrainer()),
                                            String.valueOf(DateUtils.convertToDayFirstDateTime(object.getRofrmdate())),
                                            String.valueOf(DateUtils.convertToDayFirstDateTime(object.getRotodate())),
                                            String.valueOf(object.getPrgVenue()), String.valueOf(object.getTotalSeats()), type,
                                            String.valueOf(object.getCalndrId()), String.valueOf(object.getPrgId()),
                                            String.valueOf(object.getTrainingId()), type});
                        } else {
                            ContentValues cv = new ContentValues();
                            cv.put("TrainingId", object.getTrainingId());
                            cv.put("CalndrId", object.getCalndrId());
                            cv.put("PrgId", object.getPrgId());
                            cv.put("PrgName", object.getPrgName());
                            cv.put("Channel", object.getChannel());
                            cv.put("City", object.getCity());
                            cv.put("Agency", object.getAgency());
                            cv.put("Batch", object.getBatch());
                            cv.put("TrainerId", object.getTrainerId());
                            cv.put("Status", object.getStatus());
                            cv.put("Trainer", object.getTrainer());
                            cv.put("Rofrmdate", DateUtils.convertToDayFirstDateTime(object.getRofrmdate()));
                            cv.put("Rotodate", DateUtils.convertToDayFirstDateTime(object.getRotodate()));
                            cv.put("PrgVenue", object.getPrgVenue());
                            cv.put("TotalSeats", object.getTotalSeats());
                            cv.put("Type", type);
                            cv.put("Feedback", object.getFeedback());

                            //Inserting values
                            Log.e("TBL_TRAININGS", "" + dbHelper5.insert("TBL_Training", cv));
                        }
                        C.close();
                    }
                }
            }
        }).start();
    }

    private void logout() {
        final UpcominTrainingInput upcominTrainingInput = new UpcominTrainingInput();
        try {
            upcominTrainingInput.setTrainerId(new AesEncryptor().encrypt(AppUtils.getStringPref(TrainingScreen.this, "TrainerId")));
            upcominTrainingInput.setDateTime(new AesEncryptor().encrypt(DateUtils.getCurrentDateTime()));
            upcominTrainingInput.setAppVersion(new AesEncryptor().encrypt(String.valueOf(AppUtils.getAppVersion(TrainingScreen.this))));
            upcominTrainingInput.setDeviceType(new AesEncryptor().encrypt(AppUtils.getDeviceInfo()));
            if (NetworkUtils.getConnectivityStatus(TrainingScreen.this) != 0) {
                NetworkTask networkTask = new NetworkTask(this, "POST", "https://training-api.example/Sync/UpcomingTrainings/",
                        AppUtils.toJson(upcominTrainingInput, false), new NetworkTask.ResultListener() {
                    @Override
                    public void onResult(String result) {
                        if (result != null) {
                            ObjectMapper mapper = new ObjectMapper();
                            try {
                                final List<TrainingResponse> trainingResponseList = mapper.readValue(result, new TypeReference<List<TrainingResponse>>() {
                                });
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
                loadTrainings("UpcomingTrainings");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void exportDatabase() {
        final MonthlyTrainingInput object = new MonthlyTrainingInput();
        try {
            object.setTrainerId(new AesEncryptor().encrypt(AppUtils.getStringPref(TrainingScreen.this, "TrainerId")));
            Date date = calendarView.getCurrentDate().getDate();
            object.setFromDate(new AesEncryptor().encrypt(DateUtils.formatFirstDayOfMonth(date)));
            object.setToDate(new AesEncryptor().encrypt(DateUtils.formatLastDayOfMonth(date)));
            object.setAppVersion(new AesEncryptor().encrypt(String.valueOf(AppUtils.getAppVersion(TrainingScreen.this))));
            object.setDeviceType(new AesEncryptor().encrypt(AppUtils.getDeviceInfo()));
            if (NetworkUtils.getConnectivityStatus(TrainingScreen.this) != 0) {
                NetworkTask networkTask = new NetworkTask(this, "POST", "https://training-api.example/Sync/MonthlyTrainings/",
                        AppUtils.toJson(object, false), new NetworkTask.ResultListener() {
                    @Override
                    public void onResult(String result) {
                        if (result != null) {
                            ObjectMapper mapper = new ObjectMapper();
                            try {
                                List<TrainingResponse> trainingResponseList = mapper.readValue(result, new TypeReference<List<TrainingResponse>>() {
                                });
                                showCalendarRanges(trainingResponseList);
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
                loadTrainings("MontlhyTrainings");
                hideProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
