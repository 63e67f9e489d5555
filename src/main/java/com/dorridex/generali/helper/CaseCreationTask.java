/*
 * Creates a case on the web service from an AsyncTask and mirrors it into the local database.
 * onPreExecute shows a non-cancelable progress dialog on the UI thread, doInBackground runs
 * submitCase, and onPostExecute passes its status string to showResult, which dismisses the
 * dialog, shows a toast and navigates. submitCase collects the case's header values; only when one
 * of them is "Customer" does it resolve a case type, call createCase and store the returned
 * reference. The status is "true", "false" or "connection", and the task instance carries
 * caseIrno, caseType and errorMessage from the background step to the UI step.
 */
package com.dorridex.generali.helper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.model.CaseCategory;
import com.example.model.CaseRecord;
import com.FensaLio.WebServices.Service1.EvidensServiceImpl;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.activity.NavigationDrawer;
import com.dorridex.generali.connection.NetworkChecker;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.fragments.ProgressDialogFragment;
import com.dorridex.generali.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import static com.calsator.base.FieldWidget.FieldType.*;

/**
 * CaseCreationTask calls the web service to create a case online
 */
public class CaseCreationTask extends AsyncTask<Void, Void, String> {
    /**
     * Used for database, service and resource access, and cast to FragmentActivity and Activity in
     * the UI callbacks, so it must be an activity context.
     */
    Context context;
    String caseId;
    /**
     * Reference returned by createCase; it stays null unless the customer branch succeeds, and
     * showResult passes it to NavigationDrawer as Customer_Case_IRNO.
     */
    String caseIrno;
    /**
     * Starts empty; submitCase checks it right after saveCaseLocally, so any text set during that
     * copy turns a "true" status into "false".
     */
    private String errorMessage = "";
    /**
     * Read from the header response with field id 22565; it keeps 0 when no such response exists,
     * and 0 then goes through the code comparison like any other value.
     */
    int caseTypeCode;
    /**
     * Stays null unless the customer branch finds header responses; submitCase reports a null
     * value as "connection".
     */
    String caseType;
    private Boolean isCustomer = false;
    /**
     * Created in onPreExecute and dismissed in showResult only if it is still visible.
     */
    DialogFragment progressFragment = null;


    /**
     * Creates a new instance of CaseCreationTask
     *
     * @param context  the source context of the task
     * @param caseId the case id
     */
    public CaseCreationTask(Context context, String caseId) {
        this.context = context;
        this.caseId = caseId;
    }

    /**
     * Creates a new record in the database so that it can be later pushed to server
     *
     */
    private void saveCaseLocally() {
        /* Create new record in the database */
        DatabaseQueries databaseQueries = new DatabaseQueries(context);
        // Copies every response of this case into the response master table with the survey id as
        // form id, list id 0 and status 1. An empty response list inserts nothing.
        try {
            List<CaseRecord> records = new ArrayList<>();
            // Every copied row uses this one survey id as its form id.
            int surveyId = databaseQueries.getSurveyId();
            records = databaseQueries.getResponseListForCases(caseId, null);
            for (CaseRecord record : records) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(DbSchema.responseMasterFormId, surveyId);
                contentValues.put(DbSchema.responseMasterFieldId, record.getFieldId());
                contentValues.put(DbSchema.responseMasterResponse, record.getFieldValue());
                contentValues.put(DbSchema.responseMasterProposerId, caseId);
                contentValues.put(DbSchema.responseMasterListId, 0);
                contentValues.put(DbSchema.responseMasterStatus, 1);
                databaseQueries.insertIntoTable(DbSchema.responseMasterTable, contentValues);
            }
            
            // An exception stops the copy; the error is logged and kept in errorMessage.
        } catch (Exception e) {
            errorMessage = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(errorMessage, "PushTabCaseToServer : createCaseLocally", null, "Error");
        }
    }

    /**
     * Background task for pushing case to server
     *
     * @return success status
     */
    protected String submitCase(Void... arg0) {

        // A fresh service client for each call, pointed at the serviceurl string resource before
        // any request is made.
        EvidensServiceImpl remoteMethodBroker = new EvidensServiceImpl(
                context);
        remoteMethodBroker.setSoapUrl(context.getString(R.string.serviceurl));
        // Default outcome: unless the customer branch changes it, the case counts as created and
        // is copied locally. This includes the cases with no header fields or no Customer value.
        String status = "true";
        // Reset on each call, so only this case's header values decide whether the online creation
        // path runs.
        isCustomer = false;
        try {
            DatabaseQueries databaseQueries = new DatabaseQueries(context);
            NetworkChecker networkChecker = new NetworkChecker(context);
            List<CaseCategory> caseFields = new ArrayList<>();
            // Header field definitions; a null or empty list skips straight to the local copy with
            // status "true".
            caseFields = databaseQueries.getHeaderFieldsByType();
            if (caseFields != null && caseFields.size() > 0) {

                List<String> headerFields = new ArrayList<>();
                if (caseFields != null) {
                    for (int i = 0; i < caseFields.size(); i++) {

                        /* Get field label display label and value from database. */
                        List<CaseRecord> caseHeaderFields = databaseQueries.getCaseResponsesWithLabels
                                (caseFields.get(i).getMasterFieldId(), caseId);
                        // Only the first record of each header field is used; a field with no
                        // records or a null value adds nothing.
                        if (caseHeaderFields.size() != 0) {
                            if (caseHeaderFields.get(0).getFieldValue() != null) {
                                String fieldLabel = caseHeaderFields.get(0).getFieldValue();
                                int fldId = caseHeaderFields.get(0).getFieldId();
                                // Exact, case-sensitive match on the stored value. The Customer
                                // value itself is still added to headerFields unless its field id
                                // is 22562.
                                if (fieldLabel.equals("Customer")) {
                                    isCustomer = true;

                                }
                                // field 22562 is left out of the header list
                                if (fldId != 22562) {
                                    // Example: the value Customer from field 10 and the value X
                                    // from field 22562 give headerFields [Customer] and set
                                    // isCustomer.
                                    headerFields.add(fieldLabel);
                                }
                            }
                        }
                    }
                    if (isCustomer) {

                        /*get customer case type from response master by field id*/
                        List<CaseRecord> responses = databaseQueries.getHeaderResponsesByFieldId(caseId);
                        if (responses != null && responses.size() > 0) {
                            for (CaseRecord response : responses) {
                                // field 22565 holds the case type code
                                if (response.getFieldId() == 22565) {
                                    // Integer.parseInt throws on a non-numeric value. The outer
                                    // catch then returns the status still held, "true", and
                                    // neither the local copy nor the delete runs.
                                    caseTypeCode = Integer.parseInt(response.getFieldValue());
                                    break;
                                }
                            }
                            // Compares the code against each FieldType constant's getCode() in
                            // turn and takes the three-letter name of the first match; for
                            // example, a code equal to FTL.getCode() gives "FTL". No match gives
                            // an empty string, which is non-null and so still reaches createCase.
                            caseType = caseTypeCode == FPC.getCode() ? "FPC" :
                                    caseTypeCode == FPV.getCode() ? "FPV" :
                                            caseTypeCode == FMV.getCode() ? "FMV" :
                                                    caseTypeCode == FGV.getCode() ? "FGV" :
                                                            caseTypeCode == FTL.getCode() ? "FTL" :
                                                                    caseTypeCode == FTW.getCode() ? "FTW" :
                                                                            caseTypeCode == FLT.getCode() ?
                                                                                    "FLT" :
                                                                                    caseTypeCode == FCP.getCode() ? "FCP" :
                                                                                            caseTypeCode == FPT.getCode() ? "FPT" :
                                                                                                    caseTypeCode == FRP.getCode() ? "FRP"     :
                                                                                                            caseTypeCode == FTR.getCode() ? "FTR" :
                                                                                                                    caseTypeCode == FTX.getCode() ? "FTX" :
                                                                                                                            caseTypeCode == FWE.getCode() ? "FWE" :
                                                                                                                                    caseTypeCode == MTE.getCode() ? "MTE" : "";
                        }
                        
                        // The logged-in code is read from preferences and cast to String, so the
                        // stored value must be a String.
                        String invCode = (String) EvidensFramework.preferences.getValue(context.getString(R.string.loggedInInvCode), 3);
                        // caseType is null only when no header responses were found. That case,
                        // like being offline, is reported as "connection" and no request is sent.
                        if (caseType != null && networkChecker.isOnline()) {
                            caseIrno = remoteMethodBroker
                                    .createCase(headerFields, invCode, caseType);
                            // A null reference from createCase, or the empty one it gives for a
                            // refusal, is treated as a failed creation.
                            if (caseIrno != null && !caseIrno.isEmpty()) {

                                //Update CaseInfo Id in CaseHeader
                                ContentValues values = new ContentValues();
                                // Writes the server reference, status 3 and TAT status 99 into the
                                // local case row keyed by caseId.
                                values.put(DbSchema.caseResponseWebReference, caseIrno);
                                values.put(DbSchema.caseResponseStatus, 3); // insert case status
                                values.put(DbSchema.caseResponseTatStatus,99);
                                databaseQueries.insertIntoDatabase(caseId, values);
                            } else {
                                status = "false";
                            }

                        } else {
                            // Shown to the user as a prompt to enable internet. The local case
                            // rows are still deleted below, because the status is not "true".
                            status = "connection";
                        }
                    }
                }
            }
            // Only a "true" outcome keeps the case and copies its responses into the response
            // master. Any other status removes its rows from the case response table.
            if (status.equalsIgnoreCase("true")) {
                saveCaseLocally();
                // Up to this point errorMessage is set only by saveCaseLocally, so a non-empty
                // value means the copy failed.
                if (!errorMessage.isEmpty()) {
                    status = "false";
                }
            } else  {
                // Single quotes in caseId are doubled so the id stays one SQL string literal; for
                // example, a'b becomes 'a''b'.
                new DatabaseQueries(context).deleteRows(DbSchema.caseResponseTable, DbSchema.caseResponseTabReference
                        + " = '" + String.valueOf(caseId).replace("'", "''") + "'");
            }
        } catch (Exception e) {
            // Any exception leaves status at the value reached so far and skips the save or delete
            // step.
            Logger.logException(e);
            errorMessage = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(errorMessage, "PushTabCaseToServer : doInBackground", null, "Error");
        }
        return status;
    }

    /**
     * Results from the case. This method shows the user with results
     *
     * @param result whether the operation was success or not
     */
    protected void showResult(String result) {
        // Runs on the UI thread; result is never null because submitCase always returns its status
        // string.
        super.onPostExecute(result);
        if (context != null) {
            if (progressFragment != null && progressFragment.isVisible()) {
                progressFragment.dismiss();
            }
            // Success: show a toast, open NavigationDrawer with the new reference (null if the
            // case was not created online) and finish the current activity.
            if (result.equalsIgnoreCase("true")) {
                ToastHelper.showToast(context, context.getString
                        (R.string.case_creation_successful));
                Intent intent = new Intent(context, NavigationDrawer.class);
                intent.putExtra("Customer_Case_IRNO", caseIrno);
                // Clears any activities above an existing NavigationDrawer instead of stacking a
                // new one on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                ((Activity) context).finish();
            } else if (result.equalsIgnoreCase("connection")) {
                // No navigation here; the current activity stays open.
                ToastHelper.showToast(context, context.getString(R.string.Enableinternet));
            } else {
                // Any other status, including "false", navigates back the same way but without a
                // reference extra.
                ToastHelper.showToast(context, context.getString(R.string.case_creation_failed));
                Intent intent = new Intent(context, NavigationDrawer.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        }
    }

    @Override
    protected String doInBackground(Void... arg0) {
        return submitCase(arg0);
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
        // A context that is not a FragmentActivity throws ClassCastException here, before the
        // background work starts.
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction fragTransaction = fm.beginTransaction();
        progressFragment = ProgressDialogFragment.newInstance(context.getResources()
                .getString(R.string.save_in_progress));
        // Not cancelable, so the dialog stays until showResult dismisses it.
        progressFragment.setCancelable(false);
        progressFragment.show(fragTransaction, "Dialog");
    }

}
