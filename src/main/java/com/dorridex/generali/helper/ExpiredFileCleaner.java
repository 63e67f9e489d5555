/*
 * Deletes app folders under internal or external storage once they are older than a given number
 * of days. Each public method first builds a base directory from the app folder resource and
 * stores it in a field. It then calls deleteIfExpired, which reads that field, measures the
 * folder's age in whole days and, if the folder is old enough, calls deleteRecursive to empty and
 * remove it. The age is measured from a timestamp the caller supplies, or from the folder's
 * last-modified time when that timestamp is 0.
 */
package com.dorridex.generali.helper;

import android.content.Context;
import android.os.Environment;

import com.dorridex.generali.R;
import com.dorridex.generali.utils.AppInfoHelper;
import com.dorridex.generali.utils.Logger;

import java.io.File;

public class ExpiredFileCleaner {

    Context context;
    String externalDir;
    String internalDir;

    public ExpiredFileCleaner(Context context) {
        this.context = context;
    }

    /**
     * Counts whole days between two millisecond timestamps; integer division truncates, so a gap
     * of 3 days 5 hours gives 3, and a start time only hours after the end gives 0.
     */
    private long daysBetween(long endDate, long startDate) {
        long daysDiff = (endDate - startDate) / (1000 * 60 * 60 * 24);
        return daysDiff;
    }

    /**
     * Strips the base directory from fileName before prefixing it, so a full path and a bare name
     * resolve to the same folder; the base field must already be set by the matching public
     * method. Only directories count, and only an age strictly greater than days deletes: with
     * days 30, a folder 30 days old is kept.
     */
    private Boolean deleteIfExpired(String fileName, int days, long difference, String orientation) {
        Boolean status = false;
        File expirefolder;
        if (orientation.equalsIgnoreCase("internal"))
            expirefolder = new File(internalDir + fileName.replace(internalDir, ""));
        else
            expirefolder = new File(externalDir + fileName.replace(externalDir, ""));

        if (expirefolder.isDirectory()) {
            if (difference == 0)
                difference = expirefolder.lastModified();
            int daydifference = (int) daysBetween(AppInfoHelper.getInstance().getCurrentTimeMillis(), difference);

            if (daydifference > days) {
                if (deleteRecursive(expirefolder.getAbsolutePath()))
                    status = true;
            }
        }
        return status;
    }

    private boolean deleteRecursive(String path) {
        Boolean status = false;
        File directory = new File(path);
        String[] files;
        String fileName;
        if (directory.isDirectory()) {
            files = directory.list();
            for (String file : files) {
                File files_to_delete = new File(directory, file);
                fileName = files_to_delete.getAbsolutePath();

                if (files_to_delete.isDirectory()) {
                    deleteRecursive(fileName);
                } else {
                    status = files_to_delete.delete();
                    Logger.logError("deleteRecursive", status ? "File Deleted" : "Failed to Delete File");
                }
            }
        }
        // The returned status comes only from deleting this directory itself, which needs the
        // directory to be empty by this point.
        status = directory.delete();
        Logger.logError("deleteRecursive", status ? "Directory Deleted" : "Failed to Delete Directory");
        return status;
    }

    public Boolean deleteExpiredInternal(String fileName, int days, long difference) {
        internalDir = context.getFilesDir().toString() + context.getString(R.string.appfolder);
        // Because && short-circuits, the signature folder is checked only when the first folder
        // was deleted.
        return deleteIfExpired(fileName, days, difference, "internal") && deleteIfExpired(context.getString(R.string.signaturefolder), days, difference, "internal");
    }

    public Boolean deleteExpiredExternal(String fileName, int days, long difference) {
        externalDir = Environment.getExternalStorageDirectory().toString() + context.getString(R.string.appfolder);
        return deleteIfExpired(fileName, days, difference, "external");
    }
}
