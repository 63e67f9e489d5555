/*
 * Collects recipients, subject and body, validates them in that order, then asks AccountManager
 * for an OAuth2 token for the chosen Google account and sends the mail with the report file
 * attached through SendMail on a background task. Only accounts of type com.google are offered,
 * and accounts and accountNames are filled together so one spinner position indexes both.
 * EvidensFramework.uploadQueue serves as the store of earlier addresses: valid recipients are
 * added to it and it feeds the recipient autocomplete. The send path runs sendEmail, then
 * AuthTokenCallback.run, then SendEmailTask, and the screen closes only after a successful send.
 */
package com.dorridex.generali.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.helper.ToastHelper;
import com.dorridex.generali.utils.SendMail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Composes an email with the selected Google account and sends it with the report attached.
 * </p>
 */

public class EmailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Drop down list to select the account for the new email.
     */
    Spinner accountSpinner;
    /**
     * List of accounts of type com.google.
     */
    List<Account> accounts = new ArrayList<Account>();
    /**
     * List of names of those accounts.
     */
    List<String> accountNames = new ArrayList<String>();
    /**
     * Recipient names dropdown list text view.
     */
    AutoCompleteTextView recipientsField;
    /**
     * Recipient email subject.
     */
    EditText subjectField;
    /**
     * Instance of {@link AccountManager}.
     */
    AccountManager accountManager;
    /**
     * Email body text message.
     */
    EditText messageField;
    /**
     * Web reference number passed with the intent.
     */
    String referenceNo;
    private ActionBar actionBar;
    /**
     * Holds the file path of the attachment added to the mail.
     */
    String attachmentPath = null;

    private String errorMessage = "";

    /**
     * Set by sendEmail and read later by SendEmailTask, so they carry the validated input across
     * the asynchronous token request.
     */
    String recipients, subject, body;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EmailActivity.this.finish();
        ToastHelper.showToast(EmailActivity.this, getString(R.string.email_discarded));
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);

        /**
         * Enabling back navigation and title.
         */
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        /**
         * Getting web reference number and report path.
         * */
        try {
            // Both extras are read here; when pathToReport is absent, getStringExtra leaves
            // attachmentPath null.
            referenceNo = getIntent().getStringExtra("webReferenceNo");
            attachmentPath = getIntent().getStringExtra("pathToReport");
        } catch (NullPointerException e) {
            errorMessage = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(errorMessage, "EmailActivity : onCreate", null, "Error");
        }

        accountManager = AccountManager.get(this);
        accountSpinner = (Spinner) findViewById(R.id.spinner_accounts);
        recipientsField = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView_email);
        subjectField = (EditText) findViewById(R.id.editText_subject);
        messageField = (EditText) findViewById(R.id.editText_message);


        // Every account on the device is scanned; only com.google ones go into the two parallel
        // lists, while each account's type is logged whether it matches or not.
        Account[] allAccounts = AccountManager.get(this).getAccounts();

        for (Account account : allAccounts) {
            if (account.type.equals("com.google")) {
                accounts.add(account);
                accountNames.add(account.name);
            }
            EvidensFramework.logger.logEvent(null, "EmailActivity : onCreate", getString(R.string.account_type) + " " + account.type, "Error");
        }

        ArrayAdapter<String> accountSpinnerAdapter = new ArrayAdapter<String>(EmailActivity.this, android.R.layout.simple_list_item_1, accountNames);
        accountSpinner.setAdapter(accountSpinnerAdapter);

        // An empty spinner means no Google account was found: Cancel finishes with a setup hint,
        // and Continue starts the system add-account flow for com.google and finishes this screen.
        if (accountSpinner.getCount() <= 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(EmailActivity.this);
            builder.setTitle(getResources().getString(R.string.app_name));
            builder.setMessage(getString(R.string.no_account_setup_found));
            builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ToastHelper.showToast(EmailActivity.this, getString(R.string.setup_account));
                    EmailActivity.this.finish();
                }
            });
            builder.setPositiveButton(getString(R.string.button_continue), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AccountManager.get(getApplicationContext()).addAccount("com.google", null, null, null, EmailActivity.this, null, null);
                    EmailActivity.this.finish();
                }
            });
            builder.show();
        }

        // Addresses stored by earlier sends become autocomplete suggestions; with a null or empty
        // queue no adapter is set.
        if (EvidensFramework.uploadQueue != null && EvidensFramework.uploadQueue.size() > 0) {
            ArrayAdapter<String> recipientNamesAdapter = new ArrayAdapter<String>(EmailActivity.this, android.R.layout.simple_list_item_1, EvidensFramework.uploadQueue);
            recipientsField.setAdapter(recipientNamesAdapter);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.email, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_sendemail:
                sendEmail();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the email to the user mentioned recipients added with attachment.
     */
    private void sendEmail() {
        recipients = recipientsField.getText().toString();
        if (!recipients.contentEquals("") && recipients.length() > 0) {
            String[] emails = recipients.split(",");
            boolean emailIds = true;
            for (String mail : emails) {
                if (mail.trim().matches("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+")) {
                    if (EvidensFramework.uploadQueue.contains(mail)) {
                        /**
                         * Email already in the list.
                         */
                        EvidensFramework.logger.logEvent(null, "EmailActivity : onClick", getString(R.string.recipient_already_exist), "Error");
                    } else {
                        /**
                         * Adding the email to the autocomplete dropdown list.
                         */
                        EvidensFramework.uploadQueue.add(mail);
                    }
                } else {
                    emailIds = false;
                    // setError replaces any earlier error, so with several bad entries the field
                    // shows the message for the last one.
                    recipientsField.setError(mail.trim() + getString(R.string.not_valid_email));
                }
            }

            // Subject and body are checked only when all addresses passed, and the first empty one
            // stops the chain with its own field error.
            if (emailIds) {
                subject = subjectField.getText().toString();
                if (!subject.contentEquals("")) {
                    body = messageField.getText().toString();
                    if (!body.contentEquals("")) {
                        File file = new File(attachmentPath);
                        // The attachment must exist on disk before any token is requested;
                        // otherwise the user sees a toast and nothing is sent.
                        if (file.exists()) {
                            // Works because accounts and accountNames share indices with the
                            // spinner adapter built from accountNames.
                            Account account = accounts.get(accountSpinner.getSelectedItemPosition());
                            AuthTokenCallback authTokenCallback = new AuthTokenCallback();
                            // The oauth2 scope string requests a Gmail token; passing this
                            // activity lets AccountManager show a consent screen if needed, and
                            // with a null handler the callback runs on the main thread, where
                            // starting SendEmailTask is allowed.
                            accountManager.getAuthToken(account, "oauth2:https://mail.google.com/", null, EmailActivity.this, authTokenCallback, null);
                        } else {
                            ToastHelper.showToast(EmailActivity.this, "Failed to add attachment");
                        }
                    } else {
                        /**
                         * Email body is empty.
                         */
                        messageField.setError(getString(R.string.empty_email_body));
                    }
                } else {
                    /**
                     * Subject is empty.
                     */
                    subjectField.setError(getString(R.string.empty_email_subject));
                }
            }
        } else {
            /**
             * Recipients field is empty.
             */
            recipientsField.setError(getString(R.string.add_atleast_one_recipient));
        }
    }

    /**
     * Implements callback to get the auth tokens.
     */
    private class AuthTokenCallback implements AccountManagerCallback<Bundle> {

        public String authToken;

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            try {
                // getResult throws when the user declines or the authenticator fails; those cases
                // land in the catch, which logs and shows a failure toast instead of sending.
                authToken = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
                SendEmailTask sendEmail = new SendEmailTask(authToken);
                sendEmail.execute();
            } catch (Exception e) {
                errorMessage = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(errorMessage, "EmailActivity : run", null, "Error");
                ToastHelper.showToast(EmailActivity.this, "Failed to send mail");
            }
        }
    }

    /**
     * Helps to send the email to the user mentioned recipients added with attached file as an AsyncTask.
     */
    private class SendEmailTask extends AsyncTask<Void, Void, Boolean> {

        String authToken;
        Dialog progressDialog = null;

        public SendEmailTask(String authToken) {
            this.authToken = authToken;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Created on the UI thread before the background work and made non-cancelable, so the
            // user cannot dismiss it while the send is in progress.
            progressDialog = new ProgressDialog(EmailActivity.this);
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            TextView progressTitle = (TextView) progressDialog.findViewById(R.id.textView_Title);
            progressTitle.setText(getString(R.string.app_name));
            TextView progressText = (TextView) progressDialog.findViewById(R.id.textView_Text);
            progressText.setText(getString(R.string.sending_email));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            SendMail sendMail = new SendMail();
            // Sends from the account name at the spinner's current position, passing recipients as
            // the raw comma-separated text rather than the split list.
            return sendMail.send(subject, body, accountNames.get(accountSpinner.getSelectedItemPosition()), authToken, recipients, attachmentPath);
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            super.onPostExecute(sent);

            // Dismissed before either toast, so it never stays over the result.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // A failed send keeps the screen open, so the user can send again.
            if (!sent) {
                ToastHelper.showToast(EmailActivity.this, "Mail not sent");
                return;
            }
            // A successful send closes the screen and returns to the caller.
            ToastHelper.showToast(EmailActivity.this, "Mail sent");
            EmailActivity.this.finish();
        }
    }
}
