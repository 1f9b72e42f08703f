package com.sylatra.itrainer.marutitrainerapp.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the app's SQLite file. The schema comes from a bundled asset copied into place, not from
 * onCreate. Version 2 adds the re-upload and re-sync columns.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;
    SharedPreferences preferences;
    private Context context;
    public static String dbName = "iTrainer.db";
    private static int dbVersion = 2;
    public static String databasePath = "/data/data/com.sylatra.itrainer.marutitrainerapp/databases/";
    public static String appPath = "/data/data/com.sylatra.itrainer.marutitrainerapp/";
    public static String storageUrl = "file:///storage/emulated/0/Android/data/com.sylatra.itrainer.marutitrainerapp/files/";

    public DatabaseHelper(Context context) {
        super(context, dbName, null, dbVersion);
        Log.d("SqliteDB", "executed");
        this.context = context;
    }

    /**
     * One helper per process. Synchronized so two threads can't each create one. The application
     * context is kept so the static field holds no activity.
     */
    public static synchronized DatabaseHelper getInstance(Context context){
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Copies the bundled database once, unless the preferences say it already exists
     */
    public void checkAndCopyDatabase() {
        try {
            preferences = context.getSharedPreferences(
                    "DB_EXISTS", Context.MODE_PRIVATE);

            // The flag is written only after a full copy, so a copy that did not finish is tried
            // again on the next call.
            if (!preferences.getBoolean("DB_EXISTS", false)) {
                // Opening and closing first lets the framework create the databases folder and an
                // empty file, which the copy then overwrites.
                getReadableDatabase();
                close();

                try {
                    copyDatabase();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Error is not an Exception, so the outer catch does not handle it and it ends
                    // the call.
                    throw new Error("Error copying database");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies database from local assets-folder to internal storage
     *
     * @throws IOException
     */
    public void copyDatabase() throws IOException {
        //Open your local db as the input stream
        InputStream myInput = context.getAssets().open(dbName);
        // Path to the just created empty db
        String outFileName = context.getDatabasePath(dbName).getPath();
        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);
        //transfer bytes from the input file to the output file
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at the end of the asset, which ends the loop.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
        Log.e("**LocalDb::", "Created");
        // Relies on checkAndCopyDatabase having set preferences before this runs.
        SharedPreferences.Editor editor = preferences
                .edit();
        editor.putBoolean("DB_EXISTS", true);
        editor.commit();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Nothing is created here because the tables come from the copied asset.
        Log.v("smartdbhelper", "before creation");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Adds the re-upload and re-sync columns when moving from version 1 to 2
        if (oldVersion == 1 && newVersion == 2) {
            // Only the exact 1 to 2 step is handled. Any other version pair leaves the schema
            // unchanged.
            db.execSQL("ALTER TABLE TBL_Photo ADD COLUMN re_uploaded INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE TBL_Attandence ADD COLUMN re_sync INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE TBL_TrainerReview ADD COLUMN re_sync INTEGER DEFAULT 0");
        }
    }
}
