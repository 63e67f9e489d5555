/*
 * Downloads this device's survey list from a SOAP service and stores each survey as a row. It then
 * stops the refresh spinner and either reloads the survey screen or shows a failure toast. The
 * constructor starts the spinner. doInBackground hands off to fetchSurveys off the UI thread, and
 * onPostExecute hands off to onFetchComplete on it. The Boolean from fetchSurveys chooses between
 * the screen reload and the toast, and the reload requires the context to be a
 * SurveySelectionActivity.
 */
package com.dorridex.generali.helper;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.FensaLio.WebServices.Service1.RetailSurveyService;
import com.example.model.SurveyItem;
import com.dorridex.generali.R;
import com.dorridex.generali.activity.SurveySelectionActivity;
import com.dorridex.generali.connection.NetworkChecker;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * <h>SurveyFetchTask Class</h>
 * <p>
 *     This class is used to fetch survey data from
 *     web service
 * </p>
 */
public class SurveyFetchTask  extends AsyncTask<Void, Void, Boolean> {

    Context context;
    NetworkChecker connection;
    /**
     * Optional; every use checks for null.
     */
    SwipeRefreshLayout refreshLayout;

    public SurveyFetchTask(Context context, SwipeRefreshLayout swipeRefreshLayout) {

        this.context = context;
        this.refreshLayout = swipeRefreshLayout;

        // The spinner starts at construction, on the constructing thread, before execute is
        // called.
        if(this.refreshLayout != null) {
            this.refreshLayout.setRefreshing(true);
        }
    }

    /**
     * <h>Survey Fetch</h>
     * <p>
     *     This method is used to fetch survey from
     *     web server and store them in the database
     * </p>
     * @return false if the surveys could not be fetched or stored
     */
    protected Boolean fetchSurveys(Void... params) {

        connection = new NetworkChecker(context);
        // When offline nothing is fetched and true is returned, so the success path reloads the
        // rows already stored.
        if(connection.isOnline()) {

            RetailSurveyService service = new RetailSurveyService(context);
            try {

                DatabaseQueries queries = new DatabaseQueries(context);
                List<SurveyItem> responseList;
                List<ContentValues> values = new ArrayList<>();
                // The service URL comes from a string resource and is set before sendSurvey.
                service.setSoapUrl(context.getString(R.string.serviceurl));
                // A null list makes the loop throw, which the catch turns into false; an empty
                // list inserts nothing and returns true.
                responseList = service.sendSurvey(DeviceInformation.deviceId);
                for(int i = 0; i < responseList.size(); i++)
                {
                    String unifileName = "";
                    ContentValues contentValues = new ContentValues();
                    if(responseList.get(i).getSurveyName() != null)
                        unifileName = responseList.get(i).getSurveyName() + ".xls";

                    // surveyId is always put, even if null; the other columns are set only when
                    // present.
                    contentValues.put(DbSchema.surveyId, responseList.get(i).getSurveyId());
                    if(responseList.get(i).getSurveyCode() != null)
                        contentValues.put(DbSchema.surveyCode, responseList.get(i).getSurveyCode());
                    if(responseList.get(i).getSurveyName() != null)
                        contentValues.put(DbSchema.surveyName, responseList.get(i).getSurveyName());
                    if(responseList.get(i).getLastPublishedOn() != null)
                        contentValues.put(DbSchema.surveyLastPublishedOn, responseList.get(i).getLastPublishedOn());
                    if(responseList.get(i).getLastUpdatedOn() != null)
                        contentValues.put(DbSchema.surveyLastUpdatedOn, responseList.get(i).getLastUpdatedOn());
                    if(responseList.get(i).getLastUpdatedBy() != null)
                        contentValues.put(DbSchema.surveyLastUpdatedBy, responseList.get(i).getLastUpdatedBy());
                    // Every downloaded survey starts unselected.
                    contentValues.put(DbSchema.surveyIsSelected, false);

                    values.add(contentValues);
                }

                // One insert for the whole batch after the loop; an exception from the fetch, the
                // loop or the insert yields false.
                queries.insertRows(DbSchema.surveyTable, values);
            }
            catch (Exception ex)
            {
                Logger.logException(ex);
                return false;
            }
        }
        return true;
    }

    /**
     * <h>On Complete</h>
     * <p>
     *     This method is called after the fetch is complete.
     * </p>
     * @param result the response result
     */
    protected void onFetchComplete(Boolean result) {
        // AsyncTask's default onPostExecute is empty, so this call adds nothing to the handling
        // below.
        super.onPostExecute(result);
        if(refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        // A null result counts as failure.
        if(result != null && result) {
            ((SurveySelectionActivity) context).refreshSurveys();
        }
        else {
            Toast.makeText(context, context.getString(R.string.no_survey_fetched), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params){
        return fetchSurveys(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onFetchComplete(result);
    }
}
