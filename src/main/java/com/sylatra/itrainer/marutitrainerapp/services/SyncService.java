/*
 * Uploads locally recorded training data to a remote service: attendance per training day,
 * training photos, trainer reviews with nominees' final scores, and end-of-day notices, with a
 * second re-send pass keyed on re_sync and re_uploaded flags. Most upload methods post one batch
 * through NetworkTask and, in the reply callback, record progress and call themselves again,
 * looping until their query finds nothing pending. A start without a training id runs the
 * attendance-then-marks chain, the photo loop and the training-list fetch side by side. A start
 * with an id runs that training's photos, attendance and reviews in sequence, broadcasting
 * SYNC_Event after each stage.
 */
package com.sylatra.itrainer.marutitrainerapp.services;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sylatra.itrainer.marutitrainerapp.database.DatabaseOperations;
import com.sylatra.itrainer.marutitrainerapp.database.SyncManager;
import com.sylatra.itrainer.marutitrainerapp.database.TrainingDao;
import com.sylatra.itrainer.marutitrainerapp.datamodels.AttendanceDetails;
import com.sylatra.itrainer.marutitrainerapp.datamodels.EndTraining;
import com.sylatra.itrainer.marutitrainerapp.datamodels.GeneralResponse;
import com.sylatra.itrainer.marutitrainerapp.datamodels.MarksDetails;
import com.sylatra.itrainer.marutitrainerapp.datamodels.SaveAttendance;
import com.sylatra.itrainer.marutitrainerapp.datamodels.SaveFinalScore;
import com.sylatra.itrainer.marutitrainerapp.datamodels.UploadPhoto;
import com.sylatra.itrainer.marutitrainerapp.network.NetworkTask;
import com.sylatra.itrainer.marutitrainerapp.utils.AesEncryptor;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;
import com.sylatra.itrainer.marutitrainerapp.utils.DateUtils;
import com.sylatra.itrainer.marutitrainerapp.utils.FileLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Started service whose fields are shared by the worker threads and network callbacks launched
 * from its methods; the exclusion lists below carry state from one loop round to the next within a
 * pass.
 */
public class SyncService extends Service {
    /**
     * Set from the TrainingId extra on every start command; null selects the full sync. The
     * syncAll thread reads the field when it runs, so a second start arriving first replaces the
     * value that thread sees.
     */
    String trainingId = null;
    String pendingTrainingId = null;

    /**
     * Supplies review, score, calendar, program, dealer and day-completion lookups; it is created
     * in onCreate, so every sync method depends on onCreate having run.
     */
    TrainingDao trainingDao;
    /**
     * Dates whose attendance batch the server accepted in the current pass, each stored wrapped in
     * single quotes so TextUtils.join can drop the list straight into an SQL not-in clause, e.g.
     * entries 'a' and 'b' become ('a','b'). Cleared when the attendance loop finds no candidate
     * left.
     */
    ArrayList<String> syncedDates = new ArrayList<>();
    /**
     * Filled in step with syncedDates, quoted the same way, and used as the fallback exclusion
     * once every remaining unsynced row has a date that is already excluded.
     */
    ArrayList<String> syncedTrainingIds = new ArrayList<>();

    /**
     * Same roles as the two lists above but owned by reSyncAttendance, so the sync and re-sync
     * loops never exclude each other's batches.
     */
    ArrayList<String> reSyncedDates = new ArrayList<>();
    ArrayList<String> reSyncedTrainingIds = new ArrayList<>();

    /**
     * Returning null from onBind means clients cannot bind; all work is triggered through start
     * intents handled in onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Both database helpers are built here, before any start command is delivered, because every
     * sync method dereferences database or trainingDao from its worker threads.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        database = new DatabaseOperations(this);
        trainingDao = new TrainingDao(this);
        Log.e("Service", "Created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("Service", "Started");
        // getStringExtra gives null when the extra is absent, and a system restart under
        // START_STICKY delivers a null intent; both cases leave trainingId null and lead to a full
        // sync.
        if(intent != null){
            trainingId = intent.getStringExtra("TrainingId");
        }else {
            trainingId = null;
        }
        // Nothing here checks for a pass already in progress, so each start command launches a new
        // set of loops that share the exclusion lists and the trainingId field.
        syncAll();
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, which starts a full sync with no caller involved.
        return START_STICKY;
    }

    /**
     * Dispatches on trainingId from a background thread. In the full branch each of the three
     * calls starts its own thread and returns at once, so attendance, photos and the training-list
     * fetch run concurrently with no ordering between them.
     */
    private void syncAll() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Without a training id everything is synced, otherwise only that training
                if(trainingId == null){
                    FileLogger.log("startSync","BeforeAttendanceSync");
                    syncAttendance();
                    syncPhotos();
                    // syncTrainingList is what starts reSyncAttendance and reSyncPhotos, after it
                    // has flagged rows of trainings missing from the server list as needing no
                    // re-send.
                    syncTrainingList();
                }else {
                    // Per-training path starts with photos; each stage starts the next only when
                    // its own query finds nothing pending, so the three stages run strictly one
                    // after another and a rejected reply stops the later stages.
                    syncPhotosForTraining(trainingId);
                }
            }
        }).start();

    }

    /**
     * Opened in onCreate; its db handle serves the raw queries and execSQL updates issued from
     * every thread in this class.
     */
    DatabaseOperations database;

    /**
     * Sends one training-and-date attendance batch per round. On an accepted reply the callback
     * adds the date and training to the exclusion lists, starts the next round and hands the day
     * to syncEndTraining. This method writes nothing to Tbl_Attandence, so within a pass the
     * exclusion lists are what stop an accepted batch from being chosen again. When no candidate
     * row remains the lists are cleared and syncMarksAndReview begins.
     */
    private void syncAttendance() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Built fresh per round; the network callback captures only the final locals
                    // tdate and trainingId, not this object.
                    SaveAttendance saveAttendance = new SaveAttendance();
                    Cursor cursor;
                    // Dates already sent in this pass are skipped, then the trainings already sent
                    if (syncedDates.size() > 0) {
                        // Joins the already quoted entries, so two accepted dates give a clause of
                        // the form ('x','y') with no further escaping added here.
                        String commaSep = "(" + TextUtils.join(",", syncedDates) + ")";
                        Log.e("Dates", commaSep);
                        // The ORDER BY takes characters 7–10, then 4–5, then 1–2 of the date, so a
                        // dd/MM/yyyy value is rearranged as yyyyMMdd before DATE is applied; the
                        // first row returned decides the next batch.
                        cursor = database.db.rawQuery("select * from Tbl_Attandence where sync = 0 and date not in " + commaSep + " order by DATE(substr(date,7,4)||substr(date,4,2)||substr(date,1,2))", null);
                        // Every remaining unsynced row sits on an excluded date, so the query
                        // falls back to excluding whole trainings. With synced dates {d1} and
                        // trainings {T1}, a pending row for (T2, d1) is skipped by the first query
                        // but found by this second one.
                        if(cursor.getCount() == 0){
                            cursor.close();
                            commaSep = "(" + TextUtils.join(",", syncedTrainingIds) + ")";
                            Log.e("TrainingIds", commaSep);
                            cursor = database.db.rawQuery("select * from Tbl_Attandence where sync = 0 and trainingId not in " + commaSep + " order by DATE(substr(date,7,4)||substr(date,4,2)||substr(date,1,2))", null);
                        }
                    }else {
                        // First round of a pass: nothing has been excluded yet, so any row with
                        // sync = 0 can become the batch.
                        cursor = database.db.rawQuery("select * from Tbl_Attandence where sync = 0 order by DATE(substr(date,7,4)||substr(date,4,2)||substr(date,1,2))", null);
                    }
                    // The count decides the branch below: a positive count builds and sends a
                    // batch, zero ends attendance and moves on to marks and reviews.
                    FileLogger.log("syncAttendance","Unsync Attendance Count "+cursor.getCount());
                    // Only the first row is read; its training id and date define the whole batch.
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // Declared final so the network callback can use the date and training id
                        // after this thread has finished.
                        final String tdate = cursor.getString(cursor.getColumnIndex("date"));
                        final String trainingId = cursor.getString(cursor.getColumnIndex("trainingId"));
                        FileLogger.log("syncAttendance","Unsync Attendance for "+trainingId+" "+tdate);
                        // Every header value is encrypted separately with its own AesEncryptor;
                        // the trainer id comes from the TrainerId preference, not from the
                        // attendance row.
                        saveAttendance.setTrainerId(new AesEncryptor().encrypt(AppUtils.getStringPref(SyncService.this, "TrainerId")));
                        saveAttendance.setTrainingId(new AesEncryptor().encrypt(trainingId));
                        saveAttendance.setTrainingdate(new AesEncryptor().encrypt(tdate));

                        // App version is converted to text with String.valueOf before encryption,
                        // since the encryptor is only ever given strings here.
                        saveAttendance.setAppVersion(new AesEncryptor().encrypt(String.valueOf(AppUtils.getAppVersion(SyncService.this))));
                        saveAttendance.setDeviceType(new AesEncryptor().encrypt(AppUtils.getDeviceInfo()));
                        // The candidate cursor is closed before the batch query opens a second
                        // cursor on the same database handle.
                        cursor.close();

                        List<AttendanceDetails> attendanceList = new ArrayList<>();

                        // The batch query has no sync filter, so every row for that training and
                        // date is sent, whatever its flag; syncAttendanceForTraining, by contrast,
                        // sends only rows with sync = 0.
                        Cursor attendanceCursor = database.db.rawQuery("select * from Tbl_Attandence where trainingId = '" + trainingId + "' and date = '" + tdate + "' order by DATE(substr(date,7,4)||substr(date,4,2)||substr(date,1,2))", null);
                        if (attendanceCursor.getCount() > 0) {
                            // Logs the batch size, which is the number of AttendanceDetails
                            // entries the request will carry.
                            FileLogger.log("syncAttendance","Attendance found for Training "+trainingId+" "+attendanceCursor.getCount());
                            while (attendanceCursor.moveToNext()) {
                                String signaturePath = attendanceCursor.getString(attendanceCursor.getColumnIndex("Signature"));
                                // nullToEmpty keeps split from receiving null; the last segment
                                // after the final slash is the file name, e.g. a path ending in
                                // /sign/n42.png yields n42.png.
                                String[] pathParts = AppUtils.nullToEmpty(signaturePath).split("/");
                                AttendanceDetails attendanceDetails = new AttendanceDetails();
                                // Each detail repeats the batch date in its own encrypted field,
                                // alongside the three encrypted row values below.
                                attendanceDetails.setTrainingdate(new AesEncryptor().encrypt(tdate));
                                attendanceDetails.setMspin(new AesEncryptor().encrypt(attendanceCursor.getString(attendanceCursor.getColumnIndex("Mspin"))));
                                attendanceDetails.setAttendance(new AesEncryptor().encrypt(attendanceCursor.getString(attendanceCursor.getColumnIndex("Attendance"))));
                                attendanceDetails.setNomineeId(new AesEncryptor().encrypt(attendanceCursor.getString(attendanceCursor.getColumnIndex("NomineeId"))));
                                // A non-empty signature path is sent as the file's content through
                                // encodeFileToBase64, with no AesEncryptor call, plus its
                                // encrypted file name; a missing one sends empty strings for both
                                // fields rather than null.
                                if (!AppUtils.isEmpty(attendanceCursor.getString(attendanceCursor.getColumnIndex("Signature")))) {
                                    FileLogger.log("syncAttendance","Encording signature of training "+trainingId+" MSPIN "+attendanceCursor.getString(attendanceCursor.getColumnIndex("Mspin")));

                                    attendanceDetails.setSignature(AppUtils.encodeFileToBase64(attendanceCursor.getString(attendanceCursor.getColumnIndex("Signature"))));
                                    attendanceDetails.setFileName(new AesEncryptor().encrypt(pathParts[pathParts.length - 1]));
                                } else {
                                    attendanceDetails.setSignature("");
                                    attendanceDetails.setFileName("");
                                }
                                attendanceList.add(attendanceDetails);
                            }
                            // Cursor closed only after the loop has copied every row into
                            // attendanceList, since the details hold strings and not the cursor.
                            attendanceCursor.close();

                            // The list is attached after the loop so the request carries every row
                            // of the batch in one POST.
                            saveAttendance.setUserdetails(attendanceList);


                            // toJson is called twice, once for this log line and once for the
                            // request body, so both show the same field values.
                            FileLogger.log("syncAttendance","Before Network Call "+trainingId+" "+AppUtils.toJson(saveAttendance, false));

                            // Posts the batch and receives the server's reply as a string in
                            // onResult; everything after the send, including the next round,
                            // happens inside that callback.
                            new NetworkTask(SyncService.this, "POST", "https://sync.example/sync/saveAttendence", AppUtils.toJson(saveAttendance, false), new NetworkTask.ResultListener() {

                                @Override
                                public void onResult(String result) {

                                    try {
                                        FileLogger.log("syncAttendance","Network Response "+trainingId+"  output "+result);

                                        // A null result, or any reply containing [] anywhere in
                                        // its text, is ignored silently, which ends the attendance
                                        // chain for this pass with no error logged.
                                        if (result != null && !result.contains("[]")) {
                                            ObjectMapper objectMapper = new ObjectMapper();
                                            // ObjectMapper.readValue throws on text it cannot map
                                            // to GeneralResponse; the catch below logs it and the
                                            // chain stops.
                                            GeneralResponse response = objectMapper.readValue(result, new TypeReference<GeneralResponse>() {
                                            });
                                            // && binds tighter than ||, so the batch counts as
                                            // accepted when the result contains success in any
                                            // letter case, or the error message equals This
                                            // Training is closed or Attendance is already
                                            // submitted, ignoring case. A result of Success
                                            // passes, as does an empty result with the second
                                            // message.
                                            if (!AppUtils.isEmpty(response.getResult()) && response.getResult().toLowerCase().contains("success") || (!AppUtils.isEmpty(response.getErrorMsg()) && (response.getErrorMsg().equalsIgnoreCase("This Training is closed") || response.getErrorMsg().equalsIgnoreCase("Attendance is already submitted")))) {
                                                FileLogger.log("syncAttendance","Network Response Success ");
                                                if (!syncedDates.contains(tdate)) {
                                                    syncedDates.add("'" + tdate + "'");
                                                    syncedTrainingIds.add("'" + trainingId + "'");
                                                }
                                                // The next round starts before the end-of-day call;
                                                // each runs on its own thread, so the two can finish
                                                // in either order.
                                                syncAttendance();
                                                FileLogger.log("syncAttendance","Before End Training "+trainingId+" "+tdate);
                                                // Hands the accepted day to syncEndTraining, which
                                                // itself decides whether the day is complete before
                                                // sending anything.
                                                syncEndTraining(trainingId, tdate);
                                            } else {
                                                // Any other reply stops the loop; rows of this batch
                                                // stay unsynced and are found again by the next
                                                // start command.
                                                Log.e("error", AppUtils.nullToEmpty(response.getErrorMsg()));
                                                FileLogger.log("syncAttendance","Sync Traing Network Error "+AppUtils.nullToEmpty(response.getErrorMsg()));
                                            }
                                        }
                                    } catch (Exception e) {
                                        // A parse or callback failure also stops the loop without
                                        // touching the exclusion lists.
                                        e.printStackTrace();
                                        FileLogger.log("syncAttendance","Exception "+e.getMessage());

                                    }
                                }
                            }).execute();

                        } else {
                            // No rows for the chosen batch: the chain ends here, and
                            // syncMarksAndReview is not started in this branch.
                            Log.e("Tbl_Attandence", "::Sync Completed");
                        }
                    } else {
                        cursor.close();
                        Log.e("Tbl_Attandence", "::Sync Completed");
                        // Clearing both lists lets the next pass start again from every row with
                        // sync = 0.
                        syncedDates.clear();
                        syncedTrainingIds.clear();
                        pendingTrainingId = null;
                        // trainingId here is the service field, because the local copy was
                        // declared inside the if branch above.
                        FileLogger.log("syncAttendance","Before syncMarksAndReview "+trainingId);
                        // Marks and reviews start only once attendance has no candidates left,
                        // never in parallel with the attendance loop.
                        syncMarksAndReview();
                    }
                } catch (Exception e) {
                    // Failures on the worker thread, such as a query error, are logged to file and
                    // end the chain for this pass.
                    e.printStackTrace();
                    FileLogger.log("syncAttendance", "Exception " + e.getMessage());
                }
            }
        }).start();

    }

    /**
     * Per-training counterpart of syncMarksAndReview. While a TBL_TrainerReview row with sync =
     * '0' exists for trainingId, it sends the review header with every nominee's final score,
     * marks the review synced through trainingDao and repeats. When none remain it broadcasts
     * SYNC_Event with message TBL_TrainerReview, the last stage of the per-training chain.
     */
    private void syncTrainerReview(final String trainingId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Cursor pendingReviewCursor = database.db.rawQuery("select * from TBL_TrainerReview where sync= '0' and trainingId = ?", new String[]{String.valueOf(trainingId)});
                    if (pendingReviewCursor.getCount() > 0) {
                        pendingReviewCursor.moveToFirst();
                        // Re-read from the row; it matches the parameter because the query
                        // filtered on it, and the final local is what the callback captures.
                        final String trainingId = pendingReviewCursor.getString(pendingReviewCursor.getColumnIndex("trainingId"));
                        pendingReviewCursor.close();
                        // Trainer id comes from preferences and is used both for the review lookup
                        // and for markReviewSynced after acceptance.
                        final String trainerId = AppUtils.getStringPref(SyncService.this, "TrainerId");
                        // Only the first review row returned is used for the header fields.
                        Cursor cursor = trainingDao.getUnsyncedReviews(trainingId, trainerId);
                        SaveFinalScore saveFinalScore = new SaveFinalScore();
                        List<MarksDetails> marksDetailsList = new ArrayList<>();
                        // Without a review row the header fields stay unset, but the score list
                        // below is still built and sent.
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            String signaturePath = cursor.getString(cursor.getColumnIndex("Signature"));
                            // Last path segment is the file name sent beside the signature
                            // content.
                            String[] pathParts = signaturePath.split("/");
                            saveFinalScore.setTrainerId(new AesEncryptor().encrypt(trainerId));
                            saveFinalScore.setTrainingId(new AesEncryptor().encrypt(trainingId));
                            saveFinalScore.setFeedback(new AesEncryptor().encrypt(cursor.getString(cursor.getColumnIndex("feedback"))));
                            // Signature sent as encodeFileToBase64 output without encryption; its
                            // name is encrypted separately on the next line.
                            saveFinalScore.setSignature(AppUtils.encodeFileToBase64(cursor.getString(cursor.getColumnIndex("Signature"))));
                            saveFinalScore.setFileName(new AesEncryptor().encrypt(pathParts[pathParts.length - 1]));

                            // Calendar and program ids are looked up in trainingDao by training id
                            // rather than read from the review row.
                            saveFinalScore.setCalenderId(new AesEncryptor().encrypt(trainingDao.getCalendarId(trainingId)));
                            saveFinalScore.setPrgId(new AesEncryptor().encrypt(trainingDao.getProgramId(trainingId)));

                        }
                        cursor.close();

                        // One MarksDetails per score row; each row also triggers attendance,
                        // dealer-code and present-flag lookups, so this loop issues several DAO
                        // queries per nominee.
                        Cursor scoresCursor = trainingDao.getFinalScores(trainingId);

                        if (scoresCursor.getCount() > 0) {
                            while (scoresCursor.moveToNext()) {
                                MarksDetails marksDetails = new MarksDetails();
                                // Nominee id, mspin and both scores are copied as stored and
                                // encrypted one by one.
                                marksDetails.setNomineeid(new AesEncryptor().encrypt(scoresCursor.getString(scoresCursor.getColumnIndex("nomineeId"))));
                                marksDetails.setMspin(new AesEncryptor().encrypt(scoresCursor.getString(scoresCursor.getColumnIndex("mspin"))));
                                marksDetails.setPrescore(new AesEncryptor().encrypt(scoresCursor.getString(scoresCursor.getColumnIndex("preScore"))));
                                marksDetails.setPostscore(new AesEncryptor().encrypt(scoresCursor.getString(scoresCursor.getColumnIndex("postScore"))));

                                String attendance = trainingDao.getAttendanceResult(scoresCursor.getString(scoresCursor.getColumnIndex("nomineeId")), trainingId);
                                // Attendance collapses to two values: exactly P in any case sends
                                // P, anything else, including null, sends A.
                                if (AppUtils.nullToEmpty(attendance).equalsIgnoreCase("P"))
                                    marksDetails.setFinalAttandance(new AesEncryptor().encrypt("P"));
                                else
                                    marksDetails.setFinalAttandance(new AesEncryptor().encrypt("A"));
                                // Handout_Recieved text equal to true in any case maps to Y; any
                                // other value, including null, maps to N.
                                if (AppUtils.nullToEmpty(scoresCursor.getString(scoresCursor.getColumnIndex("Handout_Recieved"))).equalsIgnoreCase("true"))
                                    marksDetails.setHandoutsReceivedFlag(new AesEncryptor().encrypt("Y"));
                                else
                                    marksDetails.setHandoutsReceivedFlag(new AesEncryptor().encrypt("N"));

                                // Rating, dealer code and debit flag are encrypted as returned, so
                                // a null from the DAO is handed to the encryptor as is.
                                marksDetails.setRating(new AesEncryptor().encrypt(scoresCursor.getString(scoresCursor.getColumnIndex("Rating"))));
                                marksDetails.setMulDealerCd(new AesEncryptor().encrypt(trainingDao.getDealerCode(scoresCursor.getString(scoresCursor.getColumnIndex("nomineeId")))));
                                marksDetails.setDebitflag(new AesEncryptor().encrypt(trainingDao.getPresentFlag(scoresCursor.getString(scoresCursor.getColumnIndex("nomineeId")), trainingId)));

                                marksDetailsList.add(marksDetails);
                            }
                            // Scores cursor is closed before the request is sent; the callback
                            // uses only captured strings.
                            scoresCursor.close();


                            saveFinalScore.setUserdetails(marksDetailsList);
                            // Version and device fields are set after the list; the JSON is built
                            // only when the NetworkTask is constructed, so all fields are present
                            // in the body.
                            saveFinalScore.setAppVersion(new AesEncryptor().encrypt(String.valueOf(AppUtils.getAppVersion(SyncService.this))));
                            saveFinalScore.setDeviceType(new AesEncryptor().encrypt(AppUtils.getDeviceInfo()));
                            new NetworkTask(SyncService.this, "POST", "https://sync.example/sync/saveFinalScore", AppUtils.toJson(saveFinalScore, false), new NetworkTask.ResultListener() {

                                @Override
                                public void onResult(String result) {
                                    // The outer two checks reject a reply that is exactly []; the
                                    // inner contains check also rejects any reply with [] anywhere
                                    // in it.
                                    if(result != null && !result.equalsIgnoreCase("[]")) {
                                        if (result != null && !result.equalsIgnoreCase("[]")) {
                                            try {
                                                if (!result.contains("[]")) {

                                                    ObjectMapper objectMapper = new ObjectMapper();
                                                    GeneralResponse response = objectMapper.readValue(result, new TypeReference<GeneralResponse>() {
                                                    });
                                                    // Accepted when the result is exactly Success
                                                    // ignoring case, or the error is This Training is
                                                    // closed. Unlike attendance, a result merely
                                                    // containing success does not pass, and Attendance
                                                    // is already submitted is not accepted.
                                                    if ((response != null && response.getResult() != null && response.getResult().equalsIgnoreCase("Success")) || (!AppUtils.isEmpty(response.getErrorMsg()) && response.getErrorMsg().equalsIgnoreCase("This Training is closed"))) {
                                                        // Marking must come before the recursive call: the
                                                        // next round's pending query would otherwise return
                                                        // this training again and resend it.
                                                        trainingDao.markReviewSynced(trainerId, trainingId);
                                                        syncTrainerReview(trainingId);
                                                        Log.e("error", AppUtils.nullToEmpty(response.getErrorMsg()));
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();

                                            }
                                        }
                                    }
                                }
                            }).execute();
                        } else {
                            // No score rows: nothing is sent and the chain stops without the
                            // completion broadcast, leaving the review pending.
                            Log.e("TBL_TrainerReview", "::Sync Completed");
                        }
                    } else {
                        // No pending review remains for this training; the cursor is closed before
                        // signalling completion.
                        pendingReviewCursor.close();
                        Log.e("TBL_TrainerReview", "::Sync Completed");
                        // Local broadcast under the action SYNC_Event; receivers distinguish the
                        // stage by the message extra, here TBL_TrainerReview.
                        Intent intent = new Intent("SYNC_Event");
                        intent.putExtra("message", "TBL_TrainerReview");
                        LocalBroadcastManager.getInstance(SyncService.this).sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    // Failures are only printed; the chain stops and no broadcast is sent.
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Uploads one pending photo per round, earliest training-and-date group first. On an accepted
     * reply that photo is marked both uploaded and re_uploaded, so reSyncPhotos will not send it
     * again, and the next round starts. The outer thread only starts an inner one, which does all
     * the work.
     */
    private void syncPhotos() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Picks the group from the first pending row; the second query then
                            // takes that group's first pending photo.
                            Cursor cursor = database.db.rawQuery("select * from TBL_Photo where uploaded = 0 order by DATE(substr(trainingDate,7,4)||substr(trainingDate,4,2)||substr(trainingDate,1,2))", null);
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                final String trainingId = cursor.getString(cursor.getColumnIndex("trainingId"));
                                final String trainingDate = cursor.getString(cursor.getColumnIndex("trainingDate"));
                                cursor.close();
                                // This cursor is not closed on this thread; the callback closes it
                                // once a reply without [] arrives.
                                Cursor photoCursor = database.db.rawQuery("select * from TBL_Photo where trainingId = '"+trainingId+"' and trainingDate = '"+trainingDate+"' and uploaded = 0 order by DATE(substr(trainingDate,7,4)||substr(trainingDate,4,2)||substr(trainingDate,1,2))", null);

                                if (photoCursor.getCount() > 0) {
                                    photoCursor.moveToFirst();
                                    // nullToEmpty keeps split safe on a missing path; the last
                                    // segment becomes the file name sent with the upload.
                                    String[] pathParts = AppUtils.nullToEmpty(photoCursor.getString(photoCursor.getColumnIndex("photo"))).split("/");
                                    UploadPhoto uploadPhoto = new UploadPhoto();
                                    // Trainer and training ids come from the photo row itself, not
                                    // from preferences as in attendance uploads.
                                    uploadPhoto.setTrainerId(new AesEncryptor().encrypt(photoCursor.getString(photoCursor.getColumnIndex("trainerId"))));
                                    uploadPhoto.setTrainingId(new AesEncryptor().encrypt(photoCursor.getString(photoCursor.getColumnIndex("trainingId"))));
                                    // DateUtils.stripMeridiem is applied to the capture date
                                    // before encryption, while the training date is sent exactly
                                    // as stored.
                                    uploadPhoto.setCaptureddate(new AesEncryptor().encrypt(DateUtils.stripMeridiem(photoCursor.getString(photoCursor.getColumnIndex("captureDate")))));
                                    uploadPhoto.setTrainingdate(new AesEncryptor().encrypt(photoCursor.getString(photoCursor.getColumnIndex("trainingDate"))));
                                    // The photo file content is sent as encodeFileToBase64 output
                                    // without encryption; only the name and metadata go through
                                    // AesEncryptor.
                                    uploadPhoto.setPhoto(AppUtils.encodeFileToBase64(photoCursor.getString(photoCursor.getColumnIndex("photo"))));
                                    uploadPhoto.setFileName(new AesEncryptor().encrypt(pathParts[pathParts.length - 1]));
                                    uploadPhoto.setAppVersion(new AesEncryptor().encrypt(String.valueOf(AppUtils.getAppVersion(SyncService.this))));
                                    uploadPhoto.setDeviceType(new AesEncryptor().encrypt(AppUtils.getDeviceInfo()));
                                    // Kept for the update's where clause, which runs in the
                                    // callback after this thread has moved on.
                                    final String photo = AppUtils.nullToEmpty(photoCursor.getString(photoCursor.getColumnIndex("photo")));

                                    new NetworkTask(SyncService.this, "POST", "https://sync.example/sync/saveTrainingPhoto", AppUtils.toJson(uploadPhoto, false), new NetworkTask.ResultListener() {
                                        @Override
                                        public void onResult(String result) {
                                            try {
                                                // Same filter as elsewhere: null or any reply
                                                // containing [] is skipped, leaving the photo
                                                // pending and the cursor open.
                                                if (result != null && !result.contains("[]")) {
                                                    ObjectMapper objectMapper = new ObjectMapper();
                                                    GeneralResponse response = objectMapper.readValue(result, new TypeReference<GeneralResponse>() {
                                                    });
                                                    // Accepted on result Success ignoring case, or the
                                                    // error This Training is closed; any other reply
                                                    // logs the message and stops the loop.
                                                    if ((response.getResult() != null && response.getResult().equalsIgnoreCase("Success")) || (!AppUtils.isEmpty(response.getErrorMsg()) && response.getErrorMsg().equalsIgnoreCase("This Training is closed"))) {

                                                        // The update keys on training, date and photo path,
                                                        // so rows sharing all three are marked by one
                                                        // upload; setting re_uploaded too keeps reSyncPhotos
                                                        // from sending it again.
                                                        database.db.execSQL("update TBL_Photo set uploaded = 1, re_uploaded = 1 where trainingId = '" + trainingId + "' and trainingDate = '" + trainingDate + "' and photo = '" + photo + "'");
                                                        // The next round re-queries from scratch; it moves
                                                        // on only because this row now has uploaded = 1.
                                                        syncPhotos();
                                                    } else {
                                                        Log.e("error", AppUtils.nullToEmpty(response.getErrorMsg()));
                                                    }
                                                    // Closed after handling an accepted or rejected
                                                    // reply; a null reply or one containing [] leaves it
                                                    // open.
                                                    photoCursor.close();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();

                                            }
                                        }
                                    }).execute();

                                }

                            } else {

                                // Full-sync photo loop ends here without a broadcast; only the
                                // per-training version signals completion.
                                Log.e("TBL_Photo", "::Sync Completed");
                            }
                        } catch (Exception e) {
                            // Any query or encoding failure is printed and stops the photo loop
                            // for this pass.
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }).start();
    }


    /**
     * Same one-photo-per-round loop as syncPhotos, limited to one training and setting only
     * uploaded on acceptance. When the training has no pending photos it broadcasts SYNC_Event
     * with message TBL_Photo and starts syncAttendanceForTraining, so a rejected upload stops the
     * chain before attendance is sent.
     */
    private void syncPhotosForTraining(final String trainingId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The training id is bound as a query argument here, while the
                            // follow-up photo query below is built by concatenation.
                            Cursor cursor = database.db.rawQuery("select * from TBL_Photo where trainingId = ? and uploaded = '0' order by DATE(substr(trainingDate,7,4)||substr(trainingDate,4,2)||substr(trainingDate,1,2))", new String[]{String.valueOf(trainingId)});
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                // Shadows the parameter with an equal value, since the query
                                // filtered on it; the callback captures this local.
                                final String trainingId = cursor.getString(cursor.getColumnIndex("trainingId"));
                                final String trainingDate = cursor.getString(cursor.getColumnIndex("trainingDate"));
                                cursor.close();
                                // Restricts to the earliest pending date of this training, so
                                // dates are finished in order before the next is picked.
                                Cursor photoCursor = database.db.rawQuery("select * from TBL_Photo where trainingId = '"+trainingId+"' and trainingDate = '"+trainingDate+"' and uploaded = 0 order by DATE(substr(trainingDate,7,4)||substr(trainingDate,4,2)||substr(trainingDate,1,2))", null);

                                if (photoCursor.getCount() > 0) {
                                    photoCursor.moveToFirst();
                                    // Last path segment gives the file name, e.g. a path ending in
                                    // /photos/p1.jpg yields p1.jpg.
                                    String[] pathParts = AppUtils.nullToEmpty(photoCursor.getString(photoCursor.getColumnIndex("photo"))).split("/");
                                    UploadPhoto uploadPhoto = new UploadPhoto();
                                    uploadPhoto.setTrainerId(new AesEncryptor().encrypt(photoCursor.getString(photoCursor.getColumnIndex("trainerId"))));
                                    uploadPhoto.setTrainingId(new AesEncryptor().encrypt(photoCursor.getString(photoCursor.getColumnIndex("trainingId"))));
                                    uploadPhoto.setCaptureddate(new AesEncryptor().encrypt(DateUtils.stripMeridiem(photoCursor.getString(photoCursor.getColumnIndex("captureDate")))));
                                    uploadPhoto.setTrainingdate(new AesEncryptor().encrypt(photoCursor.getString(photoCursor.getColumnIndex("trainingDate"))));
                                    uploadPhoto.setPhoto(AppUtils.encodeFileToBase64(photoCursor.getString(photoCursor.getColumnIndex("photo"))));
                                    uploadPhoto.setFileName(new AesEncryptor().encrypt(pathParts[pathParts.length - 1]));
                                    uploadPhoto.setDeviceType(new AesEncryptor().encrypt(AppUtils.getDeviceInfo()));
                                    uploadPhoto.setAppVersion(new AesEncryptor().encrypt(String.valueOf(AppUtils.getAppVersion(SyncService.this))));

                                    final String photo = AppUtils.nullToEmpty(photoCursor.getString(photoCursor.getColumnIndex("photo")));

                                    new NetworkTask(SyncService.this, "POST", "https://sync.example/sync/saveTrainingPhoto", AppUtils.toJson(uploadPhoto, false), new NetworkTask.ResultListener() {
                                        @Override
                                        public void onResult(String result) {
                                            try {
                                                if (result != null && !result.contains("[]")) {
                                                    ObjectMapper objectMapper = new ObjectMapper();
                                                    GeneralResponse response = objectMapper.readValue(result, new TypeReference<GeneralResponse>() {
                                                    });
                                                    if ((response.getResult() != null && response.getResult().equalsIgnoreCase("Success")) || (!AppUtils.isEmpty(response.getErrorMsg()) && response.getErrorMsg().equalsIgnoreCase("This Training is closed"))) {

                                                        // Only uploaded is set; re_uploaded keeps its value,
                                                        // so a photo sent this way can still be picked by
                                                        // reSyncPhotos.
                                                        database.db.execSQL("update TBL_Photo set uploaded = 1 where trainingId = '" + trainingId + "' and trainingDate = '" + trainingDate + "' and photo = '" + photo + "'");
                                                        // Recursion passes the training id on, so the loop
                                                        // stays on this training until nothing is pending.
                                                        syncPhotosForTraining(trainingId);
                                                    } else {
                                                        // A rejected reply ends the per-training chain;
                                                        // attendance and reviews for this training are not
                                                        // started.
                                                        Log.e("error", AppUtils.nullToEmpty(response.getErrorMsg()));
                                                    }
                                                    photoCursor.close();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();

                                            }
                                        }
                                    }).execute();

                                }

                            } else {

                                // Reached only when the first query finds no pending photo for the
                                // training.
                                Log.e("TBL_Photo", "::Sync Completed");
                                // Broadcast carries message TBL_Photo so receivers can tell the
                                // photo stage from the attendance and review stages.
                                Intent intent = new Intent("SYNC_Event");
                                intent.putExtra("message", "TBL_Photo");
                                LocalBroadcastManager.getInstance(SyncService.this).sendBroadcast(intent);
                                // Uses the method parameter; the shadowing local only exists
                                // inside the if branch, and that branch never reaches this call.
                                syncAttendanceForTraining(trainingId);
                            }
                        } catch (Exception e) {
                            // An exception before the query completes also prevents the attendance
                            // and review stages from starting.
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }).start();
    }

    /**
     * Full-sync counterpart of syncTrainerReview: picks the first training whose review row has
     * sync 0, sends its review header and all final scores in one SaveFinalScore, marks the review
     * synced and repeats until database.query returns nothing. It starts only after the attendance
     * loop has drained and sends no broadcast when done.
     */
    private void syncMarksAndReview() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileLogger.log("syncMarksAndReview","Start");
                    // database.query is given the table, the sync column and the value 0; only the
                    // first row's training id is used.
                    Cursor pendingReviewCursor = database.query("TBL_TrainerReview","sync","0");
                    FileLogger.log("syncMarksAndReview","TBL_TRAINER_REVIEW Unsync count "+pendingReviewCursor.getCount());
                    if (pendingReviewCursor.getCount() > 0) {
                        pendingReviewCursor.moveToFirst();
                        final String trainingId = pendingReviewCursor.getString(pendingReviewCursor.getColumnIndex("trainingId"));
                        pendingReviewCursor.close();
                        // Trainer id from preferences is used for both the review lookup and the
                        // later markReviewSynced call, so rows stored under another trainer id are
                        // not matched there.
                        final String trainerId = AppUtils.getStringPref(SyncService.this, "TrainerId");

                        FileLogger.log("syncMarksAndReview","First Unsync Training "+trainingId+" "+trainerId);

                        // Header data comes from getUnsyncedReviews for this trainer and training;
                        // only its first row is read.
                        Cursor cursor = trainingDao.getUnsyncedReviews(trainingId, trainerId);
                        SaveFinalScore saveFinalScore = new SaveFinalScore();
                        List<MarksDetails> marksDetailsList = new ArrayList<>();
                        FileLogger.log("syncMarksAndReview","getTrainerDetails count"+cursor.getCount());

                        // Header fields are set only when that lookup returns a row; otherwise the
                        // request goes out with the score list alone.
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            String signaturePath = cursor.getString(cursor.getColumnIndex("Signature"));
                            // Last path segment becomes the encrypted file name sent beside the
                            // signature content.
                            String[] pathParts = signaturePath.split("/");
                            saveFinalScore.setTrainerId(new AesEncryptor().encrypt(trainerId));
                            saveFinalScore.setTrainingId(new AesEncryptor().encrypt(trainingId));
                            saveFinalScore.setFeedback(new AesEncryptor().encrypt(cursor.getString(cursor.getColumnIndex("feedback"))));
                            saveFinalScore.setSignature(AppUtils.encodeFileToBase64(cursor.getString(cursor.getColumnIndex("Signature"))));
                            saveFinalScore.setFileName(new AesEncryptor().encrypt(pathParts[pathParts.length - 1]));

                            // Calendar and program ids come from trainingDao lookups keyed by
                            // training id.
                            saveFinalScore.setCalenderId(new AesEncryptor().encrypt(trainingDao.getCalendarId(trainingId)));
                            saveFinalScore.setPrgId(new AesEncryptor().encrypt(trainingDao.getProgramId(trainingId)));

                        }
                        cursor.close();

                        Cursor scoresCursor = trainingDao.getFinalScores(trainingId);

                        FileLogger.log("syncMarksAndReview","getFinalMarks count"+scoresCursor.getCount());

                        if (scoresCursor.getCount() > 0) {
                            // One MarksDetails per score row, each with several per-nominee DAO
                            // lookups for attendance, dealer code and present flag.
                            while (scoresCursor.moveToNext()) {
                                MarksDetails marksDetails = new MarksDetails();
                                marksDetails.setNomineeid(new AesEncryptor().encrypt(scoresCursor.getString(scoresCursor.getColumnIndex("nomineeId"))));
                                marksDetails.setMspin(new AesEncryptor().encrypt(scoresCursor.getString(scoresCursor.getColumnIndex("mspin"))));
                                marksDetails.setPrescore(new AesEncryptor().encrypt(scoresCursor.getString(scoresCursor.getColumnIndex("preScore"))));
                                marksDetails.setPostscore(new AesEncryptor().encrypt(scoresCursor.getString(scoresCursor.getColumnIndex("postScore"))));

                                String attendance = trainingDao.getAttendanceResult(scoresCursor.getString(scoresCursor.getColumnIndex("nomineeId")), trainingId);
                                // Attendance result exactly P in any case sends P; any other
                                // value, including null, sends A.
                                if (AppUtils.nullToEmpty(attendance).equalsIgnoreCase("P"))
                                    marksDetails.setFinalAttandance(new AesEncryptor().encrypt("P"));
                                else
                                    marksDetails.setFinalAttandance(new AesEncryptor().encrypt("A"));
                                // Handout_Recieved text true in any case maps to Y, anything else
                                // to N.
                                if (AppUtils.nullToEmpty(scoresCursor.getString(scoresCursor.getColumnIndex("Handout_Recieved"))).equalsIgnoreCase("true"))
                                    marksDetails.setHandoutsReceivedFlag(new AesEncryptor().encrypt("Y"));
                                else
                                    marksDetails.setHandoutsReceivedFlag(new AesEncryptor().encrypt("N"));

                                marksDetails.setRating(new AesEncryptor().encrypt(scoresCursor.getString(scoresCursor.getColumnIndex("Rating"))));
                                marksDetails.setMulDealerCd(new AesEncryptor().encrypt(trainingDao.getDealerCode(scoresCursor.getString(scoresCursor.getColumnIndex("nomineeId")))));
                                marksDetails.setDebitflag(new AesEncryptor().encrypt(trainingDao.getPresentFlag(scoresCursor.getString(scoresCursor.getColumnIndex("nomineeId")), trainingId)));

                                marksDetailsList.add(marksDetails);
                            }
                            // Cursor closed before sending; the callback relies only on captured
                            // strings.
                            scoresCursor.close();

                            saveFinalScore.setUserdetails(marksDetailsList);
                            saveFinalScore.setAppVersion(new AesEncryptor().encrypt(String.valueOf(AppUtils.getAppVersion(SyncService.this))));
                            saveFinalScore.setDeviceType(new AesEncryptor().encrypt(AppUtils.getDeviceInfo()));
                            // The logged JSON matches the request body, since both come from the
                            // same fully populated object.
                            FileLogger.log("syncMarksAndReview","Before network Call SAVE_FINAL_SCORE " + AppUtils.toJson(saveFinalScore, false));
                            new NetworkTask(SyncService.this, "POST", "https://sync.example/sync/saveFinalScore", AppUtils.toJson(saveFinalScore, false), new NetworkTask.ResultListener() {

                                @Override
                                public void onResult(String result) {
                                    // Raw reply is logged before any filtering, so empty or []
                                    // replies are still recorded.
                                    FileLogger.log("syncMarksAndReview","After network Call SAVE_FINAL_SCORE "+result);
                                    if(result != null && !result.equalsIgnoreCase("[]")) {
                                        if (result != null && !result.equalsIgnoreCase("[]")) {
                                            try {
                                                if (!result.contains("[]")) {

                                                    ObjectMapper objectMapper = new ObjectMapper();
                                                    GeneralResponse response = objectMapper.readValue(result, new TypeReference<GeneralResponse>() {
                                                    });
                                                    // Logged before the acceptance check, so the file
                                                    // log shows every reply that parsed.
                                                    FileLogger.log("syncMarksAndReview","Before Output Check "+trainingId);
                                                    // Accepted on result Success ignoring case, or the
                                                    // error This Training is closed; anything else ends
                                                    // the loop and leaves the review pending.
                                                    if ((response != null && response.getResult() != null && response.getResult().equalsIgnoreCase("Success")) || (!AppUtils.isEmpty(response.getErrorMsg()) && response.getErrorMsg().equalsIgnoreCase("This Training is closed"))) {


                                                        // Marking before recursing is what lets the next
                                                        // round advance; otherwise the same training would
                                                        // be selected again.
                                                        trainingDao.markReviewSynced(trainerId, trainingId);
                                                        FileLogger.log("syncMarksAndReview","After Marks Updating Sync "+trainingId+" Trainer "+trainerId);

                                                        // Next round re-queries for any review still flagged
                                                        // unsynced.
                                                        syncMarksAndReview();
                                                        Log.e("error", AppUtils.nullToEmpty(response.getErrorMsg()));
                                                        FileLogger.log("syncMarksAndReview","After Marks Updating Sync "+trainingId+" Trainer "+trainerId+" "+AppUtils.nullToEmpty(response.getErrorMsg()));
                                                    }
                                                }
                                            } catch (Exception e) {
                                                // Parse failures are logged with training and
                                                // trainer id; the review stays pending for the next
                                                // start.
                                                e.printStackTrace();
                                                FileLogger.log("syncMarksAndReview","Exception "+trainingId+" Trainer "+trainerId+" "+e.getMessage());

                                            }
                                        }
                                    }
                                }
                            }).execute();
                        } else {
                            // No score rows: nothing is sent and the loop stops, so this review is
                            // picked again on the next full sync.
                            Log.e("TBL_TrainerReview", "::Sync Completed");
                            FileLogger.log("syncMarksAndReview","Sync Completed1 ");

                        }
                    } else {
                        // No review rows with sync 0 remain; the marks stage of the full sync ends
                        // here.
                        pendingReviewCursor.close();
                        Log.e("TBL_TrainerReview", "::Sync Completed");
                        FileLogger.log("syncMarksAndReview","Sync Completed2 ");


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // trainingId here is the service field, because the local copy was declared
                    // inside the try block's if branch.
                    FileLogger.log("syncMarksAndReview", "Exception " + trainingId + " " + e.getMessage());
                }
            }
        }).start();

    }


    /**
     * Second attendance pass driven by re_sync instead of sync, with its own exclusion lists. Each
     * accepted batch is recorded in those lists, the next round starts, then
     * SyncManager.markAttendanceSynced is called directly, without the day-completion check that
     * syncEndTraining makes. When nothing is left the lists are cleared and reSyncMarksAndReview
     * starts; syncTrainingList is what launches it.
     */
    private void reSyncAttendance() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileLogger.log("reSyncAttendance","Start");
                try {

                    SaveAttendance saveAttendance = new SaveAttendance();
                    Cursor cursor;
                    // Same two-step exclusion as the first pass, dates first and then trainings,
                    // applied to rows with re_sync = 0.
                    if (reSyncedDates.size() > 0) {
                        String commaSep = "(" + TextUtils.join(",", reSyncedDates) + ")";
                        Log.e("Dates", commaSep);
                        cursor = database.db.rawQuery("select * from Tbl_Attandence where re_sync = 0 and date not in " + commaSep + " order by DATE(substr(date,7,4)||substr(date,4,2)||substr(date,1,2))", null);
                        if(cursor.getCount() == 0){
                            cursor.close();
                            commaSep = "(" + TextUtils.join(",", reSyncedTrainingIds) + ")";
                            Log.e("TrainingIds", commaSep);
                            cursor = database.db.rawQuery("select * from Tbl_Attandence where re_sync = 0 and trainingId not in " + commaSep + " order by DATE(substr(date,7,4)||substr(date,4,2)||substr(date,1,2))", null);
                        }
                    }else {
                        // First round of a re-sync pass: any row with re_sync = 0 is a candidate.
                        cursor = database.db.rawQuery("select * from Tbl_Attandence where re_sync = 0 order by DATE(substr(date,7,4)||substr(date,4,2)||substr(date,1,2))", null);
                    }
                    FileLogger.log("reSyncAttendance","UnSync Attendance count "+cursor.getCount());
                    if (cursor.getCount() > 0) {
                        // First row only; its training and date define the batch sent this round.
                        cursor.moveToFirst();
                        final String tdate = cursor.getString(cursor.getColumnIndex("date"));
                        final String trainingId = cursor.getString(cursor.getColumnIndex("trainingId"));
                        FileLogger.log("reSyncAttendance","Unsync Attendance for "+trainingId+" "+tdate);

                        // Header fields are encrypted one by one, with the trainer id taken from
                        // preferences.
                        saveAttendance.setTrainerId(new AesEncryptor().encrypt(AppUtils.getStringPref(SyncService.this, "TrainerId")));
                        saveAttendance.setTrainingId(new AesEncryptor().encrypt(trainingId));
                        saveAttendance.setTrainingdate(new AesEncryptor().encrypt(tdate));

                        saveAttendance.setAppVersion(new AesEncryptor().encrypt(String.valueOf(AppUtils.getAppVersion(SyncService.this))));
                        saveAttendance.setDeviceType(new AesEncryptor().encrypt(AppUtils.getDeviceInfo()));
                        // Candidate cursor closed before the batch query reuses the database
                        // handle.
                        cursor.close();

                        List<AttendanceDetails> attendanceList = new ArrayList<>();

                        // No flag filter: every row of this training and date is resent, whatever
                        // its sync or re_sync value.
                        Cursor attendanceCursor = database.db.rawQuery("select * from Tbl_Attandence where trainingId = '" + trainingId + "' and date = '" + tdate + "' order by DATE(substr(date,7,4)||substr(date,4,2)||substr(date,1,2))", null);
                        if (attendanceCursor.getCount() > 0) {
                            FileLogger.log("reSyncAttendance","Attendance found for Training "+trainingId+" "+attendanceCursor.getCount());
                            while (attendanceCursor.moveToNext()) {
                                String signaturePath = attendanceCursor.getString(attendanceCursor.getColumnIndex("Signature"));
                                String[] pathParts = AppUtils.nullToEmpty(signaturePath).split("/");
                                AttendanceDetails attendanceDetails = new AttendanceDetails();
                                attendanceDetails.setTrainingdate(new AesEncryptor().encrypt(tdate));
                                attendanceDetails.setMspin(new AesEncryptor().encrypt(attendanceCursor.getString(attendanceCursor.getColumnIndex("Mspin"))));
                                attendanceDetails.setAttendance(new AesEncryptor().encrypt(attendanceCursor.getString(attendanceCursor.getColumnIndex("Attendance"))));
                                attendanceDetails.setNomineeId(new AesEncryptor().encrypt(attendanceCursor.getString(attendanceCursor.getColumnIndex("NomineeId"))));
                                if (!AppUtils.isEmpty(attendanceCursor.getString(attendanceCursor.getColumnIndex("Signature")))) {
                                    FileLogger.log("reSyncAttendance","Encording signature of training "+trainingId+" MSPIN "+attendanceCursor.getString(attendanceCursor.getColumnIndex("Mspin")));

                                    // Signature content goes as encodeFileToBase64 output; only
                                    // the file name is encrypted.
                                    attendanceDetails.setSignature(AppUtils.encodeFileToBase64(attendanceCursor.getString(attendanceCursor.getColumnIndex("Signature"))));
                                    attendanceDetails.setFileName(new AesEncryptor().encrypt(pathParts[pathParts.length - 1]));
                                } else {
                                    attendanceDetails.setSignature("");
                                    attendanceDetails.setFileName("");
                                }
                                attendanceList.add(attendanceDetails);
                            }
                            attendanceCursor.close();

                            // Whole batch goes in one request, so the server sees the day's full
                            // attendance list.
                            saveAttendance.setUserdetails(attendanceList);


                            FileLogger.log("reSyncAttendance","Before Network Call "+trainingId+" "+AppUtils.toJson(saveAttendance, false));

                            // Same attendance endpoint as the first pass; the reply is handled in
                            // the callback below.
                            new NetworkTask(SyncService.this, "POST", "https://sync.example/sync/saveAttendence", AppUtils.toJson(saveAttendance, false), new NetworkTask.ResultListener() {

                                @Override
                                public void onResult(String result) {

                                    try {
                                        FileLogger.log("reSyncAttendance","Network Response "+trainingId+"  output "+result);

                                        // Null or any reply containing [] is ignored, ending the
                                        // re-sync chain silently.
                                        if (result != null && !result.contains("[]")) {
                                            ObjectMapper objectMapper = new ObjectMapper();
                                            GeneralResponse response = objectMapper.readValue(result, new TypeReference<GeneralResponse>() {
                                            });
                                            // Same acceptance rule as syncAttendance: result
                                            // containing success, or either of the two accepted
                                            // error messages.
                                            if (!AppUtils.isEmpty(response.getResult()) && response.getResult().toLowerCase().contains("success") || (!AppUtils.isEmpty(response.getErrorMsg()) && (response.getErrorMsg().equalsIgnoreCase("This Training is closed") || response.getErrorMsg().equalsIgnoreCase("Attendance is already submitted")))) {
                                                FileLogger.log("reSyncAttendance","Network Response Success ");
                                                if (!reSyncedDates.contains(tdate)) {
                                                    reSyncedDates.add("'" + tdate + "'");
                                                    reSyncedTrainingIds.add("'" + trainingId + "'");
                                                }
                                                // The next round starts before the database update
                                                // below, so it relies on the exclusion lists, not on
                                                // that update, to skip this batch.
                                                reSyncAttendance();
                                                FileLogger.log("reSyncAttendance","Before DB Call "+trainingId+" "+tdate);
                                                // A new SyncManager is created per accepted batch
                                                // and marks this training and date.
                                                SyncManager syncManager = new SyncManager(SyncService.this);
                                                syncManager.markAttendanceSynced(trainingId,tdate);
                                            } else {
                                                // Rejected reply stops the re-sync chain;
                                                // reSyncMarksAndReview is not started in this case.
                                                Log.e("error Resync attendance", AppUtils.nullToEmpty(response.getErrorMsg()));
                                                FileLogger.log("reSyncAttendance","Sync Traing Network Error "+AppUtils.nullToEmpty(response.getErrorMsg()));
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        FileLogger.log("reSyncAttendance","Exception "+e.getMessage());

                                    }
                                }
                            }).execute();

                        } else {
                            // Empty batch: re-sync of attendance ends without starting the marks
                            // re-sync.
                            Log.e("Tbl_Attandence", "::ReSync Completed");
                            FileLogger.log("reSyncAttendance","Resync completed ");
                        }
                    } else {
                        cursor.close();
                        Log.e("Tbl_Attandence", "::ReSync Completed");
                        // Clearing the lists lets a later pass consider every row with re_sync = 0
                        // again.
                        reSyncedDates.clear();
                        reSyncedTrainingIds.clear();
                        FileLogger.log("reSyncAttendance","Before Re sync Marks and Review");
                        // Marks re-sync starts only after attendance re-sync has nothing left.
                        reSyncMarksAndReview();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FileLogger.log("reSyncAttendance","Exception 1 "+e.getMessage());

                }
            }
        }).start();

    }

    /**
     * Photo loop keyed on re_uploaded: sends the earliest pending photo, sets only re_uploaded = 1
     * on acceptance and repeats. Photos already accepted by syncPhotos carry re_uploaded = 1 and
     * are never picked here.
     */
    private void reSyncPhotos() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Group chosen from the first row; the next query takes that group's
                            // first photo with re_uploaded = 0.
                            Cursor cursor = database.db.rawQuery("select * from TBL_Photo where re_uploaded = 0 order by DATE(substr(trainingDate,7,4)||substr(trainingDate,4,2)||substr(trainingDate,1,2))", null);
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                final String trainingId = cursor.getString(cursor.getColumnIndex("trainingId"));
                                final String trainingDate = cursor.getString(cursor.getColumnIndex("trainingDate"));
                                cursor.close();
                                Cursor photoCursor = database.db.rawQuery("select * from TBL_Photo where trainingId = '"+trainingId+"' and trainingDate = '"+trainingDate+"' and re_uploaded = 0 order by DATE(substr(trainingDate,7,4)||substr(trainingDate,4,2)||substr(trainingDate,1,2))", null);

                                if (photoCursor.getCount() > 0) {
                                    photoCursor.moveToFirst();
                                    String[] pathParts = AppUtils.nullToEmpty(photoCursor.getString(photoCursor.getColumnIndex("photo"))).split("/");
                                    UploadPhoto uploadPhoto = new UploadPhoto();
                                    uploadPhoto.setTrainerId(new AesEncryptor().encrypt(photoCursor.getString(photoCursor.getColumnIndex("trainerId"))));
                                    uploadPhoto.setTrainingId(new AesEncryptor().encrypt(photoCursor.getString(photoCursor.getColumnIndex("trainingId"))));
                                    // Capture date passes through DateUtils.stripMeridiem; the
                                    // training date goes unchanged.
                                    uploadPhoto.setCaptureddate(new AesEncryptor().encrypt(DateUtils.stripMeridiem(photoCursor.getString(photoCursor.getColumnIndex("captureDate")))));
                                    uploadPhoto.setTrainingdate(new AesEncryptor().encrypt(photoCursor.getString(photoCursor.getColumnIndex("trainingDate"))));
                                    uploadPhoto.setPhoto(AppUtils.encodeFileToBase64(photoCursor.getString(photoCursor.getColumnIndex("photo"))));
                                    uploadPhoto.setFileName(new AesEncryptor().encrypt(pathParts[pathParts.length - 1]));
                                    uploadPhoto.setAppVersion(new AesEncryptor().encrypt(String.valueOf(AppUtils.getAppVersion(SyncService.this))));
                                    uploadPhoto.setDeviceType(new AesEncryptor().encrypt(AppUtils.getDeviceInfo()));
                                    final String photo = AppUtils.nullToEmpty(photoCursor.getString(photoCursor.getColumnIndex("photo")));

                                    // Uses the same photo endpoint as the first-pass loops.
                                    new NetworkTask(SyncService.this, "POST", "https://sync.example/sync/saveTrainingPhoto", AppUtils.toJson(uploadPhoto, false), new NetworkTask.ResultListener() {
                                        @Override
                                        public void onResult(String result) {
                                            try {
                                                if (result != null && !result.contains("[]")) {
                                                    ObjectMapper objectMapper = new ObjectMapper();
                                                    GeneralResponse response = objectMapper.readValue(result, new TypeReference<GeneralResponse>() {
                                                    });
                                                    // Accepted on Success ignoring case or the error
                                                    // This Training is closed; other replies log and
                                                    // stop.
                                                    if ((response.getResult() != null && response.getResult().equalsIgnoreCase("Success")) || (!AppUtils.isEmpty(response.getErrorMsg()) && response.getErrorMsg().equalsIgnoreCase("This Training is closed"))) {

                                                        // Only re_uploaded changes; the uploaded flag is
                                                        // left as it is.
                                                        database.db.execSQL("update TBL_Photo set re_uploaded = 1 where trainingId = '" + trainingId + "' and trainingDate = '" + trainingDate + "' and photo = '" + photo + "'");
                                                        // Next round advances only because the row just sent
                                                        // now has re_uploaded = 1.
                                                        reSyncPhotos();
                                                    } else {
                                                        Log.e("error ReSync Photo", AppUtils.nullToEmpty(response.getErrorMsg()));
                                                    }
                                                    photoCursor.close();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();

                                            }
                                        }
                                    }).execute();

                                }

                            } else {

                                // Re-upload loop ends here with no broadcast.
                                Log.e("TBL_Photo", "::ReSync Completed");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }).start();
    }

    /**
     * Re-sync version of syncMarksAndReview: picks the first training with a review row whose
     * re_sync is 0, sends its review header and all final scores, and on acceptance sets re_sync =
     * 1 in TBL_TrainerReview with a direct update instead of through trainingDao, then repeats
     * until none remain.
     */
    private void reSyncMarksAndReview() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileLogger.log("reSyncMarksAndReview","Start");
                    // database.query with the re_sync column and value 0; only the first row's
                    // training id is used.
                    Cursor pendingReviewCursor = database.query("TBL_TrainerReview","re_sync","0");
                    FileLogger.log("reSyncMarksAndReview","TBL_TRAINER_REVIEW Unsync count "+pendingReviewCursor.getCount());
                    if (pendingReviewCursor.getCount() > 0) {
                        pendingReviewCursor.moveToFirst();
                        final String trainingId = pendingReviewCursor.getString(pendingReviewCursor.getColumnIndex("trainingId"));
                        pendingReviewCursor.close();
                        final String trainerId = AppUtils.getStringPref(SyncService.this, "TrainerId");

                        FileLogger.log("reSyncMarksAndReview","First Unsync Training "+trainingId+" "+trainerId);

                        // Filters on the TrainerId preference, so a pending row stored under
                        // another trainer id yields no header here.
                        Cursor cursor = database.db.rawQuery("select * from TBL_TrainerReview where trainerId = '" + trainerId + "' and trainingId = '" + trainingId + "' and re_sync = 0",null);
                        SaveFinalScore saveFinalScore = new SaveFinalScore();
                        List<MarksDetails> marksDetailsList = new ArrayList<>();
                        FileLogger.log("reSyncMarksAndReview","getTrainerDetails count"+cursor.getCount());

                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            String signaturePath = cursor.getString(cursor.getColumnIndex("Signature"));
                            // Last path segment becomes the encrypted file name.
                            String[] pathParts = signaturePath.split("/");
                            saveFinalScore.setTrainerId(new AesEncryptor().encrypt(trainerId));
                            saveFinalScore.setTrainingId(new AesEncryptor().encrypt(trainingId));
                            saveFinalScore.setFeedback(new AesEncryptor().encrypt(cursor.getString(cursor.getColumnIndex("feedback"))));
                            saveFinalScore.setSignature(AppUtils.encodeFileToBase64(cursor.getString(cursor.getColumnIndex("Signature"))));
                            saveFinalScore.setFileName(new AesEncryptor().encrypt(pathParts[pathParts.length - 1]));

                            // Calendar and program ids come from trainingDao, as in the first
                            // pass.
                            saveFinalScore.setCalenderId(new AesEncryptor().encrypt(trainingDao.getCalendarId(trainingId)));
                            saveFinalScore.setPrgId(new AesEncryptor().encrypt(trainingDao.getProgramId(trainingId)));

                        }
                        cursor.close();

                        // Scores come from the same getFinalScores lookup as the first pass, so
                        // both passes send the same nominee rows.
                        Cursor scoresCursor = trainingDao.getFinalScores(trainingId);

                        FileLogger.log("reSyncMarksAndReview","getFinalMarks count"+scoresCursor.getCount());

                        if (scoresCursor.getCount() > 0) {
                            while (scoresCursor.moveToNext()) {
                                MarksDetails marksDetails = new MarksDetails();
                                marksDetails.setNomineeid(new AesEncryptor().encrypt(scoresCursor.getString(scoresCursor.getColumnIndex("nomineeId"))));
                                marksDetails.setMspin(new AesEncryptor().encrypt(scoresCursor.getString(scoresCursor.getColumnIndex("mspin"))));
                                marksDetails.setPrescore(new AesEncryptor().encrypt(scoresCursor.getString(scoresCursor.getColumnIndex("preScore"))));
                                marksDetails.setPostscore(new AesEncryptor().encrypt(scoresCursor.getString(scoresCursor.getColumnIndex("postScore"))));

                                String attendance = trainingDao.getAttendanceResult(scoresCursor.getString(scoresCursor.getColumnIndex("nomineeId")), trainingId);
                                // Attendance P in any case sends P, anything else sends A.
                                if (AppUtils.nullToEmpty(attendance).equalsIgnoreCase("P"))
                                    marksDetails.setFinalAttandance(new AesEncryptor().encrypt("P"));
                                else
                                    marksDetails.setFinalAttandance(new AesEncryptor().encrypt("A"));
                                // Handout text true in any case sends Y, otherwise N.
                                if (AppUtils.nullToEmpty(scoresCursor.getString(scoresCursor.getColumnIndex("Handout_Recieved"))).equalsIgnoreCase("true"))
                                    marksDetails.setHandoutsReceivedFlag(new AesEncryptor().encrypt("Y"));
                                else
                                    marksDetails.setHandoutsReceivedFlag(new AesEncryptor().encrypt("N"));

                                marksDetails.setRating(new AesEncryptor().encrypt(scoresCursor.getString(scoresCursor.getColumnIndex("Rating"))));
                                marksDetails.setMulDealerCd(new AesEncryptor().encrypt(trainingDao.getDealerCode(scoresCursor.getString(scoresCursor.getColumnIndex("nomineeId")))));
                                marksDetails.setDebitflag(new AesEncryptor().encrypt(trainingDao.getPresentFlag(scoresCursor.getString(scoresCursor.getColumnIndex("nomineeId")), trainingId)));

                                marksDetailsList.add(marksDetails);
                            }
                            scoresCursor.close();

                            saveFinalScore.setUserdetails(marksDetailsList);
                            saveFinalScore.setAppVersion(new AesEncryptor().encrypt(String.valueOf(AppUtils.getAppVersion(SyncService.this))));
                            saveFinalScore.setDeviceType(new AesEncryptor().encrypt(AppUtils.getDeviceInfo()));
                            FileLogger.log("reSyncMarksAndReview","Before network Call SAVE_FINAL_SCORE " + AppUtils.toJson(saveFinalScore, false));
                            // Request body is built from the fully populated object at
                            // construction time.
                            new NetworkTask(SyncService.this, "POST", "https://sync.example/sync/saveFinalScore", AppUtils.toJson(saveFinalScore, false), new NetworkTask.ResultListener() {

                                @Override
                                public void onResult(String result) {
                                    FileLogger.log("reSyncMarksAndReview","After network Call SAVE_FINAL_SCORE "+result);
                                    if(result != null && !result.equalsIgnoreCase("[]")) {
                                        if (result != null && !result.equalsIgnoreCase("[]")) {
                                            try {
                                                if (!result.contains("[]")) {

                                                    ObjectMapper objectMapper = new ObjectMapper();
                                                    GeneralResponse response = objectMapper.readValue(result, new TypeReference<GeneralResponse>() {
                                                    });
                                                    FileLogger.log("reSyncMarksAndReview","Before Output Check "+trainingId);
                                                    // Accepted on Success ignoring case or the error
                                                    // This Training is closed.
                                                    if ((response != null && response.getResult() != null && response.getResult().equalsIgnoreCase("Success")) || (!AppUtils.isEmpty(response.getErrorMsg()) && response.getErrorMsg().equalsIgnoreCase("This Training is closed"))) {

                                                        // Sets re_sync = 1 for this trainer and training
                                                        // before the next round, which is what lets the loop
                                                        // move on to another training.
                                                        database.db.execSQL("update TBL_TrainerReview set re_sync = 1 where trainerId = '" + trainerId + "' and trainingId = '" + trainingId + "'");
                                                        FileLogger.log("reSyncMarksAndReview","After Marks Updating Sync "+trainingId+" Trainer "+trainerId);

                                                        reSyncMarksAndReview();
                                                        Log.e("reSyncMarksAndReview", AppUtils.nullToEmpty(response.getErrorMsg()));
                                                        FileLogger.log("reSyncMarksAndReview","After Marks Updating Sync "+trainingId+" Trainer "+trainerId+" "+AppUtils.nullToEmpty(response.getErrorMsg()));
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                FileLogger.log("reSyncMarksAndReview","Exception "+trainingId+" Trainer "+trainerId+" "+e.getMessage());

                                            }
                                        }
                                    }
                                }
                            }).execute();
                        } else {
                            // No score rows: nothing sent, loop stops and the review keeps re_sync
                            // = 0.
                            Log.e("TBL_TrainerReview", "::Sync Completed");
                            FileLogger.log("reSyncMarksAndReview","Sync Completed1 ");

                        }
                    } else {
                        // No rows with re_sync 0 remain; the re-sync of marks ends here.
                        pendingReviewCursor.close();
                        Log.e("TBL_TrainerReview", "::Sync Completed");
                        FileLogger.log("reSyncMarksAndReview","Sync Completed2 ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // trainingId here is the service field, as the local copy is scoped to the if
                    // branch.
                    FileLogger.log("reSyncMarksAndReview", "Exception " + trainingId + " " + e.getMessage());
                }
            }
        }).start();

    }

    /**
     * Fetches a list of training ids and treats every training not in it as needing no re-send, by
     * setting re_sync and re_uploaded to 1 for its rows in the three tables; then starts
     * reSyncAttendance and reSyncPhotos. The re-sync loops start whether or not the list was
     * usable, and also when building or starting the request throws.
     */
    private void syncTrainingList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // A GET with no body; the reply arrives as a string in onResult.
                    new NetworkTask(SyncService.this, "GET", "https://trainings-staging.example/Trainings/.json", null, new NetworkTask.ResultListener() {
                        @Override
                        public void onResult(String result) {
                            // Accepts only text that trims to start with [ and contains a ], and
                            // has no [] anywhere, so an empty array leaves every flag as it is.
                            if(result != null && !result.contains("[]") && result.trim().startsWith("[") && result.contains("]")){
                                // Trainings missing from the server list need no re-sync
                                String input = result.substring(result.indexOf('[')+1,result.indexOf(']'));
                                List<String> ids = new ArrayList<>();
                                for (String part : input.split(",")) {
                                    String id = part.trim();
                                    // Strips one matching pair of double or single quotes; the
                                    // length check keeps a lone quote character from reaching
                                    // substring(1, 0), which would throw.
                                    if (id.length() >= 2 && ((id.startsWith("\"") && id.endsWith("\"")) || (id.startsWith("'") && id.endsWith("'")))) {
                                        id = id.substring(1, id.length() - 1);
                                    }
                                    // Empty pieces, such as one left by a trailing comma, are
                                    // dropped.
                                    if (!id.isEmpty()) {
                                        ids.add(id);
                                    }
                                }
                                // One placeholder per id, bound through args, e.g. three ids give
                                // (?,?,?).
                                String commaSep = "(" + TextUtils.join(",", Collections.nCopies(ids.size(), "?")) + ")";
                                Object[] args = ids.toArray();
                                // Same argument array serves all three updates; rows whose
                                // trainingId is in the list keep their current flags.
                                database.db.execSQL("update TBL_TrainerReview set re_sync = 1 where trainingId not in "+commaSep, args);
                                database.db.execSQL("update Tbl_Attandence set re_sync = 1 where trainingId not in "+commaSep, args);
                                database.db.execSQL("update TBL_Photo set re_uploaded = 1 where trainingId not in "+commaSep, args);
                            }
                            // Both re-sync loops start here on every reply, including a null or
                            // unusable one.
                            reSyncAttendance();
                            reSyncPhotos();
                        }
                    }).execute();
                } catch (Exception e){
                    // A failure while creating or starting the request is logged, and the re-sync
                    // loops still start without any rows being flagged.
                    e.printStackTrace();
                    FileLogger.log("reSyncData", "Exception " + e.getMessage());
                    reSyncAttendance();
                    reSyncPhotos();
                }
            }
        }).start();
    }

    /**
     * Per-training attendance loop: sends the earliest unsynced date for trainingId and, on
     * acceptance, sets sync = 1 for that training and date itself, then repeats. Unlike the
     * full-sync loop it filters the batch on sync = 0, keeps no exclusion lists and never calls
     * syncEndTraining. When nothing is pending it broadcasts SYNC_Event with message
     * Tbl_Attandence and starts syncTrainerReview.
     */
    public void syncAttendanceForTraining(final String trainingId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final SaveAttendance saveAttendance = new SaveAttendance();
                    // Training id is bound as an argument; the date order picks the earliest
                    // pending day first.
                    Cursor cursor = database.db.rawQuery("select * from Tbl_Attandence where trainingId = ? and sync = '0' order by DATE(substr(date,7,4)||substr(date,4,2)||substr(date,1,2))", new String[]{String.valueOf(trainingId)});
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // Final locals for the callback; the training id shadows the parameter
                        // with an equal value.
                        final String tdate = cursor.getString(cursor.getColumnIndex("date"));
                        final String trainingId = cursor.getString(cursor.getColumnIndex("trainingId"));

                        saveAttendance.setTrainerId(new AesEncryptor().encrypt(AppUtils.getStringPref(SyncService.this, "TrainerId")));
                        saveAttendance.setTrainingId(new AesEncryptor().encrypt(trainingId));
                        saveAttendance.setTrainingdate(new AesEncryptor().encrypt(tdate));
                        // Cursor closed and the variable reused for the batch query below.
                        cursor.close();

                        List<AttendanceDetails> attendanceList = new ArrayList<>();

                        // The sync = 0 filter means rows of this date already flagged are not
                        // resent.
                        cursor = database.db.rawQuery("select * from Tbl_Attandence where trainingId = '" + trainingId + "' and date = '" + tdate + "' and sync = 0 order by DATE(substr(date,7,4)||substr(date,4,2)||substr(date,1,2))", null);

                        if (cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                String signaturePath = cursor.getString(cursor.getColumnIndex("Signature"));
                                String[] pathParts = AppUtils.nullToEmpty(signaturePath).split("/");
                                AttendanceDetails attendanceDetails = new AttendanceDetails();
                                attendanceDetails.setTrainingdate(new AesEncryptor().encrypt(tdate));
                                attendanceDetails.setMspin(new AesEncryptor().encrypt(cursor.getString(cursor.getColumnIndex("Mspin"))));
                                attendanceDetails.setAttendance(new AesEncryptor().encrypt(cursor.getString(cursor.getColumnIndex("Attendance"))));
                                attendanceDetails.setNomineeId(new AesEncryptor().encrypt(cursor.getString(cursor.getColumnIndex("NomineeId"))));
                                if (!AppUtils.isEmpty(cursor.getString(cursor.getColumnIndex("Signature")))) {
                                    // Signature content is sent as encodeFileToBase64 output, with
                                    // only the file name encrypted.
                                    attendanceDetails.setSignature(AppUtils.encodeFileToBase64(cursor.getString(cursor.getColumnIndex("Signature"))));
                                    attendanceDetails.setFileName(new AesEncryptor().encrypt(pathParts[pathParts.length - 1]));
                                } else {
                                    attendanceDetails.setSignature("");
                                    attendanceDetails.setFileName("");
                                }
                                attendanceList.add(attendanceDetails);
                            }
                            cursor.close();


                            saveAttendance.setUserdetails(attendanceList);

                            // Version and device are set after the list here; the JSON is built
                            // only once the NetworkTask is constructed, so the order has no effect
                            // on the body.
                            saveAttendance.setAppVersion(new AesEncryptor().encrypt(String.valueOf(AppUtils.getAppVersion(SyncService.this))));
                            saveAttendance.setDeviceType(new AesEncryptor().encrypt(AppUtils.getDeviceInfo()));

                            new NetworkTask(SyncService.this, "POST", "https://sync.example/sync/saveAttendence", AppUtils.toJson(saveAttendance, false), new NetworkTask.ResultListener() {

                                @Override
                                public void onResult(String result) {

                                    try {

                                        // Null or any reply containing [] is skipped, stopping the
                                        // loop and leaving the date unsynced.
                                        if (result != null && !result.contains("[]")) {
                                            ObjectMapper objectMapper = new ObjectMapper();
                                            GeneralResponse response = objectMapper.readValue(result, new TypeReference<GeneralResponse>() {
                                            });
                                            if (response != null) {
                                                // Same acceptance rule as the full-sync attendance
                                                // loop: result containing success, or either
                                                // accepted error message.
                                                if ((!AppUtils.isEmpty(response.getResult()) && response.getResult().toLowerCase().contains("success")) || (!AppUtils.isEmpty(response.getErrorMsg()) && (response.getErrorMsg().equalsIgnoreCase("This Training is closed") || response.getErrorMsg().equalsIgnoreCase("Attendance is already submitted")))) {
                                                    // Flagging before recursion moves the loop to the
                                                    // next date; without it the same date would be
                                                    // selected again.
                                                    database.db.execSQL("update Tbl_Attandence set sync = 1  where trainingId = '" + trainingId + "' and date = '" + tdate + "' ");
                                                    syncAttendanceForTraining(trainingId);
                                                    Log.e("error", AppUtils.nullToEmpty(response.getErrorMsg()));
                                                } else {
                                                    // Rejected reply ends the per-training chain, so
                                                    // reviews for this training are not sent in this
                                                    // run.
                                                    Log.e("error", AppUtils.nullToEmpty(response.getErrorMsg()));
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Parse failures are printed only; the chain stops without
                                        // a broadcast.
                                        e.printStackTrace();

                                    }
                                }
                            }).execute();

                        } else {
                            // Batch query empty: chain stops without the broadcast or the review
                            // stage.
                            Log.e("Tbl_Attandence", "::Sync Completed");
                        }
                    } else {

                        // Reached only when the training has no row with sync = '0'.
                        Log.e("Tbl_Attandence", "::Sync Completed");
                        // Message Tbl_Attandence marks the attendance stage for local SYNC_Event
                        // receivers.
                        Intent intent = new Intent("SYNC_Event");
                        intent.putExtra("message", "Tbl_Attandence");
                        LocalBroadcastManager.getInstance(SyncService.this).sendBroadcast(intent);
                        // Uses the parameter; the shadowing local is out of scope in this branch.
                        syncTrainerReview(trainingId);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }


    /**
     * Posts an EndTraining notice for one training and date, only when trainingDao.isDateCompleted
     * reports that day complete. Called from syncAttendance after each accepted batch; a Success
     * reply leads to SyncManager.markAttendanceSynced for that training and date, and any other
     * parsed reply shows its error text in a Toast.
     */
    public void syncEndTraining(final String trainingId, final String tdate) {
        FileLogger.log("syncEndTraining","Start "+trainingId+" Date "+tdate);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Checked on the worker thread before any request is built; false only logs and
                // returns.
                boolean isEndTraining = trainingDao.isDateCompleted(trainingId, tdate);
                FileLogger.log("syncEndTraining","Syncing Require "+trainingId+" Date "+tdate+" Require "+isEndTraining);
                if (isEndTraining) {
                    try {
                        final EndTraining endTraining = new EndTraining();
                        // Trainer id from preferences; the other fields come from the arguments or
                        // device helpers.
                        endTraining.setTrainerId(new AesEncryptor().encrypt(AppUtils.getStringPref(SyncService.this, "TrainerId")));
                        endTraining.setTrainingId(new AesEncryptor().encrypt(trainingId));
                        endTraining.setTrainingdate(new AesEncryptor().encrypt(tdate));
                        endTraining.setAppVersion(new AesEncryptor().encrypt(String.valueOf(AppUtils.getAppVersion(SyncService.this))));
                        endTraining.setDeviceType(new AesEncryptor().encrypt(AppUtils.getDeviceInfo()));
                        FileLogger.log("syncEndTraining","Before Network Call "+trainingId+" Date "+tdate+" "+AppUtils.toJson(endTraining, false));

                        // Request body is built from the populated EndTraining at this point.
                        new NetworkTask(SyncService.this, "POST", "https://sync.example/sync/EndTraining", AppUtils.toJson(endTraining, false), new NetworkTask.ResultListener() {
                            @Override
                            public void onResult(String result) {
                                FileLogger.log("syncEndTraining","After Network Call "+trainingId+" Date "+tdate+" "+result);
                                // Only a reply exactly equal to [] is skipped here, not one merely
                                // containing it, unlike the other callbacks.
                                if (result != null && !result.equals("[]")) {
                                    Log.e("EndTraining", result);
                                    try {
                                        ObjectMapper objectMapper = new ObjectMapper();
                                        GeneralResponse response = objectMapper.readValue(result, new TypeReference<GeneralResponse>() {
                                        });
                                        // Only Success ignoring case counts; the This Training is
                                        // closed reply accepted elsewhere goes to the Toast
                                        // branch.
                                        if (response.getResult() != null && response.getResult().equalsIgnoreCase("Success")) {
                                            FileLogger.log("syncEndTraining","Before Sync DB Update Call "+trainingId+" Date "+tdate);

                                            // A new SyncManager marks attendance for this training
                                            // and date, and only after the server accepted the end
                                            // notice.
                                            SyncManager syncManager = new SyncManager(SyncService.this);
                                            syncManager.markAttendanceSynced(trainingId, tdate);

                                        } else {
                                            FileLogger.log("syncEndTraining","Syncing Error "+trainingId+" Date "+tdate);

                                            // Shows the server's error text, or an empty message
                                            // when it is null.
                                            Toast.makeText(getApplicationContext(), AppUtils.nullToEmpty(response.getErrorMsg()), Toast.LENGTH_SHORT).show();

                                        }
                                    } catch (Exception e) {
                                        // Parse failures leave attendance unmarked, and no retry
                                        // is scheduled from here.
                                        e.printStackTrace();
                                        FileLogger.log("syncEndTraining","Exception "+trainingId+" Date "+tdate);

                                    }


                                }
                            }
                        }).execute();
                    } catch (Exception e) {
                        // Failures while building or starting the request are logged, and nothing
                        // is marked.
                        e.printStackTrace();
                        FileLogger.log("syncEndTraining","Exception 1 "+trainingId+" Date "+tdate);
                    }

                } else {
                    // The day is not complete, so no end notice is sent and attendance stays
                    // unmarked by this method.
                    Log.e("training", "not ended");
                    FileLogger.log("syncEndTraining","Not Ended "+trainingId+" Date "+tdate);

                }
            }

        }).start();


    }
}
