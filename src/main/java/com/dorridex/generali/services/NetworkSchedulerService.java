package com.dorridex.generali.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.dorridex.generali.receivers.NetworkChangeReceiver;

/**
 * While the job runs, every connectivity change shows a toast. The receiver is registered in
 * onStartJob and unregistered in onStopJob.
 */
public class NetworkSchedulerService extends JobService implements 
    NetworkChangeReceiver.NetworkStateListener 
{

    private static final String logTag = NetworkSchedulerService.class
            .getSimpleName();
    private NetworkChangeReceiver networkReceiver;

    @Override
    public void onNetworkStateChanged(boolean isInternetActive) {
        String connectedOrNot = "Sorry! Not connected to internet";
        if (isInternetActive) {
            connectedOrNot = "Good! Connected to Internet";
        }
        Toast.makeText(getApplicationContext(), connectedOrNot,
                Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Instantiating the receiver class which will
        // be monitored when the service is scheduled
        networkReceiver = new NetworkChangeReceiver(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    // Called when the job is started
    @Override
    public boolean onStartJob(JobParameters params) {
        // Registering the receiver class to receive callbacks
        registerReceiver(
                networkReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Returning true keeps the job running, so the receiver stays registered until the system
        // stops the job.
        return true;
    }


    // Called if the job was cancelled before being finished
    @Override
    public boolean onStopJob(JobParameters params) {
        // Unregistering the receiver
        unregisterReceiver(networkReceiver);
        // Returning true asks the scheduler to run the job again after this stop.
        return true;
    }
}
