/*
 * Appends app events to a daily text log in the app's private files directory. The single shared
 * instance is built on the first getInstance call, whose context the constructor needs to read the
 * appfolder resource, and later calls only replace the stored context. logEvent is
 * logEventDetailed without the last detail line.
 */
package com.dorridex.generali.utils;

import android.content.Context;

import com.dorridex.generali.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

public class AppFolderHelper {
    String appFolder;
    private static Context context;
    public static AppFolderHelper instance;

    private AppFolderHelper() {
        appFolder = context.getString(R.string.appfolder);
    }

    public static AppFolderHelper getInstance(Context context) {
        AppFolderHelper.context = context;
        if (instance == null) {
            instance = new AppFolderHelper();
        }
        return instance;
    }

    public void logEvent(String param, String param1, String param2, String param3) {
        logEventDetailed(param, param1, param2, param3, null);
    }

    /**
     * Appends one entry to the day's log file, filesDir + appfolder + "log_D_M_YYYY.txt", the file
     * LogUploader uploads.
     */
    public synchronized void logEventDetailed(String param, String param1, String param2, String param3, String param4) {
        Calendar calendar = Calendar.getInstance();
        // appFolder is appended with no separator, so it must carry its own slashes. MONTH is
        // zero-based, hence the +1: day 5 of month index 2 gives log_5_3_<year>.txt.
        File logFile = new File(context.getFilesDir().toString() + appFolder + "log_"
                + calendar.get(Calendar.DAY_OF_MONTH) + "_" + (calendar.get(Calendar.MONTH) + 1) + "_"
                + calendar.get(Calendar.YEAR) + ".txt");
        logFile.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(logFile, true)) {
            // The header line is the time, then param3, then "param1: param2". param and param4
            // follow on their own lines only when they are non-null.
            writer.write(calendar.getTime() + " " + param3 + " " + param1 + ": " + param2 + "\n"
                    + (param == null ? "" : param + "\n") + (param4 == null ? "" : param4 + "\n"));
        } catch (IOException e) {
            android.util.Log.e("AppFolderHelper", "log write failed", e);
        }
    }
}
