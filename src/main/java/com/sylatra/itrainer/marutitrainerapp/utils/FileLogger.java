/*
 * Collects timestamped lines in a static in-memory list while echoing each one to logcat.
 * writeLogFile then overwrites logcat1.txt on external storage with every line gathered so far.
 * Both methods lock the same list, so a write never sees a half-added line. The list is never
 * cleared, so each write repeats the earlier lines.
 */
package com.sylatra.itrainer.marutitrainerapp.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Diagnostic log kept in memory; writeLogFile puts the collected lines into
 * logcat1.txt on external storage, the file that AppFileProvider.getLogcat1Uri shares.
 */
public class FileLogger {

    private static final List<String> lines = new ArrayList<>();

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
        String time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS").format(new Date());
        synchronized (lines) {
            lines.add(time + " " + tag + ": " + message);
        }
    }

    public static void writeLogFile() {
        File logFile = new File(Environment.getExternalStorageDirectory(), "logcat1.txt");
        synchronized (lines) {
            try (FileWriter writer = new FileWriter(logFile)) {
                for (String line : lines) {
                    writer.write(line);
                    writer.write("\n");
                }
            } catch (IOException e) {
                // A failed write is only printed, and the lines stay in memory for the next call.
                e.printStackTrace();
            }
        }
    }
}
