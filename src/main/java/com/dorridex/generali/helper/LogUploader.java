/*
 * Uploads one day's log file from app storage to an Azure blob container and deletes the local
 * copy once the upload returns normally. The constructor fixes the day: today, or 24 hours before
 * construction when isToday is false. doInBackground calls uploadLogs. That method opens the
 * container from a connection-string resource and builds the same dated file name for the local
 * file and the remote blob. It uploads only when the local file exists. Every failure is caught
 * and logged, and nothing is returned to the caller.
 */
package com.dorridex.generali.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.Date;

/**
 * <h>LogUploader Class</h>
 * <p>
 *     This class is used to upload the log files
 *     to the remote storage container.
 * </p>
 */
public class LogUploader extends AsyncTask<Void,Void,Void> {

    Context context;
    File logFile = null;
    Boolean isToday = false;
    private String errorMessage = "";
    /**
     * Selects which dated log file is uploaded; set once in the constructor.
     */
    Calendar calendar;

    public LogUploader(Context context, Boolean isToday) {

        this.context = context;
        this.isToday = isToday;
        calendar = Calendar.getInstance();

        if(!this.isToday)
        {
            //Use the previous day's log file
            Date day = new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 1);
            calendar.setTime(day);
        }
    }

    /**
     * <h>Upload Log Files</h>
     * <p>
     *     This method is used to fetch the
     *     log file and upload them to the
     *     server.
     * </p>
     */
    private void uploadLogs() {

        try {

            // Parsing the connection string or opening the container can throw; the outer catch
            // logs that and no file is touched.
            com.microsoft.azure.storage.blob.CloudBlobContainer container = com.microsoft.azure.storage.CloudStorageAccount.parse(context.getString(R.string.storageConnectionString)).createCloudBlobClient()
                    .getContainerReference(context.getString(R.string.containerref));

            try {
                    // The day has no zero padding and the month is made 1-based: DAY_OF_MONTH 5
                    // with MONTH 2 gives log_5_3_, then the year and .txt. appfolder is joined
                    // directly, so it must supply any path separators.
                    logFile = new File(context.getFilesDir().toString() + context.getString(R.string.appfolder) + "log_" +
                            calendar.get(Calendar.DAY_OF_MONTH) + "_" + (calendar.get(Calendar.MONTH) + 1) + "_" + calendar.get(Calendar.YEAR) + ".txt");
                    // The remote name is the same file name under the ErrorLog prefix plus
                    // appfolder, so local and remote names always match.
                    com.microsoft.azure.storage.blob.CloudBlockBlob blockBlob = container.getBlockBlobReference("ErrorLog" + context.getString(R.string.appfolder) + "log_" +
                            calendar.get(Calendar.DAY_OF_MONTH) + "_" + (calendar.get(Calendar.MONTH) + 1) + "_" + calendar.get(Calendar.YEAR) + ".txt");

                    Logger.logVerbose("is inputfile file", "" + logFile.isFile());

                    if (logFile.isFile()) {
                        try {

                            FileInputStream instream = new FileInputStream(logFile);
                            try {
                                // The stream is closed in finally whether the upload succeeds or
                                // throws.
                                blockBlob.upload(instream, logFile.length());
                            } finally {
                                instream.close();
                            }
                            // Reached only when upload returned normally; after a failed upload
                            // the local file stays where it is.
                            logFile.delete();
                        } catch (Exception e) {
                            errorMessage = ExceptionFormatter.format(e);
                            EvidensFramework.logger.logEvent(errorMessage, "LogUploader : uploadLogs", null, "Error");
                        }
                    } else {
                        // A missing file is logged at Error level rather than counted as success.
                        EvidensFramework.logger.logEvent(null, "LogUploader : uploadLogs", "No logs to upload", "Error");
                    }
            } catch (Exception ex) {
                errorMessage = ExceptionFormatter.format(ex);
                EvidensFramework.logger.logEvent(errorMessage, "LogUploader : uploadLogs", null, "Error");
            }
        }
        catch (Exception e) {

            errorMessage = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(errorMessage, "LogUploader : uploadLogs" ,null, "Error");
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            uploadLogs();
        }
        catch (Exception e) {
            errorMessage = ExceptionFormatter.format(e);
            // Catches anything uploadLogs lets escape; the task always returns null.
            EvidensFramework.logger.logEvent(errorMessage, "LogUploader : doInBackground", null, "Error");
        }

        return null;
    }
}
