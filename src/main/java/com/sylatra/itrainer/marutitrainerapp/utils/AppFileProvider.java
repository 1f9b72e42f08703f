package com.sylatra.itrainer.marutitrainerapp.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;

public class AppFileProvider extends FileProvider {

    /**
     * Get a uri to the location of database file
     */
    public Uri getDatabaseUri(Context context) {
        File dbFile = context.getDatabasePath("iTrainer.db");

        return toProviderUri(context, dbFile);
    }

    /**
     * Get a uri to the provider for file
     */
    public Uri toProviderUri(Context context, File file) {
        return getUriForFile(context, "com.sylatra.itrainer.marutitrainerapp.fileprovider", file);
    }

    /**
     * Get a uri to the location of logcat file
     */
    public Uri getLogcatUri(Context context) {
        File logFile = new File(Environment.getExternalStorageDirectory(), "logcat.txt");
        return toProviderUri(context, logFile);
    }

    /**
     * Get a uri to the location of the second logcat file
     */
    public Uri getLogcat1Uri(Context context) {
        FileLogger.writeLogFile();
        File logFile = new File(Environment.getExternalStorageDirectory(), "logcat1.txt");
        return toProviderUri(context, logFile);
    }
}
