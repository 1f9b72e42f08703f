/*
 * Uploads locally stored training photos and attendance records to the sync service, each on a new
 * background thread. The methods read rows through the shared writable database held by a
 * DatabaseOperations instance, encrypt each text field with AesEncryptor, and send files as Base64
 * in JSON POST requests through NetworkTask. Photos go one per request, and each success triggers
 * the next upload. Attendance rows for one training and date go together in a single request whose
 * callback only logs failures. Setting the attendance sync flags is a separate, synchronous call.
 */
package com.sylatra.itrainer.marutitrainerapp.database;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sylatra.itrainer.marutitrainerapp.datamodels.AttendanceDetails;
import com.sylatra.itrainer.marutitrainerapp.datamodels.GeneralResponse;
import com.sylatra.itrainer.marutitrainerapp.datamodels.SaveAttendance;
import com.sylatra.itrainer.marutitrainerapp.datamodels.UploadPhoto;
import com.sylatra.itrainer.marutitrainerapp.network.NetworkTask;
import com.sylatra.itrainer.marutitrainerapp.utils.AesEncryptor;
import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;
import com.sylatra.itrainer.marutitrainerapp.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class SyncManager {
    /**
     * Built once in the constructor; its db field is the connection every query and update in this
     * class goes through.
     */
    DatabaseOperations helper;
    Context context;

    /**
     * Opening DatabaseOperations here calls getWritableDatabase on the DatabaseHelper singleton,
     * so the database is opened or upgraded when the SyncManager is constructed.
     */
    public SyncManager(Context context) {
        this.context = context;
        helper = new DatabaseOperations(context);
    }

    /**
     * Sends at most one not-yet-uploaded photo per call and returns at once, because the work runs
     * on a new thread.
     */
    public void uploadPhotos(String trainingId) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Selecting only uploaded = 0 rows means each recursive call picks up whatever
                    // is still pending, so the chain ends when every photo for the training is
                    // marked.
                    final Cursor cur = helper.db.rawQuery("select * from TBL_Photo where " +
                            "trainingId = ? and uploaded = 0", new String[]{String.valueOf(trainingId)});

                    // Only the first matching row is sent; if there are none, no request is made
                    // and the cursor is simply closed.
                    if (cur.getCount() > 0) {
                        cur.moveToFirst();
                        // The last piece after splitting on "/" is the file name, e.g.
                        // "/storage/x/img_1.jpg" gives "img_1.jpg"; a null path becomes "" and
                        // splits to [""], so the name is empty.
                        String[] photoArray = AppUtils.nullToEmpty(cur.getString(cur.getColumnIndex("photo"))).split("/");
                        UploadPhoto photo = new UploadPhoto();
                        photo.setTrainerId(new AesEncryptor().encrypt(cur.getString(cur.getColumnIndex("trainerId"))));
                        photo.setTrainingId(new AesEncryptor().encrypt(cur.getString(cur.getColumnIndex("trainingId"))));
                        photo.setCaptureddate(new AesEncryptor().encrypt(DateUtils.stripMeridiem(cur.getString(cur.getColumnIndex("captureDate")))));
                        photo.setTrainingdate(new AesEncryptor().encrypt(cur.getString(cur.getColumnIndex("trainingDate"))));
                        // The image itself is Base64-encoded from the stored path and not passed
                        // through AesEncryptor, unlike the other fields.
                        photo.setPhoto(AppUtils.encodeFileToBase64(cur.getString(cur.getColumnIndex("photo"))));
                        photo.setFileName(new AesEncryptor().encrypt(photoArray[photoArray.length - 1]));
                        photo.setAppVersion(new AesEncryptor().encrypt(String.valueOf(AppUtils.getAppVersion(context))));
                        photo.setDeviceType(new AesEncryptor().encrypt(AppUtils.getDeviceInfo()));

                        // Read into a final local so the callback can still match the row after
                        // the cursor has been closed.
                        final String photoPath = AppUtils.nullToEmpty(cur.getString(cur.getColumnIndex("photo")));

                        NetworkTask task = new NetworkTask(context,
                                "POST",
                                "https://api.example/sync/saveTrainingPhoto",
                                AppUtils.toJson(photo, false),
                                new NetworkTask.ResultListener() {
                                    @Override
                                    public void onResult(String result) {
                                        try {
                                            // Any body containing the text "[]" is ignored, as is
                                            // a null result, so the photo stays pending and the
                                            // chain stops until uploadPhotos is called again.
                                            if (result != null && !result.contains("[]")) {
                                                ObjectMapper mapper = new ObjectMapper();
                                                GeneralResponse response = mapper.readValue(result, new TypeReference<GeneralResponse>() {
                                                });
                                                // The comparison ignores case, so "success" and
                                                // "SUCCESS" both count as an accepted upload.
                                                if (response.getResult() != null && response.getResult().equalsIgnoreCase("Success")) {
                                                    // Matching on both trainingId and the path marks
                                                    // just the photo that was sent; marking it before
                                                    // recursing stops the next query from picking it
                                                    // again.
                                                    helper.db.execSQL("update TBL_Photo " +
                                                            "set uploaded = 1 where trainingId = ? and " +
                                                            "photo = ?", new Object[]{String.valueOf(trainingId), String.valueOf(photoPath)});
                                                    // Continue with the next photo not yet uploaded
                                                    uploadPhotos(trainingId);
                                                } else {
                                                    // On a rejected upload only the error is logged; the
                                                    // row keeps uploaded = 0 and no further photos are
                                                    // tried in this chain.
                                                    Log.e("error", AppUtils.nullToEmpty(response.getErrorMsg()));
                                                }
                                                // The thread closed the cursor once the request was
                                                // started; closing it again does nothing.
                                                cur.close();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                        // The request is started from the background thread; the result arrives
                        // later through onResult.
                        task.execute();
                    }
                    // Runs right after the request is started, whether or not a row was found, so
                    // the callback must not read from this cursor.
                    cur.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends only attendance rows for this training and date that are still unsynced, all in one
     * request.
     */
    public void uploadUnsyncedAttendance(final String tId, final String tDate) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<AttendanceDetails> details = new ArrayList<>();
                    SaveAttendance saveAttendance = new SaveAttendance();
                    // The trainer ID comes from the stored "TrainerId" preference rather than from
                    // the rows, so every detail in the request shares one trainer.
                    saveAttendance.setTrainerId(new AesEncryptor().encrypt(AppUtils.getStringPref(context, "TrainerId")));
                    saveAttendance.setTrainingId(new AesEncryptor().encrypt(tId));
                    saveAttendance.setTrainingdate(new AesEncryptor().encrypt(tDate));
                    saveAttendance.setAppVersion(new AesEncryptor().encrypt(String.valueOf(AppUtils.getAppVersion(context))));
                    saveAttendance.setDeviceType(new AesEncryptor().encrypt(AppUtils.getDeviceInfo()));

                    // SQLite compares table names without regard to case, so this reads the same
                    // table that the version-2 upgrade in DatabaseHelper altered.
                    Cursor cursorAttendance = helper.db.rawQuery("select * from Tbl_Attandence where trainingId = ? and date = ? and sync = '0'", new String[]{String.valueOf(tId), String.valueOf(tDate)});

                    if (cursorAttendance.getCount() > 0) {
                        // The cursor starts before the first row, so moveToNext visits every
                        // matching row exactly once.
                        while (cursorAttendance.moveToNext()) {
                            // The last part after splitting the signature path on "/" becomes the
                            // file name sent with the signature.
                            String[] attendanceArray = AppUtils.nullToEmpty(cursorAttendance.getString(cursorAttendance.getColumnIndex("Signature"))).split("/");

                            AttendanceDetails attendanceDetails = new AttendanceDetails();
                            attendanceDetails.setTrainingdate(new AesEncryptor().encrypt(tDate));
                            attendanceDetails.setMspin(new AesEncryptor().encrypt(cursorAttendance.getString(cursorAttendance.getColumnIndex("Mspin"))));
                            attendanceDetails.setAttendance(new AesEncryptor().encrypt(cursorAttendance.getString(cursorAttendance.getColumnIndex("Attendance"))));
                            attendanceDetails.setNomineeId(new AesEncryptor().encrypt(cursorAttendance.getString(cursorAttendance.getColumnIndex("NomineeId"))));

                            // Rows without a signature path still get a detail, with an empty
                            // signature and file name instead of an encoded file.
                            if (!AppUtils.isEmpty(cursorAttendance.getString(cursorAttendance.getColumnIndex("Signature")))) {
                                attendanceDetails.setSignature(AppUtils.encodeFileToBase64(cursorAttendance.getString(cursorAttendance.getColumnIndex("Signature"))));
                                attendanceDetails.setFileName(new AesEncryptor().encrypt(attendanceArray[attendanceArray.length - 1]));
                            } else {
                                attendanceDetails.setSignature("");
                                attendanceDetails.setFileName("");
                            }
                            details.add(attendanceDetails);
                        }

                        // The list is attached only after the loop, and the getCount check above
                        // ensures no request is sent with an empty list.
                        saveAttendance.setUserdetails(details);

                        // The callback only inspects the reply; it changes no rows, so marking
                        // rows as synced is left to markAttendanceSynced.
                        NetworkTask task = new NetworkTask(context,
                                "POST",
                                "https://api.example/sync/saveAttendence",
                                AppUtils.toJson(saveAttendance, false),
                                new NetworkTask.ResultListener() {
                                    @Override
                                    public void onResult(String result) {
                                        try {
                                            // As with photos, a null result or one containing "[]"
                                            // is skipped with no logging.
                                            if (result != null && !result.contains("[]")) {
                                                ObjectMapper mapper = new ObjectMapper();
                                                GeneralResponse saveAttendanceResponse = mapper.readValue(result, new TypeReference<GeneralResponse>() {
                                                });
                                                // A missing response, a missing result or any value
                                                // other than "Success" (in any case) is treated as
                                                // failure and logged.
                                                if (saveAttendanceResponse == null || saveAttendanceResponse.getResult() == null || !saveAttendanceResponse.getResult().equalsIgnoreCase("Success")) {
                                                    Log.e("error", AppUtils.nullToEmpty(saveAttendanceResponse.getErrorMsg()));
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                        task.execute();
                    }
                    cursorAttendance.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same request as uploadUnsyncedAttendance, but it includes every attendance row for the
     * training and date regardless of the sync flag.
     */
    public void uploadAttendance(final String tId, final String tDate) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<AttendanceDetails> details = new ArrayList<>();
                    SaveAttendance saveAttendance = new SaveAttendance();
                    saveAttendance.setTrainerId(new AesEncryptor().encrypt(AppUtils.getStringPref(context, "TrainerId")));
                    saveAttendance.setTrainingId(new AesEncryptor().encrypt(tId));
                    saveAttendance.setTrainingdate(new AesEncryptor().encrypt(tDate));
                    saveAttendance.setAppVersion(new AesEncryptor().encrypt(String.valueOf(AppUtils.getAppVersion(context))));
                    saveAttendance.setDeviceType(new AesEncryptor().encrypt(AppUtils.getDeviceInfo()));

                    // Without the sync filter, rows already sent are sent again along with new
                    // ones.
                    Cursor cursorAttendance = helper.db.rawQuery("select * from Tbl_Attandence where trainingId = ? and date = ?", new String[]{String.valueOf(tId), String.valueOf(tDate)});

                    // When no rows match, no request is made and only the cursor is closed.
                    if (cursorAttendance.getCount() > 0) {
                        while (cursorAttendance.moveToNext()) {
                            String[] attendanceArray = AppUtils.nullToEmpty(cursorAttendance.getString(cursorAttendance.getColumnIndex("Signature"))).split("/");

                            AttendanceDetails attendanceDetails = new AttendanceDetails();
                            attendanceDetails.setTrainingdate(new AesEncryptor().encrypt(tDate));
                            attendanceDetails.setMspin(new AesEncryptor().encrypt(cursorAttendance.getString(cursorAttendance.getColumnIndex("Mspin"))));
                            attendanceDetails.setAttendance(new AesEncryptor().encrypt(cursorAttendance.getString(cursorAttendance.getColumnIndex("Attendance"))));
                            attendanceDetails.setNomineeId(new AesEncryptor().encrypt(cursorAttendance.getString(cursorAttendance.getColumnIndex("NomineeId"))));

                            if (!AppUtils.isEmpty(cursorAttendance.getString(cursorAttendance.getColumnIndex("Signature")))) {
                                attendanceDetails.setSignature(AppUtils.encodeFileToBase64(cursorAttendance.getString(cursorAttendance.getColumnIndex("Signature"))));
                                attendanceDetails.setFileName(new AesEncryptor().encrypt(attendanceArray[attendanceArray.length - 1]));
                            } else {
                                attendanceDetails.setSignature("");
                                attendanceDetails.setFileName("");
                            }
                            details.add(attendanceDetails);
                        }

                        saveAttendance.setUserdetails(details);

                        NetworkTask task = new NetworkTask(context,
                                "POST",
                                "https://api.example/sync/saveAttendence",
                                AppUtils.toJson(saveAttendance, false),
                                new NetworkTask.ResultListener() {
                                    @Override
                                    public void onResult(String result) {
                                        try {
                                            if (result != null && !result.contains("[]")) {
                                                ObjectMapper mapper = new ObjectMapper();
                                                GeneralResponse saveAttendanceResponse = mapper.readValue(result, new TypeReference<GeneralResponse>() {
                                                });
                                                if (saveAttendanceResponse == null || saveAttendanceResponse.getResult() == null || !saveAttendanceResponse.getResult().equalsIgnoreCase("Success")) {
                                                    Log.e("error", AppUtils.nullToEmpty(saveAttendanceResponse.getErrorMsg()));
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                        task.execute();
                    }
                    cursorAttendance.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs on the caller's thread, unlike the upload methods, and sets both sync and re_sync to 1
     * for every row of the given training and date.
     */
    public void markAttendanceSynced(String tId, String tDate) {
        helper.db.execSQL("update Tbl_Attandence set sync = 1, re_sync = 1 where trainingId = ? and date = ? ", new Object[]{String.valueOf(tId), String.valueOf(tDate)});
    }

}
