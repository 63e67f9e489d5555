/*
 * Shows an error prompt on launch asking whether to report, and finishes once either button is
 * pressed. Submit starts LogUploader only when NetworkChecker reports a connection, otherwise it
 * shows a toast asking to retry; Cancel logs the choice verbosely and closes.
 */
package com.dorridex.generali.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorridex.generali.R;
import com.dorridex.generali.connection.NetworkChecker;
import com.dorridex.generali.helper.LogUploader;
import com.dorridex.generali.helper.ToastHelper;
import com.dorridex.generali.utils.Logger;

public class GlobalErrorHandler extends AppCompatActivity {
    Dialog errorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_globalerrorhandler);
        errorDialog = new Dialog(this);
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errorDialog.setContentView(R.layout.custom_alert_dialog);
        TextView alertTitle = (TextView) errorDialog.findViewById(R.id.textView_alertTitle);
        alertTitle.setText(R.string.app_name);
        TextView alertMessage = (TextView) errorDialog.findViewById(R.id.textView_alertMessage);
        alertMessage.setText("Unexpected error has occured! Do you want to report?");
        Button cancelButton = (Button) errorDialog.findViewById(R.id.button_alertCancel);
        cancelButton.setText("Cancel");
        Button submitButton = (Button) errorDialog.findViewById(R.id.button_alertSubmit);
        submitButton.setText("Submit");


        // Shown before the listeners are attached; this works because clicks are handled only
        // after onCreate returns on the same main thread.
        errorDialog.show();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logVerbose("nobuttonclicked", "Clicked");
                errorDialog.dismiss();
                GlobalErrorHandler.this.finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Report Sent toast follows the execute call directly, without waiting for any
                // upload result.
                if (new NetworkChecker(GlobalErrorHandler.this).isOnline()) {
                    new LogUploader(GlobalErrorHandler.this, true).execute();
                    ToastHelper.showToast(GlobalErrorHandler.this, "Report Sent");
                } else {
                    ToastHelper.showToast(GlobalErrorHandler.this, "Please check  your Internet Connection and Try Again");
                }
                errorDialog.dismiss();
                // Both outcomes finish the activity, so the report is not retried from this screen
                // when offline.
                GlobalErrorHandler.this.finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow is handled exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
