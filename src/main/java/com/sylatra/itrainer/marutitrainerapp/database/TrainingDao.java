/*
 * Reads and writes the app's local SQL tables for trainings, nominee attendance, photos, final
 * scores, trainer reviews and training material, each method running a single query or a small
 * fixed set of queries through the database handle of a DatabaseOperations helper. Writers mark
 * rows with a sync or uploaded flag of 0 or 1, and the "is…Synced"/"is…Uploaded" readers compare
 * counts of flagged rows against all rows to tell whether a training's data has gone up. Lookup
 * methods return a default of empty string or false when no row matches, while the three
 * Cursor-returning methods hand an open cursor to the caller, who must close it. Every query binds
 * its arguments through String.valueOf, so a null argument is sent as the text "null" rather than
 * as a SQL NULL.
 */
package com.sylatra.itrainer.marutitrainerapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.sylatra.itrainer.marutitrainerapp.utils.AppUtils;
import com.sylatra.itrainer.marutitrainerapp.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Most methods open a cursor, read at most the first row, and close it on every branch before
 * returning; only getFinalScoreCursor, getUnsyncedReviews and getFinalScores leave closing to the
 * caller.
 */
public class TrainingDao {

    /**
     * Built once in the constructor; its db field serves every rawQuery and execSQL call, and its
     * insert/update methods serve the ContentValues writers.
     */
    private DatabaseOperations dbHelper;

    /**
     * Kept for building the helper and for reading the "TrainerId" preference in
     * insertCompletedReview and replaceCompletedReview.
     */
    Context context;

    public TrainingDao(Context context) {

        this.context = context;

        // Each DAO instance gets its own helper, so two instances hold separate helper objects.
        dbHelper = new DatabaseOperations(this.context);

    }

    public String getUserName() {
        String name = "";

        // No WHERE clause, so the name comes from whichever TBL_Login row the cursor yields first.
        String selectQuery = "Select Name from TBL_Login";

        Cursor cursor = dbHelper.db.rawQuery(selectQuery, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            name = AppUtils.nullToEmpty(cursor.getString(0));
            cursor.close();
        } else {
            cursor.close();
        }

        return name;
    }

    public String getProgramId(String trainingId) {
        String progId = "";

        String selectQuery = "Select PrgId from TBL_Training where TrainingId = ?";

        Cursor cursor = dbHelper.db.rawQuery(selectQuery, new String[]{String.valueOf(trainingId)});

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            // Unlike getUserName, the value is returned without nullToEmpty, so a NULL PrgId
            // reaches the caller as whatever getString gives for it.
            progId = cursor.getString(0);
            cursor.close();
        }

        else{
            cursor.close();
        }

        return progId;
    }

    public void updateMaterialCounts(String materialId, int totalCount, int downloadCount){

        // The two counts are ints concatenated into the SQL text, e.g. 12 and 3 give "set
        // totalCount = 12 , DownloadCount = 3"; only the material id is bound. SQLite column names
        // ignore case, so totalCount here is the TotalCount column written by
        // insertTrainingMaterial.
        String query = "update TBL_TrainingMaterial set totalCount = "+totalCount+" , DownloadCount = "+downloadCount+
                " where TrainingMaterialId = ?";

        dbHelper.db.execSQL(query, new Object[]{String.valueOf(materialId)});

    }

    public void updateReviewSignature(String trainerId, String trainingId, String signature){

        String query = "update TBL_TrainerReview set Signature = ? where trainerId = ?"+
                " and trainingId = ?";

        // Updates every review row for this trainer and training pair; if none exists nothing is
        // written, since no row is created here.
        dbHelper.db.execSQL(query, new Object[]{String.valueOf(signature), String.valueOf(trainerId), String.valueOf(trainingId)});
    }

    public void insertTrainingMaterial(String TrainingMaterialId,
                                       String TrainingId,
                                       String Asset, int DisplayOrder,
                                       String TrainingMaterialName,
                                       int totalCount,
                                       int downloadCount) {
        ContentValues values = new ContentValues();
        values.put("TrainingMaterialId", TrainingMaterialId);
        values.put("TrainingId", TrainingId);
        values.put("Asset", Asset);
        values.put("DisplayOrder", DisplayOrder);
        values.put("TrainingMaterialName", TrainingMaterialName);
        // New material starts with an empty AssetPath; getAssetPath then returns "" until
        // updateAssetPath stores a path.
        values.put("AssetPath","");
        values.put("TotalCount",totalCount);
        values.put("DownloadCount", downloadCount);

        // The returned status is only logged, so the caller never learns whether the insert
        // succeeded.
        long insertStatus = dbHelper.insert("TBL_TrainingMaterial", values);
        Log.e("TBL_TrainingMaterial",insertStatus + "");

    }

    /**
     * Writes the same full column set as insertTrainingMaterial onto the existing row instead of
     * adding one.
     */
    public void replaceTrainingMaterial(String TrainingMaterialId,
                                        String TrainingId,
                                        String Asset, int DisplayOrder,
                                        String TrainingMaterialName,
                                        int totalCount,
                                        int downloadCount) {
        ContentValues values = new ContentValues();
        values.put("TrainingMaterialId", TrainingMaterialId);
        values.put("TrainingId", TrainingId);
        values.put("Asset", Asset);
        values.put("DisplayOrder", DisplayOrder);
        values.put("TrainingMaterialName", TrainingMaterialName);
        // AssetPath is written as empty here too, so a path saved earlier by updateAssetPath for
        // this material is cleared by a replace.
        values.put("AssetPath","");
        values.put("TotalCount",totalCount);
        values.put("DownloadCount", downloadCount);

        long updateStatus = dbHelper.update("TBL_TrainingMaterial", values, "TrainingMaterialId",TrainingMaterialId);
        Log.e("TBL_TrainingMaterial",updateStatus + "");

    }

    public void insertPhoto(String trainerId, String trainingId, String trainingDate, String photo){

        ContentValues values = new ContentValues();
        values.put("trainerId", trainerId);
        values.put("trainingId",trainingId);

        // Capture time is the device's current time, formatted as day/month/year with a 24-hour
        // clock followed by an AM/PM marker, in the default locale.
        String date = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss a").format(new Date());
        values.put("captureDate",date);
        values.put("trainingDate",trainingDate);
        values.put("photo", photo);
        values.put("uploaded", 0);

        // Duplicate check matches on training, training date and photo path only; trainerId and
        // captureDate play no part, so the same photo from another trainer is still treated as
        // existing.
        String query = "select photo from TBL_Photo where trainingId = ? and trainingDate = ?"+
                " and photo = ?";

        Cursor cursor = dbHelper.db.rawQuery(query, new String[]{String.valueOf(trainingId), String.valueOf(trainingDate), String.valueOf(photo)});

        // On a match nothing is written and only a log entry is made; the prepared values are
        // discarded.
        if(cursor.getCount() > 0){

            Log.e("Image","alreadyExists");

        } else {

            long insertStatus = dbHelper.insert("TBL_Photo", values);

            Log.e("TBL_Photo", String.valueOf(insertStatus));

        }

        // Closed after either branch, so the cursor stays open across the insert.
        cursor.close();

    }

    /**
     * Stores a photo already known to be uploaded (uploaded = 1) with the caller's captureDate;
     * there is no duplicate check here, unlike insertPhoto.
     */
    public void insertUploadedPhoto(String trainerId, String trainingId, String trainingDate, String captureDate, String photo){

        ContentValues values = new ContentValues();
        values.put("trainerId", trainerId);
        values.put("trainingId",trainingId);

        values.put("captureDate",captureDate);
        values.put("trainingDate",trainingDate);
        values.put("photo", photo);
        values.put("uploaded",1);

        long insertStatus = dbHelper.insert("TBL_Photo", values);

        Log.e("TBL_Photo", String.valueOf(insertStatus));

    }

    public void insertFinalScore(String trainingId,
                                 String nomineeId,
                                 String mspin,
                                 boolean isHandoutReceived){

        ContentValues values = new ContentValues();
        values.put("trainingId",trainingId);
        values.put("nomineeId", nomineeId);
        values.put("mspin", mspin);
        // Scores and rating start as empty strings with sync 0, so hasRating returns false for
        // this row until a rating is written elsewhere.
        values.put("preScore", "");
        values.put("postScore", "");
        // Stored as the text "true" or "false"; isHandoutReceived compares against exactly "true".
        values.put("Handout_Recieved", String.valueOf(isHandoutReceived));
        values.put("sync", 0);
        values.put("Rating","");

        long insertStatus = dbHelper.insert("TBL_FinalScore", values);

        Log.e("TBL_FinalScore", String.valueOf(insertStatus));

    }

    /**
     * Variant for rows that arrive already synced: sync is 1 and the scores and rating are kept as
     * given.
     */
    public void insertSyncedFinalScore(String trainingId,
                                 String nomineeId,
                                 String mspin,
                                 boolean isHandoutReceived,
                                 String preScore,
                                 String postScore,
                                 String rating){

        ContentValues values = new ContentValues();
        values.put("trainingId",trainingId);
        values.put("nomineeId", nomineeId);
        values.put("mspin", mspin);
        values.put("preScore", preScore);
        values.put("postScore", postScore);
        values.put("Handout_Recieved", String.valueOf(isHandoutReceived));
        values.put("sync", 1);
        values.put("Rating", rating);

        long insertStatus = dbHelper.insert("TBL_FinalScore", values);

        Log.e("TBL_FinalScore", String.valueOf(insertStatus));

    }

    public void updateHandoutReceived(String trainingId, String nomineeId, boolean isHandoutReceived){

        // The boolean is concatenated inside quotes, producing 'true' or 'false', the same text
        // String.valueOf writes in the insert methods.
        String query = "update TBL_FinalScore set Handout_Recieved = '"+isHandoutReceived+"' where trainingId = ?"+
                " and nomineeId = ?";

        dbHelper.db.execSQL(query, new Object[]{String.valueOf(trainingId), String.valueOf(nomineeId)});
    }

    public void insertTrainerReview(String trainerId, String trainingId, String signature, String feedback){

        ContentValues values = new ContentValues();
        values.put("trainerId", trainerId);
        values.put("trainingId",trainingId);

        values.put("feedback",feedback);
        values.put("Signature",signature);
        // Rating and status start empty with sync 0, so hasReviewStatus returns false for this row
        // until updateTrainerReview or markReviewCompleted sets a status.
        values.put("rating","");
        values.put("sync",0);
        values.put("status", "");

        long insertStatus = dbHelper.insert("TBL_TrainerReview", values);

        Log.e("TBL_TrainerReview", String.valueOf(insertStatus));
    }

    public void updateTrainerReview(String trainerId, String trainingId, String signature, String status, String feedback){

        String query = "update TBL_TrainerReview set Signature = ?, status = ?, feedback = ?"+
                " where trainerId = ? and trainingId = ?";

        // Updates only existing rows for the trainer and training; with no matching row nothing is
        // stored.
        dbHelper.db.execSQL(query, new Object[]{String.valueOf(signature), String.valueOf(status), String.valueOf(feedback),
                String.valueOf(trainerId), String.valueOf(trainingId)});
    }

    // True when every nominee marked present on the date has also signed.
    public boolean isSignatureComplete(String trainingId, String date){

        boolean isComplete = false;

        // Rows whose signature is the literal text 'null' count as unsigned, the same as empty
        // ones.
        String signatureQuery = "select signature from Tbl_Attandence where trainingId = ? and date = ?"+
                " and signature!='null' and signature!=''";

        Cursor signatureCursor = dbHelper.db.rawQuery(signatureQuery, new String[]{String.valueOf(trainingId), String.valueOf(date)});

        String presentQuery = "select attendance from Tbl_Attandence where trainingId = ? and date = ?"+
                " and attendance = 'P'";

        Cursor presentCursor = dbHelper.db.rawQuery(presentQuery, new String[]{String.valueOf(trainingId), String.valueOf(date)});

        // Only the two counts are compared, not which nominee signed: e.g. 5 present rows and 5
        // signed rows give true, while 0 present rows give false even if signatures exist.
        if(signatureCursor.getCount() > 0 && presentCursor.getCount() > 0
                && presentCursor.getCount() == signatureCursor.getCount()){
            signatureCursor.close();
            presentCursor.close();

            isComplete = true;
        } else{

            signatureCursor.close();
            presentCursor.close();
        }

        return isComplete;
    }

    public String getRoFromDate(String trainingId) {
        String date = "";

        String selectQuery = "Select Rofrmdate from TBL_Training where TrainingId = ?";

        Cursor cursor = dbHelper.db.rawQuery(selectQuery, new String[]{String.valueOf(trainingId)});

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            date = cursor.getString(0);

            cursor.close();

            // The conversion runs only when a row was found; without one the method returns ""
            // unconverted.
            date = DateUtils.convertToMonthFirstDateTime(date);
        } else {
            cursor.close();
        }

        return date;
    }

    public String getRoToDate(String trainingId) {
        String date = "";

        String selectQuery = "Select Rotodate from TBL_Training where TrainingId = ?";

        Cursor cursor = dbHelper.db.rawQuery(selectQuery, new String[]{String.valueOf(trainingId)});

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            date = cursor.getString(0);

            cursor.close();

            // Same conversion as getRoFromDate, applied to the Rotodate column.
            date = DateUtils.convertToMonthFirstDateTime(date);

        }
        else{
            cursor.close();
        }

        return date;
    }

    public void insertCompletedReview(String trainingId, String feedback, String signature){

        ContentValues values = new ContentValues();
        // The trainer id comes from the stored "TrainerId" preference rather than from a
        // parameter, unlike insertTrainerReview.
        values.put("trainerId", AppUtils.getStringPref(context, "TrainerId"));
        values.put("trainingId",trainingId);

        values.put("feedback",feedback);
        values.put("Signature",signature);
        values.put("rating","");
        values.put("sync",1);
        values.put("status", "Completed");

        long insertStatus = dbHelper.insert("TBL_TrainerReview", values);

        Log.e("TBL_TrainerReview", String.valueOf(insertStatus));
    }

    /**
     * Writes the same values as insertCompletedReview but as an update keyed on the trainingId
     * column alone, so every review row for that training is overwritten, including the trainerId
     * field.
     */
    public void replaceCompletedReview(String trainingId, String feedback, String signature){

        ContentValues values = new ContentValues();
        values.put("trainerId", AppUtils.getStringPref(context, "TrainerId"));
        values.put("trainingId",trainingId);

        values.put("feedback",feedback);
        values.put("Signature",signature);
        values.put("rating","");
        values.put("sync",1);
        values.put("status", "Completed");

        long updateStatus = dbHelper.update("TBL_TrainerReview", values, "trainingId",trainingId);

        Log.e("TBL_TrainerReview", String.valueOf(updateStatus));
    }

    /**
     * Same as insertCompletedReview except the trainer id is passed in rather than read from
     * preferences.
     */
    public void insertSyncedReview(String trainerId, String trainingId, String signature, String feedback){
        ContentValues values = new ContentValues();

        values.put("trainerId", trainerId);
        values.put("trainingId",trainingId);
        values.put("feedback",feedback);
        values.put("Signature",signature);
        values.put("rating","");
        values.put("sync", 1);
        values.put("status", "Completed");

        long insertStatus = dbHelper.insert("TBL_TrainerReview", values);

        Log.e("TBL_TrainerReview", String.valueOf(insertStatus));

    }

    public boolean hasPhoto(String trainingId, String date){

        // Like isSignatureComplete, the literal text 'null' is treated as no photo.
        String query = "select photo from TBL_Photo where trainingId = ? and trainingDate = ?"+
                " and photo!='null' and photo!=''";

        Cursor cursor = dbHelper.db.rawQuery(query, new String[]{String.valueOf(trainingId), String.valueOf(date)});

        if(cursor.getCount() > 0){

            cursor.close();
            return true;

        } else {

            cursor.close();
        }

        return false;
    }

    /**
     * Returns the open cursor with all columns of the matching rows; the caller must close it.
     */
    public Cursor getFinalScoreCursor(String trainingId, String nomineeId){
        String selectQuery = "select * from TBL_FinalScore where trainingId = ?"+
                " and nomineeId = ?";

        Cursor cursor = dbHelper.db.rawQuery(selectQuery, new String[]{String.valueOf(trainingId), String.valueOf(nomineeId)});

        return cursor;

    }

    public void updateAttendance(String nomineeId,
                                 String trainingId,
                                 String attendance,
                                 String day){
        String query = "update Tbl_Attandence set attendance = ? where nomineeId = ?"+
                " and trainingId = ? and day = ?";

        // Keyed by day, whereas isSignatureComplete and isAttendanceComplete select the same table
        // by date.
        dbHelper.db.execSQL(query, new Object[]{String.valueOf(attendance), String.valueOf(nomineeId),
                String.valueOf(trainingId), String.valueOf(day)});
    }

    public String getMaxDay(String trainingId){
        // An aggregate without GROUP BY always yields one row, so the count check below always
        // passes; with no matching dates that row holds SQL NULL.
        String selectQuery = "Select MAX(days) from TBL_Training_Date where TrainingId = ?";

        Cursor cursor = dbHelper.db.rawQuery(selectQuery, new String[]{String.valueOf(trainingId)});

        String maxDays = "";

        if(cursor.getCount() > 0){
            cursor.moveToFirst();

            maxDays = cursor.getString(0);

            cursor.close();

        } else{

            cursor.close();
        }

        return maxDays;
    }

    public String getAttendanceResult(String nomineeId, String trainingId) {
        List<String> attendanceList = new ArrayList<>();
        String result = "";

        String selectQuery = "select attendance from Tbl_Attandence where trainingId = ?"+
                " and nomineeId = ?";

        Cursor attendanceCursor = dbHelper.db.rawQuery(selectQuery, new String[]{String.valueOf(trainingId), String.valueOf(nomineeId)});

        // Collects one attendance value per row (one per recorded day) for the nominee.
        while(attendanceCursor.moveToNext()) {

            String attendance = attendanceCursor.getString(0);

            attendanceList.add(AppUtils.nullToEmpty(attendance));
        }

        attendanceCursor.close();

        // Absent on any day, or a blank value on any day, makes the overall result "A"; e.g. P, P,
        // A gives "A". With no rows at all the list is empty and the result is "P".
        if(attendanceList.contains("A") || attendanceList.contains("")){
            result = "A";
        } else{
            result = "P";
        }

        return result;

    }

    public void deletePhoto(String photo){

        String query = "delete from TBL_Photo where photo = ?";

        // Removes every row with this path, across all trainings and dates.
        dbHelper.db.execSQL(query, new Object[]{String.valueOf(photo)});

    }

    public boolean hasPresent(String nomineeId, String trainingId){
        boolean hasPresent = false;

        String selectQuery = "select attendance from Tbl_Attandence where trainingId = ?"+
                " and nomineeId = ?";

        Cursor attendanceCursor = dbHelper.db.rawQuery(selectQuery, new String[]{String.valueOf(trainingId), String.valueOf(nomineeId)});

        List<String> attendanceList = new ArrayList<>();

        while(attendanceCursor.moveToNext()) {

            String attendance = attendanceCursor.getString(0);

            attendanceList.add(AppUtils.nullToEmpty(attendance));
        }

        attendanceCursor.close();

        // Present on at least one day is enough; no rows gives false.
        if(attendanceList.contains("P")){
            hasPresent = true;

        }
        return hasPresent;
    }

    public String getNomineeName(String nomineeId) {
        String name = "";

        String selectQuery = "select Name from TBL_TrainingDetails where id = ?";

        Cursor cursor = dbHelper.db.rawQuery(selectQuery, new String[]{String.valueOf(nomineeId)});

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            name = AppUtils.nullToEmpty(cursor.getString(0));

            cursor.close();
        } else {

            cursor.close();
        }

        return name;

    }

    public String getMspin(String nomineeId) {
        String mspin = "";

        String selectQuery = "select Mspin from TBL_TrainingDetails where id = ?";

        Cursor cursor = dbHelper.db.rawQuery(selectQuery, new String[]{String.valueOf(nomineeId)});

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            mspin = AppUtils.nullToEmpty(cursor.getString(0));

            cursor.close();
        } else {

            cursor.close();
        }

        return mspin;
    }

    public String getMspinValue(String nomineeId) {
        String mspin = "";

        // SQLite column names ignore case, so this reads the same column as getMspin and returns
        // the same value.
        String selectQuery = "select mspin from TBL_TrainingDetails where id = ?";

        Cursor cursor = dbHelper.db.rawQuery(selectQuery, new String[]{String.valueOf(nomineeId)});

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            mspin = AppUtils.nullToEmpty(cursor.getString(0));

            cursor.close();
        } else {

            cursor.close();
        }

        return mspin;
    }

    public boolean isHandoutReceived(String trainingId, String nomineeId){

        boolean isHandoutReceived = false;

        String query = "select Handout_Recieved from TBL_FinalScore where trainingId = ?"+
                " and nomineeId = ?";
        Cursor cursor = dbHelper.db.rawQuery(query, new String[]{String.valueOf(trainingId), String.valueOf(nomineeId)});

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            // Only the exact text "true" counts; "false", empty or no row all yield false.
            if(!AppUtils.isEmpty(cursor.getString(0))){
                if(cursor.getString(0).equals("true")){
                    isHandoutReceived = true;
                    cursor.close();
                    return isHandoutReceived;
                }
            }

        }

        cursor.close();

        return isHandoutReceived;
    }

    /**
     * Returns an open cursor over review rows still flagged sync 0; the caller iterates and must
     * close it.
     */
    public Cursor getUnsyncedReviews(String trainingId, String trainerId) {

        String selectQuery = "select * from TBL_TrainerReview where trainerId = ?"+
                " and trainingId = ? and sync = 0";

        Cursor cursor = dbHelper.db.rawQuery(selectQuery, new String[]{String.valueOf(trainerId), String.valueOf(trainingId)});

        return cursor;
    }

    /**
     * Open cursor over every final-score row for the training; caller closes it.
     */
    public Cursor getFinalScores(String trainingId) {
        String selectQuery = "select * from TBL_FinalScore where trainingId = ?";

        Cursor cursor = dbHelper.db.rawQuery(selectQuery, new String[]{String.valueOf(trainingId)});

        return cursor;
    }

    public String getSignature(String trainingId, String trainerId) {
        String signature = "";
        String selectQuery = "select Signature from TBL_TrainerReview where trainerId = ?"+
                " and trainingId = ?";

        Cursor cursor = dbHelper.db.rawQuery(selectQuery, new String[]{String.valueOf(trainerId), String.valueOf(trainingId)});

        if(cursor.getCount() > 0){
            cursor.moveToFirst();

            signature = AppUtils.nullToEmpty(cursor.getString(0));

            cursor.close();
        } else{
            cursor.close();
        }
        return signature;

    }

    public String getDealerCode(String nomineeId) {
        String dealerCode = "";

        // Returned as read, without nullToEmpty.
        String selectQuery = "select muldealercd from TBL_TrainingDetails where id = ?";

        Cursor cursor = dbHelper.db.rawQuery(selectQuery, new String[]{String.valueOf(nomineeId)});

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            dealerCode = cursor.getString(0);

            cursor.close();
        } else {

            cursor.close();
        }

        return dealerCode;

    }

    public void markReviewCompleted(String trainerId, String trainingId){
        // Sets the status that hasReviewStatus then reports as present.
        String query = "update TBL_TrainerReview set status = 'Completed' where trainerId = ?"+
                " and trainingId = ?";

        dbHelper.db.execSQL(query, new Object[]{String.valueOf(trainerId), String.valueOf(trainingId)});
    }

    public boolean hasNoOngoingDates(String trainingId){

        boolean hasNoOngoingDates = false;

        List<String> statusList = new ArrayList<>();

        // A date counts as ongoing when its Status is empty or 'On Going'. A training with no date
        // rows at all also yields true, and a NULL Status does not match "= ''", so such a row is
        // not counted as ongoing.
        String query = "select Status from TBL_Training_Date where (Status = '' Or Status = 'On Going') and trainingId = ?";


        Cursor cursor = dbHelper.db.rawQuery(query, new String[]{String.valueOf(trainingId)});

            if(cursor.getCount() > 0){

                cursor.close();

            } else{

                hasNoOngoingDates = true;
                cursor.close();

            }

        return hasNoOngoingDates;
    }

    public boolean hasReviewStatus(String trainerId, String trainingId){

        boolean hasStatus = false;

        String query = "select status from TBL_TrainerReview where trainerId = ? and trainingId = ?";


        Cursor cursor = dbHelper.db.rawQuery(query, new String[]{String.valueOf(trainerId), String.valueOf(trainingId)});

        if(cursor.getCount() > 0){
            cursor.moveToFirst();

            // A row whose status AppUtils.isEmpty accepts counts as having no status; only the
            // first matching row is checked.
            if(AppUtils.isEmpty(cursor.getString(0))){
                cursor.close();
            } else{

                hasStatus = true;
                cursor.close();
            }


        } else {

            cursor.close();
        }


        return hasStatus;
    }

    public String getLatestStatus(String trainingId) {
        // Only the first row of the result is used, taken as the status of the highest days value.
        String query = "select distinct status from TBL_Training_Date where trainingId = ?" +
                " order by days desc";

        Cursor cursor = dbHelper.db.rawQuery(query, new String[]{String.valueOf(trainingId)});

        String status = "";

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            // A blank status on that row is reported as "SCHEDULED"; with no date rows at all the
            // method returns "".
            if(AppUtils.isEmpty(cursor.getString(0))){
                status = "SCHEDULED";
                cursor.close();
            } else{

                status = cursor.getString(0);
                cursor.close();

            }

        } else {

            cursor.close();
        }

        return status;
    }

    public String getFeedback(String trainerId, String trainingId){

        String query = "select feedback from TBL_TrainerReview where trainerId = ? and trainingId = ?";

        Cursor cursor = dbHelper.db.rawQuery(query, new String[]{String.valueOf(trainerId), String.valueOf(trainingId)});

        String feedback = "";

        if(cursor.getCount() > 0){

            cursor.moveToFirst();

            feedback = AppUtils.nullToEmpty(cursor.getString(0));

            cursor.close();

        } else{

            cursor.close();
        }

        return feedback;
    }

    public String getCalendarId(String trainingId) {
        String calendarId = "";

        String selectQuery = "Select CalndrId from TBL_Training where TrainingId = ?";

        Cursor cursor = dbHelper.db.rawQuery(selectQuery, new String[]{String.valueOf(trainingId)});

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            calendarId = cursor.getString(0);
            cursor.close();

        }else{
            cursor.close();

        }

        return calendarId;
    }

    public void markReviewSynced(String trainerId, String trainingId){

        // Sets both sync and re_sync to 1 for the trainer's review rows of this training.
        String query = "update TBL_TrainerReview set sync = 1, re_sync = 1 where trainerId = ?"+
                " and trainingId = ?";

        dbHelper.db.execSQL(query, new Object[]{String.valueOf(trainerId), String.valueOf(trainingId)});
    }

    public void markTrainingCompleted(String trainerId, String trainingId){

        // Matched on both trainer and training, so a row for another trainer stays unchanged.
        String query = "update TBL_Training set Status = 'Completed' where trainerId = ? and trainingId = ?";

        dbHelper.db.execSQL(query, new Object[]{String.valueOf(trainerId), String.valueOf(trainingId)});
    }

    public void updateTrainingDateStatus(String trainingId, String date, String status) {

        // Also sets the uplodaed column to '1' on every date row matched for this training.
        String query = "update TBL_Training_Date set status = ?, uplodaed = '1' where date = ?"+
                " and trainingId = ?";

        dbHelper.db.execSQL(query, new Object[]{String.valueOf(status), String.valueOf(date), String.valueOf(trainingId)});

    }

    public String countPresent(String trainingId, String day){
        String count = "";

        // count() always returns exactly one row, so a training with no present nominees that day
        // yields "0", not "".
        String query = "select count(attendance) from Tbl_Attandence where trainingId = ?"+
                " and attendance = 'P' and day = ?";

        Cursor cursor = dbHelper.db.rawQuery(query, new String[]{String.valueOf(trainingId), String.valueOf(day)});

        if(cursor.getCount() > 0){

            cursor.moveToFirst();

            count = AppUtils.nullToEmpty(cursor.getString(0));

            cursor.close();

        } else {

            cursor.close();   }


        return count;
    }

    public boolean isAttendanceComplete(String trainingId, String date){

        boolean isAttendanceComplete = false;

        // Counts the day's attendance rows that hold a mark other than empty or the text 'null'.
        String query = "select * from Tbl_Attandence where trainingId = ?"+
                " and date = ? and attendance!='null' and attendance!=''";

        Cursor attendanceCursor = dbHelper.db.rawQuery(query, new String[]{String.valueOf(trainingId), String.valueOf(date)});

        String detailsQuery = "select * from TBL_TrainingDetails where TrainingId = ?";

        Cursor detailsCursor = dbHelper.db.rawQuery(detailsQuery, new String[]{String.valueOf(trainingId)});

        // Complete when the marked count equals the number of nominee rows in TBL_TrainingDetails;
        // e.g. 8 nominees with 8 marked rows gives true, and a training with no nominees and no
        // marks gives 0 == 0, also true.
        if(attendanceCursor.getCount() == detailsCursor.getCount()){
            attendanceCursor.close();

            detailsCursor.close();

            isAttendanceComplete = true;

            return isAttendanceComplete;
        } else{

            attendanceCursor.close();
            detailsCursor.close();
            return isAttendanceComplete;
        }
    }

    public boolean isAttendanceSynced(String trainingId){

        String query = "select * from Tbl_Attandence where trainingId = ? and sync = '1'";

        Cursor syncedCursor = dbHelper.db.rawQuery(query, new String[]{String.valueOf(trainingId)});

        String allQuery = "select * from Tbl_Attandence where trainingId = ?";

        Cursor allCursor = dbHelper.db.rawQuery(allQuery, new String[]{String.valueOf(trainingId)});

        // True when every attendance row of the training has sync '1'; no rows at all also gives
        // true.
        boolean isSynced = syncedCursor.getCount() == allCursor.getCount();

        allCursor.close();
        syncedCursor.close();

        return isSynced;
    }

    public String getSignatureByDay(String nomineeId, String day){

        String signature = "";

        // Filtered by nominee and day only, not by training, so the first matching row is used
        // whichever training it belongs to.
        String query = "select signature from Tbl_Attandence where nomineeid = ? and day = ?";
        Cursor cursor = dbHelper.db.rawQuery(query, new String[]{String.valueOf(nomineeId), String.valueOf(day)});

        if(cursor.getCount() > 0){
            cursor.moveToFirst();

            signature = AppUtils.nullToEmpty(cursor.getString(0));

            cursor.close();
        } else{
            cursor.close();
        }

        return signature;
    }

    public boolean isReviewsSynced(String trainingId){

        String query = "select * from TBL_TrainerReview where sync= '1' and trainingId = ?";

        Cursor syncedCursor = dbHelper.db.rawQuery(query, new String[]{String.valueOf(trainingId)});

        String allQuery = "select * from TBL_TrainerReview where trainingId = ?";

        Cursor allCursor = dbHelper.db.rawQuery(allQuery, new String[]{String.valueOf(trainingId)});

        // Same count comparison as isAttendanceSynced: all review rows must have sync '1', and a
        // training with no reviews counts as synced.
        boolean isSynced = syncedCursor.getCount() == allCursor.getCount();

        allCursor.close();

        syncedCursor.close();

        return isSynced;

    }

    /**
     * Builds a label such as "Day3" from a date range, using DateUtils only and no database query.
     */
    public String getDayLabel(String startDate, String endDate){
        String label = "";

        // Integer.parseInt throws NumberFormatException if the day string is not numeric.
        int startDay = Integer.parseInt(DateUtils.getDayOfMonth(startDate));

        int endDay = Integer.parseInt(DateUtils.getDayOfMonth(endDate));

        List<Date> trainingDates = DateUtils.getDatesBetween(DateUtils.convertToDayFirstDate(startDate), DateUtils.convertToDayFirstDate(endDate));

        // Only the day-of-month numbers are compared, so any range whose start and end fall on the
        // same day number gives "Day1".
        if(startDay == endDay){
            label = "Day1";
        } else{

            int dayCount = 0;

           // The loop ends with dayCount equal to the number of dates getDatesBetween returned;
           // e.g. three dates give "Day3".
           for(int i=0; i< trainingDates.size(); i++){
                dayCount++;
           }

           label = "Day"+dayCount;

        }

        return label;
    }

    public boolean isPhotosUploaded(String trainingId){

        boolean isUploaded;

        String query = "select * from TBL_Photo where trainingId = ?";

        Cursor allPhotosCursor = dbHelper.db.rawQuery(query, new String[]{String.valueOf(trainingId)});

        String uploadedQuery = "select * from TBL_Photo where trainingId = ? and uploaded = 1";

        Cursor uploadedPhotosCursor = dbHelper.db.rawQuery(uploadedQuery, new String[]{String.valueOf(trainingId)});

        // All photos of the training must have uploaded = 1; with no photos 0 == 0 also gives
        // true.
        if(allPhotosCursor.getCount() == uploadedPhotosCursor.getCount()){
            isUploaded = true;

        } else{
            isUploaded = false;
        }

        allPhotosCursor.close();
        uploadedPhotosCursor.close();

        return isUploaded;
    }

    public boolean isPhotoUploaded(String photo){

        boolean isUploaded = false;

        String query = "select uploaded from TBL_Photo where photo = ?";

        Cursor photoCursor = dbHelper.db.rawQuery(query, new String[]{String.valueOf(photo)});

        if(photoCursor.getCount() > 0){
            // Only the first row for this path is read; its uploaded value of 1 means true, any
            // other value false.
            photoCursor.moveToFirst();
        } else{
            photoCursor.close();
            return isUploaded;
        }

        int uploaded = photoCursor.getInt(0);

        if(uploaded == 1)
            isUploaded = true;

        photoCursor.close();

        return isUploaded;
    }

    /**
     * True when any TBL_Photo row holds this path, uploaded or not.
     */
    public boolean hasPhotoRecord(String path){

        // Unlike isPhotoUploaded, the uploaded flag is not read.
        Cursor cursor = dbHelper.db.rawQuery("select photo from TBL_Photo where photo = ?", new String[]{String.valueOf(path)});

        boolean exists = cursor.getCount() > 0;
        cursor.close();

        return exists;
    }

    public boolean isTrainingCompletedOn(String trainingId, String date){

        boolean isCompleted = false;

        String query = "select Status from TBL_Training_Date where date = ? and trainingId = ?"+
                " and Status = 'Completed'";

        // Same check as isDateCompleted, with the bind arguments in the opposite order to match
        // the WHERE clause.
        Cursor cursor = dbHelper.db.rawQuery(query, new String[]{String.valueOf(date), String.valueOf(trainingId)});

        if(cursor.getCount() >0){
            cursor.close();
            isCompleted = true;

        } else {
            cursor.close();
        }

        return isCompleted;
    }

    public String getProgramName(String trainingId){

        String programName = "";

        String query = "select distinct prgname from TBL_Training where TrainingId = ?";

        Cursor prgNameCursor = dbHelper.db.rawQuery(query, new String[]{String.valueOf(trainingId)});

        if(prgNameCursor.getCount() >0){

            // moveToNext from the initial position lands on the first row, as moveToFirst would.
            prgNameCursor.moveToNext();
            programName = prgNameCursor.getString(0);

        }

        prgNameCursor.close();

        // The name is wrapped in single quotes, e.g. Basics becomes 'Basics'; with no row the
        // result is the two quote characters alone.
        return "'"+programName+"'";
    }

    public String getPresentFlag(String nomineeId, String trainingId){

        List<String> attendanceList = new ArrayList<>();

        String query = "select attendance from Tbl_Attandence where trainingId = ?"+
                " and nomineeId = ?";

        Cursor attendanceCursor = dbHelper.db.rawQuery(query, new String[]{String.valueOf(trainingId), String.valueOf(nomineeId)});

        while (attendanceCursor.moveToNext()){
            String attendance = attendanceCursor.getString(0);

            attendanceList.add(AppUtils.nullToEmpty(attendance));
        }

        attendanceCursor.close();

        // Same rule as hasPresent, expressed as "Y" or "N": present on any day gives "Y", no rows
        // gives "N".
        if(attendanceList.contains("P")){
            return "Y";
        } else{
            return "N";
        }

    }

    public String getAssetPath(String materialId){
        String assetPath = "";

        String query  = "select AssetPath from TBL_TrainingMaterial where TrainingMaterialId = ?";

        Cursor cursor = dbHelper.db.rawQuery(query, new String[]{String.valueOf(materialId)});

        if(cursor.getCount() > 0){
            cursor.moveToFirst();

            // Returns "" both when no material row exists and when the stored path is empty, so
            // callers cannot tell the two apart.
            assetPath = AppUtils.nullToEmpty(cursor.getString(0));

            cursor.close();

        }else {

            cursor.close();
        }

        return assetPath;
    }

    public boolean isDateCompleted(String trainingId, String date){

        boolean isCompleted = false;

        String query = "select status from TBL_Training_Date where status = 'Completed' and trainingId = ?"+
                " and date = ?";

        Cursor dateCursor = dbHelper.db.rawQuery(query, new String[]{String.valueOf(trainingId), String.valueOf(date)});

        if(dateCursor.getCount() > 0){

            isCompleted = true;
            dateCursor.close();

        }else {

            dateCursor.close();
        }

        return isCompleted;
    }

    public void updateAssetPath(String materialId, String assetPath){
        // Stores the path that replaceTrainingMaterial later resets to empty.
        String query = "update TBL_TrainingMaterial set AssetPath = ? where TrainingMaterialId = ?";

        dbHelper.db.execSQL(query, new Object[]{String.valueOf(assetPath), String.valueOf(materialId)});
    }

    public boolean hasRating(String trainingId, String nomineeId){

        boolean hasRating = false;

        String query = "select Rating from TBL_FinalScore where trainingId = ?" +
                " and nomineeId = ?";

        Cursor ratingCursor = dbHelper.db.rawQuery(query, new String[]{String.valueOf(trainingId), String.valueOf(nomineeId)});

        if(ratingCursor.getCount() > 0){

            ratingCursor.moveToFirst();

            // A rating that AppUtils.isEmpty accepts counts as none, so the empty string written
            // by insertFinalScore gives false.
            if(AppUtils.isEmpty(ratingCursor.getString(0))){
                ratingCursor.close();
            }
            else{
                hasRating = true;
                ratingCursor.close();
            }

        } else{
            ratingCursor.close();
        }

        return hasRating;
    }

    public String getRating(String nomineeId, String trainingId){

        String rating = "";

        String query = "select Rating from TBL_FinalScore where trainingId = ?"+" and nomineeId = ?";

        Cursor cursor = dbHelper.db.rawQuery(query, new String[]{String.valueOf(trainingId), String.valueOf(nomineeId)});

        if(cursor.getCount() > 0){

            cursor.moveToFirst();
            // Returned raw, unlike the log line below, so a NULL rating may reach the caller as
            // whatever getString gives; with no row the result is "".
            rating = cursor.getString(0);
            cursor.close();

            Log.e("ratings",AppUtils.nullToEmpty(rating));

        } else{

            cursor.close();
        }

        return rating;
    }
}
