/*
 * Acts as a launch gate: onCreate asks isPackageInstalled whether a package is present and, when
 * it is not, shows a dialog offering a download through DownloadTask, which resolves a blob
 * reference in Azure storage and then hands a local APK path to the system installer. When the
 * package is found, a repeating wake-up alarm is registered once, guarded by a flag in
 * EvidensFramework.preferences, and control passes to LoginActivity. Errors in preferences access
 * and in the background task are formatted and logged rather than thrown, and lastError holds the
 * most recent formatted message across instances because it is static.
 */
package com.dorridex.generali.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.connection.NetworkChecker;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.helper.ToastHelper;

import java.io.File;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;

public class DownloadServiceAlertActivity extends AppCompatActivity {
    Dialog alertDialog;
    String serviceUrl;
    private static String lastError = "";

    /**
     * Read from preferences in onCreate; it stays false when the read throws, so a failed read
     * leads to the alarm being scheduled again.
     */
    boolean alarmSet;

    String apkFileName;

    /**
     * Reports presence by whether getPackageInfo succeeds: a found package returns true, and
     * NameNotFoundException is turned into false instead of propagating.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Builds the custom alert from custom_alert_dialog; Cancel dismisses it and finishes the
     * activity, while Download starts DownloadTask only when NetworkChecker reports a connection
     * and otherwise shows a toast, dismissing the dialog in both cases but leaving this activity
     * open.
     */
    private void showDownloadDialog() {

        alertDialog = new Dialog(this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.custom_alert_dialog);
        TextView alertTitle = (TextView) alertDialog.findViewById(R.id.textView_alertTitle);
        alertTitle.setText(R.string.app_name);
        TextView alertMessage = (TextView) alertDialog.findViewById(R.id.textView_alertMessage);
        alertMessage.setText("Install additional application to continue");
        Button cancelButton = (Button) alertDialog.findViewById(R.id.button_alertCancel);
        cancelButton.setText("Cancel");
        Button submitButton = (Button) alertDialog.findViewById(R.id.button_alertSubmit);
        submitButton.setText("Download");
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (new NetworkChecker(DownloadServiceAlertActivity.this).isOnline()) {
                    new DownloadTask().execute();
                    ToastHelper.showToast(DownloadServiceAlertActivity.this, "Application will be downloaded shortly");
                } else {
                    ToastHelper.showToast(DownloadServiceAlertActivity.this, "Please check your Internet Connection and try again");
                }
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intentTest = new Intent();
        serviceUrl = getResources().getString(R.string.serviceurl);
        // Only the not-installed branch sets a layout, since the other branch finishes right after
        // launching the login screen.
        if (!isPackageInstalled(null)) {
            setContentView(R.layout.activity_download_service_app);
            showDownloadDialog();
        } else {
            /**
             * Fetching alarm status from preferences.
             */
            try {
                // The cast unboxes the stored value, so a missing or non-Boolean entry throws, is
                // logged here, and leaves alarmSet at its default of false.
                alarmSet = (Boolean) EvidensFramework.preferences.getValue(getString(R.string.alarmforlocation), 2);
            } catch (Exception e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "DownloadServiceAlertActivity : onCreate", null, "Error");
            }
       /*
        * Setting a repeating alarm every 15 mins.
       */
            if (!alarmSet) {
       /*
        * Saving alarm set status in the preferences.
       */
                try {
                    // The flag is stored before the alarm is registered, so later launches skip
                    // this block; a failed write is only logged and the alarm is still set.
                    EvidensFramework.preferences.putValue(getString(R.string.alarmforlocation), true, 2);
                } catch (Exception e) {
                    lastError = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(lastError, "DownloadServiceAlertActivity : onCreate", null, "Error");
                }
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                PendingIntent pendingIntent = PendingIntent.getService(this, 0, intentTest, 0);
                // A trigger time of 0 in RTC terms lies in the past, so the first delivery happens
                // at once; the interval 15 * 60 * 1000 gives 900,000 ms, and RTC_WAKEUP wakes the
                // device for each delivery.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 0, 15 * 60 * 1000, pendingIntent);
            }

            // Finishing after starting LoginActivity keeps this gate out of the back stack.
            startActivity(new Intent(DownloadServiceAlertActivity.this, LoginActivity.class));
            DownloadServiceAlertActivity.this.finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow is handled exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Follows the AsyncTask thread model: onPreExecute shows a non-cancelable progress dialog on
     * the UI thread, doInBackground returns a status tag, and onPostExecute closes the dialog and
     * opens the installer only for the tag "success".
     */
    private class DownloadTask extends AsyncTask<Void, Void, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(DownloadServiceAlertActivity.this);
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            TextView progressTitle = (TextView) progressDialog.findViewById(R.id.textView_Title);
            progressTitle.setText(getString(R.string.app_name));
            TextView progressText = (TextView) progressDialog.findViewById(R.id.textView_Text);
            progressText.setText("Downloading Application");
        }

        @Override
        protected String doInBackground(Void... params) {
            // Each catch logs the formatted exception and returns a tag naming the exception
            // class; any tag other than "success" makes onPostExecute just close the progress
            // dialog with no message to the user.
            try {
                /**
                 * Getting the storage container from the connection string.
                 * */
                CloudBlobContainer container = CloudStorageAccount.parse(getString(R.string.storageConnectionString)).createCloudBlobClient().getContainerReference("");

                /**
                 * Requesting the application file by name from the container.
                 * */
                if (apkFileName != null)
                    container.getBlockBlobReference(apkFileName);

                return "success";
            } catch (InvalidKeyException e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "DownloadServiceAlertActivity: doInBackground", null, "Error");
                return "InvalidKeyException";
            } catch (IllegalArgumentException e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "DownloadServiceAlertActivity: doInBackground", null, "Error");
                return "IllegalArgumentException";
            } catch (URISyntaxException e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "DownloadServiceAlertActivity: doInBackground", null, "Error");
                return "URISyntaxException";
            } catch (org.apache.poi.ss.formula.eval.NotImplementedException e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "DownloadServiceAlertActivity: doInBackground", null, "Error");
                return "NotImplementedException";
            } catch (StorageException e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "DownloadServiceAlertActivity: doInBackground", null, "Error");
                return "StorageException";
            } catch (Exception e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "DownloadServiceAlertActivity : doInBackground", null, "Error");
                return "Exception";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Checked first so dismissing is skipped when the dialog is no longer on screen.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result.equals("success")) {
                /**
                 * Opening the installer for the downloaded application.
                 * */
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The path is joined by plain string concatenation, so the appfolder resource must
                // carry the separators between the files directory and apkFileName.
                intent.setDataAndType(
                        Uri.fromFile(new File(getFilesDir().toString() + getString(R.string.appfolder) + apkFileName)),
                        "application/vnd.android.package-archive");
                // NEW_TASK starts the package installer in a task of its own, separate from this
                // activity's.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }
        }

    }
}
