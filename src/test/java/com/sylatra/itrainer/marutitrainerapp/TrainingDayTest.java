/*
 * Robolectric tests that take a trainer through one training day. A training row is seeded in the
 * local database and its detail screen is opened. A day row is tapped to reach the day overview,
 * and from there the tests drive the photo, attendance and signature screens and the end-of-day
 * button. Each screen is built from the intent the previous screen started, using next, open and
 * tile. The tests check SQLite rows, full-page dialogs, toasts, the server's request log and the
 * state files the server keeps under the stub.state property. The app field is set before every
 * test, and network carries the saved connection between the two setOnline calls.
 */
package com.sylatra.itrainer.marutitrainerapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylatra.itrainer.marutitrainerapp.app_screens.AttendanceTakenScreen;
import com.sylatra.itrainer.marutitrainerapp.app_screens.CapturePictureScreen;
import com.sylatra.itrainer.marutitrainerapp.app_screens.DialogScreenSignature;
import com.sylatra.itrainer.marutitrainerapp.app_screens.NomineeReviewScreen;
import com.sylatra.itrainer.marutitrainerapp.app_screens.SignatureTakenScreen;
import com.sylatra.itrainer.marutitrainerapp.app_screens.TechnicalOverViewScreen;
import com.sylatra.itrainer.marutitrainerapp.app_screens.TrainingDetailScreen;
import com.sylatra.itrainer.marutitrainerapp.database.DatabaseOperations;
import com.sylatra.itrainer.marutitrainerapp.database.TrainingDao;
import com.sylatra.itrainer.marutitrainerapp.datamodels.Attandence;
import com.sylatra.itrainer.marutitrainerapp.datamodels.DateCommonList;
import com.sylatra.itrainer.marutitrainerapp.datamodels.TrainingResponse;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;
import com.sylatra.itrainer.marutitrainerapp.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A training day: open or start it, photos, attendance, signatures, rating, end. */
public class TrainingDayTest extends AppTest {

    /**
     * Set by signIn before each test. Every helper reads and writes the database through this same
     * application.
     */
    private Application app;
    /**
     * Holds the active NetworkInfo saved by setOnline(false) so that setOnline(true) can restore
     * it. It is null until the first offline call.
     */
    private NetworkInfo network;

    /**
     * Runs before every test. It stores T300 as the signed-in trainer in the TrainerId pref and
     * grants the listed permissions on the shadow application.
     */
    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        AppUtils.putStringPref(app, "TrainerId", "T300");
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE);
    }

    /** Stores the training as the trainings list does, opens its details and waits for its day rows. */
    private TrainingDetailScreen openTraining(String id, int fromDay, int toDay) throws Exception {
        // The calendar id is "3" plus the id from index 2 on, so "3001" gives "301". The day range
        // is inclusive, so (-1, 0) gives two day rows.
        TrainingResponse t = training(id, "3" + id.substring(2), "31", "Day Skills", "T300", fromDay, toDay);
        ContentValues cv = new ContentValues();
        // Copies the fields into TBL_Training with Status "Nomination" and Type
        // "UpcomingTrainings". Both dates are converted by DateUtils into day-first date-time text
        // before storing.
        for (String[] kv : new String[][]{{"TrainingId", id}, {"CalndrId", t.getCalndrId()}, {"PrgId", "31"},
                {"PrgName", "Day Skills"}, {"TrainerId", "T300"}, {"Status", "Nomination"}, {"Type", "UpcomingTrainings"},
                {"Rofrmdate", DateUtils.convertToDayFirstDateTime(t.getRofrmdate())},
                {"Rotodate", DateUtils.convertToDayFirstDateTime(t.getRotodate())}}) {
            cv.put(kv[0], kv[1]);
        }
        // The row is inserted before the screen is built. The screen only gets the
        // TrainingResponse extra.
        new DatabaseOperations(app).insert("TBL_Training", cv);
        final TrainingDetailScreen detail = Robolectric.buildActivity(TrainingDetailScreen.class,
                new Intent(app, TrainingDetailScreen.class).putExtra("TrainingProgram", t)).setup().get();
        // Waits for one list row per day, counted inclusively (0..1 gives 2 rows), and for two
        // TBL_TrainingDetails rows. Every test using this helper therefore works with exactly two
        // nominees.
        waitFor(() -> ((ListView) detail.findViewById(R.id.lv_detailTraining)).getCount() == toDay - fromDay + 1
                && count("select * from TBL_TrainingDetails where TrainingId = ?", id) == 2);
        return detail;
    }

    /** Taps a day row and opens the day overview it starts. */
    private ActivityController<TechnicalOverViewScreen> tapDay(final TrainingDetailScreen detail, int row) throws Exception {
        ListView list = detail.findViewById(R.id.lv_detailTraining);
        // Builds a fresh row view from the adapter and clicks it, passing the row as both position
        // and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        final Intent[] next = new Intent[1];
        // The lambda assigns into a one-element array so the started intent escapes it. Polling
        // continues until some activity start is recorded.
        waitFor(() -> (next[0] = shadowOf(detail).getNextStartedActivity()) != null);
        assertEquals(TechnicalOverViewScreen.class.getName(), next[0].getComponent().getClassName());
        // Returns the controller rather than the activity so tests can call pause().resume() later
        // and have the overview re-read its state.
        return Robolectric.buildActivity(TechnicalOverViewScreen.class, next[0]).setup();
    }

    /** The last started intent, for that screen class or action; earlier starts are dropped. */
    private static Intent next(Activity from, String target) {
        // Explicit intents are matched by component class name; implicit ones, such as the camera
        // capture, are matched by action.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(target, next.getComponent() == null ? next.getAction() : next.getComponent().getClassName());
        // Drains every other recorded start. Otherwise an older start would be handed to a later
        // next() call and fail its target check.
        while (shadowOf(from).getNextStartedActivity() != null) {
            // not followed
        }
        return next;
    }

    /**
     * Follows the start that `from` made and builds and sets up the target activity through
     * create, start and resume.
     */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, next(from, type.getName())).setup().get();
    }

    /**
     * Clicks a tile on the day overview, then opens the screen that click started.
     */
    private static <T extends Activity> T tile(ActivityController<TechnicalOverViewScreen> day, int id, Class<T> type) {
        day.get().findViewById(id).performClick();
        return open(day.get(), type);
    }

    /** A view of a nominee row's day column, scrolled to (rows in name order: Asha Verma, Bharat Singh). */
    private static View cell(Activity screen, int nominee, int dayColumn, int id) {
        // Runs pending main-looper work so the outer list has bound its rows.
        // findViewHolderForAdapterPosition returns null for rows not yet laid out.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = screen.findViewById(R.id.my_recycler_view);
        RecyclerView days = rows.findViewHolderForAdapterPosition(nominee).itemView.findViewById(R.id.recycler_view_list);
        // Scrolls the inner day list and idles 100 ms so the requested column is bound before its
        // holder is looked up.
        days.scrollToPosition(dayColumn);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return days.findViewHolderForAdapterPosition(dayColumn).itemView.findViewById(id);
    }

    /** Marks attendance for the day by taps (1 tap = P, 2 taps = A) and submits it. */
    private AttendanceTakenScreen markAttendance(ActivityController<TechnicalOverViewScreen> day, int column, int... taps) {
        // Nominee n gets taps[n] clicks on its icon in the given column. For example, (day, 0, 1,
        // 2) gives Asha one tap and Bharat two on the first day.
        AttendanceTakenScreen screen = tile(day, R.id.TakeAttendance, AttendanceTakenScreen.class);
        for (int n = 0; n < taps.length; n++) {
            for (int i = 0; i < taps[n]; i++) {
                cell(screen, n, column, R.id.itemImage).performClick();
            }
        }
        screen.findViewById(R.id.submit).performClick();
        return screen;
    }

    /** Taps a nominee's signature icon and opens the signature dialog. */
    private static DialogScreenSignature openSignature(SignatureTakenScreen screen, int nominee, int column) {
        // Clicking the signature cell starts the dialog activity, which open follows.
        cell(screen, nominee, column, R.id.itemImageSignature).performClick();
        DialogScreenSignature dialog = open(screen, DialogScreenSignature.class);
        // Idles so the fragment tagged "display_service" has shown its dialog before inDialog
        // looks inside it.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static View inDialog(DialogScreenSignature dialog, int id) {
        // The pad and buttons live in the fragment's Dialog, not in the activity's own view tree.
        return ((DialogFragment) dialog.getSupportFragmentManager().findFragmentByTag("display_service")).getDialog().findViewById(id);
    }

    /** Draws a stroke and accepts; returns the result handed back to the signature list. */
    private static Intent signAndAccept(DialogScreenSignature dialog) {
        View pad = inDialog(dialog, R.id.signature_view);
        // All three events share one time value, tracing down at (10,10), move to (60,40) and up
        // at (90,20).
        long t = SystemClock.uptimeMillis();
        int[][] stroke = {{MotionEvent.ACTION_DOWN, 10, 10}, {MotionEvent.ACTION_MOVE, 60, 40}, {MotionEvent.ACTION_UP, 90, 20}};
        for (int[] s : stroke) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, s[0], s[1], s[2], 0));
        }
        inDialog(dialog, R.id.accept_btn).performClick();
        // Accepting must finish the dialog activity. The intent it set as its result is what
        // handBack later delivers.
        assertTrue(dialog.isFinishing());
        return shadowOf(dialog).getResultIntent();
    }

    /** Photo, attendance (Asha present, Bharat absent) and Asha's signature, all submitted. */
    private void runDay(ActivityController<TechnicalOverViewScreen> day) {
        // No tile is clicked here. The picture screen is taken from the start the day overview
        // made on its own when it was set up.
        CapturePictureScreen pictures = open(day.get(), CapturePictureScreen.class);
        capture(pictures);
        pictures.findViewById(R.id.submit).performClick();
        // Column 0 is the first day. Asha gets one tap and Bharat gets two.
        markAttendance(day, 0, 1, 2);
        SignatureTakenScreen signatures = tile(day, R.id.take_signature, SignatureTakenScreen.class);
        // Only nominee 0 (Asha) signs, because Bharat is absent.
        handBack(signatures, signAndAccept(openSignature(signatures, 0, 0)));
        signatures.findViewById(R.id.submit).performClick();
        // Pausing and resuming makes the overview refresh. The end button is expected to be
        // enabled only after all three steps.
        day.pause().resume();
        assertTrue(day.get().findViewById(R.id.btn_end_training).isEnabled());
    }

    /** Hands the signature dialog's result back to the list (request code 1, as started). */
    private static void handBack(SignatureTakenScreen signatures, Intent result) {
        shadowOf(signatures).receiveResult(new Intent(signatures, DialogScreenSignature.class), Activity.RESULT_OK, result);
    }

    private static void capture(CapturePictureScreen pictures) {
        pictures.findViewById(R.id.capture_btn1).performClick();
        Intent camera = next(pictures, MediaStore.ACTION_IMAGE_CAPTURE);
        // An 8x8 red bitmap is put in the "data" extra, the thumbnail form that
        // ACTION_IMAGE_CAPTURE returns.
        Bitmap thumbnail = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(Color.RED);
        shadowOf(pictures).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved only when going offline. Going online restores whatever was
        // saved.
        if (!online) {
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    private String value(String sql, String... args) {
        // Reads the first column of the first row, or null when the query returns no rows.
        Cursor c = new DatabaseOperations(app).db.rawQuery(sql, args);
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return v;
    }

    /** Header and body of the last full-page dialog shown, or null. */
    private static String lastPage() {
        // Every shown dialog is scanned, and the last one with a txtBody wins. The result is
        // "header/body", for example "Photos/Submitted Successfully".
        String page = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView body = d.findViewById(R.id.txtBody);
            if (body != null) {
                page = ((TextView) d.findViewById(R.id.txtHeader)).getText() + "/" + body.getText();
            }
        }
        return page;
    }

    /** A read of the stand-in server, e.g. GetTrainingDates or GetTrainingAttendance. */
    private static String serverRead(String route, String trainingId) throws Exception {
        // Posts the JSON body {"trainingId": id}. The \A delimiter makes the Scanner return the
        // whole response as a single token.
        HttpURLConnection c = (HttpURLConnection) new URL("http://backend.example/sync/" + route).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("{\"trainingId\":\"" + trainingId + "\"}").getBytes(StandardCharsets.UTF_8));
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    private static File serverFile(String trainingId, String folder, String name) {
        // Builds the path <stub.state>/Content/Assets/Trainings/<id>/<folder>/<name>, where the
        // server keeps uploaded files.
        return Paths.get(System.getProperty("stub.state"), "Content", "Assets", "Trainings", trainingId, folder, name).toFile();
    }

    @Test
    public void startingADayFromItsRowThenPhotosAreSavedAndUploaded() throws Exception {
        // A one-day training (0..0), so the day opened is also the final day.
        ActivityController<TechnicalOverViewScreen> day = tapDay(openTraining("3001", 0, 0), 0);
        // Opening the day posts StartTraining, and the server then reports the day as "On Going".
        assertTrue(serverLog().contains("REQUEST POST https://backend.example/sync/StartTraining"));
        assertTrue(serverRead("GetTrainingDates", "3001").contains("\"Status\":\"On Going\""));
        assertEquals("FINAL DAY", ((TextView) day.get().findViewById(R.id.txtFinalDay)).getText().toString());
        assertFalse(day.get().findViewById(R.id.btn_end_training).isEnabled());

        CapturePictureScreen pictures = open(day.get(), CapturePictureScreen.class);
        // Submitting with no photos shows no full-page dialog.
        pictures.findViewById(R.id.submit).performClick();
        assertNull(lastPage());
        capture(pictures);
        capture(pictures);
        GridView grid = pictures.findViewById(R.id.gridviewimg);
        assertEquals(2, grid.getAdapter().getCount());
        // The date contains slashes, so the last part of this path is three nested folders rather
        // than one.
        File folder = new File("/data/data/com.sylatra.itrainer.marutitrainerapp/Photos/3001/DAY/" + date(0, "dd/MM/yyyy"));
        int files = folder.list().length;
        // Clicking image_name on the second tile deletes that photo. The adapter count and the
        // file count each drop by one.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.image_name).performClick();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(files - 1, folder.list().length);
        pictures.findViewById(R.id.submit).performClick();
        assertEquals("Photos/Submitted Successfully", lastPage());
        // After submitting, the delete control on the remaining tile is hidden.
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.image_name).getVisibility());
        // The upload runs asynchronously, so the test waits for the row's uploaded flag to become
        // 1. It then compares the local bytes with the server's copy.
        waitFor(() -> count("select * from TBL_Photo where trainingId = ? and uploaded = 1", "3001") == 1);
        String path = value("select photo from TBL_Photo where trainingId = ?", "3001");
        assertArrayEquals(Files.readAllBytes(Paths.get(path)),
                Files.readAllBytes(serverFile("3001", "Photos", new File(path).getName()).toPath()));
        day.pause().resume();
        assertEquals(View.VISIBLE, day.get().findViewById(R.id.imgtakePic).getVisibility());
    }

    @Test
    public void attendanceIsMarkedAndSavedForTheDay() throws Exception {
        ActivityController<TechnicalOverViewScreen> day = tapDay(openTraining("3002", 0, 0), 0);
        // Asha is marked present and Bharat absent.
        AttendanceTakenScreen screen = markAttendance(day, 0, 1, 2);
        // The signature icon stays hidden on the attendance screen.
        assertEquals(View.GONE, cell(screen, 0, 0, R.id.itemImageSignature).getVisibility());
        assertEquals("Attendance/Submitted Successfully !", lastPage());
        // After submitting, rows are stored unsynced (sync = 0) with the day label "Day1" and
        // today's date in dd/MM/yyyy form.
        assertEquals("P", value("select Attendance from Tbl_Attandence where NomineeId = ? and sync = 0 and day = 'Day1'", "310201"));
        assertEquals("A", value("select Attendance from Tbl_Attandence where NomineeId = ? and date = ?", "310202", date(0, "dd/MM/yyyy")));
        // Attendance reaches the server asynchronously. The training dates then count one present
        // nominee.
        waitFor(() -> serverRead("GetTrainingAttendance", "3002").contains("\"Attendence\":\"A\""));
        assertTrue(serverRead("GetTrainingDates", "3002").contains("\"NoofPresent\":\"1\""));
        day.pause().resume();
        assertEquals(View.VISIBLE, day.get().findViewById(R.id.imgAttendance).getVisibility());
        // The signature tick stays INVISIBLE, not GONE, until signatures are submitted.
        assertEquals(View.INVISIBLE, day.get().findViewById(R.id.imgtakeSign).getVisibility());
    }

    @Test
    public void aPresentNomineeSignsOnTheLastDayAndIsRated() throws Exception {
        ActivityController<TechnicalOverViewScreen> day = tapDay(openTraining("3003", 0, 0), 0);
        markAttendance(day, 0, 1, 2);
        SignatureTakenScreen signatures = tile(day, R.id.take_signature, SignatureTakenScreen.class);
        // Bharat is absent, so tapping his icon only shows a toast and starts no dialog.
        cell(signatures, 1, 0, R.id.itemImageSignature).performClick();
        assertEquals("Bharat Singh is not present.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(signatures).getNextStartedActivity());

        DialogScreenSignature dialog = openSignature(signatures, 0, 0);
        // The handout row is shown because this single day is the last day. Checking chkbHR leads
        // to Handout_Recieved being stored as "true".
        assertEquals(View.VISIBLE, inDialog(dialog, R.id.llChkb).getVisibility());
        ((CheckBox) inDialog(dialog, R.id.chkbHR)).setChecked(true);
        Intent result = signAndAccept(dialog);
        assertEquals("Signature saved.", ShadowToast.getTextOfLatestToast());
        // The result carries the Attandence object. Its signature path is grouped by training, day
        // label and nominee.
        String path = ((Attandence) result.getSerializableExtra("Tbl_Attandence")).getSignature();
        assertTrue(path.startsWith("/data/data/com.sylatra.itrainer.marutitrainerapp/Signature/3003/Day1/310301/"));
        assertTrue(new File(path).length() > 0);
        assertEquals("true", value("select Handout_Recieved from TBL_FinalScore where trainingId = ? and nomineeId = ?", "3003", "310301"));
        // sync becomes 1 once the upload finishes. The file is then found on the server under
        // NomineeSignatures/<nominee>.
        waitFor(() -> "1".equals(value("select sync from Tbl_Attandence where NomineeId = ?", "310301")));
        assertTrue(serverFile("3003", "NomineeSignatures/310301", new File(path).getName()).exists());

        // Handing the result back on the final day starts NomineeReviewScreen for the signing
        // nominee.
        handBack(signatures, result);
        NomineeReviewScreen review = open(signatures, NomineeReviewScreen.class);
        assertEquals("Asha Verma", ((TextView) review.findViewById(R.id.txtNomineeName)).getText().toString());
        review.findViewById(R.id.rate4).performClick();
        // Idles 300 ms so the delayed finish after rating can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(review.isFinishing());
        assertEquals("4", value("select Rating from TBL_FinalScore where nomineeId = ?", "310301"));

        // Built by hand with only the training and nominee ids, for absent Bharat. Rating him
        // shows the error page and the screen stays open.
        Attandence absent = new Attandence();
        absent.setTrainingId("3003");
        absent.setNominneId("310302");
        review = Robolectric.buildActivity(NomineeReviewScreen.class,
                new Intent(app, NomineeReviewScreen.class).putExtra("Tbl_Attandence", absent)).setup().get();
        review.findViewById(R.id.rate2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("Error/Rating not saved. \n Please rate again", lastPage());
        assertFalse(review.isFinishing());

        // Backing out while a signature is unsubmitted asks for confirmation. Cancel keeps the
        // list open.
        signatures.onBackPressed();
        assertEquals("Signature/You have some unsaved changes \n Do you still want to continue", lastPage());
        ShadowDialog.getLatestDialog().findViewById(R.id.btncancel).performClick();
        assertFalse(signatures.isFinishing());
        // Only the submit writes the signature path into Tbl_Attandence.
        signatures.findViewById(R.id.submit).performClick();
        assertEquals("Signature/Submitted Successfully !", lastPage());
        assertEquals(path, value("select Signature from Tbl_Attandence where NomineeId = ?", "310301"));
        day.pause().resume();
        assertEquals(View.VISIBLE, day.get().findViewById(R.id.imgtakeSign).getVisibility());
    }

    @Test
    public void theHandoutIsAskedOnlyOnTheLastDayAndEarlierDaysAreReadOnly() throws Exception {
        // A two-day training (0..1). Row 0 is not the final day, so txtFinalDay is empty.
        TrainingDetailScreen detail = openTraining("3004", 0, 1);
        ActivityController<TechnicalOverViewScreen> first = tapDay(detail, 0);
        assertEquals("", ((TextView) first.get().findViewById(R.id.txtFinalDay)).getText().toString());
        markAttendance(first, 0, 1, 2);
        SignatureTakenScreen signatures = tile(first, R.id.take_signature, SignatureTakenScreen.class);
        DialogScreenSignature dialog = openSignature(signatures, 0, 0);
        // On a non-final day the handout row is hidden, the handout is stored as "false" and no
        // review screen starts.
        assertEquals(View.GONE, inDialog(dialog, R.id.llChkb).getVisibility());
        handBack(signatures, signAndAccept(dialog));
        assertEquals("false", value("select Handout_Recieved from TBL_FinalScore where nomineeId = ?", "310401"));
        assertNull(shadowOf(signatures).getNextStartedActivity());

        // The second day's item is taken from the detail adapter and passed directly as the
        // TBL_Training_Date extra, without a row tap.
        DateCommonList second = (DateCommonList) ((ListView) detail.findViewById(R.id.lv_detailTraining)).getAdapter().getItem(1);
        ActivityController<TechnicalOverViewScreen> last = Robolectric.buildActivity(TechnicalOverViewScreen.class,
                new Intent(app, TechnicalOverViewScreen.class).putExtra("TBL_Training_Date", second)).setup();
        AttendanceTakenScreen attendance = tile(last, R.id.TakeAttendance, AttendanceTakenScreen.class);
        // On day two the Day1 column is disabled and the Day2 column enabled. The click below
        // leaves Day1 at P and writes no Day2 mark.
        assertFalse(cell(attendance, 0, 0, R.id.itemImage).isEnabled());
        assertTrue(cell(attendance, 0, 1, R.id.itemImage).isEnabled());
        cell(attendance, 0, 0, R.id.itemImage).performClick();
        attendance.findViewById(R.id.submit).performClick();
        assertEquals("P", value("select Attendance from Tbl_Attandence where NomineeId = ? and day = 'Day1'", "310401"));
        assertEquals(0, count("select * from Tbl_Attandence where NomineeId = ? and day = 'Day2' and Attendance != ''", "310401"));
        // Both nominees are marked present on day two (column 1).
        markAttendance(last, 1, 1, 1);
        signatures = tile(last, R.id.take_signature, SignatureTakenScreen.class);
        dialog = openSignature(signatures, 0, 1);
        assertEquals(View.VISIBLE, inDialog(dialog, R.id.llChkb).getVisibility());
        // On the last day the handout row appears and the box starts unchecked.
        assertFalse(((CheckBox) inDialog(dialog, R.id.chkbHR)).isChecked());
    }

    @Test
    public void endingTheDayOnlineSendsPhotosAttendanceAndTheEnd() throws Exception {
        ActivityController<TechnicalOverViewScreen> day = tapDay(openTraining("3005", 0, 0), 0);
        // The whole day runs offline, so photo, attendance and signature stay local until the end
        // button is pressed online.
        setOnline(false);
        runDay(day);
        setOnline(true);
        // Bharat's Signature is set to null before ending.
        new DatabaseOperations(app).db.execSQL("update Tbl_Attandence set Signature = null where NomineeId = ?", new Object[]{"310502"});
        // Ending online sends the pending photo and attendance, then the end. The success page is
        // awaited and afterwards nothing remains unsent locally.
        day.get().findViewById(R.id.btn_end_training).performClick();
        waitFor(() -> "Training/Day1 Submitted Successfully !".equals(lastPage()));
        assertEquals("Completed", value("select Status from TBL_Training_Date where trainingId = ?", "3005"));
        assertEquals(0, count("select * from TBL_Photo where trainingId = ? and uploaded = 0", "3005"));
        assertEquals(0, count("select * from Tbl_Attandence where trainingId = ? and sync = 0", "3005"));
        String dates = serverRead("GetTrainingDates", "3005");
        assertTrue(dates, dates.contains("\"NoofPresent\":\"1\",\"Status\":\"Completed\""));
        // The count of "Photo" keys is the number of split parts minus one. Here that is exactly
        // one photo.
        assertEquals(1, serverRead("GetTrainingPhotos", "3005").split("\"Photo\"").length - 1);
        String signature = new File(value("select Signature from Tbl_Attandence where NomineeId = ?", "310501")).getName();
        // The server's attendance refers to the signature by its file name only.
        assertTrue(serverRead("GetTrainingAttendance", "3005").contains("\"Signature\":\"" + signature + "\""));
    }

    @Test
    public void endingTheDayOfflineEndsItLocally() throws Exception {
        ActivityController<TechnicalOverViewScreen> day = tapDay(openTraining("3006", 0, 0), 0);
        runDay(day);
        // Offline, ending finishes the screen and marks the day Completed locally. The server
        // still reports "On Going".
        setOnline(false);
        day.get().findViewById(R.id.btn_end_training).performClick();
        assertTrue(day.get().isFinishing());
        assertEquals("Completed", value("select Status from TBL_Training_Date where trainingId = ?", "3006"));
        assertTrue(serverRead("GetTrainingDates", "3006").contains("\"Status\":\"On Going\""));
    }

    @Test
    public void aClosedTrainingStillEndsTheDayAndMarksTheAttendanceSent() throws Exception {
        ActivityController<TechnicalOverViewScreen> day = tapDay(openTraining("3007", 0, 0), 0);
        runDay(day);
        // The photo uploads during the online run, but both attendance rows are still unsynced
        // before the end.
        waitFor(() -> count("select * from TBL_Photo where trainingId = ? and uploaded = 1", "3007") == 1);
        assertEquals(2, count("select * from Tbl_Attandence where trainingId = ? and sync = 0", "3007"));
        day.get().findViewById(R.id.btn_end_training).performClick();
        waitFor(() -> "Training/Day1 Submitted Successfully !".equals(lastPage()));
        assertEquals(0, count("select * from Tbl_Attandence where trainingId = ? and sync = 0", "3007"));
        // After ending, the local rows are marked synced while the server's attendance list stays
        // empty ("[]").
        assertEquals("[]", serverRead("GetTrainingAttendance", "3007"));
        assertTrue(serverRead("GetTrainingDates", "3007").contains("\"Status\":\"Completed\""));
    }

    @Test
    public void aPhotoTheServerRefusesEndsTheWait() throws Exception {
        // A day built by hand for training 3999. There is no TBL_Training row, only a 3-byte photo
        // and one present, signed attendance row that reuses the photo's path as its signature.
        DateCommonList date = new DateCommonList();
        date.trainingId = "3999";
        date.day = "1";
        date.date = date(0, "dd/MM/yyyy");
        File photo = new File(app.getFilesDir(), "day.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        new TrainingDao(app).insertPhoto("T300", "3999", date.date, photo.getPath());
        DatabaseOperations db = new DatabaseOperations(app);
        db.db.execSQL("insert into TBL_TrainingDetails (Id, TrainingId, Name) values ('399901', '3999', 'Asha Verma')");
        db.db.execSQL("insert into Tbl_Attandence (NomineeId, TrainingId, Attendance, Signature, date, day, sync)"
                + " values ('399901', '3999', 'P', ?, ?, 'Day1', 0)", new Object[]{photo.getPath(), date.date});
        ActivityController<TechnicalOverViewScreen> day = Robolectric.buildActivity(TechnicalOverViewScreen.class,
                new Intent(app, TechnicalOverViewScreen.class).putExtra("TBL_Training_Date", date)).setup();
        assertTrue(day.get().findViewById(R.id.btn_end_training).isEnabled());
        // The request count is taken before the click so the wait detects a new saveTrainingPhoto
        // request. The wait also requires the progress indicator to be gone, after which the photo
        // is still uploaded = 0.
        int sent = countInServerLog("sync/saveTrainingPhoto");
        day.get().findViewById(R.id.btn_end_training).performClick();
        waitFor(() -> countInServerLog("sync/saveTrainingPhoto") > sent && !progressShowing());
        assertEquals(1, count("select * from TBL_Photo where trainingId = ? and uploaded = 0", "3999"));
    }

    @Test
    public void aClosedEarlierDayOpensReadOnly() throws Exception {
        // Days -1..0, so row 0 is yesterday. It shows "Closed" and the server has no dates for it.
        ActivityController<TechnicalOverViewScreen> day = tapDay(openTraining("3008", -1, 0), 0);
        assertEquals("Closed", ((TextView) day.get().findViewById(R.id.tv_on_going)).getText().toString());
        assertFalse(day.get().findViewById(R.id.btn_end_training).isEnabled());
        assertTrue(serverRead("GetTrainingDates", "3008").equals("[]"));
        CapturePictureScreen pictures = open(day.get(), CapturePictureScreen.class);
        assertFalse(pictures.findViewById(R.id.capture_btn1).isEnabled());
        assertFalse(pictures.findViewById(R.id.submit).isEnabled());
        AttendanceTakenScreen attendance = tile(day, R.id.TakeAttendance, AttendanceTakenScreen.class);
        assertFalse(attendance.findViewById(R.id.submit).isEnabled());
        assertFalse(cell(attendance, 0, 0, R.id.itemImage).isEnabled());
        SignatureTakenScreen signatures = tile(day, R.id.take_signature, SignatureTakenScreen.class);
        assertFalse(signatures.findViewById(R.id.submit).isEnabled());
        // On a closed day, tapping a signature cell shows no toast and starts no dialog.
        cell(signatures, 0, 0, R.id.itemImageSignature).performClick();
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(signatures).getNextStartedActivity());
    }
}
