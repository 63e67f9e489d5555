/*
 * Appends named text blocks to hourly log files in an EvidensFrameWork folder at the root of
 * external storage. The static block creates that folder when the class loads. writeLog names the
 * file after the current day, month, year and hour, creates the file if needed and appends to it,
 * sending any failure to Logger instead of throwing.
 */
package com.dorridex.generali.utils;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

public class LogFileWriter {
    public static String folderPath = Environment.getExternalStorageDirectory() + "/EvidensFrameWork/";

    static {
        try {
            File fileObject = new File(folderPath);
            if (!fileObject.isDirectory()) {
                fileObject.mkdirs();
            }
        } catch (Exception ex) {
            Logger.logError("File creation failed", ex.getMessage());
        }
    }

    public static void writeLog(String fileName, String content, String errorname) {
        Calendar calendar = Calendar.getInstance();
        // Calendar fields 5, 2, 1 and 10 are day of month, zero-based month, year and 12-hour
        // hour, so 3 am and 3 pm of one day share a file.
        String timestamp = "" + calendar.get(5) + "_" + (calendar.get(2) + 1) + "_" + calendar.get(1)
                + "_" + calendar.get(10);
        File fileObject = new File(folderPath + "/log_" + timestamp + ".txt");
        try {
            if (!fileObject.isFile()) {
                fileObject.createNewFile();
            }
            try {
                BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(fileObject, true), 1024);
                bufferedWriter.write("");
                bufferedWriter.write(errorname + ":\n\n\n" + content + "\n\n\n");
                bufferedWriter.write("");
                bufferedWriter.close();
            } catch (IOException ioex) {
                Logger.logException(ioex);
            }
        } catch (Exception ex) {
            Logger.logError("FileNotFound", "" + fileObject);
        }
    }
}
