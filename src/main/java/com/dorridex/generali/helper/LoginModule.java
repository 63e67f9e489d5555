/*
 * Drives a two-step sign-in: a credential check, then OTP verification, then the branch master
 * data download. After that it writes the local investigator record and rights flags, and finally
 * starts the sync service and the target activity. Each web call is asynchronous, and each next
 * step runs from the previous step's success callback. The chain is login, OTP dialog, verify
 * click, onLoginSuccess, fetchMasterData, saveMasterData, then saveLoggedInData. The context must
 * be an Activity, and only the four-argument constructor sets up the fields these steps use.
 */
package com.dorridex.generali.helper;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.FensaLio.WebServices.Service1.EvidensServiceImpl;
import com.FensaLio.WebServices.Service1.services.InboxService;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.model.IdValue;
import com.dorridex.generali.model.LoginRequest;
import com.dorridex.generali.model.OtpRequest;
import com.dorridex.generali.model.UserDetails;
import com.dorridex.generali.services.AutoSyncCases;
import com.dorridex.generali.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class LoginModule  {

    Context context;
    EditText usernameField;
    EditText passwordField;
    /**
     * Created in showOtpDialog and dismissed in saveLoggedInData once the server result is true,
     * so that path needs showOtpDialog to have run first.
     */
    Dialog otpDialog;
    /**
     * Text read from the OTP box on the latest verify click.
     */
    String otpInput = "";
    String previousInput = "";
    /**
     * Activity started only after a successful login with inspection rights.
     */
    Intent targetIntent;
    private LoginRequest loginRequest;
    /**
     * Created once per instance and reused, so each verify click overwrites the same OtpRequest.
     */
    private OtpRequest otpRequest;
    private InboxService webService;
    private String errorMessage = "";

    /**
     * Leaves every field null; login and the steps after it need the four-argument constructor.
     */
    public LoginModule() {}

    public LoginModule(Context context, EditText usernameField, EditText passwordField, Intent targetIntent) {

        this.context = context;
        this.usernameField = usernameField;
        this.passwordField = passwordField;
        // Copies the caller's intent, so later changes to the caller's object do not affect what
        // is started here.
        this.targetIntent = new Intent(targetIntent);

        loginRequest = new LoginRequest();
        otpRequest = new OtpRequest();
        webService = new EvidensServiceImpl(context);
    }

    /**
     * <h>Show OTP Dialog</h>
     * <p>
     *     This method is used to display and verified the verification result
     * </p>
     */
    private void showOtpDialog(final UserDetails userDetails) {

        otpDialog = new Dialog(context);
        otpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside touches do not close it; only the close icon or a true server result in
        // saveLoggedInData dismisses it.
        otpDialog.setCancelable(false);
        otpDialog.setContentView(R.layout.dialog_otp);

        final EditText otpEditText = (EditText) otpDialog.findViewById(R.id.otp_EditText);
        Button verifyButton = (Button) otpDialog.findViewById(R.id.otp_verify);
        ImageView close = (ImageView) otpDialog.findViewById(R.id.imageView_autocompleteClose);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing abandons this login attempt; no request is sent.
                otpDialog.dismiss();
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                otpInput = otpEditText.getText().toString();
                // An empty OTP only shows a toast and sends nothing.
                if (otpInput.isEmpty()) {
                    ToastHelper.showToast(context,"Please Enter OTP");
                } else {

                    // A new progress dialog is made for each verify click and dismissed in either
                    // callback.
                    final Dialog progressDialog = new ProgressDialog(context);
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                    progressDialog.setContentView(R.layout.custom_progress_dialog);
                    TextView title = (TextView) progressDialog.findViewById(R.id.textView_Title);
                    TextView desc = (TextView) progressDialog.findViewById(R.id.textView_Text);

                    title.setText(context.getString(R.string.app_name));
                    desc.setText(context.getString(R.string.authentication_message));

                    otpRequest.setOtpResult(otpInput);
                    otpRequest.setPhoneNo(userDetails.getPhoneNo());
                    // The user name is read and trimmed from the field again at click time.
                    otpRequest.setUserName(usernameField.getText().toString().trim());
                    webService.validateOtpAsync(otpRequest, new InboxService.ReportCallback() {
                        @Override
                        public void onSuccess(UserDetails result) {
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                            // Continues the chain: the credentials are saved and branch data is
                            // fetched.
                            onLoginSuccess(result);
                        }

                        @Override
                        public void onError(String errorMessage) {

                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                            ToastHelper.showToast(context, errorMessage);
                        }
                    });

                }
            }
        });

        otpDialog.show();
    }

    /**
     * <h>Update Master</h>
     * <p>
     *     This method updated the masters values from the
     *     Update Master response.
     * </p>
     */
    private void saveMasterData(ArrayList<IdValue> branchItems, UserDetails response) {

        try {

            // An empty list leaves the existing branch rows untouched but still goes on to
            // saveLoggedInData.
            if (branchItems.size() > 0) {
                DatabaseQueries queries = new DatabaseQueries(context);
                List<ContentValues> values = new ArrayList<ContentValues>();
                // All rows under this fixed field id are deleted before the new list is inserted,
                // so the table holds only the latest list.
                queries.deleteRows(DbSchema.fieldDataMasterTable, DbSchema.fieldDataMasterFieldId + " = '" + "3334447" + "'");
                for (int j = 0; j < branchItems.size(); j++) {
                    String branchCode = "";
                    String branchName = "";
                    String positionInList = "";
                    ContentValues contentValues = new ContentValues();
                    // The sort order is the list index as text; the third branch gets "2".
                    positionInList = String.valueOf(j);
                    // A null id or value becomes an empty string rather than skipping the branch.
                    if (branchItems.get(j).getItemId() != null)
                        branchCode = String.valueOf(branchItems.get(j).getItemId());
                    if (branchItems.get(j).getItemValue() != null)
                        branchName = branchItems.get(j).getItemValue();

                    contentValues.put(DbSchema.fieldDataMasterFieldId, "3334447");
                    contentValues.put(DbSchema.fieldDataMasterOptionValues, branchName);
                    contentValues.put(DbSchema.fieldDataMasterCodes, branchCode);
                    contentValues.put(DbSchema.fieldDataMasterSortOrder, positionInList);

                    values.add(contentValues);
                }

                queries.insertIntoFieldMasterTable(DbSchema.fieldDataMasterTable, values);
            }
            // Runs inside this try, so an exception from saveLoggedInData is also caught and
            // logged here under the updateMasterData tag.
            saveLoggedInData(response);
        } catch (Exception ex) {

            errorMessage = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(errorMessage, "Login Module : updateMasterData", null, "Error");
        }
    }

    private void onLoginSuccess(final UserDetails userDetails) {

        try {
            // Both values are trimmed before storing. They are saved before the branch fetch, so
            // they remain even if that fetch fails.
            EvidensFramework.preferences.putValue(context.getString(R.string.username), usernameField.getText().toString().trim(), 3);
            EvidensFramework.preferences.putValue(context.getString(R.string.passWord), passwordField.getText().toString().trim(), 3);
            fetchMasterData(userDetails);
        }
        catch (Exception ex) {

            errorMessage = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(errorMessage, "Login Module : doInBackground", null, "Error");
        }
    }
    /**
     * <h>Validate Fields</h>
     * <p>
     *     This method is used to validate the input fields from the user
     * </p>
     * @return true if both fields are filled in
     */
    private boolean validateFields() {

        boolean isValid = true;

        // Both fields are always checked, so both errors can show at once. The check uses
        // untrimmed text: a field of spaces passes here and is later sent as an empty string after
        // trim.
        if (usernameField.getText().toString().isEmpty()) {
            usernameField.setError(context.getString(R.string.username_empty));
            isValid = false;
        } else {
            usernameField.setError(null);
        }

        if (passwordField.getText().toString().isEmpty()) {
            passwordField.setError(context.getString(R.string.password_empty));
            isValid = false;
        } else {
            passwordField.setError(null);
        }

        return isValid;
    }

    /**
     * <h>Fetch Branches Data from service</h>
     * <p>
     *     This method is used to fetch the master data
     *     required for the form
     * </p>
     */
    private void fetchMasterData(final UserDetails userDetails) {
        // Sends the trimmed user name and the device id held in DeviceInformation.
        webService.fetchBranchList(usernameField.getText().toString().trim(), DeviceInformation.deviceId, new InboxService.BranchListCallback() {
            @Override
            public void onError(String errorMessage) {
                // On error only a toast is shown; the OTP dialog stays open.
                ToastHelper.showToast(context, errorMessage);
            }

            @Override
            public void onSuccess(ArrayList<IdValue> branches) {
                // A null list ends the chain: nothing is saved and the OTP dialog stays open.
                if (branches != null) {
                    saveMasterData(branches, userDetails);
                }
            }
        });
    }

    /**
     * <h>Save Logged In Data</h>
     * <p>
     *     This method is used to save the data of
     *     the logged in user to the database and
     *     update the preferences with the rights
     *     of the logged in user.
     * </p>
     */
    private void saveLoggedInData(UserDetails response) {

        ContentValues values = new ContentValues();
        // Columns are set only for non-null fields, except the name, which falls back to the
        // entered user name.
        if(response.getUserId() != null)
            values.put(DbSchema.investigatorCode, response.getUserId());
        if(response.getUserName() != null)
            values.put(DbSchema.investigatorName, response.getUserName());
        else
            values.put(DbSchema.investigatorName, usernameField.getText().toString().trim());
        if(response.getPhoneNo() != null)
            values.put(DbSchema.investigatorContact, response.getPhoneNo());

        try {

            // Each rights flag is true only for "yes" in any letter case; null or any other text
            // gives false. Each flag has its own try, so a failure in one still lets the others be
            // written.
            if(response.getSelfInspection() != null) {

                if (response.getSelfInspection().equalsIgnoreCase("yes"))
                    EvidensFramework.preferences.putValue(context.getString(R.string.isSelfInspection), true, 2);

                else
                    EvidensFramework.preferences.putValue(context.getString(R.string.isSelfInspection), false, 2);
            }
            else
                EvidensFramework.preferences.putValue(context.getString(R.string.isSelfInspection), false, 2);
        }
        catch (Exception ex)
        {
            errorMessage = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(errorMessage, "Login Module : GetLoggedInData", null, "Error");
        }

        try
        {
            if(response.getRecommend() != null) {
                if (response.getRecommend().equalsIgnoreCase("yes")) {

                    EvidensFramework.preferences.putValue(context.getString(R.string.isRecommendRequired), true, 2);
                    // Besides the boolean, the same decision is stored as the text "yes" or "no"
                    // under a second key.
                    EvidensFramework.preferences.putValue(context.getString(R.string.isRecommedlogin), "yes", 3);


                } else {

                    EvidensFramework.preferences.putValue(context.getString(R.string.isRecommendRequired), false, 2);
                    EvidensFramework.preferences.putValue(context.getString(R.string.isRecommedlogin), "no", 3);
                }
            }
            else {

                EvidensFramework.preferences.putValue(context.getString(R.string.isRecommendRequired), false, 2);
                EvidensFramework.preferences.putValue(context.getString(R.string.isRecommedlogin), "no", 3);
            }
        }
        catch (Exception ex)
        {
            errorMessage = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(errorMessage, "Login Module : GetLoggedInData", null, "Error");
        }

        try {

            if(response.getRaiseInspection() != null) {

                if (response.getRaiseInspection().equalsIgnoreCase("yes"))
                    EvidensFramework.preferences.putValue(context.getString(R.string.isRaiseInspection), true, 2);
                else
                    EvidensFramework.preferences.putValue(context.getString(R.string.isRaiseInspection), false, 2);
            }
            else {
                EvidensFramework.preferences.putValue(context.getString(R.string.isRaiseInspection), false, 2);
            }
        }
        catch (Exception ex)
        {
            errorMessage = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(errorMessage, "Login Module : GetLoggedInData", null, "Error");
        }

        // The new row is always written as active; the no-rights branch below then passes status
        // 0.
        values.put(DbSchema.investigatorIsActive, 1);

        DatabaseQueries queries = new DatabaseQueries(context);
        // The insert result only decides whether the logged-in code is stored; the flow continues
        // either way.
        Boolean isInserted = queries.addInvestigator(values);

        if(isInserted) {
            try {
                if(response.getUserId() != null)
                    EvidensFramework.preferences.putValue(context.getString(R.string.loggedInInvCode), usernameField.getText().toString().trim(), 3);
            }
            catch (Exception ex) {

                errorMessage = ExceptionFormatter.format(ex);
                EvidensFramework.logger.logEvent(errorMessage, "Login Module : GetLoggedInData", null, "Error");

            }
        }
        // A null result throws here and is logged by the catch in saveMasterData. Any text other
        // than "true", in any case, is shown as a toast and the OTP dialog stays open.
        if(response.getResult().equalsIgnoreCase("true")) {

            otpDialog.dismiss();
            boolean isRaiseInspection = false;

            try {
                // Read back from the preference written above. If reading fails the value stays
                // false and the no-rights branch runs.
                isRaiseInspection = (boolean) EvidensFramework.preferences.getValue(context.getString(R.string.isRaiseInspection), 2);
            }
            catch (Exception e) {
                errorMessage = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(errorMessage, "Login Module : onResume", null, "Error");
            }

            if(isRaiseInspection) {

                try
                {
                    EvidensFramework.preferences.putValue(context.getString(R.string.isdownloadcase), true, 2);
                    EvidensFramework.preferences.putValue(context.getString(R.string.isLoggedIn), true, 2);
                    EvidensFramework.preferences.putValue(context.getString(R.string.isautosyncenabled), true, 2);

                    // From Android O on, a service started with startForegroundService must call
                    // startForeground soon after it starts; older versions use a plain
                    // startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        // start your service as a foreground service
                        context.startForegroundService(new Intent(context, AutoSyncCases.class));
                    } else {

                        // start your service as a background service
                        context.startService(new Intent(context, AutoSyncCases.class));
                    }
                // If the context is not an Activity, the cast throws after the target activity has
                // already been started, and the catch only logs it.
                context.startActivity(targetIntent);
                ((Activity) context).finish();
            }
            catch (Exception ex)
            {
                errorMessage = ExceptionFormatter.format(ex);
                EvidensFramework.logger.logEvent(errorMessage, "Login Module : onPostExecute", null, "Error");
            }

            } else {

                // Without inspection rights, the investigator status is set to 0 and the user
                // stays on the login screen with a toast.
                DatabaseQueries databaseQueries = new DatabaseQueries(context);
                databaseQueries.updateInvestigatorStatus(0);
                ToastHelper.showToast(context, context.getString(R.string.no_inspection_rights));
            }
        }
        else{
            ToastHelper.showToast(context, response.getResult());
        }
    }

    /**
     * <h>Login</h>
     * <p>
     *     This method is used to login the user and
     *     show the OTP dialog for verification.
     * </p>
     */
    public void login() {

        boolean isValid = validateFields();
        if (isValid) {
            try {
                PackageInfo info = null;
                try {

                    loginRequest.setUserName(usernameField.getText().toString().trim());
                    loginRequest.setPassword(passwordField.getText().toString().trim());
                    //fetching the package info to read the application version
                    info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    // versionName must parse as a decimal: "1.2" is sent as "1.2" and "2" as
                    // "2.0". A name like "1.2.3" throws NumberFormatException, which the outer
                    // catch logs, and no request is sent.
                    loginRequest.setAppVersion(String.valueOf(Double.parseDouble(info.versionName)));
                    loginRequest.setDeviceImei(DeviceInformation.deviceId);
                } catch (PackageManager.NameNotFoundException e) {
                    // If the package is not found, app version and device id stay unset but the
                    // request is still sent.
                    e.printStackTrace();
                }

                final Dialog progressDialog = new ProgressDialog(context);
                progressDialog.show();
                progressDialog.setCancelable(false);
                progressDialog.setContentView(R.layout.custom_progress_dialog);
                TextView title = (TextView) progressDialog.findViewById(R.id.textView_Title);
                TextView desc = (TextView) progressDialog.findViewById(R.id.textView_Text);

                title.setText(context.getString(R.string.app_name));
                desc.setText(context.getString(R.string.authentication_message));

                // On success the response goes to the OTP dialog, which takes the phone number
                // from it.
                webService.validateLoginAsync(loginRequest, new InboxService.ReportCallback() {
                    @Override
                    public void onSuccess(UserDetails result) {

                        if (progressDialog.isShowing())
                            progressDialog.dismiss();

                        showOtpDialog(result);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();

                        ToastHelper.showToast(context, errorMessage);
                    }
                });
            } catch (Exception e) { Logger.logException(e); }
        }
    }
}
