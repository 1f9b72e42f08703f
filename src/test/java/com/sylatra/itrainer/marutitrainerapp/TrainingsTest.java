/*
 * Drives the training list screen, the training detail screen and the map screen through
 * Robolectric against an HTTP server, then checks what each screen shows, what lands in the local
 * tables and which activity or service gets started. Most tests pick a trainer by writing its id
 * to the TrainerId preference before building TrainingScreen. Detail tests either tap a list row
 * and build a TrainingDetailScreen from the intent that tap started, or build one directly from a
 * TrainingResponse extra. Background work is awaited through waitFor conditions on adapters,
 * progress dialogs and table counts. Offline cases clear the active network info and then expect
 * rows saved by earlier online loads in the same test.
 */
package com.sylatra.itrainer.marutitrainerapp;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ptrstovka.calendarview2.CalendarDay;
import com.ptrstovka.calendarview2.CalendarView2;
import com.sylatra.itrainer.marutitrainerapp.adapter.TrainingDateAdapter;
import com.sylatra.itrainer.marutitrainerapp.app_screens.MapsActivity;
import com.sylatra.itrainer.marutitrainerapp.app_screens.TrainingDetailScreen;
import com.sylatra.itrainer.marutitrainerapp.app_screens.TrainingScreen;
import com.sylatra.itrainer.marutitrainerapp.database.TrainingDao;
import com.sylatra.itrainer.marutitrainerapp.datamodels.DateCommonList;
import com.sylatra.itrainer.marutitrainerapp.datamodels.TrainingResponse;
import com.sylatra.itrainer.marutitrainerapp.services.DownloadCompletedTraining;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;
import com.sylatra.itrainer.marutitrainerapp.utils.DateUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProxySelector;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My trainings, a training's details and its venue, against the stand-in server. */
public class TrainingsTest extends AppTest {

    /**
     * Background colours expected on a calendar day cell: ON where the day holds a scheduled
     * training, OFF where it holds a cancelled one. Both are nonzero, so the 0 that colour()
     * returns for a missing cell never matches either.
     */
    private static final int ON = 0xFF2E7D32, OFF = 0xFFC62828;
    /**
     * The application context used by the preference writes, the DAO calls and the shadows of the
     * connectivity manager and the application.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void upcomingTrainingsFillTheListAndAreSaved() throws Exception {
        TrainingScreen screen = trainingScreen("T710");
        ListView list = screen.findViewById(R.id.mListView);
        // Waits for the list to get an adapter before its rows are counted or read.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        Calendar today = Calendar.getInstance();
        // The first row is today's training, so its texts begin with "Today" and then the day
        // number and month name. These are computed from the clock here, so the assertion holds on
        // any run date.
        assertEquals(Arrays.asList("Today", String.valueOf(today.get(Calendar.DAY_OF_MONTH)),
                DateUtils.getMonthName(today.get(Calendar.MONTH)), "Sales Refresher", "Hall 7", "09:30", "AM", "SCHEDULED"),
                rowTexts(list, 0));
        // Only membership is checked for the second row, so its day label and date parts are left
        // unasserted.
        assertTrue(rowTexts(list, 1).containsAll(Arrays.asList("02:00", "PM", "Later Course", "Room 2", "SCHEDULED")));
        // Both upcoming trainings must also be stored under Type UpcomingTrainings for trainer
        // T710. The wait lets that save finish after the list is already shown.
        waitFor(() -> count("select * from TBL_Training where Type = ? and TrainerId = ?", "UpcomingTrainings", "T710") == 2);
        // a day later this month in a following week is labelled alike with or without the AM/PM marker
        for (int offset = 2; offset < 28; offset++) {
            String day = date(offset, "MM/dd/yyyy");
            assertEquals(DateUtils.getDayLabel(day + " 09:30:00"), DateUtils.getDayLabel(day + " 09:30:00 AM"));
        }
        Calendar week = Calendar.getInstance();
        week.add(Calendar.DATE, 7);
        // The exact label is asserted only when seven days ahead is still in the current month.
        // For example, from the 27th of a 30-day month the date rolls into the next month and the
        // check is skipped.
        if (week.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
            assertEquals("Next Week", DateUtils.getDayLabel(date(7, "MM/dd/yyyy") + " 09:30:00 AM"));
        }

        // Tapping the first row must start TrainingDetailScreen with the tapped TrainingResponse
        // as the TrainingProgram extra, here the training with id 7101.
        shadowOf(list).performItemClick(0);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(TrainingDetailScreen.class.getName(), intent.getComponent().getClassName());
        assertEquals("7101", ((TrainingResponse) intent.getSerializableExtra("TrainingProgram")).getTrainingId());
    }

    @Test
    public void calendarMarksTheMonthsTrainingsAndListsATappedDay() throws Exception {
        TrainingScreen screen = trainingScreen("T710");
        CalendarView2 calendar = screen.findViewById(R.id.calendar_view);
        Calendar today = Calendar.getInstance();
        // The month load counts as done once today's cell carries ON and no progress dialog
        // remains.
        waitFor(() -> colour(calendar, today) == ON && !progressShowing());
        // The month's single training is stored under Type MontlhyTrainings, spelled exactly as
        // the query expects.
        waitFor(() -> count("select * from TBL_Training where Type = ?", "MontlhyTrainings") == 1);

        // Tapping the date header swaps the upcoming list (rlmList) for the single-day list
        // (rlSingleList). Tapping it again further down swaps them back.
        screen.findViewById(R.id.DateHolder).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlSingleList).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rlmList).getVisibility());
        ListView dayList = screen.findViewById(R.id.mSingleList);
        // Calendar cells are found by their CalendarDay tag, built the same way by day().
        calendar.findViewWithTag(day(today)).performClick();
        assertEquals(1, dayList.getAdapter().getCount());
        // Unlike the upcoming list, a day-list row has no "Today" label, so it starts with the day
        // number.
        assertEquals(Arrays.asList(String.valueOf(today.get(Calendar.DAY_OF_MONTH)),
                DateUtils.getMonthName(today.get(Calendar.MONTH)), "Sales Refresher", "Hall 7", "09:30", "AM", "SCHEDULED"),
                rowTexts(dayList, 0));

        // stepping the month with the calendar's arrow clears the day list and loads that month's trainings
        Calendar later = Calendar.getInstance();
        // Forty days ahead always lies in a later month, because no month exceeds 31 days, so at
        // least one arrow step is needed.
        later.add(Calendar.DATE, 40);
        ArrayList<View> arrows = new ArrayList<>();
        // The month arrows are found by their ">" text, and the first match is the one clicked.
        calendar.findViewsWithText(arrows, ">", View.FIND_VIEWS_WITH_TEXT);
        // Steps forward until the target day's cell is on screen or the shown month passes it.
        // After each step the load must end, and the day list must be left without an adapter.
        while (calendar.getCurrentDate().getDate().before(day(later).getDate()) && calendar.findViewWithTag(day(later)) == null) {
            arrows.get(0).performClick();
            waitFor(() -> !progressShowing());
            assertNull(dayList.getAdapter());
        }
        // The cell forty days ahead lists Later Course, whose tap starts the detail screen for
        // training 7102.
        calendar.findViewWithTag(day(later)).performClick();
        assertTrue(rowTexts(dayList, 0).contains("Later Course"));
        shadowOf(dayList).performItemClick(0);
        assertEquals("7102", ((TrainingResponse) shadowOf(screen).getNextStartedActivity()
                .getSerializableExtra("TrainingProgram")).getTrainingId());

        screen.findViewById(R.id.DateHolder).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlmList).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rlSingleList).getVisibility());
        assertTrue(rowTexts(screen.findViewById(R.id.mListView), 0).contains("Sales Refresher"));
    }

    @Test
    public void cancelledTrainingIsMarkedInListCalendarAndDetails() throws Exception {
        // Trainer T711's training today is cancelled, so the list row, the calendar cell and the
        // detail screen all show that state.
        TrainingScreen screen = trainingScreen("T711");
        ListView list = screen.findViewById(R.id.mListView);
        CalendarView2 calendar = screen.findViewById(R.id.calendar_view);
        // Waits until both the list has an adapter and today's cell shows OFF.
        waitFor(() -> list.getAdapter() != null && colour(calendar, Calendar.getInstance()) == OFF);
        assertTrue(rowTexts(list, 0).containsAll(Arrays.asList("Dropped Course", "CANCELLED")));

        shadowOf(list).performItemClick(0);
        // The started intent is built into a real detail activity so that its own loading runs.
        TrainingDetailScreen detail = Robolectric.buildActivity(TrainingDetailScreen.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ListView days = detail.findViewById(R.id.lv_detailTraining);
        waitFor(() -> days.getAdapter() != null && !progressShowing());
        assertEquals("CANCELLED", text(detail, R.id.txt_statusOfTraining));
        assertTrue(rowTexts(days, 0).contains("Cancelled"));
        // no nominees: the server answers [] and the count stays the local one
        assertEquals("0 / 10", text(detail, R.id.txt_nominees_trainingDetail));
        // The review area stays disabled for this cancelled training.
        assertFalse(detail.findViewById(R.id.rl_reviewSubmit).isEnabled());
    }

    @Test
    public void aReusedDayRowShowsOnlyItsOwnScheduleLabel() {
        List<DateCommonList> dates = new ArrayList<>();
        // Each pair is a schedule status and a day offset. Labelled and empty statuses alternate,
        // so a row that just showed a label is reused for one that must show none.
        String[][] rows = {{"Cancelled", "1"}, {"", "0"}, {"Closed", "-1"}, {"", "2"}, {"On Going", "0"}, {"", "3"}};
        for (String[] row : rows) {
            DateCommonList day = new DateCommonList();
            day.status = row[0];
            day.date = date(Integer.parseInt(row[1]), "dd/MM/yyyy");
            dates.add(day);
        }
        // Built directly with an empty map, so no activity or server takes part.
        TrainingDateAdapter adapter = new TrainingDateAdapter(context, dates, new HashMap<>());
        View row = null;
        // Passing the previous row back as convertView lets the adapter recycle it, so each
        // position must overwrite or clear the text left there. For example, position 1 receives
        // the view that showed "Cancelled" and must show "".
        for (int i = 0; i < rows.length; i++) {
            row = adapter.getView(i, row, null);
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.txtSchedule)).getText().toString());
        }
    }

    @Test
    public void trainerWithoutTrainingsSeesAnEmptyListAndBackAsksToExit() throws Exception {
        // Trainer T701 has no trainings, so the list must get an adapter with zero rows.
        TrainingScreen screen = trainingScreen("T701");
        ListView list = screen.findViewById(R.id.mListView);
        waitFor(() -> list.getAdapter() != null && !progressShowing());
        assertEquals(0, list.getAdapter().getCount());

        // Pressing back opens an exit dialog instead of finishing at once.
        screen.onBackPressed();
        // The dialog's layout is reached through the root view of its header, so the OK button can
        // be found in the same tree.
        View page = ShadowDialog.getLatestDialog().findViewById(R.id.txtHeader).getRootView();
        assertEquals("Exit Confirmation", ((TextView) page.findViewById(R.id.txtHeader)).getText().toString());
        assertFalse(screen.isFinishing());
        page.findViewById(R.id.btnOk).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void openedTrainingShowsItsHeaderDaysAndNominees() throws Exception {
        TrainingDetailScreen detail = openFromTrainingScreen("T710", 0);
        ListView days = detail.findViewById(R.id.lv_detailTraining);
        // The nominee text reaching "2 / 20" shows the nominee answer has arrived, and the adapter
        // shows the days have loaded.
        waitFor(() -> "2 / 20".equals(text(detail, R.id.txt_nominees_trainingDetail)) && days.getAdapter() != null);
        Calendar today = Calendar.getInstance();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // The range is the start and end day numbers, today and tomorrow, for example "14 - 15",
        // or "31 - 1" across a month end.
        assertEquals(today.get(Calendar.DAY_OF_MONTH) + " - " + tomorrow.get(Calendar.DAY_OF_MONTH),
                text(detail, R.id.txt_startEndDate));
        // The time text keeps a trailing space, and AM or PM sits in a separate view.
        assertEquals("09:30 ", text(detail, R.id.txt_time));
        assertEquals("AM", text(detail, R.id.txt_amOrPm));
        assertEquals("Sales Refresher", text(detail, R.id.txt_trainingSubject));
        assertEquals("Pune", text(detail, R.id.txt_trainingCity));
        assertEquals("Hall 7, Pune", text(detail, R.id.txt_trainingLocation));
        assertEquals("SCHEDULED", text(detail, R.id.txt_statusOfTraining));
        assertEquals(2, days.getAdapter().getCount());
        assertTrue(rowTexts(days, 0).contains("Day1"));
        // The first text of a day row is the day number, one or more non-digits, a space and the
        // month's first three letters, for example "14th Mar".
        assertTrue(rowTexts(days, 0).get(0).matches(today.get(Calendar.DAY_OF_MONTH) + "\\D+ "
                + DateUtils.getMonthName(today.get(Calendar.MONTH)).substring(0, 3)));
        assertTrue(rowTexts(days, 1).contains("Day2"));
        // Both days are stored locally with an empty status, since neither has ended.
        assertEquals(2, count("select * from TBL_Training_Date where trainingId = ? and Status = ''", "7101"));
        assertFalse(detail.findViewById(R.id.rl_reviewSubmit).isEnabled());
        // The two detail rows for 7101 are saved to TBL_TrainingDetails after the screen has shown
        // them.
        waitFor(() -> count("select * from TBL_TrainingDetails where TrainingId = ?", "7101") == 2);
        // Opening the details also starts DownloadCompletedTraining, carrying the same training.
        Intent service = shadowOf((Application) context).getNextStartedService();
        assertEquals(DownloadCompletedTraining.class.getName(), service.getComponent().getClassName());
        assertEquals("7101", ((TrainingResponse) service.getSerializableExtra("TrainingProgram")).getTrainingId());
    }

    @Test
    public void offlineTheNomineeCountComesFromTheDatabase() throws Exception {
        TrainingDetailScreen online = openFromTrainingScreen("T710", 0);
        // Both tables must be filled by the online load before going offline, because the offline
        // screen reads only them.
        waitFor(() -> count("select * from TBL_TrainingDetails where TrainingId = ?", "7101") == 2
                && count("select * from TBL_Training_Date where trainingId = ?", "7101") == 2);
        // the first day ended on the device, as End Training marks it
        new TrainingDao(context).updateTrainingDateStatus("7101", date(0, "dd/MM/yyyy"), "Completed");
        Intent intent = online.getIntent();
        // Number of GetTrainingDetails requests seen by the server so far. The offline screen must
        // not add to it.
        int requests = countInServerLog("GetTrainingDetails");

        // With no active network info, the app sees no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Built from the online screen's intent, so it opens the same training 7101.
        TrainingDetailScreen offline = Robolectric.buildActivity(TrainingDetailScreen.class, intent).setup().get();
        ListView days = offline.findViewById(R.id.lv_detailTraining);
        waitFor(() -> days.getAdapter() != null && !progressShowing());
        // The nominee count now has to come from the saved details, since no request is made.
        assertEquals("2 / 20", text(offline, R.id.txt_nominees_trainingDetail));
        assertEquals(2, days.getAdapter().getCount());
        assertEquals(requests, countInServerLog("GetTrainingDetails"));
        // The locally written Completed status must survive the offline load.
        assertEquals(1, count("select * from TBL_Training_Date where trainingId = ? and Status = ?", "7101", "Completed"));
        // The ended day's row shows a present count, here 0.
        assertTrue(rowTexts(days, 0).contains("Present 0"));
    }

    @Test
    public void unreachableServerLeavesNoProgressAndOfflineTheSavedTrainingsShow() throws Exception {
        trainingScreen("T710");
        waitFor(() -> count("select * from TBL_Training where Type = ?", "UpcomingTrainings") == 2
                && count("select * from TBL_Training where Type = ?", "MontlhyTrainings") == 1);
        // serverUnreachable hands back the previous ProxySelector, and the finally block restores
        // it so later loads reach the server again.
        ProxySelector reachable = serverUnreachable();
        try {
            trainingScreen("T710");
            // A failed load must still close its progress dialog.
            waitFor(() -> !progressShowing());
        } finally {
            ProxySelector.setDefault(reachable);
        }

        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no network, the rows saved by the first load must fill both the list and today's
        // calendar cell.
        TrainingScreen offline = trainingScreen("T710");
        assertTrue(rowTexts(offline.findViewById(R.id.mListView), 0).contains("Sales Refresher"));
        assertEquals(ON, colour(offline.findViewById(R.id.calendar_view), Calendar.getInstance()));
    }

    @Test
    public void trainingWithoutStatusShowsItsDays() throws Exception {
        TrainingResponse training = training("7141", "741", "75", "Open Status", "T714", 0, 1);
        // A training with a null status must still load and show its two days.
        training.setStatus(null);
        TrainingDetailScreen detail = Robolectric.buildActivity(TrainingDetailScreen.class,
                new Intent(context, TrainingDetailScreen.class).putExtra("TrainingProgram", training)).setup().get();
        ListView days = detail.findViewById(R.id.lv_detailTraining);
        waitFor(() -> days.getAdapter() != null && !progressShowing());
        assertEquals(2, days.getAdapter().getCount());
    }

    @Test
    public void daysTheServerReportsCompletedEnableTheReview() throws Exception {
        // TrainerId is set to the training's trainer even though no list screen is built here.
        AppUtils.putStringPref(context, "TrainerId", "T713");
        TrainingResponse training = training("7131", "731", "74", "Finished Days", "T713", -2, -1);
        Calendar first = Calendar.getInstance();
        first.add(Calendar.DATE, -2);
        Calendar last = Calendar.getInstance();
        last.add(Calendar.DATE, -1);
        // The controller is kept so the screen can later be paused and resumed.
        ActivityController<TrainingDetailScreen> controller = Robolectric.buildActivity(TrainingDetailScreen.class,
                new Intent(context, TrainingDetailScreen.class).putExtra("TrainingProgram", training)).setup();
        TrainingDetailScreen detail = controller.get();
        ListView days = detail.findViewById(R.id.lv_detailTraining);
        waitFor(() -> days.getAdapter() != null && !progressShowing());
        // Both days lie in the past and neither has ended yet, so the first row shows Closed.
        assertTrue(rowTexts(days, 0).contains("Closed"));
        assertFalse(detail.findViewById(R.id.rl_reviewSubmit).isEnabled());

        // Dates are sent in the same dd/MM/yyyy pattern used for the stored day rows.
        SimpleDateFormat app = new SimpleDateFormat("dd/MM/yyyy");
        endTrainingDay("7131", app.format(first.getTime()));
        endTrainingDay("7131", app.format(last.getTime()));
        // A review written and marked completed locally makes the screen show "Submitted".
        new TrainingDao(context).insertTrainerReview("T713", "7131", "", "Good batch");
        new TrainingDao(context).markReviewCompleted("T713", "7131");
        // Pausing and resuming makes the screen load again, picking up the ended days and the
        // review.
        controller.pause().resume();
        waitFor(() -> detail.findViewById(R.id.rl_reviewSubmit).isEnabled());
        assertEquals(2, count("select * from TBL_Training_Date where trainingId = ? and Status = ?", "7131", "Completed"));
        assertTrue(rowTexts(days, 0).contains("Present 0"));
        assertTrue(rowTexts(days, 1).contains("Present 0"));
        assertEquals("Submitted", text(detail, R.id.txtReview));
    }

    @Test
    public void mapPinAsksForLocationAndShowsTheVenue() throws Exception {
        TrainingDetailScreen detail = openFromTrainingScreen("T710", 0);
        waitFor(() -> ((ListView) detail.findViewById(R.id.lv_detailTraining)).getAdapter() != null);
        // Without the location permission, tapping the pin must request it with request code 8989.
        detail.findViewById(R.id.img_mapPin).performClick();
        assertEquals(8989, shadowOf(detail).getLastRequestedPermission().requestCode);
        assertTrue(Arrays.asList(shadowOf(detail).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Clears started activities so that a denied result can be shown to start none.
        shadowOf(detail).clearNextStartedActivities();
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        // A denied result only shows a toast.
        detail.onRequestPermissionsResult(8989, location, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Maps will not work unless you grant the permission", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());

        // A granted result starts MapsActivity, which shows the venue text.
        detail.onRequestPermissionsResult(8989, location, new int[]{PackageManager.PERMISSION_GRANTED});
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("Hall 7, Pune", text(map, R.id.txtLocation));

        // Once these permissions are granted up front, the pin must start the map at once, passing
        // the venue as the Location extra.
        shadowOf((Application) context).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE);
        shadowOf(detail).clearNextStartedActivities();
        detail.findViewById(R.id.img_mapPin).performClick();
        assertEquals("Hall 7, Pune", shadowOf(detail).getNextStartedActivity().getStringExtra("Location"));
    }

    private TrainingScreen trainingScreen(String trainerId) {
        // The preference is written before setup, so the screen sees the chosen trainer from its
        // creation on.
        AppUtils.putStringPref(context, "TrainerId", trainerId);
        return Robolectric.buildActivity(TrainingScreen.class).setup().get();
    }

    /**
     * Opens the trainer's list, waits for it, taps the given row and builds the detail screen from
     * the intent that tap started.
     */
    private TrainingDetailScreen openFromTrainingScreen(String trainerId, int row) throws Exception {
        TrainingScreen screen = trainingScreen(trainerId);
        ListView list = screen.findViewById(R.id.mListView);
        waitFor(() -> list.getAdapter() != null);
        shadowOf(list).performItemClick(row);
        return Robolectric.buildActivity(TrainingDetailScreen.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    /** The stand-in server's EndTraining for a day, sent as the day-end job would (plain values are accepted). */
    private static void endTrainingDay(String trainingId, String date) throws Exception {
        // Posts the training id and date as JSON straight to the server's EndTraining endpoint,
        // without going through the app.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://backend.example/sync/EndTraining").openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"trainingId\":\"" + trainingId + "\",\"trainingdate\":\"" + date + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // Any response code other than 200 fails the calling test.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    private static CalendarDay day(Calendar calendar) {
        // Builds the CalendarDay the calendar uses as each cell's tag. Year, month and day are
        // taken straight from the Calendar fields.
        return CalendarDay.from(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    private static int colour(CalendarView2 calendar, Calendar date) {
        View cell = calendar.findViewWithTag(day(date));
        // Returns the colour of the cell's plain colour background. It returns 0 when the day's
        // cell is not on screen or its background is not a ColorDrawable.
        return cell != null && cell.getBackground() instanceof ColorDrawable ? ((ColorDrawable) cell.getBackground()).getColor() : 0;
    }

    /** The texts a row of the list shows, in layout order. */
    private static List<String> rowTexts(ListView list, int position) {
        List<String> texts = new ArrayList<>();
        // A fresh view is built for the position instead of reading an on-screen child, so any row
        // can be read whether or not it is laid out.
        collect(list.getAdapter().getView(position, null, list), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out and the rest are trimmed, so "09:30 " is collected as "09:30".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        // Children are walked depth-first in index order, which gives the texts in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
