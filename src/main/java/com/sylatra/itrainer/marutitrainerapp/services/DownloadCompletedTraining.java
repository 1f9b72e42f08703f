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
    DatabaseOperations dbHelper;
    TrainingResponse trainingResponse;
    TrainingDao trainingDao;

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
                ContentValues photoDetails = new ContentValues();
                Cursor c = dbHelper.db.rawQuery("select signature from TBL_TrainerReview where "
                        + "trainingId = ?", new String[]{String.valueOf(trainerSignature.getTrainingId())});
                try {

                    String signatureFile = "/data/data/com.sylatra.itrainer.marutitrainerapp/" +
                            "Signature/" + AppUtils.getStringPref(DownloadCompletedTraining.this,
                            "TrainerId")
                            + "/signature/" + trainerSignature.getTrainingId() + "/";

                    requireInside("/data/data/com.sylatra.itrainer.marutitrainerapp/Signature/",
                            signatureFile + trainerSignature.getSignature());
                    File dir = new File(signatureFile);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    String filepath = "https://sync-server.example/Content/Assets/Trainings/"
                            + trainerSignature.getTrainingId() + "/TrainerSignature/"
                            + trainerSignature.getSignature().replaceAll(" ", "%20");
                    signatureFile = signatureFile + trainerSignature.getSignature();

                    File file = downloadFile(filepath, signatureFile);
                    Log.e("Photo Path", file.getAbsolutePath());

                    if (c.getCount() == 0) {
                        trainingDao.insertCompletedReview(trainerSignature.getTrainingId(),
                                trainerSignature.getFeedback(), file.getPath());
                    } else {
                        trainingDao.replaceCompletedReview(trainerSignature.getTrainingId(),
                                trainerSignature.getFeedback(), file.getPath());
                    }

                    Intent intent = new Intent("Download_Event");
                    intent.putExtra("message", "TBL_TrainerReview");
                    LocalBroadcastManager.getInstance(DownloadCompletedTraining.this).sendBroadcast(intent);
                    c.close();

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
                ContentValues photoDetails = new ContentValues();

                for (GetTrainingPhotos p : photoList) {

                    String photo = "%" + p.getPhoto() + "%";
                    Cursor c = dbHelper.db.rawQuery("select photo from TBL_Photo where "
                            + "trainingId = ? and captureDate = ? and photo like ?",
                            new String[]{String.valueOf(p.getTrainingId()),
                                    String.valueOf(DateUtils.convertToDayFirstDateTime24(p.getTrainingDate())), photo});
                    if (c.getCount() == 0) {
                        try {

                            String photoFile = "/data/data/com.sylatra.itrainer.marutitrainerapp/" +
                                    "Photos/" + p.getTrainingId() + "/DAY/" + DateUtils.convertToDayFirstDate(p.getTrainingDay()) + "/";
                            requireInside("/data/data/com.sylatra.itrainer.marutitrainerapp/Photos/",
                                    photoFile + p.getPhoto());
                            File dir = new File(photoFile);
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }


                            String filepath = "https://sync-server.example/Content/Assets/Trainings/"
                                    + p.getTrainingId() + "/Photos/" + p.getPhoto();
                            photoFile = photoFile + p.getPhoto();

                            File file = downloadFile(filepath, photoFile);
                            Log.e("Photo Path", file.getAbsolutePath());

                            trainingDao.insertUploadedPhoto(p.getTrainerId(), p.getTrainingId(), DateUtils.convertToDayFirstDate(p.getTrainingDay()), DateUtils.convertToDayFirstDateTime24(p.getTrainingDate()), file.getPath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {

                        Log.e("Photo", "Exists");
                    }
                    c.close();
                }

            }
        });
        t.start();
    }

    private void fetchPhotos() {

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

                    String url = "https://sync-server.example/sync/GetTrainingPhotos";

                    new NetworkTask(DownloadCompletedTraining.this, "POST", url, AppUtils.toJson(trainingInput, false), new NetworkTask.ResultListener() {
                        @Override
                        public void onResult(String response) {
                            if (response != null) {

                                if (!response.equals("[]")) {
                                    ObjectMapper mapper = new ObjectMapper();
                                    try {
                                        List<GetTrainingPhotos> l = mapper.readValue(response, new TypeReference<List<GetTrainingPhotos>>() {
                                        });
                                        if (l.size() > 0) {
                                            savePhotos(l);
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

    private void saveAttendance(final List<GetAttendanceResponse> attendanceList) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues attendanceDetails = new ContentValues();
                for (GetAttendanceResponse getAttendanceResponse : attendanceList) {
                    if (!AppUtils.isEmpty(getAttendanceResponse.getAttendence())) {
                        String signature = "%" + getAttendanceResponse.getSignature() + "%";
                        Cursor c = dbHelper.db.rawQuery("select attendance, signature from Tbl_Attandence where trainingId = ?"
                                + " and nomineeId = ? and date = ?",
                                new String[]{String.valueOf(getAttendanceResponse.getTrainingId()),
                                        String.valueOf(getAttendanceResponse.getNomineeId()),
                                        String.valueOf(DateUtils.convertToDayFirstDate(getAttendanceResponse.getTrainingDate()))});
                        try {

                            Cursor c2 = new TrainingDao(DownloadCompletedTraining.this).getFinalScoreCursor(getAttendanceResponse.getTrainingId(),
                                    getAttendanceResponse.getNomineeId());

                            if (c2.getCount() == 0) {
                                new TrainingDao(DownloadCompletedTraining.this).
                                        insertFinalScore(getAttendanceResponse.getTrainingId(),
                                                getAttendanceResponse.getNomineeId(),
                                                getAttendanceResponse.getMspin(), false);
                            }
                            c2.close();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {

                            String signatureFile = "/data/data/com.sylatra.itrainer.marutitrainerapp/" +
                                    "Signature/" + getAttendanceResponse.getTrainingId() + "/"
                                    + DateUtils.convertToDayFirstDate(getAttendanceResponse.getTrainingDate()) + "/" +
                                    getAttendanceResponse.getNomineeId() + "/";

                            String sign = AppUtils.nullToEmpty(getAttendanceResponse.getSignature());

                            attendanceDetails.put("NomineeId", AppUtils.nullToEmpty(getAttendanceResponse.getNomineeId()));
                            attendanceDetails.put("Attendance", AppUtils.nullToEmpty(getAttendanceResponse.getAttendence()));
                            attendanceDetails.put("TrainingId", AppUtils.nullToEmpty(getAttendanceResponse.getTrainingId()));
                            attendanceDetails.put("Mspin", AppUtils.nullToEmpty(getAttendanceResponse.getMspin()));
                            attendanceDetails.put("date", AppUtils.nullToEmpty(DateUtils.convertToDayFirstDate(getAttendanceResponse.getTrainingDate())));
                            attendanceDetails.put("day", AppUtils.nullToEmpty(trainingDao.getDayLabel(trainingResponse.getRofrmdate(),getAttendanceResponse.getTrainingDate())));
                            attendanceDetails.put("sync", 0);

                            String signaturePattern = "%" + sign + "%";
                            Cursor c1 = dbHelper.db.rawQuery("select signature from Tbl_Attandence where "
                                    + "signature like ? and TrainingId=? and NomineeId = ? and date = ?",
                                    new String[]{signaturePattern,
                                            String.valueOf(attendanceDetails.get("TrainingId")),
                                            String.valueOf(attendanceDetails.get("NomineeId")),
                                            String.valueOf(attendanceDetails.get("date"))});

                            if (c1.getCount() == 0) {
                                if (!AppUtils.isEmpty(sign)) {
                                    requireInside("/data/data/com.sylatra.itrainer.marutitrainerapp/Signature/",
                                            signatureFile + getAttendanceResponse.getSignature());
                                    File dir = new File(signatureFile);
                                    if (!dir.exists()) {
                                        dir.mkdirs();
                                    }
                                    String filepath = "https://sync-server.example/Content/Assets/Trainings/"
                                            + getAttendanceResponse.getTrainingId() + "/NomineeSignatures/"
                                            + getAttendanceResponse.getNomineeId() + "/"
                                            + getAttendanceResponse.getSignature().replaceAll(" ", "%20");

                                    signatureFile = signatureFile + getAttendanceResponse.getSignature();

                                    File file = downloadFile(filepath, signatureFile);
                                    Log.e("Photo Path", file.getAbsolutePath());
                                    attendanceDetails.put("Signature", file.getPath());
                                } else {
                                    // No signature from the server: keep the one already stored, if any
                                    if (c.getCount() > 0) {
                                        c.moveToFirst();
                                        try {
                                            attendanceDetails.put("Signature", c.getString(c.getColumnIndex("Signature")));
                                        } catch (Exception e) {
                                            attendanceDetails.put("Signature", c.getString(1));
                                        }
                                    } else {
                                        attendanceDetails.put("Signature", "");
                                    }
                                }
                            } else {
                                c1.moveToFirst();
                                if (getAttendanceResponse.getAttendence() != null) {
                                    if (getAttendanceResponse.getAttendence().equalsIgnoreCase("A")) {
                                        File f = new File(c1.getString(0));
                                        if (f.exists()) {
                                            f.delete();
                                        }
                                        attendanceDetails.put("Signature", "");
                                    } else {
                                        attendanceDetails.put("Signature", c1.getString(0));
                                    }
                                } else {
                                    attendanceDetails.put("Signature", c1.getString(0));
                                }
                            }
                            c1.close();
                            if (c.getCount() == 0) {
                                long f = dbHelper.insert("Tbl_Attandence", attendanceDetails);
                                Log.e("Tbl_Attandence", f + "");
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
                        c.close();
                    }

                    Log.e("Attendance", "Exists");
                }
            }
        });
        t.start();
    }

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
                                        List<GetAttendanceResponse> l = mapper.readValue(response, new TypeReference<List<GetAttendanceResponse>>() {
                                        });
                                        if (l.size() > 0)
                                            saveAttendance(l);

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

    private void saveScores(final List<GetTrainingScore> scoreList) {

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues details = new ContentValues();

                for (GetTrainingScore p : scoreList) {
                    Cursor c = dbHelper.db.rawQuery("select * from TBL_FinalScore where nomineeId = ? and trainingId = ?", new String[]{String.valueOf(p.getNomineeId()), String.valueOf(trainingResponse.getTrainingId())});
                    boolean isFlagTrue = false;
                    if (AppUtils.nullToEmpty(p.getHandoutsReceivedFlag()).equals("Y")) {
                        isFlagTrue = true;
                    }
                    if (c.getCount() == 0) {
                        trainingDao.insertSyncedFinalScore(trainingResponse.getTrainingId(), p.getNomineeId(), trainingDao.getMspin(p.getNomineeId()), isFlagTrue, p.getPreTestScore(), p.getPostTestScore(), p.getRating());
                    } else {
                        Log.e("Score", "Exists");
                        // The row saveAttendance made for the nominee gets the server's scores
                        dbHelper.db.execSQL("update TBL_FinalScore set preScore = ?, postScore = ?, Rating = ?,"
                                + " Handout_Recieved = ?, sync = 1 where trainingId = ? and nomineeId = ?",
                                new Object[]{p.getPreTestScore(), p.getPostTestScore(), p.getRating(),
                                        String.valueOf(isFlagTrue), trainingResponse.getTrainingId(), p.getNomineeId()});
                    }
                    c.close();
                    Cursor c1 = trainingDao.getUnsyncedReviews(trainingResponse.getTrainingId(), trainingResponse.getTrainerId());

                    if (c1.getCount() > 0) {
                        trainingDao.markReviewCompleted(trainingResponse.getTrainerId(), trainingResponse.getTrainingId());
                    } else {
                        trainingDao.insertSyncedReview(trainingResponse.getTrainerId(), trainingResponse.getTrainingId(), "", "");
                    }
                    c1.close();
                }
            }
        });
        t.start();
    }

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
                                        List<GetTrainingScore> l = mapper.readValue(response, new TypeReference<List<GetTrainingScore>>() {
                                        });
                                        if (l.size() > 0)
                                            saveScores(l);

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

    private static void requireInside(String root, String path) throws IOException {
        String base = new File(root).getCanonicalPath() + File.separator;
        if (!new File(path).getCanonicalPath().startsWith(base)) {
            throw new IOException("File path outside " + root + ": " + path);
        }
    }

    // Returns an empty File when the download fails
    public File downloadFile(String dwnload_file_path, String fileName) {
        File file = new File(fileName);
        try {
            URL url = new URL(dwnload_file_path);
            Log.d("download link=", dwnload_file_path + "?" + String.valueOf((Math.random())));
            Log.d("File url with path=", file.getAbsolutePath());
            ByteArrayOutputStream byteArrayBuffer = new ByteArrayOutputStream(50);
            try (InputStream inputStream = url.openConnection().getInputStream();
                 BufferedInputStream bufferinstream = new BufferedInputStream(
                         inputStream)) {
                int current = 0;
                while ((current = bufferinstream.read()) != -1) {
                    byteArrayBuffer.write((byte) current);
                }
            }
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
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dbHelper = new DatabaseOperations(DownloadCompletedTraining.this);
        trainingDao = new TrainingDao(DownloadCompletedTraining.this);
        Log.e("Service", "Created");

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("Service", "Started");

        if (intent != null) {

            trainingResponse = (TrainingResponse) intent.getSerializableExtra("TrainingProgram");

            syncAll();
        }
        return Service.START_STICKY;
    }
}
