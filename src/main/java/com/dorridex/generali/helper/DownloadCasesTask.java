/*
 * Turns a JSON array of downloaded inspection records into rows for the case response table and
 * the response master table, then broadcasts that cases have changed. The records arrive through
 * setData before the task runs. On the worker thread, each record's IRNumber and a fixed set of
 * keys become CaseRecord entries, grouped per IRNumber. Field ids and types for these entries are
 * looked up by key through DatabaseQueries. Stored cases whose web reference is not among the
 * downloaded IRNumbers are deleted, and each IRNumber returned by getWebReferencesNotInDb gets a
 * fresh case number and its rows. The UI thread shows the refresh spinner before the work, then a
 * success or failure toast after it, and resets the stored navigation selection to 0.
 */
package com.dorridex.generali.helper;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.FensaLio.WebServices.Service1.EvidensServiceImpl;
import com.example.model.CaseRecord;
import com.example.model.FieldDefinition;
import com.calsator.base.FieldWidget;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The lint check is silenced because String.format("%04d", ...) below is called without an
 * explicit Locale.
 */
@SuppressLint("DefaultLocale")
public class DownloadCasesTask extends AsyncTask<String, String, String> {
    /**
     * Copied into the broadcast as the "fromFragment" extra, and only when non-null.
     */
    String fromFragment;
    Context context;
    /**
     * Survey id parsed as a Double and written as the survey id of every case response row and the
     * form id of every response master row; if parsing fails it keeps its previous value, which is
     * null on a fresh task.
     */
    Double amount;
    /**
     * Rebuilt once for each new IRNumber and shared by every row written for that case.
     */
    String caseNumber;
    /**
     * Set only by setData; when it is null or empty the mapping loop is skipped and no rows are
     * built.
     */
    private org.json.JSONArray records;
    /**
     * Holds the text of the most recent logged exception; each failure overwrites it and it does
     * not decide the returned result.
     */
    private String errorMessage = "";
    private String source = "";
    /**
     * May be null, so every spinner update checks it first.
     */
    SwipeRefreshLayout refreshLayout;

    /**
     * Only stores its arguments; the records to process must be supplied separately through
     * setData before execute.
     */
    public DownloadCasesTask(Context context, SwipeRefreshLayout layout, String fromFragment) {
        this.context = context;
        this.fromFragment = fromFragment;
        this.refreshLayout = layout;
    }

    /**
     * Returns "false" only when inserting the rows or sending the broadcast throws; every other
     * failure is logged and the method still returns "true", keeping whatever rows were built
     * before the failure.
     */
    protected String downloadCases(String... params) {
        EvidensServiceImpl service = new EvidensServiceImpl(context);
        service.setSoapUrl(context.getString(R.string.serviceurl));
        DatabaseQueries databaseQueries = new DatabaseQueries(context);


        try {
            // The survey id is turned into text and parsed, so a value of 12 becomes the Double
            // 12.0.
            amount = Double.valueOf("" + databaseQueries.getSurveyId());
        } catch (Exception e) {
            errorMessage = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(errorMessage, "DownloadCases : doInBackground", null, "Error");
        }
        try {
            String invCode = (String) EvidensFramework.preferences.getValue(
                    context.getString(R.string.loggedInInvCode), 3);

            // Rows for the case response table; both lists are filled across all records and
            // inserted together afterwards, not per record.
            List<ContentValues> cases = new ArrayList<>();
            // Rows for the response master table, built in step with the case response rows.
            List<ContentValues> records1 = new ArrayList<>();

            // Every record with a usable IRNumber is added here before its fields are mapped, so a
            // record whose mapping fails still protects its stored case from the deletion below.
            List<String> irNumbers = new ArrayList<>();

            try {

                // Maps each IRNumber to its field entries; only records mapped without an
                // exception are put, and a repeated IRNumber replaces the earlier entry.
                HashMap<String, List<CaseRecord>> keyList = new HashMap<>();
                if (records != null && records.length() > 0) {
                    for (int i = 0; i < records.length(); i++) {
                        boolean isErrorEncountered = false;
                        List<CaseRecord> fields = new ArrayList<>();
                        // This read and cast sit outside the per-record try, so a non-object
                        // element jumps to the outer catch and stops both the remaining records
                        // and the delete and insert planning below.
                        org.json.JSONObject record = (org.json.JSONObject) records.get(i);
                        try {
                            // Records whose IRNumber is missing or JSON null are skipped entirely
                            // and never reach irNumbers or keyList.
                            if (!record.isNull("IRNumber")) {
                                try {
                                    irNumbers.add(record.getString("IRNumber"));

                                 //region POPULATE VEHICLE NUMBER

                                 if (!record.isNull("ID_Pre_Inspection_Vehicle_Number")) {
                                    CaseRecord fieldDefinition = new CaseRecord();
                                    // getFieldById is expected to return at least one definition;
                                    // an empty list makes get(0) throw, which marks the whole
                                    // record as failed in the catch below.
                                    List<FieldDefinition> values = databaseQueries.getFieldById("ID_Pre_Inspection_Vehicle_Number");
                                    fieldDefinition.setFieldId(values.get(0).getFieldId());
                                    fieldDefinition.setFieldValue(record.getString("ID_Pre_Inspection_Vehicle_Number"));
                                    fieldDefinition.setFieldType(values.get(0).getFieldType());
                                    // The IRNumber becomes the web reference, later written to the
                                    // case response row to tie the field back to its downloaded
                                    // record.
                                    fieldDefinition.setWebReference(record.getString("IRNumber"));
                                    fields.add(fieldDefinition);
                                }
                            //endregion

                            //region POPULATE PROPOSER NAME

                                if (!record.isNull("ID_Pre_Inspection_Proposer_Name")) {
                                    // For this field and the owner, company, engine, chassis,
                                    // manufacturing-year and delivery-date fields, a response row
                                    // is always produced. When record.isNull is true for the key, an
                                    // empty value is stored instead of record.g. Vehicle number,
                                    // product type, model and city have no such branch and produce
                                    // no row in that case.
                                    CaseRecord fieldDefinition = new CaseRecord();
                                    List<FieldDefinition> values = databaseQueries.getFieldById("ID_Pre_Inspection_Proposer_Name");
                                    fieldDefinition.setFieldId(values.get(0).getFieldId());
                                    fieldDefinition.setFieldValue(record.getString("ID_Pre_Inspection_Proposer_Name"));
                                    fieldDefinition.setFieldType(values.get(0).getFieldType());
                                    fieldDefinition.setWebReference(record.getString("IRNumber"));
                                    fields.add(fieldDefinition);
                                } else {                                                                  //LET EMPTY STRING BE POPULATED IN RESPONSES TABLE
                                    CaseRecord fieldDefinition = new CaseRecord();
                                    List<FieldDefinition> values = databaseQueries.getFieldById("ID_Pre_Inspection_Proposer_Name");
                                    fieldDefinition.setFieldId(values.get(0).getFieldId());
                                    fieldDefinition.setFieldValue("");
                                    fieldDefinition.setFieldType(values.get(0).getFieldType());
                                    fieldDefinition.setWebReference(record.getString("IRNumber"));
                                    fields.add(fieldDefinition);
                                }
                            //endregion

                                //region POPULATE REGISTERED OWNER NAME

                                if (!record.isNull("ID_Pre_Inspection_Name_of_registered_owner")) {
                                    CaseRecord fieldDefinition = new CaseRecord();
                                    List<FieldDefinition> values = databaseQueries.getFieldById("ID_Pre_Inspection_Name_of_registered_owner");
                                    fieldDefinition.setFieldId(values.get(0).getFieldId());
                                    fieldDefinition.setFieldValue(record.getString("ID_Pre_Inspection_Name_of_registered_owner"));
                                    fieldDefinition.setFieldType(values.get(0).getFieldType());
                                    fieldDefinition.setWebReference(record.getString("IRNumber"));
                                    fields.add(fieldDefinition);
                                } else {                                                                   //LET EMPTY STRING BE POPULATED IN RESPONSES TABLE
                                    CaseRecord fieldDefinition = new CaseRecord();
                                    List<FieldDefinition> values = databaseQueries.getFieldById("ID_Pre_Inspection_Name_of_registered_owner");
                                    fieldDefinition.setFieldId(values.get(0).getFieldId());
                                    fieldDefinition.setFieldValue("");
                                    fieldDefinition.setFieldType(values.get(0).getFieldType());
                                    fieldDefinition.setWebReference(record.getString("IRNumber"));
                                    fields.add(fieldDefinition);
                                }
                                //endregion

                                //region POPULATE COMPANY NAME

                                if (!record.isNull("ID_Pre_Inspection_Company_Name")) {
                                        CaseRecord fieldDefinition = new CaseRecord();
                                        List<FieldDefinition> values = databaseQueries.getFieldById("ID_Pre_Inspection_Company_Name");
                                        fieldDefinition.setFieldId(values.get(0).getFieldId());
                                        fieldDefinition.setFieldValue(record.getString("ID_Pre_Inspection_Company_Name"));
                                        fieldDefinition.setFieldType(values.get(0).getFieldType());
                                        fieldDefinition.setWebReference(record.getString("IRNumber"));
                                        fields.add(fieldDefinition);
                                    } else {                                                                     //LET EMPTY STRING BE POPULATED IN RESPONSES TABLE
                                        CaseRecord fieldDefinition = new CaseRecord();
                                        List<FieldDefinition> values = databaseQueries.getFieldById("ID_Pre_Inspection_Company_Name");
                                        fieldDefinition.setFieldId(values.get(0).getFieldId());
                                        fieldDefinition.setFieldValue("");
                                        fieldDefinition.setFieldType(values.get(0).getFieldType());
                                        fieldDefinition.setWebReference(record.getString("IRNumber"));
                                        fields.add(fieldDefinition);
                                    }
                                //endregion

                                //region POPULATE ENGINE NUMBER

                                if (!record.isNull("ID_Pre_Inspection_Engine_Number")) {
                                        CaseRecord fieldDefinition = new CaseRecord();
                                        List<FieldDefinition> values = databaseQueries.getFieldById("ID_Pre_Inspection_Engine_Number");
                                        fieldDefinition.setFieldId(values.get(0).getFieldId());
                                        fieldDefinition.setFieldValue(record.getString("ID_Pre_Inspection_Engine_Number"));
                                        fieldDefinition.setFieldType(values.get(0).getFieldType());
                                        fieldDefinition.setWebReference(record.getString("IRNumber"));
                                        fields.add(fieldDefinition);
                                    } else {                                                                     //LET EMPTY STRING BE POPULATED IN RESPONSES TABLE
                                        CaseRecord fieldDefinition = new CaseRecord();
                                        List<FieldDefinition> values = databaseQueries.getFieldById("ID_Pre_Inspection_Engine_Number");
                                        fieldDefinition.setFieldId(values.get(0).getFieldId());
                                        fieldDefinition.setFieldValue("");
                                        fieldDefinition.setFieldType(values.get(0).getFieldType());
                                        fieldDefinition.setWebReference(record.getString("IRNumber"));
                                        fields.add(fieldDefinition);
                                    }
                                //endregion

                                //region POPULATE CHASSIS NUMBER

                                if (!record.isNull("ID_Pre_Inspection_Chassis_Number")) {
                                        CaseRecord fieldDefinition = new CaseRecord();
                                        List<FieldDefinition> values = databaseQueries.getFieldById("ID_Pre_Inspection_Chassis_Number");
                                        fieldDefinition.setFieldId(values.get(0).getFieldId());
                                        fieldDefinition.setFieldValue(record.getString("ID_Pre_Inspection_Chassis_Number"));
                                        fieldDefinition.setFieldType(values.get(0).getFieldType());
                                        fieldDefinition.setWebReference(record.getString("IRNumber"));
                                        fields.add(fieldDefinition);
                                    } else {                                                                    //LET EMPTY STRING BE POPULATED IN RESPONSES TABLE
                                        CaseRecord fieldDefinition = new CaseRecord();
                                        List<FieldDefinition> values = databaseQueries.getFieldById("ID_Pre_Inspection_Chassis_Number");
                                        fieldDefinition.setFieldId(values.get(0).getFieldId());
                                        fieldDefinition.setFieldValue("");
                                        fieldDefinition.setFieldType(values.get(0).getFieldType());
                                        fieldDefinition.setWebReference(record.getString("IRNumber"));
                                        fields.add(fieldDefinition);
                                    }
                                //endregion

                                //region POPULATE PRODUCT TYPE

                                if (!record.isNull("ID_Pre_Inspection_Product_Type")) {
                                        CaseRecord fieldDefinition = new CaseRecord();
                                        List<FieldDefinition> values = databaseQueries.getFieldById("ID_Pre_Inspection_Product_Type");
                                        fieldDefinition.setFieldId(values.get(0).getFieldId());
                                        // The text must exactly match a FieldWidget.FieldType
                                        // constant name; valueOf throws for any other text, which
                                        // drops the whole record. The stored value is the
                                        // constant's getCode() number as text, not the text
                                        // received.
                                        fieldDefinition.setFieldValue(String.valueOf(FieldWidget.FieldType.valueOf(record.getString("ID_Pre_Inspection_Product_Type")).getCode()));
                                        fieldDefinition.setFieldType(values.get(0).getFieldType());
                                        fieldDefinition.setWebReference(record.getString("IRNumber"));
                                        fields.add(fieldDefinition);
                                }
                                //endregion

                                //region POPULATE VEHICLE MODEL

                                if (!record.isNull("ID_Pre_Inspection_Vehicle_Model")) {
                                        CaseRecord fieldDefinition = new CaseRecord();
                                        List<FieldDefinition> values = databaseQueries.getFieldById("ID_Pre_Inspection_Vehicle_Model");
                                        fieldDefinition.setFieldId(values.get(0).getFieldId());
                                        fieldDefinition.setFieldValue(record.getString("ID_Pre_Inspection_Vehicle_Model"));
                                        fieldDefinition.setFieldType(values.get(0).getFieldType());
                                        fieldDefinition.setWebReference(record.getString("IRNumber"));
                                        fields.add(fieldDefinition);
                                    }
                                //endregion

                                //region POPULATE MANUFACTURING YEAR

                                if (!record.isNull("ID_Vehicle_Details_Manufacturing_Year")) {
                                    CaseRecord fieldDefinition = new CaseRecord();
                                    List<FieldDefinition> values = databaseQueries.getFieldById("ID_Vehicle_Details_Manufacturing_Year");
                                    fieldDefinition.setFieldId(values.get(0).getFieldId());
                                    fieldDefinition.setFieldValue(record.getString("ID_Vehicle_Details_Manufacturing_Year"));
                                    fieldDefinition.setFieldType(values.get(0).getFieldType());
                                    fieldDefinition.setWebReference(record.getString("IRNumber"));
                                    fields.add(fieldDefinition);
                                } else {                                                              //LET EMPTY STRING BE POPULATED IN RESPONSES TABLE
                                    CaseRecord fieldDefinition = new CaseRecord();
                                    List<FieldDefinition> values = databaseQueries.getFieldById("ID_Vehicle_Details_Manufacturing_Year");
                                    fieldDefinition.setFieldId(values.get(0).getFieldId());
                                    fieldDefinition.setFieldValue("");
                                    fieldDefinition.setFieldType(values.get(0).getFieldType());
                                    fieldDefinition.setWebReference(record.getString("IRNumber"));
                                    fields.add(fieldDefinition);
                                }
                                //endregion

                                //region POPULATE DATE OF DELIVERY

                                if (!record.isNull("ID_Vehicle_Details_Date_of_vehicle_delivery")) {
                                    CaseRecord fieldDefinition = new CaseRecord();
                                    List<FieldDefinition> values = databaseQueries.getFieldById("ID_Vehicle_Details_Date_of_vehicle_delivery");
                                    fieldDefinition.setFieldId(values.get(0).getFieldId());
                                    fieldDefinition.setFieldValue(record.getString("ID_Vehicle_Details_Date_of_vehicle_delivery"));
                                    fieldDefinition.setFieldType(values.get(0).getFieldType());
                                    fieldDefinition.setWebReference(record.getString("IRNumber"));
                                    fields.add(fieldDefinition);
                                } else {                                                              //LET EMPTY STRING BE POPULATED IN RESPONSES TABLE
                                    CaseRecord fieldDefinition = new CaseRecord();
                                    List<FieldDefinition> values = databaseQueries.getFieldById("ID_Vehicle_Details_Date_of_vehicle_delivery");
                                    fieldDefinition.setFieldId(values.get(0).getFieldId());
                                    fieldDefinition.setFieldValue("");
                                    fieldDefinition.setFieldType(values.get(0).getFieldType());
                                    fieldDefinition.setWebReference(record.getString("IRNumber"));
                                    fields.add(fieldDefinition);
                                }
                                //endregion

                                //region POPULATE CITY

                                if (!record.isNull("ID_Vehicle_Details_RTA_City")) {
                                    CaseRecord fieldDefinition = new CaseRecord();
                                    List<FieldDefinition> values = databaseQueries.getFieldById("ID_Vehicle_Details_RTA_City");
                                    fieldDefinition.setFieldId(values.get(0).getFieldId());
                                    // The city text is converted to an id through
                                    // getFieldIdByValue, and that id is stored as text instead of
                                    // the city name.
                                    fieldDefinition.setFieldValue(String.valueOf(databaseQueries.getFieldIdByValue(record.getString("ID_Vehicle_Details_RTA_City"))));
                                    fieldDefinition.setFieldType(values.get(0).getFieldType());
                                    fieldDefinition.setWebReference(record.getString("IRNumber"));
                                    fields.add(fieldDefinition);
                                }
                                //endregion
                            } catch (Exception e) {
                                // Any failure while mapping one record's fields lands here, so the
                                // record gets no keyList entry but keeps its place in irNumbers.
                                errorMessage = ExceptionFormatter.format(e);
                                EvidensFramework.logger.logEvent(errorMessage, "DownloadCases : doInBackground", null, "Error");
                                isErrorEncountered = true;
                            }
                            // Only a fully mapped record is stored, so a case never receives a
                            // partial field list.
                            if (!isErrorEncountered)
                                keyList.put(record.getString("IRNumber"), fields);
                            }
                        } catch (Exception e) {
                            // Catches failures reading this record's IRNumber, so only this record
                            // is skipped and the loop moves on.
                            errorMessage = ExceptionFormatter.format(e);
                            EvidensFramework.logger.logEvent(errorMessage, "DownloadCases : doInBackground", null, "Error");
                        }
                    }
                }

                DatabaseQueries db = new DatabaseQueries(context);
                new ArrayList<>();

                // Stored cases whose web reference is absent from the downloaded list are removed
                // before the new ones are chosen.
                db.deleteCasesNotInWebReferences(DbSchema.caseResponseTable, irNumbers);
                // Queried after the deletion, so the list holds downloaded IRNumbers with no
                // matching stored case, and only these get new rows.
                List<String> irNumberList = db.getWebReferencesNotInDb(DbSchema.caseResponseTable, irNumbers);
                int totalCases = irNumberList.size();


                if (irNumberList != null && totalCases > 0) {
                    for (int i = 0; i < totalCases; i++) {

                        // The running counter is read, formatted to four digits and saved
                        // incremented; for example 7 gives "0007" and stores 8, while 12345 keeps
                        // all five digits.
                        long autonumber = (Long) EvidensFramework.preferences.getValue(context.getString(R.string.autoNumber), 5);
                        String surveryorRunningNumber = String.format("%04d", autonumber);
                        // The counter advances for every listed IRNumber, including those whose
                        // field list is null below and so produce no rows.
                        EvidensFramework.preferences.putValue(context.getString(R.string.autoNumber), ++autonumber, 5);
                        Date date = new Date();
                        SimpleDateFormat targetFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
                        // Case number is "EV", then the inv code from shared preferences
                        // (defaulting to "00"), then a 14-digit timestamp to the second, then the
                        // running number. For example, code "00" and counter 7 give "EV00", 14
                        // timestamp digits and "0007". Cases built within the same second differ
                        // only by the running number.
                        caseNumber = "EV"+context.getSharedPreferences(context.getString(R.string.sharedpreference), Context.MODE_WORLD_READABLE).getString(context.getString(R.string.loggedInInvCode), "00") + targetFormat.format(date) + surveryorRunningNumber;

                        // Null when this IRNumber's record failed to map or was absent from
                        // keyList, in which case nothing is written for it.
                        List<CaseRecord> fields = keyList.get(irNumberList.get(i));

                        if (fields != null) {
                            for (CaseRecord fieldDefinition : fields) {
                                // these field ids are kept out of the case responses
                                if (fieldDefinition.getFieldId() != 22396 && fieldDefinition.getFieldId() != ManufactureYearValidator.validationCode1 && fieldDefinition.getFieldId() != 22401) {
                                    // A new case response row starts with status 1, not rejected,
                                    // version "V1", media not downloaded for rejection and last
                                    // update 0.
                                    ContentValues value = new ContentValues();
                                    value.put(DbSchema.caseResponseFieldId, fieldDefinition.getFieldId());
                                    value.put(DbSchema.caseResponseSurveyId, amount);
                                    value.put(DbSchema.caseResponseFieldValue, fieldDefinition.getFieldValue());
                                    value.put(DbSchema.caseResponseWebReference, fieldDefinition.getWebReference());
                                    value.put(DbSchema.caseResponseTabReference, caseNumber);
                                    // The investigator code is read from the database again for
                                    // each field row.
                                    value.put(DbSchema.caseResponseInvCode, databaseQueries.getInvestigatorCode());
                                    value.put(DbSchema.caseResponseLastUpdatedOn, 0);
                                    value.put(DbSchema.caseResponseStatus, 1);
                                    value.put(DbSchema.caseResponseIsRejected, 0);
                                    value.put(DbSchema.caseResponseRejectedVersionNo, "V1");
                                    value.put(DbSchema.caseResponseIsMediaDownloadedForRejected, 0);
                                    cases.add(value);
                                }

                                // This row sits outside the exclusion check above, so every field,
                                // including the excluded ids, still gets a response master row
                                // keyed by the case number.
                                ContentValues values = new ContentValues();
                                values.put(DbSchema.responseMasterFormId, amount);
                                values.put(DbSchema.responseMasterProposerId, caseNumber);
                                values.put(DbSchema.responseMasterFieldId, fieldDefinition.getFieldId());
                                values.put(DbSchema.responseMasterResponse, fieldDefinition.getFieldValue());
                                values.put(DbSchema.responseMasterRemarks, "");
                                values.put(DbSchema.responseMasterListId, 0);
                                values.put(DbSchema.responseMasterStatus, 1);
                                values.put(DbSchema.responseMasterIsMarked, "");
                                records1.add(values);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                errorMessage = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(errorMessage, "DownloadCases : doInBackground", null, "Error");
            }
            try {
                DatabaseQueries dbQueries = new DatabaseQueries(context);
                // Runs even when building the rows failed partway, inserting whatever was
                // collected; empty lists are passed when no new case was found.
                dbQueries.insertCases(cases);
                dbQueries.insertRows(DbSchema.responseMasterTable, records1);

                // The broadcast is sent only after both inserts succeed, so receivers can reload
                // cases from the database.
                Intent broadcastIntent = new Intent();
                if (fromFragment != null)
                    broadcastIntent.putExtra("fromFragment", fromFragment);
                broadcastIntent.setAction(context.getResources().getString(R.string.broadforcase));
                context.sendBroadcast(broadcastIntent);
            } catch (Exception e) {
                errorMessage = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(errorMessage, "DownloadCases : doInBackground", null, "Error");
                // The only path that reports failure; showResult turns it into the failure toast.
                return "false";
            }
            try {
                DatabaseQueries dbQueries = new DatabaseQueries(context);
                ArrayList<Integer> appsIds = new ArrayList<>();

                // Collects the ids of every header field and publishes them in the shared
                // EvidensFramework.sectionIds.
                List<FieldDefinition> lists = dbQueries.getIsHeaderFields();
                if (lists != null && lists.size() > 0) {
                    for (FieldDefinition fieldDefinition : lists) {
                        appsIds.add(fieldDefinition.getFieldId());
                    }
                }
                // The shared list is replaced even when it is empty; if the query throws, the
                // previous list stays in place.
                EvidensFramework.sectionIds = appsIds;
            } catch (Exception e) {
                errorMessage = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(errorMessage, "DownloadCases : doInBackground", null, "Error");
            }
        } catch (Exception e) {
            // Failures outside the inner blocks, such as reading the inv code preference, are
            // logged here and the method still returns "true".
            Logger.logException(e);
        }
        return "true";
    }


    /**
     * Runs on the UI thread; any response other than "true" (ignoring case) shows the failure
     * toast, and the spinner stops either way.
     */
    protected void showResult(String response) {
        super.onPostExecute(response);
        if (response.equalsIgnoreCase("true"))
            ToastHelper.showToast(context, context.getString(R.string.refresh_success));
        else {
            ToastHelper.showToast(context, context.getString(R.string.refresh_failed));
        }

        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);

        try {
            // The two navigation resets sit in separate try blocks, so a failure in the first does
            // not skip the second.
            EvidensFramework.preferences.putValue(
                    context.getString(R.string.nav_drawer_selected_item), 0, 1);
        } catch (Exception e) {
            errorMessage = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(errorMessage, "DownloadCases : onSaveInstanceState", null, "Error");
        }

        try {
            EvidensFramework.preferences.putValue("NavItem", 0, 1);
        } catch (Exception e) {
            errorMessage = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(errorMessage, "DownloadCases : onNavigationDrawerItemSelected", null, "Error");
        }
    }

    /**
     * Must be called before execute, because the worker thread reads records when it starts;
     * source is only stored here.
     */
    public void setData(String source, org.json.JSONArray records) {
        this.source = source;
        this.records = records;
    }

    /**
     * Runs on the worker thread and passes the execute arguments through to downloadCases.
     */
    @Override
    protected String doInBackground(String... s) {
        return downloadCases(s);
    }

    /**
     * Runs on the UI thread with the worker's result, so toasts and spinner changes are allowed
     * there.
     */
    @Override
    protected void onPostExecute(String response) {
        showResult(response);
    }

    /**
     * Starts the spinner on the UI thread before the worker begins; showResult stops it when the
     * task finishes.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (refreshLayout != null)
            refreshLayout.setRefreshing(true);
    }
}
