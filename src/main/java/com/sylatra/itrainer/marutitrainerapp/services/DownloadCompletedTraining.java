/*
 * Android service that pulls a completed training's photos, nominee attendance, final scores and
 * trainer signature from the sync server and stores them in the local SQLite database and the
 * app's data directory. onCreate builds the database helper and DAO, then each start command reads
 * the training from the intent into a field and calls syncAll. syncAll runs four fetchers, each
 * posting an AES-encrypted TrainingInput through NetworkTask and passing the parsed JSON to a save
 * method on its own thread. Save methods check file paths with requireInside, download through
 * downloadFile, then insert or update rows. All threads read the shared trainingResponse field, so
 * it must be set before syncAll runs.
 */
package com.sylatra.itrainer.marutitrainerapp.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sylatra.itrainer.marutitrainerapp.database.DatabaseOperations;
import com.sylatra.itrainer.marutitrainerapp.database.TrainingDao;
import com.sylatra.itrainer.marutitrainerapp.datamodels.GetAttendanceResponse;
import com.sylatra.itrainer.marutitrainerapp.datamodels.GetTrainingPhotos;
import com.sylatra.itrainer.marutitrainerapp.datamodels.GetTrainingScore;
import com.sylatra.itrainer.marutitrainerapp.datamodels.TrainerSignature;
import com.sylatra.itrainer.marutitrainerapp.datamodels.TrainingInput;
import com.sylatra.itrainer.marutitrainerapp.datamodels.TrainingResponse;
import com.sylatra.itrainer.marutitrainerapp.network.NetworkTask;
import com.sylatra.itrainer.marutitrainerapp.utils.AesEncryptor;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;
import com.sylatra.itrainer.marutitrainerapp.utils.DateUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class DownloadCompletedTraining extends Service {
    /**
     * Created in onCreate; its raw db handle is queried and written directly from several worker
     * threads at once.
     */
    DatabaseOperations dbHelper;
    /**
     * Set from the start intent and read by every fetch and save thread when it runs, so a second
     * start command during a sync changes the ids later requests and queries use.
     */
    TrainingResponse trainingResponse;
    /**
     * Created in onCreate; saveAttendance also builds fresh TrainingDao instances for its
     * final-score check instead of using this one.
     */
    TrainingDao trainingDao;

    /**
     * Calls the four fetchers in turn, but each one only starts its own thread and returns, so the
     * four requests run concurrently and their save steps can finish in any order.
     */
    private void syncAll() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                fetchPhotos();
                fetchAttendance();
                fetchScores();
                fetchSignature();
            }
        });
        t.start();
    }

    private void saveSignature(final TrainerSignature trainerSignature) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // An existing review row for the training decides below whether the review is
                // inserted or replaced.
                Cursor reviewCursor = dbHelper.db.rawQuery("select signature from TBL_TrainerReview where "
                        + "trainingId = ?", new String[]{String.valueOf(trainerSignature.getTrainingId())});
                try {

                    // Target directory is Signature/<TrainerId
                    // preference>/signature/<trainingId>/, a different layout from the nominee
                    // signatures written by saveAttendance.
                    String signatureFile = "/data/data/com.sylatra.itrainer.marutitrainerapp/" +
                            "Signature/" + AppUtils.getStringPref(DownloadCompletedTraining.this,
                            "TrainerId")
                            + "/signature/" + trainerSignature.getTrainingId() + "/";

                    // The server-supplied file name is joined to the directory and its canonical
                    // form must stay under the Signature root; a name whose ".." segments climb
                    // out throws IOException, caught below, so nothing is downloaded, stored or
                    // broadcast.
                    requireInside("/data/data/com.sylatra.itrainer.marutitrainerapp/Signature/",
                            signatureFile + trainerSignature.getSignature());
                    File dir = new File(signatureFile);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // Spaces are encoded only in the URL; the local file keeps the raw name, so
                    // "my sign.png" is fetched as ".../TrainerSignature/my%20sign.png" but saved
                    // as "my sign.png".
                    String fileUrl = "https://sync-server.example/Content/Assets/Trainings/"
                            + trainerSignature.getTrainingId() + "/TrainerSignature/"
                            + trainerSignature.getSignature().replaceAll(" ", "%20");
                    signatureFile = signatureFile + trainerSignature.getSignature();

                    // downloadFile never throws here; on failure it returns File(""), so the
                    // review row then stores an empty path instead of the signature path.
                    File file = downloadFile(fileUrl, signatureFile);
                    Log.e("Photo Path", file.getAbsolutePath());

                    if (reviewCursor.getCount() == 0) {
                        trainingDao.insertCompletedReview(trainerSignature.getTrainingId(),
                                trainerSignature.getFeedback(), file.getPath());
                    } else {
                        trainingDao.replaceCompletedReview(trainerSignature.getTrainingId(),
                                trainerSignature.getFeedback(), file.getPath());
                    }

                    // Tells local listeners that the review table changed; the message extra
                    // carries the table name.
                    Intent intent = new Intent("Download_Event");
                    intent.putExtra("message", "TBL_TrainerReview");
                    LocalBroadcastManager.getInstance(DownloadCompletedTraining.this).sendBroadcast(intent);
                    reviewCursor.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    private void savePhotos(final List<GetTrainingPhotos> photoList) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                for (GetTrainingPhotos trainingPhoto : photoList) {

                    // Wildcards on both sides let a bare file name match the full stored path, so
                    // "a.jpg" becomes "%a.jpg%" and matches "/data/.../a.jpg"; any "_" or "%" in
                    // the name also acts as a wildcard.
                    String photoPattern = "%" + trainingPhoto.getPhoto() + "%";
                    Cursor photoCursor = dbHelper.db.rawQuery("select photo from TBL_Photo where "
                            + "trainingId = ? and captureDate = ? and photo like ?",
                            new String[]{String.valueOf(trainingPhoto.getTrainingId()),
                                    String.valueOf(DateUtils.convertToDayFirstDateTime24(trainingPhoto.getTrainingDate())), photoPattern});
                    // A photo already recorded for the same training and capture time is skipped,
                    // so repeated syncs don't download it again.
                    if (photoCursor.getCount() == 0) {
                        try {

                            // Photos are filed per training and per day:
                            // Photos/<trainingId>/DAY/<day in day-first form>/.
                            String photoFile = "/data/data/com.sylatra.itrainer.marutitrainerapp/" +
                                    "Photos/" + trainingPhoto.getTrainingId() + "/DAY/" + DateUtils.convertToDayFirstDate(trainingPhoto.getTrainingDay()) + "/";
                            // A path that escapes the Photos root throws, and because the try sits
                            // inside the loop only that photo is skipped.
                            requireInside("/data/data/com.sylatra.itrainer.marutitrainerapp/Photos/",
                                    photoFile + trainingPhoto.getPhoto());
                            File dir = new File(photoFile);
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }


                            // Unlike the signature URLs, the photo name is appended without
                            // replacing spaces.
                            String fileUrl = "https://sync-server.example/Content/Assets/Trainings/"
                                    + trainingPhoto.getTrainingId() + "/Photos/" + trainingPhoto.getPhoto();
                            photoFile = photoFile + trainingPhoto.getPhoto();

                            File file = downloadFile(fileUrl, photoFile);
                            Log.e("Photo Path", file.getAbsolutePath());

                            // The row takes the trainer id from the photo record, not from
                            // trainingResponse, and stores the path downloadFile returned, which
                            // is empty after a failed download.
                            trainingDao.insertUploadedPhoto(trainingPhoto.getTrainerId(), trainingPhoto.getTrainingId(), DateUtils.convertToDayFirstDate(trainingPhoto.getTrainingDay()), DateUtils.convertToDayFirstDateTime24(trainingPhoto.getTrainingDate()), file.getPath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {

                        Log.e("Photo", "Exists");
                    }
                    photoCursor.close();
                }

            }
        });
        t.start();
    }

    /**
     * Requests the photo list for the current training and hands a non-empty result to savePhotos
     * on another thread.
     */
    private void fetchPhotos() {

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TrainingInput trainingInput = new TrainingInput();

                    // Each field is encrypted by a new AesEncryptor; any exception from
                    // encryption, a null trainingResponse or request setup lands in the outer
                    // catch and only ends this fetch.
                    String encryptedTrainerId = new AesEncryptor().encrypt(trainingResponse.getTrainerId());
                    trainingInput.setTrainerId(encryptedTrainerId);
                    String encryptedTrainingId = new AesEncryptor().encrypt(trainingResponse.getTrainingId());
                    trainingInput.setTrainingId(encryptedTrainingId);

                    String encryptedAppVersion = new AesEncryptor().encrypt(String.valueOf(AppUtils.getAppVersion(DownloadCompletedTraining.this)));

                    trainingInput.setAppVersion(encryptedAppVersion);

                    String encryptedDeviceType = new AesEncryptor().encrypt(AppUtils.getDeviceInfo());

                    trainingInput.setDeviceType(encryptedDeviceType);

                    String url = "https://sync-server.example/sync/GetTrainingPhotos";

                    // The listener receives the raw response body; null or the literal "[]" means
                    // nothing to save.
                    new NetworkTask(DownloadCompletedTraining.this, "POST", url, AppUtils.toJson(trainingInput, false), new NetworkTask.ResultListener() {
                        @Override
                        public void onResult(String response) {
                            if (response != null) {

                                if (!response.equals("[]")) {
                                    ObjectMapper mapper = new ObjectMapper();
                                    try {
                                        // Jackson maps the JSON array to a list; a body that
                                        // doesn't parse is printed and nothing is saved.
                                        List<GetTrainingPhotos> photos = mapper.readValue(response, new TypeReference<List<GetTrainingPhotos>>() {
                                        });
                                        if (photos.size() > 0) {
                                            savePhotos(photos);
                                        }

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        t.start();
    }

    /**
     * Each record with non-empty attendance makes sure a final-score row exists, settles which
     * signature path to keep, then inserts or updates the Tbl_Attandence row for that training,
     * nominee and date.
     */
    private void saveAttendance(final List<GetAttendanceResponse> attendanceList) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // One ContentValues serves every record; each path that reaches the insert or
                // update first puts all eight keys, so values from the previous record never reach
                // the row.
                ContentValues attendanceDetails = new ContentValues();
                for (GetAttendanceResponse attendanceResponse : attendanceList) {
                    // Records with empty attendance are skipped entirely, though the "Exists" log
                    // below still runs for every record.
                    if (!AppUtils.isEmpty(attendanceResponse.getAttendence())) {
                        // The row found here decides insert or update at the end and supplies the
                        // stored signature when the server sends none.
                        Cursor attendanceCursor = dbHelper.db.rawQuery("select attendance, signature from Tbl_Attandence where trainingId = ?"
                                + " and nomineeId = ? and date = ?",
                                new String[]{String.valueOf(attendanceResponse.getTrainingId()),
                                        String.valueOf(attendanceResponse.getNomineeId()),
                                        String.valueOf(DateUtils.convertToDayFirstDate(attendanceResponse.getTrainingDate()))});
                        try {

                            // Creates a final-score row flagged false for the nominee when none
                            // exists, which is the row saveScores later updates; any failure here
                            // is printed and the attendance save still goes on.
                            Cursor finalScoreCursor = new TrainingDao(DownloadCompletedTraining.this).getFinalScoreCursor(attendanceResponse.getTrainingId(),
                                    attendanceResponse.getNomineeId());

                            if (finalScoreCursor.getCount() == 0) {
                                new TrainingDao(DownloadCompletedTraining.this).
                                        insertFinalScore(attendanceResponse.getTrainingId(),
                                                attendanceResponse.getNomineeId(),
                                                attendanceResponse.getMspin(), false);
                            }
                            finalScoreCursor.close();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {

                            // Nominee signatures are filed as Signature/<trainingId>/<day-first
                            // date>/<nomineeId>/.
                            String signatureFile = "/data/data/com.sylatra.itrainer.marutitrainerapp/" +
                                    "Signature/" + attendanceResponse.getTrainingId() + "/"
                                    + DateUtils.convertToDayFirstDate(attendanceResponse.getTrainingDate()) + "/" +
                                    attendanceResponse.getNomineeId() + "/";

                            // A null name becomes empty, so the pattern below is "%%", which LIKE
                            // matches against any non-null stored signature; an existing row with
                            // a non-null signature therefore goes to the stored-signature branch,
                            // not the empty-name branch.
                            String signatureName = AppUtils.nullToEmpty(attendanceResponse.getSignature());

                            attendanceDetails.put("NomineeId", AppUtils.nullToEmpty(attendanceResponse.getNomineeId()));
                            attendanceDetails.put("Attendance", AppUtils.nullToEmpty(attendanceResponse.getAttendence()));
                            attendanceDetails.put("TrainingId", AppUtils.nullToEmpty(attendanceResponse.getTrainingId()));
                            attendanceDetails.put("Mspin", AppUtils.nullToEmpty(attendanceResponse.getMspin()));
                            attendanceDetails.put("date", AppUtils.nullToEmpty(DateUtils.convertToDayFirstDate(attendanceResponse.getTrainingDate())));
                            // The day label is computed by the DAO from the training's rofrmdate
                            // and this record's date.
                            attendanceDetails.put("day", AppUtils.nullToEmpty(trainingDao.getDayLabel(trainingResponse.getRofrmdate(),attendanceResponse.getTrainingDate())));
                            // Rows built from server data start with sync set to 0.
                            attendanceDetails.put("sync", 0);

                            String signaturePattern = "%" + signatureName + "%";
                            Cursor signatureCursor = dbHelper.db.rawQuery("select signature from Tbl_Attandence where "
                                    + "signature like ? and TrainingId=? and NomineeId = ? and date = ?",
                                    new String[]{signaturePattern,
                                            String.valueOf(attendanceDetails.get("TrainingId")),
                                            String.valueOf(attendanceDetails.get("NomineeId")),
                                            String.valueOf(attendanceDetails.get("date"))});

                            // No stored signature matches, so a named signature is downloaded;
                            // otherwise the branch falls back to the existing row's value.
                            if (signatureCursor.getCount() == 0) {
                                if (!AppUtils.isEmpty(signatureName)) {
                                    // An escaping path throws to the catch below, which skips the
                                    // insert or update for this record only.
                                    requireInside("/data/data/com.sylatra.itrainer.marutitrainerapp/Signature/",
                                            signatureFile + attendanceResponse.getSignature());
                                    File dir = new File(signatureFile);
                                    if (!dir.exists()) {
                                        dir.mkdirs();
                                    }
                                    String fileUrl = "https://sync-server.example/Content/Assets/Trainings/"
                                            + attendanceResponse.getTrainingId() + "/NomineeSignatures/"
                                            + attendanceResponse.getNomineeId() + "/"
                                            + attendanceResponse.getSignature().replaceAll(" ", "%20");

                                    // The local file keeps the raw name while the URL above has
                                    // its spaces encoded.
                                    signatureFile = signatureFile + attendanceResponse.getSignature();

                                    File file = downloadFile(fileUrl, signatureFile);
                                    Log.e("Photo Path", file.getAbsolutePath());
                                    // Holds an empty path if the download failed.
                                    attendanceDetails.put("Signature", file.getPath());
                                } else {
                                    // No signature from the server: keep the one already stored, if any
                                    if (attendanceCursor.getCount() > 0) {
                                        attendanceCursor.moveToFirst();
                                        try {
                                            // If looking up the column by name throws, index 1 is
                                            // the signature column in the select above.
                                            attendanceDetails.put("Signature", attendanceCursor.getString(attendanceCursor.getColumnIndex("Signature")));
                                        } catch (Exception e) {
                                            attendanceDetails.put("Signature", attendanceCursor.getString(1));
                                        }
                                    } else {
                                        attendanceDetails.put("Signature", "");
                                    }
                                }
                            } else {
                                // With a stored signature, attendance "A" in any case deletes the
                                // stored file and clears the path, e.g. stored ".../s.png" with
                                // attendance "a" gives Signature ""; any other attendance keeps
                                // the stored path.
                                signatureCursor.moveToFirst();
                                if (attendanceResponse.getAttendence() != null) {
                                    if (attendanceResponse.getAttendence().equalsIgnoreCase("A")) {
                                        File oldSignature = new File(signatureCursor.getString(0));
                                        if (oldSignature.exists()) {
                                            oldSignature.delete();
                                        }
                                        attendanceDetails.put("Signature", "");
                                    } else {
                                        attendanceDetails.put("Signature", signatureCursor.getString(0));
                                    }
                                } else {
                                    attendanceDetails.put("Signature", signatureCursor.getString(0));
                                }
                            }
                            signatureCursor.close();
                            // The decision uses the count read before any change; the update sets
                            // only Attendance and Signature, leaving Mspin, day and sync as they
                            // were.
                            if (attendanceCursor.getCount() == 0) {
                                long insertStatus = dbHelper.insert("Tbl_Attandence", attendanceDetails);
                                Log.e("Tbl_Attandence", insertStatus + "");
                            } else {
                                dbHelper.db.execSQL("update Tbl_Attandence set "
                                        + "Attendance = ?, Signature = ?"
                                        + " where TrainingId=? and NomineeId = ? and date = ?",
                                        new Object[]{String.valueOf(attendanceDetails.get("Attendance")),
                                                String.valueOf(attendanceDetails.get("Signature")),
                                                String.valueOf(attendanceDetails.get("TrainingId")),
                                                String.valueOf(attendanceDetails.get("NomineeId")),
                                                String.valueOf(attendanceDetails.get("date"))});
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        attendanceCursor.close();
                    }

                    Log.e("Attendance", "Exists");
                }
            }
        });
        t.start();
    }

    /**
     * Same encrypted request as fetchPhotos, sent to the attendance endpoint; a non-empty list
     * goes to saveAttendance.
     */
    private void fetchAttendance() {

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TrainingInput trainingInput = new TrainingInput();

                    String encryptedTrainerId = new AesEncryptor().encrypt(trainingResponse.getTrainerId());
                    trainingInput.setTrainerId(encryptedTrainerId);
                    String encryptedTrainingId = new AesEncryptor().encrypt(trainingResponse.getTrainingId());
                    trainingInput.setTrainingId(encryptedTrainingId);

                    String encryptedAppVersion = new AesEncryptor().encrypt(String.valueOf(AppUtils.getAppVersion(DownloadCompletedTraining.this)));

                    trainingInput.setAppVersion(encryptedAppVersion);

                    String encryptedDeviceType = new AesEncryptor().encrypt(AppUtils.getDeviceInfo());

                    trainingInput.setDeviceType(encryptedDeviceType);

                    String url = "https://sync-server.example/sync/GetTrainingAttendance";

                    new NetworkTask(DownloadCompletedTraining.this, "POST", url, AppUtils.toJson(trainingInput, false), new NetworkTask.ResultListener() {
                        @Override
                        public void onResult(String response) {
                            if (response != null) {

                                if (!response.equals("[]")) {
                                    ObjectMapper mapper = new ObjectMapper();
                                    try {
                                        List<GetAttendanceResponse> attendanceList = mapper.readValue(response, new TypeReference<List<GetAttendanceResponse>>() {
                                        });
                                        if (attendanceList.size() > 0)
                                            saveAttendance(attendanceList);

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        t.start();
    }

    /**
     * For each nominee score it inserts or updates TBL_FinalScore for the current training, then
     * inserts or completes the trainer review row.
     */
    private void saveScores(final List<GetTrainingScore> scoreList) {

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                for (GetTrainingScore score : scoreList) {
                    // The lookup uses trainingResponse's training id, not an id from the score
                    // record.
                    Cursor scoreCursor = dbHelper.db.rawQuery("select * from TBL_FinalScore where nomineeId = ? and trainingId = ?", new String[]{String.valueOf(score.getNomineeId()), String.valueOf(trainingResponse.getTrainingId())});
                    boolean isHandoutReceived = false;
                    // Only the exact string "Y" counts as received; null, "y" or any other value
                    // gives false.
                    if (AppUtils.nullToEmpty(score.getHandoutsReceivedFlag()).equals("Y")) {
                        isHandoutReceived = true;
                    }
                    if (scoreCursor.getCount() == 0) {
                        // A new row gets its mspin from the DAO by nominee id.
                        trainingDao.insertSyncedFinalScore(trainingResponse.getTrainingId(), score.getNomineeId(), trainingDao.getMspin(score.getNomineeId()), isHandoutReceived, score.getPreTestScore(), score.getPostTestScore(), score.getRating());
                    } else {
                        Log.e("Score", "Exists");
                        // The row saveAttendance made for the nominee gets the server's scores
                        dbHelper.db.execSQL("update TBL_FinalScore set preScore = ?, postScore = ?, Rating = ?,"
                                + " Handout_Recieved = ?, sync = 1 where trainingId = ? and nomineeId = ?",
                                new Object[]{score.getPreTestScore(), score.getPostTestScore(), score.getRating(),
                                        String.valueOf(isHandoutReceived), trainingResponse.getTrainingId(), score.getNomineeId()});
                    }
                    scoreCursor.close();
                    // This review step sits inside the loop, so it repeats once for each score in
                    // the list.
                    Cursor reviewCursor = trainingDao.getUnsyncedReviews(trainingResponse.getTrainingId(), trainingResponse.getTrainerId());

                    if (reviewCursor.getCount() > 0) {
                        trainingDao.markReviewCompleted(trainingResponse.getTrainerId(), trainingResponse.getTrainingId());
                    } else {
                        trainingDao.insertSyncedReview(trainingResponse.getTrainerId(), trainingResponse.getTrainingId(), "", "");
                    }
                    reviewCursor.close();
                }
            }
        });
        t.start();
    }

    /**
     * Same encrypted request, sent to the score endpoint; a non-empty list goes to saveScores.
     */
    private void fetchScores() {

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TrainingInput trainingInput = new TrainingInput();

                    String encryptedTrainerId = new AesEncryptor().encrypt(trainingResponse.getTrainerId());
                    trainingInput.setTrainerId(encryptedTrainerId);
                    String encryptedTrainingId = new AesEncryptor().encrypt(trainingResponse.getTrainingId());
                    trainingInput.setTrainingId(encryptedTrainingId);

                    String encryptedAppVersion = new AesEncryptor().encrypt(String.valueOf(AppUtils.getAppVersion(DownloadCompletedTraining.this)));

                    trainingInput.setAppVersion(encryptedAppVersion);

                    String encryptedDeviceType = new AesEncryptor().encrypt(AppUtils.getDeviceInfo());

                    trainingInput.setDeviceType(encryptedDeviceType);

                    String url = "https://sync-server.example/sync/GetTrainingScore";

                    new NetworkTask(DownloadCompletedTraining.this, "POST", url, AppUtils.toJson(trainingInput, false), new NetworkTask.ResultListener() {
                        @Override
                        public void onResult(String response) {
                            if (response != null) {

                                if (!response.equals("[]")) {
                                    ObjectMapper mapper = new ObjectMapper();
                                    try {
                                        List<GetTrainingScore> scores = mapper.readValue(response, new TypeReference<List<GetTrainingScore>>() {
                                        });
                                        if (scores.size() > 0)
                                            saveScores(scores);

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        t.start();
    }

    /**
     * Unlike the other fetchers it expects one JSON object, and it saves only when that object
     * carries a non-empty signature name.
     */
    private void fetchSignature() {

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TrainingInput trainingInput = new TrainingInput();

                    String encryptedTrainerId = new AesEncryptor().encrypt(trainingResponse.getTrainerId());
                    trainingInput.setTrainerId(encryptedTrainerId);
                    String encryptedTrainingId = new AesEncryptor().encrypt(trainingResponse.getTrainingId());
                    trainingInput.setTrainingId(encryptedTrainingId);

                    String encryptedAppVersion = new AesEncryptor().encrypt(String.valueOf(AppUtils.getAppVersion(DownloadCompletedTraining.this)));

                    trainingInput.setAppVersion(encryptedAppVersion);

                    String encryptedDeviceType = new AesEncryptor().encrypt(AppUtils.getDeviceInfo());

                    trainingInput.setDeviceType(encryptedDeviceType);

                    String url = "https://sync-server.example/sync/GetTrainingSignature";

                    new NetworkTask(DownloadCompletedTraining.this, "POST", url, AppUtils.toJson(trainingInput, false), new NetworkTask.ResultListener() {
                        @Override
                        public void onResult(String response) {
                            if (response != null) {

                                if (!response.equals("[]")) {
                                    ObjectMapper mapper = new ObjectMapper();
                                    try {
                                        // A JSON array other than "[]" fails to map to a single
                                        // TrainerSignature and ends in the catch below.
                                        TrainerSignature trainerSignature =
                                                mapper.readValue(response, new TypeReference<TrainerSignature>() {
                                                });
                                        if (trainerSignature != null && !AppUtils.isEmpty(trainerSignature.getSignature())) {
                                            saveSignature(trainerSignature);
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        t.start();
    }

    /**
     * Canonical paths resolve ".", ".." and symbolic links before the prefix test, and the
     * trailing separator stops a sibling such as ".../Photos2/a" from passing as inside
     * ".../Photos/"; getCanonicalPath can also throw IOException itself.
     */
    private static void requireInside(String root, String path) throws IOException {
        String base = new File(root).getCanonicalPath() + File.separator;
        if (!new File(path).getCanonicalPath().startsWith(base)) {
            throw new IOException("File path outside " + root + ": " + path);
        }
    }

    // Returns an empty File when the download fails
    public File downloadFile(String fileUrl, String filePath) {
        // If the body cannot be read the method returns File("") instead, whose getPath() is "",
        // and that empty path is what callers store.
        File file = new File(filePath);
        try {
            // A malformed URL throws here and the method returns the empty File.
            URL url = new URL(fileUrl);
            // The random suffix appears only in the log line; the request uses the URL unchanged.
            Log.d("download link=", fileUrl + "?" + Math.random());
            Log.d("File url with path=", file.getAbsolutePath());
            // The whole body is buffered in memory, read one byte at a time, and the output file
            // is opened only after the stream ends, so a read failure leaves the target file
            // untouched.
            ByteArrayOutputStream byteArrayBuffer = new ByteArrayOutputStream(50);
            try (InputStream inputStream = url.openConnection().getInputStream();
                 BufferedInputStream bufferinstream = new BufferedInputStream(
                         inputStream)) {
                int current = 0;
                while ((current = bufferinstream.read()) != -1) {
                    byteArrayBuffer.write((byte) current);
                }
            }
            // Overwrites any existing file; the parent directory must already exist, which is why
            // each caller runs mkdirs first, otherwise FileNotFoundException yields the empty
            // File.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(byteArrayBuffer.toByteArray());
                fos.flush();
            }

        } catch (MalformedURLException mue) {

            mue.printStackTrace();
            file = new File("");

        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
            file = new File("");
        } catch (IOException ioe) {
            ioe.printStackTrace();
            file = new File("");
        }
        return file;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Built before any start command, so the threads started from onStartCommand find both
        // ready.
        dbHelper = new DatabaseOperations(DownloadCompletedTraining.this);
        trainingDao = new TrainingDao(DownloadCompletedTraining.this);
        Log.e("Service", "Created");

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("Service", "Started");

        // START_STICKY lets the system recreate the service with a null intent after a kill; this
        // check skips syncing in that case.
        if (intent != null) {

            // If the "TrainingProgram" extra is missing the field is null, and each fetch then
            // throws inside its try and only prints the error.
            trainingResponse = (TrainingResponse) intent.getSerializableExtra("TrainingProgram");

            syncAll();
        }
        // Asks the system to restart the service after it is killed, without redelivering the last
        // intent.
        return Service.START_STICKY;
    }
}
