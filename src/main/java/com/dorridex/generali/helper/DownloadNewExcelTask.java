/*
 * Downloads a spreadsheet blob from Azure Storage into the app folder on a background thread,
 * imports it with XlsReadHelper, then on the UI thread marks the downloaded survey as selected and
 * moves on to the navigation screen. onPreExecute shows a non-cancelable progress dialog,
 * doInBackground runs downloadExcel, and onPostExecute hands its status string to handleResult,
 * which dismisses the dialog and reacts. The errorMessage field is shared between the download and
 * import steps: a failure recorded there during import turns the result into "Exception".
 */
package com.dorridex.generali.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.activity.LoginActivity;
import com.dorridex.generali.activity.NavigationDrawer;
import com.dorridex.generali.connection.NetworkChecker;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.utils.Logger;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;

import org.apache.poi.ss.formula.eval.NotImplementedException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;

/**
 * Raw AsyncTask: the params are ignored, and the result is the String from downloadExcel, which
 * onPostExecute casts back.
 */
public class DownloadNewExcelTask extends AsyncTask {

    /**
     * Used for resources, storage, the dialog and navigation; handleResult casts it to Activity
     * unless it is a LoginActivity.
     */
    Context context;
    /**
     * Empty means no failure so far; downloadExcel checks it after importExcel to choose between
     * "success" and "Exception".
     */
    private String errorMessage = "";
    /**
     * Serves both as the blob name in the container and as the local file name in the app folder.
     */
    private String fileName;
    /**
     * Created in onPreExecute and dismissed in handleResult.
     */
    ProgressDialog progressDialog = null;
    public DownloadNewExcelTask(Context context, String fileName) {
        this.context = context;
        this.fileName=fileName;
    }

    /**
     * Only called after a download that threw nothing. Read or parse failures are logged and leave
     * errorMessage set, so the caller reports an unsuccessful load.
     */
    private void importExcel(boolean success)
    {
        if(success){
            InputStream mapPath = null;
            try {
                // Reads back the file that downloadExcel wrote under the same name and folder.
                mapPath = EvidensFramework.folderManager.openFileInputStream(fileName,context.getString(R.string.appfolder));
            } catch (FileNotFoundException e) {
                errorMessage = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(errorMessage, "DownloadNewExcel: doInBackground", null, "Error");
            }
            // Null here means the open failed, errorMessage is already set, and parsing is
            // skipped.
            if(mapPath!=null) {
                try {
                    XlsReadHelper xlsReadHelper = new XlsReadHelper(context);
                    xlsReadHelper.readExcelFile(mapPath);
                } catch (Exception ex) {
                    errorMessage = ExceptionFormatter.format(ex);
                    EvidensFramework.logger.logEvent(errorMessage, "DownloadNewExcel: doInBackground", null, "Error");

                }
            }
        }

    }

    /**
     * Returns "noInternet" when offline, the simple name of the exception type when the download
     * throws, and otherwise "success" or "Exception" depending on whether the import recorded an
     * error.
     */
    protected String downloadExcel(String... params) {

        // When offline, storage is never contacted.
        boolean isNetworkAvailable = new NetworkChecker(context).isOnline();
        String status;
        if (isNetworkAvailable) {
            try {
                // The connection string and the container name both come from string resources.
                CloudStorageAccount account = CloudStorageAccount.parse(context.getString(R.string.storageConnectionString));
                CloudBlobClient serviceClient = account.createCloudBlobClient();
                CloudBlobContainer container = serviceClient.getContainerReference(context.getString(R.string.containerref));
                CloudBlockBlob blob = container.getBlockBlobReference(fileName);

                // Checks whether the app folder exists; if it does not, the folder is created
                // under the app's files directory before the stream is opened.
                File file = new File(context.getString(R.string.appfolder));

                FileOutputStream fileoutputstream = null;
                if (file.exists()) {
                    fileoutputstream = EvidensFramework.folderManager.openFileOutputStream(fileName, context.getString(R.string.appfolder));
                } else {
                    EvidensFramework.folderManager.createFolder(context.getString(R.string.appfolder), context.getFilesDir().toString());
                    fileoutputstream = EvidensFramework.folderManager.openFileOutputStream(fileName, context.getString(R.string.appfolder));
                }
                // This only logs; the download is attempted either way.
                if (fileoutputstream != null) {
                    EvidensFramework.logger.logEvent(context.getString(R.string.excel_creation_success), "DownloadNewExcel :DownloadNewExcel Asynctask", null, "Debug");
                } else {
                    EvidensFramework.logger.logEvent(context.getString(R.string.excel_creation_fail), "DownloadNewExcel :DownloadNewExcel Asynctask", null, "Debug");

                }

                // The finally block closes the stream even when the download throws, before the
                // matching catch returns.
                try {
                    blob.download(fileoutputstream);
                } finally {
                    if (fileoutputstream != null) {
                        fileoutputstream.close();
                    }
                }
            } catch (InvalidKeyException e) {
                errorMessage = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(errorMessage, "DownloadNewExcel: doInBackground", null, "Error");
                return "InvalidKeyException";
            } catch (IllegalArgumentException e) {
                errorMessage = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(errorMessage, "DownloadNewExcel: doInBackground", null, "Error");

                return "IllegalArgumentException";
            } catch (URISyntaxException e) {
                errorMessage = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(errorMessage, "DownloadNewExcel: doInBackground", null, "Error");

                return "URISyntaxException";

            } catch (NotImplementedException e) {
                errorMessage = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(errorMessage, "DownloadNewExcel: doInBackground", null, "Error");

                return "NotImplementedException";

            } catch (StorageException e) {
                errorMessage = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(errorMessage, "DownloadNewExcel: doInBackground", null, "Error");
                return "StorageException";
            } catch (UnsupportedEncodingException e) {
                errorMessage = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(errorMessage, "DownloadNewExcel: doInBackground", null, "Error");
                return "UnsupportedEncodingException";
            } catch (IOException e) {
                errorMessage = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(errorMessage, "DownloadNewExcel: doInBackground", null, "Error");
                return "IOException";
            } catch (Exception ex) {
                errorMessage = ExceptionFormatter.format(ex);
                EvidensFramework.logger.logEvent(errorMessage, "DownloadNewExcel : doInBackground", null, "Error");
                return "Exception";
            }
            // Reached only when the download threw nothing.
            importExcel(true);

            // For example, if parsing fails in importExcel, errorMessage is set and the status
            // becomes "Exception".
            status = errorMessage.isEmpty() ? "success" : "Exception";
        }
        else
            status = "noInternet";

        return status;
    }

    /**
     * Runs on the UI thread through onPostExecute.
     */
    protected void handleResult(String result)
    {
        try {
            if (result.equals("success")) {
                ContentValues surveyDataValues = new ContentValues();
                surveyDataValues.put(DbSchema.surveyName, context.getString(R.string.surveyNameDownloaded));
                // Stores the downloaded survey under its resource name and flags it as selected.
                surveyDataValues.put(DbSchema.surveyIsSelected,true);
                DatabaseQueries dbQueries = new DatabaseQueries(context);
                dbQueries.updateSurvey(surveyDataValues);
                try {
                    // Failures while storing the flag are only logged, so the dialog, the toast
                    // and the navigation still follow.
                    EvidensFramework.preferences.putValue(context.getString(R.string.excelDownloaded), true, 2);
                }catch (NumberFormatException ex){
                    Logger.logException(ex);
                }catch (ClassCastException ex){
                    Logger.logException(ex);
                }catch (NullPointerException ex){
                    Logger.logException(ex);
                }catch (Exception ex){
                    Logger.logException(ex);
                }

                progressDialog.dismiss();
                ToastHelper.showToast(context, context.getString(R.string.data_load_successful));
                // A LoginActivity caller stays where it is; any other caller opens
                // NavigationDrawer and finishes itself, which requires the context to be an
                // Activity.
                if(!(context instanceof LoginActivity)) {
                    Intent intent = new Intent(context, NavigationDrawer.class);
                    context.startActivity(intent);
                    ((Activity) context).finish();
                }

            } else {
                if (result.equals("noInternet")) {
                    progressDialog.dismiss();
                    ToastHelper.showToast(context, context.getString(R.string.no_internet));
                } else {
                    progressDialog.dismiss();
                    ToastHelper.showToast(context, context.getString(R.string.data_load_unsuccessful));
                }
            }
        }catch (Exception ex) {
            errorMessage = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(errorMessage, "DownloadNewExcel: doInBackground", null, "Error");
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return downloadExcel();
    }

    @Override
    protected void onPostExecute(Object result)
    {
        // The cast holds because doInBackground only returns downloadExcel's String.
        handleResult((String)result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is shown first and its content then replaced with the custom layout, so the
        // findViewById calls that follow find that layout's views.
        progressDialog = new ProgressDialog(context);
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        TextView title = (TextView) progressDialog.findViewById(R.id.textView_Title);
        String  evidenceString = null;
        try {
            // The title text comes from preferences, keyed by the app name; if the read throws,
            // the title is set to null.
            evidenceString = (String) EvidensFramework.preferences.getValue(context.getString(R.string.app_name), 3);
        } catch (Exception e) {
            Logger.logException(e);
        }
        title.setText(evidenceString);
        TextView progBarText = (TextView) progressDialog.findViewById(R.id.textView_Text);
        progBarText.setText(context.getString(R.string.loading_records));
    }
}
