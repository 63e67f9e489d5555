/*
 * Base activity that opens the app database on creation and, while started, listens for
 * connectivity changes through an OfflineMessageReceiver tied to rootView. Subclasses must set
 * rootView before onStart for the receiver to be registered.
 */
package com.dorridex.generali;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.SQLException;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.example.database.AppDatabase;
import com.example.database.DatabaseManager;
import com.dorridex.generali.receivers.OfflineMessageReceiver;
import com.dorridex.generali.utils.Logger;

public class BaseActivity extends AppCompatActivity {
    public View rootView;
    OfflineMessageReceiver offlineReceiver;


    public void broadcastIntent(View rootView) {
        Intent messageReceiver = new Intent();
        // Each call builds a new receiver and replaces the stored one, so onStop unregisters the
        // one registered most recently.
        offlineReceiver = new OfflineMessageReceiver(this, rootView);
        registerReceiver(offlineReceiver,
                new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A SQLException while opening is logged and creation continues.
            DatabaseManager.open(this);
        } catch (SQLException e) {
            Logger.logException(e);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onRestart() {
        super.onRestart();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onStart() {
        super.onStart();
        AppDatabase.getDatabase();
        try {
            if (rootView != null) {
                broadcastIntent(rootView);
            }
        } catch (Exception err) {
            Logger.logInfo("baseactivity", err.getMessage().toString());
        }
    }

    protected void onStop() {
        super.onStop();
        if (rootView != null) {
            if (offlineReceiver != null) {
                // The receiver is registered only when rootView was set, so the same condition
                // guards unregistering.
                unregisterReceiver(offlineReceiver);
            }
        }
    }
}
