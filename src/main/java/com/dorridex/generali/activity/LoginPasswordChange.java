/*
 * Lets a user change their password: three fields collect the old, new and confirmed passwords,
 * and text watchers validate them and switch the change button on or off as they are edited. The
 * user name comes from the launching Intent's userName extra. Tapping change runs
 * ChangePasswordTask, which shows a blocking progress dialog, sends the values to the SOAP service
 * in the background and reacts on the UI thread to the exact reply string. Success returns to
 * LoginActivity, as does cancel.
 */
package com.dorridex.generali.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.FensaLio.WebServices.Service1.RetailSurveyService;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.helper.ToastHelper;
import com.dorridex.generali.errors.ExceptionFormatter;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class LoginPasswordChange extends AppCompatActivity implements View.OnClickListener
{
    private EditText oldPassword, newPassword, confirmPassword;
    private String userName;
    private Button changeButton, cancelButton;
    /**
     * Static, so the last formatted service error is shared by every instance of this screen and
     * outlives any one of them.
     */
    private static String lastError = "";

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.changePassword:
                // Each tap builds a new task, since an AsyncTask instance can be executed only
                // once.
                ChangePasswordTask passwordTask = new ChangePasswordTask();
                passwordTask.execute();
                break;

            case R.id.passwordCancel:
                // Cancel opens a new LoginActivity and finishes this screen so it is not left on
                // the back stack.
                Intent intent = new Intent(LoginPasswordChange.this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_password_change);

        // Null when the launching Intent carries no userName extra; the value is passed to the
        // service as is.
        this.userName = getIntent().getStringExtra("userName");

        this.oldPassword = (EditText) findViewById(R.id.oldPassword);
        this.newPassword = (EditText) findViewById(R.id.newPassword);
        this.confirmPassword = (EditText) findViewById(R.id.confirmPassword);
        this.changeButton = (Button) findViewById(R.id.changePassword);
        this.cancelButton = (Button) findViewById(R.id.passwordCancel);

        this.changeButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);

        this.oldPassword.setLongClickable(false);
        this.oldPassword.setTextIsSelectable(false);
        this.oldPassword.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Same right-icon toggle as on the login screen; index 2 is the right drawable,
                // which the layout must provide.
                final int DRAWABLE_RIGHT = 2;
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    if(event.getRawX() >= (oldPassword.getRight() - oldPassword.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()))
                    {
                        if(oldPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD))
                        {
                            oldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            oldPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_hide_password_grey, 0);
                        }
                        else
                        {
                            oldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            oldPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_show_password_grey, 0);
                        }

                        return true;
                    }
                }
                return false;
            }
        });

        this.newPassword.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // With no old password the new one is refused: the error goes on the old field,
                // focus moves there and the new text is wiped.
                if(oldPassword.getText().toString().length() == 0)
                {
                    oldPassword.setError("Enter old Password");
                    oldPassword.requestFocus();
                    // setText fires this watcher again; the empty check stops that second pass
                    // from clearing once more and looping.
                    if(!newPassword.getText().toString().equals(""))
                    {
                        newPassword.setText("");
                    }
                }
                else
                {
                    oldPassword.setError(null);
                    // Under six characters confirmation is locked. Typing abc empties and disables
                    // the confirm field, and that clearing fires the confirm watcher, which sees
                    // abc differ from empty and disables the change button.
                    if (newPassword.getText().toString().length() < 6)
                    {
                        newPassword.setError("Password must be minimum 6 characters");
                        if(!confirmPassword.getText().toString().equals(""))
                        {
                            confirmPassword.setText("");
                        }
                        confirmPassword.setEnabled(false);
                    }
                    else
                    {
                        newPassword.setError(null);
                        confirmPassword.setEnabled(true);
                        // At six or more the button follows the match: new secret1 with confirm
                        // secret1 enables it, while confirm secret leaves it disabled.
                        changeButton.setEnabled(newPassword.getText().toString().equals(confirmPassword.getText().toString()));
                    }
                }

            }
        });

        // Long press and selection are turned off here as on the old field; the confirm field gets
        // neither this lock nor the icon toggle.
        this.newPassword.setLongClickable(false);
        this.newPassword.setTextIsSelectable(false);
        this.newPassword.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                final int DRAWABLE_RIGHT = 2;
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    if(event.getRawX() >= (newPassword.getRight() - newPassword.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()))
                    {
                        if(newPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD))
                        {
                            newPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            newPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_hide_password_grey, 0);
                        }
                        else
                        {
                            newPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            newPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_show_password_grey, 0);
                        }

                        return true;
                    }
                }
                return false;
            }
        });

        this.confirmPassword.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }
            @Override
            public void afterTextChanged(Editable s)
            {
                // Edits to confirm run this check; edits to the new password that keep six or
                // more characters re-evaluate changeButton in the new password watcher.
                if(newPassword.getText().toString().equals(s.toString()))
                {
                    confirmPassword.setError(null);
                    changeButton.setEnabled(true);
                }
                else
                {
                    confirmPassword.setError("Password doesn't match");
                    changeButton.setEnabled(false);
                }
            }
        });
    }

    private class ChangePasswordTask extends AsyncTask<Void, Void, String>
    {
        /**
         * Created in onPreExecute and dismissed in handleResult, both of which run on the UI
         * thread.
         */
        Dialog progressDialog = null;
        @Override
        protected String doInBackground(Void... params)
        {
            // Runs on a background thread, keeping the SOAP call off the UI thread.
            return requestPasswordChange(params);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = new ProgressDialog(LoginPasswordChange.this);
            progressDialog.show();
            // Not cancelable, so back cannot dismiss it while the request is running.
            progressDialog.setCancelable(false);
            // The custom layout must be set before the findViewById calls below, which look up its
            // title and text views.
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            TextView tvTitle = progressDialog.findViewById(R.id.textView_Title);
            TextView tvText = progressDialog.findViewById(R.id.textView_Text);
            tvTitle.setText(getString(R.string.app_name));
            tvText.setText(getString(R.string.authentication_message));
        }

        @Override
        protected void onPostExecute(String result)
        {
            handleResult(result);
        }

        protected String requestPasswordChange(Void... params) {
            RetailSurveyService retailSurveyService = new RetailSurveyService(LoginPasswordChange.this);
            // The endpoint is read from the serviceurl string resource each time the task runs.
            retailSurveyService.setSoapUrl(getString(R.string.serviceurl));
            try
            {
                String result = retailSurveyService.changePassword(userName, oldPassword.getText().toString(), newPassword.getText().toString());
                return result;
            }
            catch (IOException | XmlPullParserException e)
            {
                // Network or XML parse failures are logged and turned into a null result, which
                // handleResult answers only by closing the dialog.
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError,"LoginPasswordChange : onClick",null,"Error");
                return null;
            }
        }

        protected void handleResult(String result)
        {
            // AsyncTask's own onPostExecute does nothing, so this call only keeps the usual super
            // chain.
            super.onPostExecute(result);

            // The dialog is closed first on every outcome, null included.
            if (this.progressDialog.isShowing())
            {
                this.progressDialog.dismiss();
            }

            if (result != null)
            {
                // Replies are matched as exact strings; any text other than these two leaves the
                // screen unchanged with no message.
                if (result.equals("The current password is incorrect or the new password is invalid."))
                {
                    oldPassword.setError("Existing password is incorrect");
                    oldPassword.requestFocus();
                }
                else if (result.equals("Password changed successfully"))
                {
                    // On success the user is told to log in again and a new LoginActivity replaces
                    // this screen.
                    ToastHelper.showToast(LoginPasswordChange.this, "Password Changed Successfully! Login with new password");
                    Intent intent = new Intent(LoginPasswordChange.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }
}
