/*
 * Application class that builds the process-wide helpers at startup and publishes them in static
 * fields that other classes read directly, such as preferences and logger. onCreate then resets
 * the stored nav drawer selection, creates the app folder, schedules a daily repeating alarm for
 * LogUploaderService and runs one-time setup guarded by boolean preferences. The survey setup
 * copies the database from assets and marks the configured survey selected; its completion flag is
 * written only when the copy succeeded, so a failed copy is retried on the next start. Each
 * failing step is logged and the rest continue.
 */
package com.dorridex.generali;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import androidx.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.example.database.AppDatabase;
import com.dorridex.generali.connection.LocationHelper;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.helper.DeviceInformation;
import com.dorridex.generali.helper.StorageHelper;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.services.LogUploaderService;
import com.dorridex.generali.utils.AppFolderHelper;
import com.dorridex.generali.utils.Logger;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EvidensFramework extends Application {
    public static StorageHelper folderManager;
    public static AppFolderHelper logger;
    /**
     * Single-thread pools: tasks submitted to either one run one at a time in submission order.
     */
    public static ExecutorService diskExecutor = Executors
            .newFixedThreadPool(1);
    public static ExecutorService backgroundExecutor = Executors
            .newFixedThreadPool(1);
    public static Context appContext;
    private String lastErrorMessage = "";
    public static int navDrawerItem = 0;
    public static LocationHelper locationHelper;
    public static PreferenceHelper preferences;
    public static AppDatabase database;
    public static List<String> pendingUploads = new ArrayList<String>();
    public static List<String> uploadQueue = new ArrayList<String>();
    public static List<Integer> sectionIds;
    public static SparseArray<ArrayList<Integer>> sectionMap =
            new SparseArray<ArrayList<Integer>>();

    public static Context getAppContext() {
        return appContext;
    }

    public boolean offline = false;

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Installs multidex at the base-context stage, before onCreate and before classes from
        // secondary dex files are needed.
        MultiDex.install(this);
    }

    public boolean getOffline() {
        return offline;
    }

    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        appContext = getApplicationContext();
        DbSchema schema = new DbSchema(appContext);
        database = AppDatabase.getInstance();
        folderManager = StorageHelper.getInstance(appContext);
        logger = AppFolderHelper.getInstance(appContext);
        locationHelper = LocationHelper.getInstance();
        // Preference helper bound to the configured shared-preferences file in mode 0,
        // Context.MODE_PRIVATE; being a singleton, later getInstance calls reuse this file.
        preferences = PreferenceHelper.getInstance(appContext,
                appContext.getString(R.string.sharedpreference), 0);
        String path = getString(R.string.appfolder);
        try {
            folderManager.createFolder(path, "");
        } catch (Exception e) {
            lastErrorMessage = ExceptionFormatter.format(e);
            logger.logEvent(lastErrorMessage, "EvidensFramework : onCreate", null, "Error");
        }
        try {
            // Type 1 stores an int: the nav drawer selection and "NavItem" go back to 0 on every
            // app start.
            preferences.putValue(getString(R.string.nav_drawer_selected_item), 0, 1);
        } catch (Exception e) {
            lastErrorMessage = ExceptionFormatter.format(e);
            logger.logEvent(lastErrorMessage, "EvidensFramework : onSaveInstanceState", null, "Error");
        }
        try {
            preferences.putValue("NavItem", 0, 1);
        } catch (Exception e) {
            lastErrorMessage = ExceptionFormatter.format(e);
            logger.logEvent(lastErrorMessage, "EvidensFramework : onNavigationDrawerItemSelected", null, "Error");
        }

        DeviceInformation deviceInfo = new DeviceInformation();
        deviceInfo.initialize(appContext);
        try {
            folderManager.createFolder(getString(R.string.appfolder), "");
        } catch (Exception e) {
            lastErrorMessage = ExceptionFormatter.format(e);
            logger.logEvent(lastErrorMessage, "EvidensFramework : onCreate", null, "Error");
        }
        Calendar calendar = Calendar.getInstance();
        // Calendar is lenient, so hour 24 rolls to 00 of the next day while minutes and seconds
        // stay: started at 15:20:05, the first alarm is at 00:20:05 the next day.
        calendar.set(Calendar.HOUR_OF_DAY, 24);
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, computed within int range before widening to long.
        long interval24hours = 24 * 60 * 60 * 1000;
        Intent intent = null;
        final AlarmManager alarms = (AlarmManager) appContext.getSystemService(
                Context.ALARM_SERVICE);
        intent = new Intent(appContext,
                LogUploaderService.class);
        final PendingIntent pIntent = PendingIntent.getService(appContext, 0,
                intent, 0);
        // RTC_WAKEUP wakes the device at each trigger; a PendingIntent with the same request code
        // and intent matches the existing one, so repeated starts reschedule the alarm rather than
        // stack new ones.
        alarms.setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(), interval24hours, pIntent);
        boolean dataUpdated = false;
        try {
            // Type 2 reads a boolean, defaulting to false when the key is missing, so a fresh
            // install takes the branch below.
            dataUpdated = (boolean) preferences.getValue(getString(R.string.dataUpdated), 2);
        } catch (Exception e) {
            Logger.logException(e);

        }
        // After the flag is stored, later starts skip this branch.
        if (!dataUpdated) {
            DatabaseQueries dbquery = new DatabaseQueries(appContext);
            try {
                preferences.putValue(getString(R.string.dataUpdated), true, 2);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        boolean excelDownloaded = false;
        try {
            excelDownloaded = (boolean) preferences.getValue(getString(R.string.excelDownloaded), 2);
        } catch (Exception e) {
            Logger.logException(e);
        }
        if (!excelDownloaded) {
            try {
                // Stores the configured survey ID as an int, and the survey name and spreadsheet
                // file name (survey name plus ".xls") as strings.
                int surveyId = getResources().getInteger(R.integer.surveyIDDownloaded);
                preferences.putValue("mSurveyId", surveyId, 1);
            } catch (Exception e) {
                Logger.logException(e);
            }

            try {
                preferences.putValue(getString(R.string.app_name), getString(R.string.surveyNameDownloaded), 3);
            } catch (Exception e) {
                Logger.logException(e);
            }
            String excelname = getString(R.string.surveyNameDownloaded) + ".xls";
            try {
                preferences.putValue(getString(R.string.excelname), excelname, 3);
            } catch (Exception e) {
                Logger.logException(e);
            }
            try {
                preferences.putValue(getString(R.string.isdownloadcase), true, 2);
            } catch (Exception e) {
                Logger.logException(e);
            }
            boolean dbReady = false;
            try {
                // initialize the database
                AppDatabase.initWithListener(this, new AppDatabase.OnReadyListener() {
                    @Override
                    public void onReady() {
                        final String testCrt = "create table foo(id integer primary key autoincrement);";
                        AppDatabase.addCreateStatement(testCrt);
                    }
                });
                AppDatabase.copyFromAssets();
                dbReady = true;
            } catch (Exception e) {
                Logger.logException(e);
            }

            ContentValues values = new ContentValues();
            values.put(DbSchema.surveyName, getString(R.string.surveyNameDownloaded));
            values.put(DbSchema.surveyIsSelected, true);
            DatabaseQueries dbHelper = new DatabaseQueries(this);
            // Runs whether or not the copy succeeded, saving the survey name as selected.
            dbHelper.updateSurvey(values);

            try {
                if (dbReady) {
                    // Leaving the flag false after a failed copy makes the whole block run again
                    // on the next start.
                    preferences.putValue(getString(R.string.excelDownloaded), true, 2);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }
}
