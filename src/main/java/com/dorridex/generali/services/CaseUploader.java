/*
 * Submits one case's survey on a background executor, tagging it with a street address looked up
 * from the device's GPS position, and deletes the case's history row once the submission returns a
 * result other than the three failure strings. upload builds an UploadTask, whose constructor
 * raises the shared EvidensFramework.navDrawerItem count under the EvidensFramework class lock.
 * The count falls again either when submitting the task throws or when the task finishes, and the
 * finishing task that brings it to zero shuts the shared diskExecutor down. Exceptions inside the
 * task are formatted into the static lastError and logged, not thrown out of it.
 */
package com.dorridex.generali.services;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.connection.GPSTracker;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.sync.SurveySubmitter;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CaseUploader {

    /**
     * Holds the formatted text of the most recent exception caught by any upload task; being
     * static, all CaseUploader instances and their tasks write this one field.
     */
    private static String lastError = "";

    public void upload(Context context, String caseId){
        UploadTask upload = new UploadTask(context, caseId);
        try {
            EvidensFramework.diskExecutor.execute(upload);
        } catch (RuntimeException ex) {
            // The task's constructor has already raised the count, and a task that was never
            // scheduled will never lower it, so the count is undone here before the exception is
            // rethrown to the caller.
            synchronized (EvidensFramework.class) {
                EvidensFramework.navDrawerItem--;
            }
            throw ex;
        }
    }

    /**
     * Constructing an instance raises the shared count, so upload must either schedule it or lower
     * the count again itself.
     */
    private class UploadTask implements Runnable {

        Context context;
        String caseId;

        public UploadTask(Context context, String caseId) {
            this.caseId = caseId;
            this.context = context;
            synchronized (EvidensFramework.class) {
                EvidensFramework.navDrawerItem++;
            }
        }

        public void doUpload() {
            try{
                // This class is for getting the current latitude and
                // longitude
                String location = "NA";
                // When the provider check fails or geocoding throws, location keeps its "NA"
                // default and the submission still goes ahead with it.
                GPSTracker gps = new GPSTracker(context);
                // Check if GPS enabled
                if (gps.isProviderAvailable() == true) {

                    // Getting latitude and longitude
                    try {
                        Geocoder geoCoder = new Geocoder(
                                context, Locale.getDefault());
                        // Asks for at most one address; an empty result list makes get(0) throw,
                        // which the catch below logs, so location stays "NA".
                        List<Address> addresses = geoCoder.getFromLocation(
                                gps.getLatitude(),
                                gps.getLongitude(), 1);
                        // Only the first geocoder result is used; its second address line, when
                        // present, is joined to the first with a comma.
                        location = addresses.get(0).getAddressLine(0) + (addresses.get(0).getAddressLine(1) != null ? "," + addresses.get(0).getAddressLine(1) : "");
                        double latitude = gps.getLatitude();
                        double longitude = gps.getLongitude();
                    } catch (Exception ex) {
                        lastError = ExceptionFormatter.format(ex);
                        EvidensFramework.logger.logEvent(lastError, "UploadCasesThread : onCreateView", null, "Error");
                    }


                }
                DatabaseQueries databaseQueries = new DatabaseQueries(context);
                int surveyId;
                try {
                    surveyId = databaseQueries.getSurveyId();
                } catch (Exception ex) {
                    lastError = ExceptionFormatter.format(ex);
                    EvidensFramework.logger.logEvent(lastError, "UploadCasesThread : onCreateView", null, "Error");
                    // A failed survey id lookup falls back to 0 instead of aborting, so the
                    // submission is still attempted.
                    surveyId = 0;
                }

                String result = new SurveySubmitter(context).publishSurvey(caseId, surveyId, caseId, location);
                // Only a result other than "false", "CustomException" and "Error" is treated as
                // success, and only then is the case's history row deleted.
                if (result != "false" && result !="CustomException" && result !="Error") {
                    try {
                        Calendar cal = Calendar.getInstance();
                        cal.getTimeInMillis();
                        DatabaseQueries databaseQueries1 = new DatabaseQueries(context);
                        databaseQueries1 = new DatabaseQueries(context);
                        databaseQueries1.deleteCaseHistory(DbSchema.caseHistoryTable, caseId);
                    } catch (Exception ex) {
                        // A failed delete is only logged; the survey has already been submitted at
                        // this point.
                        lastError = ExceptionFormatter.format(ex);
                        EvidensFramework.logger.logEvent(lastError, "UploadCasesThread : doInBackground", null, "Error");
                    }
                }
            }catch (Exception ex){
                lastError = ExceptionFormatter.format(ex);
                EvidensFramework.logger.logEvent(lastError, "UploadCasesThread : onStartCommand", null, "Error");
            }finally {
                // Runs whether the task succeeded or failed, so each task that runs lowers the
                // count once; the lock keeps the decrement and the zero test together against
                // other tasks and against upload's own decrement.
                synchronized (EvidensFramework.class) {
                    EvidensFramework.navDrawerItem--;
                    // E.g. two queued uploads raise the count to 2; the first to finish lowers it
                    // to 1, and only the second, reaching 0, shuts the executor down.
                    if (EvidensFramework.navDrawerItem == 0){
                        EvidensFramework.diskExecutor.shutdown();
                    }
                }
            }
        }

        @Override
        public void run(){
            doUpload();
        }

    }
}
