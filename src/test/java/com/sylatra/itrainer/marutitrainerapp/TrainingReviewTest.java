/*
 * Robolectric tests for the steps after a training day: score entry, the review screen, signed
 * trainer feedback, the final checklist driven by SyncService, and emailing the report.
 * endedTraining goes through the trainer's training list to the detail screen, marks today's day
 * Completed and sends the end through SyncService until the review button is enabled. Tests then
 * seed attendance and final-score rows through TrainingDao and attend, and open each screen from
 * the intent the previous one started. The fields context, dao and today are shared by all
 * helpers, and detail is set only by endedTraining.
 */
package com.sylatra.itrainer.marutitrainerapp;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylatra.itrainer.marutitrainerapp.app_screens.CaptureSignature;
import com.sylatra.itrainer.marutitrainerapp.app_screens.EnterScoreScreen;
import com.sylatra.itrainer.marutitrainerapp.app_screens.FinalCheckList;
import com.sylatra.itrainer.marutitrainerapp.app_screens.TrainerFeedback;
import com.sylatra.itrainer.marutitrainerapp.app_screens.TrainingDetailScreen;
import com.sylatra.itrainer.marutitrainerapp.app_screens.TrainingReviewScreen;
import com.sylatra.itrainer.marutitrainerapp.app_screens.TrainingScreen;
import com.sylatra.itrainer.marutitrainerapp.database.DatabaseOperations;
import com.sylatra.itrainer.marutitrainerapp.database.TrainingDao;
import com.sylatra.itrainer.marutitrainerapp.datamodels.TrainingResponse;
import com.sylatra.itrainer.marutitrainerapp.services.SyncService;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Review, scores, feedback, checklist and email (and the per-training sync that the final submit starts). */
public class TrainingReviewTest extends AppTest {

    /**
     * JUnit builds a new instance for each test, so these fields are created once per test. today
     * is the dd/MM/yyyy key used for dates, photos and attendance.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private final TrainingDao dao = new TrainingDao(context);
    private final String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    /**
     * Assigned only in endedTraining. Tests that build training by hand leave it null.
     */
    private TrainingDetailScreen detail;

    @Test
    public void scoresAreEnteredForPresentNomineesAndShownOnTheReview() throws Exception {
        // Waits for two nominee rows for 4001. Both are then given attendance and a final-score
        // row.
        TrainingResponse training = endedTraining("T401", "4001", 2);
        attend("4001", "410001", "MS4101", "P");
        attend("4001", "410002", "MS4102", "A");
        dao.insertFinalScore("4001", "410001", "MS4101", true);
        dao.insertFinalScore("4001", "410002", "MS4102", false);

        detail.findViewById(R.id.rl_reviewSubmit).performClick();
        ActivityController<TrainingReviewScreen> reviewController =
                Robolectric.buildActivity(TrainingReviewScreen.class, shadowOf(detail).getNextStartedActivity()).setup();
        TrainingReviewScreen review = reviewController.get();
        assertEquals("Scored Sales", text(review, R.id.txt_trainingSubject));
        assertEquals(View.VISIBLE, review.findViewById(R.id.tv_enterScores).getVisibility());
        // Proceed stays disabled until scores are entered.
        assertFalse(review.findViewById(R.id.txtProceedReview).isEnabled());

        review.findViewById(R.id.tv_enterScores).performClick();
        EnterScoreScreen scores = Robolectric.buildActivity(EnterScoreScreen.class,
                shadowOf(review).getNextStartedActivity()).setup().get();
        ListView rows = scores.findViewById(R.id.mListView);
        // getChildAt depends on the rows having been laid out during setup. Row 0 (present) is
        // editable, and row 1 (absent) has both fields disabled.
        EditText pre = rows.getChildAt(0).findViewById(R.id.edtpreTestMarks);
        assertTrue(pre.isEnabled());
        assertFalse(rows.getChildAt(1).findViewById(R.id.edtpreTestMarks).isEnabled());
        assertFalse(rows.getChildAt(1).findViewById(R.id.edtpostTestMarks).isEnabled());
        pre.requestFocus();
        pre.setText("7");
        // With limit -1, trailing empty parts are kept, so the part count is the number of
        // occurrences plus one. For example, two occurrences give 3. The unchanged count later
        // shows the submit sent no saveFinalScore request.
        int finalScores = serverLog().split("saveFinalScore", -1).length;
        scores.findViewById(R.id.txtSubmitEnterScore).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Scores", ((TextView) dialog.findViewById(R.id.txtHeader)).getText().toString());
        dialog.findViewById(R.id.btnOk).performClick();
        // Idles 600 ms so the delayed finish after OK can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(scores.isFinishing());
        // "7/0" shows the untouched post score stored as 0. The absent nominee's "/" means both
        // scores are empty strings, since nulls would print "null".
        assertEquals("7/0", score("4001", "410001"));
        assertEquals("/", score("4001", "410002"));
        assertEquals(finalScores, serverLog().split("saveFinalScore", -1).length);

        // On resume, the list holds only the present nominee's score, the enter link hides and
        // Proceed enables.
        reviewController.pause().resume();
        ListView scoreList = review.findViewById(R.id.lv_enterScores);
        assertEquals(1, scoreList.getAdapter().getCount());
        assertEquals(View.GONE, review.findViewById(R.id.tv_enterScores).getVisibility());
        assertTrue(review.findViewById(R.id.txtProceedReview).isEnabled());

        review.findViewById(R.id.rl_attendance).performClick();
        RecyclerView grid = review.findViewById(R.id.my_recycler_view);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(R.drawable.present, finalMark(grid, 0));
        assertEquals(R.drawable.absent, finalMark(grid, 1));
        // A second resume and click must not duplicate the list; two nominees stay two entries.
        reviewController.pause().resume();
        review.findViewById(R.id.rl_attendance).performClick();
        assertEquals(2, review.attendanceList.size());

        review.findViewById(R.id.txtProceedReview).performClick();
        // The feedback screen starts only after a delay, hence the 1100 ms idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent feedback = shadowOf(review).getNextStartedActivity();
        assertEquals(TrainerFeedback.class.getName(), feedback.getComponent().getClassName());
        assertEquals(training.getTrainingId(),
                ((TrainingResponse) feedback.getSerializableExtra("TBL_Training")).getTrainingId());
    }

    @Test
    public void signedFeedbackIsSubmittedAndTheChecklistCompletesAgainstTheServer() throws Exception {
        TrainingResponse training = endedTraining("T402", "4002", 1);
        File photo = new File(context.getFilesDir(), "day1.png");
        // The file holds only four PNG header bytes. The upload check only needs a regular file to
        // exist on the server.
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        dao.insertPhoto("T402", "4002", today, photo.getAbsolutePath());
        attend("4002", "410011", "MS4111", "P");
        dao.insertFinalScore("4002", "410011", "MS4111", true);

        TrainerFeedback feedback = feedbackScreen(training);
        // The trainer name comes from the TBL_Login row endedTraining inserted, "Trainer " plus
        // the id.
        assertEquals("Technical Overview\nNashik", text(feedback, R.id.txtOverviewCity));
        assertEquals("T402", text(feedback, R.id.txtTrainerId));
        assertEquals("Trainer T402", text(feedback, R.id.txtTrainerName));
        assertEquals(View.GONE, feedback.findViewById(R.id.imgEmail).getVisibility());
        String signature = sign(feedback, true);
        // Trainer signatures are saved under Signature/<trainer>/<training>.
        assertTrue(signature.startsWith("/data/data/com.sylatra.itrainer.marutitrainerapp/Signature/T402/4002/"));
        assertTrue(new File(signature).isFile());
        assertEquals("View Signature", text(feedback, R.id.txtAddSignature));

        ((EditText) feedback.findViewById(R.id.edtFeedback)).setText("Good batch, it's done");
        // Clears earlier starts so the next started service is the one this submit starts.
        shadowOf(context).clearStartedServices();
        feedback.findViewById(R.id.btnSubmit).performClick();
        assertTrue(dao.hasReviewStatus("T402", "4002"));
        assertEquals("Good batch, its done", dao.getFeedback("T402", "4002"));
        assertEquals("Completed", column("TBL_Training", "TrainingId", "4002", "Status"));
        Intent sync = shadowOf(feedback).getNextStartedService();
        assertEquals("4002", sync.getStringExtra("TrainingId"));
        Intent next = shadowOf(feedback).getNextStartedActivity();
        assertEquals("4002", next.getStringExtra("TrainingId"));

        // Until the sync runs, the first checklist item shows a progress indicator.
        FinalCheckList checklist = Robolectric.buildActivity(FinalCheckList.class, next).setup().get();
        ListView items = checklist.findViewById(R.id.mListView);
        assertEquals(View.VISIBLE, items.getChildAt(0).findViewById(R.id.mProgress).getVisibility());
        // Runs the captured sync intent directly, with flags 0 and start id 1. The wait then
        // expects the success dialog.
        Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && "Submitted Successfully !".equals(text(ShadowDialog.getLatestDialog(), R.id.txtBody)));
        // All five checklist items must be ticked once the sync succeeds.
        for (int i = 0; i < 5; i++) {
            assertEquals(View.VISIBLE, items.getChildAt(i).findViewById(R.id.imgCheck).getVisibility());
        }
        String files = System.getProperty("stub.state") + "/Content/Assets/Trainings/4002/";
        assertTrue(Files.isRegularFile(Paths.get(files, "Photos", "day1.png")));
        assertTrue(Files.isRegularFile(Paths.get(files, "TrainerSignature", new File(signature).getName())));

        checklist.onBackPressed();
        assertEquals(TrainingScreen.class.getName(), shadowOf(checklist).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void submitNeedsASignatureAndAConnection() throws Exception {
        // Training 4003 is built by hand here, without endedTraining, so detail is not used.
        AppUtils.putStringPref(context, "TrainerId", "T403");
        TrainerFeedback feedback = feedbackScreen(training("4003", "403", "41", "Review Skills", "T403", 0, 0));
        shadowOf(context).clearStartedServices();
        feedback.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please add Signature", ShadowToast.getTextOfLatestToast());

        String cleared = sign(feedback, true);
        // Clearing and accepting returns an empty path and deletes the file signed just before.
        // The label goes back to "Add Signature".
        assertEquals("", sign(feedback, false));
        assertFalse(new File(cleared).exists());
        assertEquals("Add Signature", text(feedback, R.id.txtAddSignature));
        feedback.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please add Signature", ShadowToast.getTextOfLatestToast());
        // A newly opened feedback screen for the same training also has no signature.
        TrainerFeedback reopened = feedbackScreen(training("4003", "403", "41", "Review Skills", "T403", 0, 0));
        assertEquals("Add Signature", text(reopened, R.id.txtAddSignature));
        ShadowToast.reset();
        reopened.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please add Signature", ShadowToast.getTextOfLatestToast());

        // With a signature but no active network, submit shows the no-internet page, stores no
        // review and starts nothing.
        sign(feedback, true);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        feedback.findViewById(R.id.btnSubmit).performClick();
        assertEquals("No Internet Connection \n Please connect to internet. ", text(ShadowDialog.getLatestDialog(), R.id.txtBody));
        assertFalse(dao.hasReviewStatus("T403", "4003"));
        assertNull(shadowOf(feedback).getNextStartedService());
        assertNull(shadowOf(feedback).getNextStartedActivity());
    }

    @Test
    public void submittedReviewIsLockedAndItsReportIsEmailed() throws Exception {
        TrainingResponse training = endedTraining("T403", "4003", 1);
        attend("4003", "410021", "MS4121", "P");
        dao.insertFinalScore("4003", "410021", "MS4121", true);
        // A completed review row makes the feedback screen read-only and fills in the stored text.
        dao.insertCompletedReview("4003", "Well done", "/data/data/com.sylatra.itrainer.marutitrainerapp/Signature/T403/4003/1.png");
        TrainerFeedback feedback = feedbackScreen(training);
        assertFalse(feedback.findViewById(R.id.btnSubmit).isEnabled());
        assertFalse(feedback.findViewById(R.id.edtFeedback).isEnabled());
        assertEquals("Well done", text(feedback, R.id.edtFeedback));

        feedback.findViewById(R.id.imgAddSignature).performClick();
        // The signature screen opened from a locked review has accept and clear disabled.
        CaptureSignature capture = Robolectric.buildActivity(CaptureSignature.class,
                shadowOf(feedback).getNextStartedActivityForResult().intent).setup().get();
        assertFalse(capture.findViewById(R.id.accept_btn).isEnabled());
        assertFalse(capture.findViewById(R.id.btnClear).isEnabled());
        capture.findViewById(R.id.close).performClick();
        assertTrue(capture.isFinishing());

        // The score screen for the same training is locked too.
        Intent scoresIntent = new Intent(context, EnterScoreScreen.class).putExtra("TrainingId", "4003");
        ListView rows = Robolectric.buildActivity(EnterScoreScreen.class, scoresIntent).setup().get().findViewById(R.id.mListView);
        assertFalse(rows.getChildAt(0).findViewById(R.id.edtpreTestMarks).isEnabled());

        View email = feedback.findViewById(R.id.imgEmail);
        assertEquals(View.VISIBLE, email.getVisibility());
        email.performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        input.findViewById(R.id.btnOk).performClick();
        assertEquals("You have not entered any email addess", ShadowToast.getTextOfLatestToast());
        assertTrue(input.isShowing());
        ((EditText) input.findViewById(R.id.edtEmails)).setText(" head@trainer.example ");
        input.findViewById(R.id.btnOk).performClick();
        waitFor(() -> "Sent Successfully !".equals(text(ShadowDialog.getLatestDialog(), R.id.txtBody)));
        assertEquals("Email", text(ShadowDialog.getLatestDialog(), R.id.txtHeader));
        // Returns the captured group, which here must be the training id.
        assertEquals("4003", lastInServerLog("EMAIL to head@trainer\\.example: report of training (\\d+)"));
    }

    /**
     * The trainer's training opened from the training list, its one day ended on the server, and
     * the detail screen shown again with the day Completed (the review button enabled).
     */
    private TrainingResponse endedTraining(String trainerId, String trainingId, int nominees) throws Exception {
        // The TrainerId pref is set before the list is built. The TBL_Login row supplies the
        // trainer's displayed name.
        AppUtils.putStringPref(context, "TrainerId", trainerId);
        ContentValues login = new ContentValues();
        login.put("Name", "Trainer " + trainerId);
        new DatabaseOperations(context).insert("TBL_Login", login);
        TrainingScreen list = Robolectric.buildActivity(TrainingScreen.class).setup().get();
        ListView trainings = list.findViewById(R.id.mListView);
        waitFor(() -> trainings.getAdapter() != null && trainings.getAdapter().getCount() > 0);
        // A null view is accepted here, and position 0 opens the first training in the list.
        trainings.performItemClick(null, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        // Polls until getProgramName stops returning the text "''" for this training.
        waitFor(() -> !dao.getProgramName(trainingId).equals("''"));
        ActivityController<TrainingDetailScreen> controller = Robolectric.buildActivity(TrainingDetailScreen.class, open).setup();
        detail = controller.get();
        ListView days = detail.findViewById(R.id.lv_detailTraining);
        waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() == 1);
        waitFor(() -> count("select * from TBL_TrainingDetails where TrainingId = ?", trainingId) == nominees);

        // Marks today Completed locally, then sends the end through the service. The request count
        // is taken first so the wait can see the log grow.
        dao.updateTrainingDateStatus(trainingId, today, "Completed");
        int ends = serverLog().split("sync/EndTraining", -1).length;
        Robolectric.buildService(SyncService.class).create().get().syncEndTraining(trainingId, today);
        waitFor(() -> serverLog().split("sync/EndTraining", -1).length > ends);
        // Pause and resume make the detail screen re-read its state, and the wait needs the review
        // button enabled.
        controller.pause().resume();
        waitFor(() -> detail.findViewById(R.id.rl_reviewSubmit).isEnabled());
        return (TrainingResponse) open.getSerializableExtra("TrainingProgram");
    }

    /**
     * One Day1 row dated today, with an empty signature, stored unsynced.
     */
    private void attend(String trainingId, String nomineeId, String mspin, String mark) {
        ContentValues values = new ContentValues();
        values.put("NomineeId", nomineeId);
        values.put("Attendance", mark);
        values.put("TrainingId", trainingId);
        values.put("Mspin", mspin);
        values.put("date", today);
        values.put("day", "Day1");
        values.put("Signature", "");
        values.put("sync", 0);
        new DatabaseOperations(context).insert("Tbl_Attandence", values);
    }

    /** TrainerFeedback as TrainingReviewScreen's txtProceedReview opens it. */
    private TrainerFeedback feedbackScreen(TrainingResponse training) {
        return Robolectric.buildActivity(TrainerFeedback.class,
                new Intent(context, TrainerFeedback.class).putExtra("TBL_Training", training)).setup().get();
    }

    /** Draws a stroke (or clears) on CaptureSignature, accepts and hands the result back; gives the returned path. */
    private String sign(TrainerFeedback feedback, boolean draw) {
        feedback.findViewById(R.id.imgAddSignature).performClick();
        Intent started = shadowOf(feedback).getNextStartedActivity();
        CaptureSignature capture = Robolectric.buildActivity(CaptureSignature.class, started).setup().get();
        View pad = capture.findViewById(R.id.signature_view);
        long now = SystemClock.uptimeMillis();
        if (draw) {
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 60, 20, 0));
        } else {
            capture.findViewById(R.id.btnClear).performClick();
        }
        capture.findViewById(R.id.accept_btn).performClick();
        assertTrue(capture.isFinishing());
        Intent result = shadowOf(capture).getResultIntent();
        // Passes the capture screen's own result code and intent back to the feedback screen as
        // the answer to the started intent.
        shadowOf(feedback).receiveResult(started, shadowOf(capture).getResultCode(), result);
        return result.getStringExtra("SignaturePath");
    }

    private String score(String trainingId, String nomineeId) {
        Cursor cursor = dao.getFinalScoreCursor(trainingId, nomineeId);
        // Assumes a final-score row exists; the moveToFirst result is not checked.
        cursor.moveToFirst();
        String scores = cursor.getString(cursor.getColumnIndex("preScore")) + "/" + cursor.getString(cursor.getColumnIndex("postScore"));
        cursor.close();
        return scores;
    }

    private String column(String table, String idColumn, String id, String column) {
        Cursor cursor = new DatabaseOperations(context).query(table, idColumn, id);
        cursor.moveToFirst();
        String value = cursor.getString(cursor.getColumnIndex(column));
        cursor.close();
        return value;
    }

    private static int finalMark(RecyclerView grid, int position) {
        RecyclerView.Adapter adapter = grid.getAdapter();
        // Creates and binds a holder of view type 0 directly, without layout, then reads which
        // drawable resource the mark was made from.
        RecyclerView.ViewHolder row = adapter.createViewHolder(grid, 0);
        adapter.bindViewHolder(row, position);
        ImageView mark = row.itemView.findViewById(R.id.iv_finalDay);
        return shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    private static String text(Dialog dialog, int id) {
        // Returns null when there is no dialog or no such view. waitFor can therefore poll before
        // any dialog is shown.
        TextView view = dialog == null ? null : (TextView) dialog.findViewById(id);
        return view == null ? null : view.getText().toString();
    }
}
