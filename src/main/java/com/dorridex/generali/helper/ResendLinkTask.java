/*
 * Asks the web service to resend a customer link and reports the reply to the user. onPreExecute
 * shows a non-cancelable custom progress dialog, doInBackground calls resendCustomerLink with the
 * stored link, and onPostExecute hands the reply to showResendResult. That method dismisses the
 * dialog and acts on the reply code. caseId is used only when the reply says the case was already
 * submitted.
 */
package com.dorridex.generali.helper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;

import com.FensaLio.WebServices.Service1.EvidensServiceImpl;
import com.FensaLio.WebServices.Service1.services.InboxService;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.activity.NavigationDrawer;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.utils.Logger;

public class ResendLinkTask extends AsyncTask<Void, Void, String> {
    private InboxService serviceStub;
    Context context;// for toast display in UI thread

    Dialog progressDialog = null;
    String link;
    String caseId;
    int type;

    public ResendLinkTask(Context context,String link,String caseId,int type) {
        this.context = context;
        this.link = link;
        this.caseId = caseId;
        this.type = type;

    }
    /**
     * Calls the web service in the background to resend the customer link.
     *
     * @return result of the call
     */

    protected String resendLink(Void... param) {
        // Only this client is given the service URL and sends the request.
        EvidensServiceImpl remoteMethodBroker = new EvidensServiceImpl(
                context);
        serviceStub = new EvidensServiceImpl(context);
        remoteMethodBroker.setSoapUrl(context.getString(R.string.serviceurl));
        // Stays null when the call throws; the exception is only logged.
        String result = null;
        try {
            result = remoteMethodBroker.resendCustomerLink(this.link);
        } catch (Exception exp) {
            Logger.logException(exp);
        }

        return result;
    }


    protected void showResendResult(String result) {
        super.onPostExecute(result);


        // hide the dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // A null reply only closes the dialog and shows no toast.
        if (result != null) {

            try {
                String reply = result;
                {
                    // Reply codes: "0" shows failure, "1" shows success and "2" means already
                    // submitted. Any other string gives no feedback at all.
                    if (reply.equals("0")) {
                        ToastHelper.showToast(context,
                                "Resending Link Failed");
                    }
                    else if (reply.equals("1")) {
                        ToastHelper.showToast(context,
                                "Resending Link Success");

                    }
                    else if (reply.equals("2")) {
                        // Marks the local case row with status 4 first. It then opens
                        // NavigationDrawer with navDrawerStatus 2 without finishing the current
                        // activity.
                        DatabaseQueries dbQuery = new DatabaseQueries(context);
                        ContentValues values = new ContentValues();
                        values.put(DbSchema.caseResponseStatus,4);
                        dbQuery.insertIntoDatabase(caseId,values);
                        ToastHelper.showToast(context,
                                "Case already Submitted");
                        Intent intent = new Intent(context, NavigationDrawer.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("navDrawerStatus", 2);
                        context.startActivity(intent);
                    }
                }

            } catch (Exception exp) {
                // log the exception and stack trace.
                Logger.logException(exp);
                // Logs the exception's string form after the literal prefix "errorMessage:".
                EvidensFramework.logger.logEvent("errorMessage:" + exp, " : onPostExecute", null, "Error");

            }
        }
    }

    @Override
    protected String doInBackground(Void... arg0) {
      return resendLink(arg0);
    }

    @Override
    protected void onPostExecute(String result) {
        showResendResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.show();
        progressDialog.setCancelable(false);
        // The custom layout is set after show(), and the title and text views are looked up only
        // after that, because they exist only in custom_progress_dialog.
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        TextView ttl = (TextView) progressDialog.findViewById(R.id.textView_Title);
        ttl.setText(context.getString(R.string.app_name));
        TextView txt = (TextView) progressDialog.findViewById(R.id.textView_Text);
        txt.setText(context.getString(R.string.resend_link));
    }
}
