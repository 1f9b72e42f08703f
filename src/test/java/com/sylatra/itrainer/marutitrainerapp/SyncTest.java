/*
 * Robolectric tests drive the app's sync and download services against an HTTP server whose saved
 * files are looked up under the directory named by the stub.state system property. Each test seeds
 * the database through row and stored with trainer T600 and starts SyncService or
 * DownloadCompletedTraining directly. It then polls with waitFor until the pending counts of the
 * attendance, photo and review tables reach zero. Results are checked three ways: files written
 * under the server's Trainings folder, JSON read back by ask with the encrypted training id, and
 * rows and files restored under the app's data directory. Two further tests cover the connectivity
 * receiver resetting material download counts and the drawer sharing the database and the log.
 */
package com.sylatra.itrainer.marutitrainerapp;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.sylatra.itrainer.marutitrainerapp.app_screens.NomineeScreen;
import com.sylatra.itrainer.marutitrainerapp.app_screens.TrainingDetailScreen;
import com.sylatra.itrainer.marutitrainerapp.database.DatabaseOperations;
import com.sylatra.itrainer.marutitrainerapp.database.SyncManager;
import com.sylatra.itrainer.marutitrainerapp.database.TrainingDao;
import com.sylatra.itrainer.marutitrainerapp.datamodels.TrainingResponse;
import com.sylatra.itrainer.marutitrainerapp.services.DownloadCompletedTraining;
import com.sylatra.itrainer.marutitrainerapp.services.SyncService;
import com.sylatra.itrainer.marutitrainerapp.utils.AesEncryptor;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;
import com.sylatra.itrainer.marutitrainerapp.utils.FileLogger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * waitFor, count, date and training are called unqualified and are neither defined here nor
 * statically imported, so they are inherited from AppTest.
 */
public class SyncTest extends AppTest {

    /**
     * The app's private data directory, under which downloads are expected to land; the download
     * test empties its Photos and Signature subfolders to start from an empty device.
     */
    private static final String APPDATA = "/data/data/com.sylatra.itrainer.marutitrainerapp/";
    private Application app;
    private DatabaseOperations db;

    @Before
    public void signIn() {
        // Runs before every test: it saves T600 as the TrainerId preference, the same trainer
        // every seeded row carries, and binds db to the same Application the services use.
        app = RuntimeEnvironment.getApplication();
        AppUtils.putStringPref(app, "TrainerId", "T600");
        db = new DatabaseOperations(app);
    }

    /**
     * Each file's content is its own name in UTF-8, so a downloaded copy can be compared byte for
     * byte with the name, as done for p6103.png and t6103.png.
     */
    private File file(String name) throws Exception {
        File f = new File(app.getFilesDir(), name);
        Files.write(f.toPath(), name.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private void row(String table, Object... pairs) {
        ContentValues cv = new ContentValues();
        // Arguments alternate column name and value, and every non-null value is stored as its
        // String.valueOf text, so 1 becomes "1" and null stays SQL null; an odd count throws at
        // pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) cv.put((String) pairs[i], pairs[i + 1] == null ? null : String.valueOf(pairs[i + 1]));
        db.insert(table, cv);
    }

    /**
     * A training of trainer T600 as the training-day screens leave it: two ended days, nominee 01 present and signed,
     * nominee 02 absent with no signature stored, a day-1 photo, scores and the trainer's signed feedback, each with the
     * given sync flags.
     */
    private void stored(String id, int sync, int reSync) throws Exception {
        // CalndrId is "61" plus the id's fourth character, so 6107 gives "617", the calendar id
        // the score-download test passes to training.
        row("TBL_Training", "TrainingId", id, "CalndrId", "61" + id.charAt(3), "PrgId", "61", "PrgName", "Sync Skills",
                "TrainerId", "T600", "Status", "Nomination", "Type", "UpcomingTrainings");
        for (int d = 1; d <= 2; d++) {
            // Day 1 takes offset -2 and day 2 offset -1, the same offsets open gives training, so
            // the screen and the stored days agree.
            String date = date(d - 3, "dd/MM/yyyy");
            row("TBL_Training_Date", "date", date, "trainingId", id, "Days", d, "Status", "Completed", "uplodaed", 1);
            for (int n = 1; n <= 2; n++) {
                // For 6101 and n = 2 this gives "61" + "01" + "0" + "2" = "610102"; the matching
                // Mspin is "MS612".
                String nominee = "61" + id.substring(2) + "0" + n;
                // Details and final scores exist once per nominee, so they are written only on day
                // 1, while attendance is written for each day, four rows per training in all.
                if (d == 1) {
                    row("TBL_TrainingDetails", "Id", nominee, "TrainingId", id, "Mspin", "MS6" + id.charAt(3) + n,
                            "Name", "N" + n, "MulDealerCd", "MD61", "TrainerId", "T600");
                    // Nominee 01 gets pre 5, post 8 and rating 4, which the download tests expect
                    // back; nominee 02's pre score of 6 is the PreTestScore checked after a full
                    // sync.
                    row("TBL_FinalScore", "trainingId", id, "nomineeId", nominee, "mspin", "MS6" + id.charAt(3) + n,
                            "preScore", 4 + n, "postScore", 7 + n, "Handout_Recieved", "true", "sync", 0, "Rating", 3 + n);
                }
                // Only nominee 01 is present and has a signature file, named s<nominee>-<day>.png;
                // nominee 02 is absent with a null Signature.
                row("Tbl_Attandence", "NomineeId", nominee, "trainingId", id, "Mspin", "MS6" + id.charAt(3) + n,
                        "Attendance", n == 1 ? "P" : "A", "Signature", n == 1 ? file("s" + nominee + "-" + d + ".png").getPath() : null,
                        "date", date, "day", "Day" + d, "sync", sync, "re_sync", reSync);
            }
        }
        // One photo, captured and dated on day 1; its uploaded and re_uploaded flags follow the
        // sync and reSync arguments.
        row("TBL_Photo", "trainerId", "T600", "trainingId", id, "captureDate", date(-2, "dd/MM/yyyy") + " 10:15:30 AM",
                "trainingDate", date(-2, "dd/MM/yyyy"), "photo", file("p" + id + ".png").getPath(), "uploaded", sync, "re_uploaded", reSync);
        row("TBL_TrainerReview", "trainerId", "T600", "trainingId", id, "feedback", "Good batch " + id,
                "Signature", file("t" + id + ".png").getPath(), "rating", "", "sync", sync, "status", "Completed", "re_sync", reSync);
    }

    /** Rows of the training still waiting for a sync, a re-sync, an upload or a re-upload. */
    private int pending(String id, String sync, String upload) {
        // Column names are spliced into the SQL, so callers pass "sync" with "uploaded" or
        // "re_sync" with "re_uploaded"; right after stored(id, 0, 0) either pair counts 4
        // attendance + 1 photo + 1 review = 6. Final scores are not counted.
        return count("select * from Tbl_Attandence where trainingId = ? and " + sync + " = 0", id)
                + count("select * from TBL_Photo where trainingId = ? and " + upload + " = 0", id)
                + count("select * from TBL_TrainerReview where trainingId = ? and " + sync + " = 0", id);
    }

    private static File onServer(String path) {
        // Resolves a path relative to the server's Trainings folder, such as
        // 6101/Photos/p6101.png.
        return new File(System.getProperty("stub.state"), "Content/Assets/Trainings/" + path);
    }

    /** A read from the stand-in server, with the training id encrypted as the app sends it. */
    private static String ask(String url, String trainingId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            // The request is a JSON POST; line breaks are stripped from the encrypted id so it
            // stays a single JSON string value.
            out.write(("{\"trainingId\":\"" + new AesEncryptor().encrypt(trainingId).replace("\n", "") + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the whole body one token; an empty body returns "".
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    private static void start(Class<? extends android.app.Service> service, Intent intent) {
        // Runs onCreate then onStartCommand with flags 0 and start id 1 on the test thread; any
        // work the service leaves running is awaited by the caller's waitFor.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    /** The training's details, opened as the trainings list opens them. */
    private TrainingDetailScreen open(String id, String status) {
        TrainingResponse training = training(id, "61" + id.charAt(3), "61", "Sync Skills", "T600", -2, -1);
        // The status decides what the details screen starts: "Nomination" and "Completed" both
        // lead it to start DownloadCompletedTraining first.
        training.setStatus(status);
        Intent open = new Intent(app, TrainingDetailScreen.class);
        open.putExtra("TrainingProgram", training);
        // setup() carries the activity through create, start and resume, so services it starts on
        // opening are recorded by its shadow.
        return Robolectric.buildActivity(TrainingDetailScreen.class, open).setup().get();
    }

    @Test
    public void fullSyncSendsPendingAttendanceDaysScoresAndPhotosAndMarksThem() throws Exception {
        stored("6101", 0, 0);

        start(SyncService.class, new Intent(app, SyncService.class));

        // With both flags stored as 0, this waits for both the sync and the re-sync paths to clear
        // all six pending rows.
        waitFor(() -> pending("6101", "sync", "uploaded") == 0 && pending("6101", "re_sync", "re_uploaded") == 0);
        assertTrue(onServer("6101/Photos/p6101.png").isFile());
        // Only nominee 01's signatures are expected, one for each day, since nominee 02 stored
        // none.
        assertTrue(onServer("6101/NomineeSignatures/610101/s610101-1.png").isFile());
        assertTrue(onServer("6101/NomineeSignatures/610101/s610101-2.png").isFile());
        assertTrue(onServer("6101/TrainerSignature/t6101.png").isFile());
        String days = ask("http://backend.example/sync/GetTrainingDates", "6101");
        // Splitting with limit -1 keeps a trailing empty piece, so pieces minus one equals the
        // number of "Completed" matches, one for each ended day; the body is the failure message.
        assertEquals(days, 2, days.split("\"Completed\"", -1).length - 1);
        // One present nominee, because nominee 02 is marked A on both days.
        assertTrue(days, days.contains("\"NoofPresent\":\"1\""));
        String scores = ask("http://sync-server.example/sync/GetTrainingScore", "6101");
        assertTrue(scores, scores.contains("\"PreTestScore\":\"6\"") && scores.contains("\"DebitFlag\":\"N\"")
                && scores.contains("\"MulDealerCd\":\"MD61\""));
        // Writes the collected log to logcat1.txt on external storage, which is read back to
        // confirm both sync steps ran for 6101.
        FileLogger.writeLogFile();
        String log = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "logcat1.txt").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(log.contains("syncEndTraining: Before Sync DB Update Call 6101 Date " + date(-1, "dd/MM/yyyy")));
        assertTrue(log.contains("syncMarksAndReview: After Marks Updating Sync 6101 Trainer T600"));

        // days that ended here and that the server now reports ended start the sync again from the details
        TrainingDetailScreen screen = open("6101", "Nomination");
        // The details screen first starts the download service, then later the full sync, which
        // carries no TrainingId extra.
        assertEquals(DownloadCompletedTraining.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedService()) != null);
        assertEquals(SyncService.class.getName(), next[0].getComponent().getClassName());
        assertFalse(next[0].hasExtra("TrainingId"));
    }

    @Test
    public void closedTrainingIsMarkedSyncedWithoutTheServerKeepingIt() throws Exception {
        stored("6104", 0, 0);

        start(SyncService.class, new Intent(app, SyncService.class));

        // The flags still clear even though no signature folders appear and the score read returns
        // an empty JSON array.
        waitFor(() -> pending("6104", "sync", "uploaded") == 0);
        assertFalse(onServer("6104/NomineeSignatures").exists());
        assertFalse(onServer("6104/TrainerSignature").exists());
        assertEquals("[]", ask("http://sync-server.example/sync/GetTrainingScore", "6104"));
    }

    @Test
    public void reSyncSendsListedTrainingsAgainAndMarksTheOthers() throws Exception {
        // Stored as already synced (1) but not re-synced (0), so only the re_sync and re_uploaded
        // columns are pending for both trainings.
        stored("6105", 1, 0);
        stored("6106", 1, 0);

        start(SyncService.class, new Intent(app, SyncService.class));

        waitFor(() -> pending("6105", "re_sync", "re_uploaded") == 0 && pending("6106", "re_sync", "re_uploaded") == 0);
        assertTrue(onServer("6105/Photos/p6105.png").isFile());
        assertTrue(onServer("6105/NomineeSignatures/610501/s610501-2.png").isFile());
        assertTrue(onServer("6105/TrainerSignature/t6105.png").isFile());
        String scores = ask("http://sync-server.example/sync/GetTrainingScore", "6105");
        // A re-sent score carries DebitFlag Y, where the first sync sent N.
        assertTrue(scores, scores.contains("\"DebitFlag\":\"Y\"") && scores.contains("\"MulDealerCd\":\"MD61\""));
        // 6106 is flagged as re-synced but nothing of it reaches the server.
        assertFalse(onServer("6106").exists());
    }

    @Test
    public void trainingSyncSendsItsRecordsAndBroadcastsEachTable() throws Exception {
        stored("6102", 0, 0);
        final List<String> events = new ArrayList<>();
        // Registered before the service starts so that no SYNC_Event broadcast is missed; each
        // event records the table named in its message extra.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter("SYNC_Event"));

        Intent intent = new Intent(app, SyncService.class);
        intent.putExtra("TrainingId", "6102");
        start(SyncService.class, intent);

        // Exactly one event per table is expected, in the order photo, attendance, review.
        waitFor(() -> events.size() == 3);
        assertEquals(Arrays.asList("TBL_Photo", "Tbl_Attandence", "TBL_TrainerReview"), events);
        assertEquals(0, pending("6102", "sync", "uploaded"));
        assertTrue(onServer("6102/NomineeSignatures/610201/s610201-2.png").isFile());
        assertTrue(onServer("6102/TrainerSignature/t6102.png").isFile());
        // A sync of a single training sends no training days, so the date read stays an empty
        // array.
        assertEquals("[]", ask("http://backend.example/sync/GetTrainingDates", "6102"));
    }

    @Test
    public void trainingKeptOnlyOnTheServerIsDownloadedIntoAnEmptyDatabase() throws Exception {
        stored("6103", 0, 0);
        SyncManager manager = new SyncManager(app);
        // Uploads the photo, day 1 through the unsynced path and day 2 through the attendance
        // path, then waits until the photo is flagged uploaded and both day signatures sit on the
        // server.
        manager.uploadPhotos("6103");
        manager.uploadUnsyncedAttendance("6103", date(-2, "dd/MM/yyyy"));
        manager.uploadAttendance("6103", date(-1, "dd/MM/yyyy"));
        waitFor(() -> count("select * from TBL_Photo where uploaded = 1") == 1
                && onServer("6103/NomineeSignatures/610301/s610301-1.png").isFile()
                && onServer("6103/NomineeSignatures/610301/s610301-2.png").isFile());
        Intent submit = new Intent(app, SyncService.class);
        submit.putExtra("TrainingId", "6103");
        start(SyncService.class, submit);
        waitFor(() -> count("select * from TBL_TrainerReview where sync = 0") == 0);
        // Emptying these tables and folders leaves the training known only to the server.
        for (String table : new String[]{"TBL_Photo", "Tbl_Attandence", "TBL_FinalScore", "TBL_TrainerReview"}) {
            db.db.execSQL("delete from " + table);
        }
        for (String dir : new String[]{"Photos/6103", "Signature/6103", "Signature/T600/signature/6103"}) {
            deleteAll(new File(APPDATA + dir));
        }
        // Removing nominee 01's day-2 signature from the server makes the download meet a missing
        // file.
        assertTrue(onServer("6103/NomineeSignatures/610301/s610301-2.png").delete());

        // An existing score row for nominee 01 must be filled by the download rather than
        // duplicated; the distinct-nominee count below stays 2.
        new TrainingDao(app).insertFinalScore("6103", "610301", "MS631", false);

        TrainingDetailScreen screen = open("6103", "Completed");
        Intent download = shadowOf(screen).getNextStartedService();
        assertEquals(DownloadCompletedTraining.class.getName(), download.getComponent().getClassName());
        // Robolectric only records the started intent, so the service is run by hand with it.
        start(DownloadCompletedTraining.class, download);

        final TextView review = screen.findViewById(R.id.txtReview);
        waitFor(() -> "Submitted".contentEquals(review.getText()) && count("select * from Tbl_Attandence") == 4
                && count("select * from TBL_Photo") == 1 && count("select * from TBL_FinalScore where nomineeId = '610301'"
                + " and preScore = '5' and postScore = '8' and Rating = '4' and Handout_Recieved = 'true'") == 1);
        String photo = APPDATA + "Photos/6103/DAY/" + date(-2, "dd/MM/yyyy") + "/p6103.png";
        assertEquals(1, count("select * from TBL_Photo where photo = ? and uploaded = 1 and trainingDate = ?", photo, date(-2, "dd/MM/yyyy")));
        assertArrayEquals("p6103.png".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(Paths.get(photo)));
        String signed = APPDATA + "Signature/6103/" + date(-2, "dd/MM/yyyy") + "/610301/s610301-1.png";
        // Downloaded attendance keeps sync = 0, and the signature is stored under
        // Signature/<training>/<date>/<nominee>/.
        assertEquals(1, count("select * from Tbl_Attandence where NomineeId = '610301' and Attendance = 'P' and day = 'Day1'"
                + " and Signature = ? and sync = 0", signed));
        assertTrue(new File(signed).isFile());
        // the signature the server no longer holds is stored as no path
        assertEquals(1, count("select * from Tbl_Attandence where NomineeId = '610301' and day = 'Day2' and Signature = ''"));
        assertEquals(2, count("select * from Tbl_Attandence where NomineeId = '610302' and Attendance = 'A' and Signature = ''"));
        assertEquals(2, count("select distinct nomineeId from TBL_FinalScore where trainingId = '6103'"));
        String trainerSignature = APPDATA + "Signature/T600/signature/6103/t6103.png";
        assertTrue(count("select * from TBL_TrainerReview where status = 'Completed' and Signature = ?", trainerSignature) > 0);
        assertArrayEquals("t6103.png".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(Paths.get(trainerSignature)));
    }

    @Test
    public void downloadedScoresReachANomineeScoredInAnotherTraining() throws Exception {
        stored("6107", 0, 0);
        // With attendance deleted, the submit sends only the photo, scores and review.
        db.db.execSQL("delete from Tbl_Attandence");
        Intent submit = new Intent(app, SyncService.class);
        submit.putExtra("TrainingId", "6107");
        start(SyncService.class, submit);
        waitFor(() -> count("select * from TBL_TrainerReview where sync = 0") == 0);
        db.db.execSQL("delete from TBL_FinalScore");
        // The only score row left belongs to training 6101, yet the download must still write
        // 6107's row for the same nominee, flagged sync 1.
        new TrainingDao(app).insertFinalScore("6101", "610701", "MS671", false);

        Intent download = new Intent(app, DownloadCompletedTraining.class);
        download.putExtra("TrainingProgram", training("6107", "617", "61", "Sync Skills", "T600", -2, -1));
        start(DownloadCompletedTraining.class, download);
        waitFor(() -> count("select * from TBL_FinalScore where trainingId = '6107' and nomineeId = '610701'"
                + " and preScore = '5' and postScore = '8' and sync = 1") == 1);
    }

    private static void deleteAll(File f) {
        // listFiles returns null for a plain or missing file, so the walk deletes children first
        // and tolerates absent paths.
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteAll(c);
        f.delete();
    }

    @Test
    public void lostConnectionResetsStartedMaterialDownloadsOnly() {
        // Material 61 has 0 of 1 files downloaded, material 62 has 1 of 1.
        row("TBL_TrainingMaterial", "TrainingMaterialId", "61", "TrainingId", "6101", "TotalCount", 1, "DownloadCount", 0);
        row("TBL_TrainingMaterial", "TrainingMaterialId", "62", "TrainingId", "6101", "TotalCount", 1, "DownloadCount", 1);
        String counts = "select * from TBL_TrainingMaterial where TotalCount = ? and DownloadCount = ?";

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast; while a network is still active the
        // counts stay as stored.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count(counts, "1", "0"));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as disconnected: unfinished material 61 drops to TotalCount
        // 0, while finished material 62 keeps 1 of 1.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count(counts, "1", "0"));
        assertEquals(1, count(counts, "0", "0"));
        assertEquals(1, count(counts, "1", "1"));
    }

    @Test
    public void drawerSharesTheDatabaseAndTheLog() throws Exception {
        Intent open = new Intent(app, NomineeScreen.class);
        open.putExtra("TrainingId", "6101");
        NomineeScreen screen = Robolectric.buildActivity(NomineeScreen.class, open).setup().get();
        // Opens the drawer that holds the share entries.
        screen.onMenuIcon(null);

        screen.findViewById(R.id.txtShareDatabase).performClick();
        // The share starts a chooser whose EXTRA_INTENT carries the ACTION_SEND.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // "SQLite format 3" is the header every SQLite database file starts with, so the stream is
        // the database itself.
        assertTrue(read(send.getParcelableExtra(Intent.EXTRA_STREAM)).startsWith("SQLite format 3"));
        // Without the read-grant flag the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The timestamped entry shows that the shared log includes lines written just before
        // sharing.
        FileLogger.log("SyncTest", "shared at " + new Date().getTime());
        screen.findViewById(R.id.txtShareLogs).performClick();
        send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri logs = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.sylatra.itrainer.marutitrainerapp.fileprovider/external/logcat1.txt", logs.toString());
        assertTrue(read(logs).contains("SyncTest: shared at"));
    }

    /** The shared file, read back through the content resolver as the receiving app reads it. */
    private String read(Uri uri) throws Exception {
        // next() is called without hasNext, so an empty shared file throws NoSuchElementException.
        try (InputStream in = app.getContentResolver().openInputStream(uri); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }
}
