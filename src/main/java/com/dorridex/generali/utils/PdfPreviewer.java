/*
 * Shows a report PDF, downloading it first when no local copy exists. previewPdf hands the
 * expected path to openPdfFile, which opens an existing file in a chooser through a FileProvider
 * URI. Otherwise requestToken shows a progress dialog, validates the stored credentials with the
 * web service, saves the returned token in serviceToken and starts PdfDownloadTask. The task
 * fetches the Base64 report off the UI thread, writes it through folderManager, then shows an
 * error toast or calls openPdfFile again. The progress dialog is closed by the error callback or
 * by the task's result handler.
 */
package com.dorridex.generali.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.FensaLio.WebServices.Service1.EvidensServiceImpl;
import com.FensaLio.WebServices.Service1.services.InboxService;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.connection.NetworkChecker;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.helper.DeviceInformation;
import com.dorridex.generali.helper.ToastHelper;
import com.dorridex.generali.model.LoginRequest;
import com.dorridex.generali.model.UserDetails;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

public class PdfPreviewer {

    /**
     * Formatted text of the latest caught exception; it is static, so every instance shares it.
     */
    private static String lastError = "";
    Context context;
    private InboxService webService;
    private Dialog progressDialog;

    /**
     * Set by the token callback and read by the download task; while it is empty, no report
     * request is sent.
     */
    private String serviceToken = "";

    public PdfPreviewer(Context context) {
        this.context = context;
        webService = new EvidensServiceImpl(context);
    }

    /**
     * reportId names both the folder and the file of the download. Any exception while building
     * the request or the dialog is only logged.
     */
    private void requestToken(final String reportId) {
        try {
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.setUserName(EvidensFramework.preferences.getValue(context.getString(R.string.username), 3).toString());
            loginRequest.setPassword(EvidensFramework.preferences.getValue(context.getString(R.string.passWord), 3).toString());
            loginRequest.setDeviceImei(DeviceInformation.deviceId);
            loginRequest.setAppVersion(DeviceInformation.appVersion);

            progressDialog = new ProgressDialog(context);
            progressDialog.show();
            progressDialog.setCancelable(false);
            // Must follow show(): showing runs ProgressDialog's onCreate, which installs its own
            // layout and would replace a content view set earlier.
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            TextView txtHeader = (TextView) progressDialog.findViewById(R.id.textView_Title);
            txtHeader.setText(context.getString(R.string.app_name));
            TextView textView = (TextView) progressDialog.findViewById(R.id.textView_Text);
            textView.setText(context.getString(R.string.preview_pdf));

            webService.validateTokenAsync(loginRequest, new InboxService.ReportCallback() {
                @Override
                public void onSuccess(UserDetails userDetails) {

                    // The download starts only after a token arrives, because the task reads
                    // serviceToken from this instance.
                    serviceToken = userDetails.getTokenId();
                    PdfDownloadTask task = new PdfDownloadTask(reportId);
                    task.execute();
                }

                @Override
                public void onError(String error) {
                    // Ends the flow on failure: closes the dialog and shows the service's message
                    // as given.
                    progressDialog.dismiss();
                    ToastHelper.showToast(context, error);
                }
            });

        } catch (Exception ex) {
            lastError = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(lastError, "PreviewPDF : Token ID", null, "Error");
        }
    }

    public void previewPdf(String serviceId, final String reportId) {
        // Report id 42 gives <external storage><appfolder>42/42.pdf; the id serves as both the
        // folder name and the file name.
        String pdfFilePath = Environment.getExternalStorageDirectory() + context.getString(R.string.appfolder) + reportId + "/" + reportId + ".pdf";
        File file = new File(pdfFilePath, "");
        openPdfFile(reportId, reportId, serviceId, file);
    }

    /**
     * Existence is tested on path, rebuilt from appFolder and reportId under external storage, and
     * fileName only needs to be non-null. A missing file leads to requestToken and a fresh
     * download.
     */
    private void openPdfFile(String appFolder, String reportId, String serviceId, File fileName) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + ""
                + context.getString(R.string.appfolder) + appFolder + "/" + reportId + ".pdf";
        try {
            if (fileName != null && EvidensFramework.folderManager.fileExists(path)) {
                try {
                    File file = new File(path);
                    if (file.isFile()) {
                        String extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(file.getName());
                        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        if (mimetype == null)
                            mimetype = "*/*";

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The authority must match a FileProvider registered for the app, or
                        // getUriForFile throws and the inner catch logs it.
                        Uri uri = FileProvider.getUriForFile(context, "com.dorridex.generali.provider", file);

                        intent.setDataAndType(uri, mimetype);
                        int flags = intent.getFlags();
                        // Lets the chosen viewer read the content URI; without this grant it
                        // cannot open the file.
                        flags |= Intent.FLAG_GRANT_READ_URI_PERMISSION;
                        intent.setFlags(flags);
                        final Intent chooser = Intent.createChooser(intent, "Open File");
                        context.startActivity(chooser);
                    } else {
                        // Reached when the path exists but is not a regular file, such as a
                        // directory; the user sees an alert instead.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        alertDialog.setTitle(context.getString(R.string.app_name));
                        alertDialog.setMessage(context.getString(R.string.no_records_to_review));
                        alertDialog.setPositiveButton("", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                } catch (Exception ex) {
                    lastError = ExceptionFormatter.format(ex);
                    EvidensFramework.logger.logEvent(lastError, "PreviewPDF : previewPdfMethod", null, "Error");
                }
            } else {
                requestToken(appFolder);
            }
        } catch (Exception ex) {
            lastError = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(lastError, "PreviewPDF : previewPdfMethod", null, "Error");
        }
    }

    /**
     * Runs downloadReport off the UI thread and handleResult on it. The result is always one of
     * "no_internet", "error_in_service", "no_file" or "created".
     */
    public class PdfDownloadTask extends AsyncTask<Void, Void, String> {

        String reportId;

        public PdfDownloadTask(String reportId) {
            this.reportId = reportId;
        }

        protected String downloadReport(Void... urls) {
            String errorCode = "";
            String response = "false";
            NetworkChecker networkChecker = new NetworkChecker(context);
            // Offline devices never reach the service and get "no_internet".
            if (networkChecker.isOnline()) {
                new EvidensServiceImpl(context);
                try {
                    JsonObject jsonObject = null;
                    // Without a token no request is made, jsonObject stays null and the result
                    // becomes "error_in_service".
                    if (serviceToken != null && !serviceToken.isEmpty()) {
                        jsonObject = webService.getInspectionReport(reportId, EvidensFramework.preferences.getValue(context.getString(R.string.username), 3).toString(), serviceToken);
                    }

                    if (jsonObject != null) {
                        // The "Report" member carries the PDF as Base64 text; a missing member
                        // throws and is reported as "error_in_service".
                        String fileByte = jsonObject.get("Report").getAsString();
                        Logger.logVerbose("Byte array", jsonObject.get("Report").getAsString());

                        byte[] pdfAsBytes = null;
                        if (fileByte != null) {
                            pdfAsBytes = Base64.decode(fileByte, 0);
                        } else {
                            errorCode = "no_file";
                            return errorCode;
                        }

                        try {
                            FileOutputStream outputStream;
                            FileOutputStream fileOutputStream;
                            // Creates the report folder on external storage before folderManager
                            // opens streams into it.
                            File file = new File(Environment.getExternalStorageDirectory() + context.getString(R.string.appfolder) + reportId + "/");
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            // The same bytes are written through both the "internal" and the
                            // "external" modes of folderManager; any write failure yields
                            // "error_in_service".
                            outputStream = EvidensFramework.folderManager.openOutputStream(reportId + ".pdf", context.getString(R.string.appfolder) + reportId + "/", "internal");
                            fileOutputStream = EvidensFramework.folderManager.openOutputStream(reportId + ".pdf", context.getString(R.string.appfolder) + reportId + "/", "external");
                            fileOutputStream.write(pdfAsBytes);
                            fileOutputStream.flush();
                            fileOutputStream.close();
                            outputStream.write(pdfAsBytes);
                            outputStream.flush();
                            outputStream.close();
                            response = "created";
                        } catch (Exception ex) {
                            response = "error_in_service";
                        }

                    } else {
                        response = "error_in_service";
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                    response = "error_in_service";
                }
            } else {
                response = "no_internet";
            }

            return response;
        }

        /**
         * Dismisses the dialog before inspecting the result, so every outcome closes it. On
         * "created", openPdfFile runs again and now finds the file at its external-storage path;
         * the File built here from getFilesDir only has to be non-null.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result != null) {
                switch (result) {
                    case "no_internet":
                        ToastHelper.showToast(context, context.getString(R.string.no_internet));
                        break;
                    case "error_in_service":
                        ToastHelper.showToast(context, context.getString(R.string.error_generating_pdf));
                        break;
                    case "no_file":
                        ToastHelper.showToast(context, context.getString(R.string.error_creating_pdf));
                        break;
                    case "created":
                        File file = new File(context.getFilesDir().getAbsolutePath() + context.getString(R.string.appfolder) + reportId + "/" + reportId + ".pdf", "");
                        openPdfFile(reportId, reportId, "", file);
                        break;
                }
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // Passes the status string unchanged to onPostExecute.
            return downloadReport(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
