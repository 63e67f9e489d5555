/*
 * Gives the app one shared object, built on first use, that gets location fixes from Google Play
 * services. connect() builds the API client and a request for high-accuracy updates, then
 * connects; once connected, onConnected asks the fused provider for updates if fine location
 * permission is granted, and each fix replaces lastLocation. checkLocationSettings asks the
 * settings API whether the device can meet that request: on success it calls the given listener,
 * and when the user must change settings it starts the system dialog for the given activity.
 * checkLocationSettings uses the client and request made by connect(), so connect() has to run
 * first. isWithinOfficeHours is a static check that does not touch this state.
 */
package com.dorridex.generali.connection;

import android.Manifest;
import android.app.Activity;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dorridex.generali.EvidensFramework;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.Calendar;

public class LocationHelper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener{

    private static final String TAG = "b";
    /**
     * Held statically, so every caller of getInstance shares one client, one request and one last
     * fix.
     */
    private static LocationHelper instance = null;
    /**
     * Both stay null until connect() builds them.
     */
    private GoogleApiClient apiClient=null;
    private LocationRequest locationRequest = null;
    private Location lastLocation = null;

    private LocationHelper() {
    }

    /**
     * Load the instance.
     *
     * @return instance
     */
    public static LocationHelper getInstance() {
        if (instance == null)
            instance = new LocationHelper();

        return instance;
    }

    /**
     * Works at minute precision with a start that counts and an end that does not: 09:00 and 17:59
     * return true, while 08:59 and 18:00 return false.
     */
    public static boolean isWithinOfficeHours() {
        Calendar officeStart = LocationHelper.createCalendarAt(9, 0);
        Calendar officeEnd = LocationHelper.createCalendarAt(18, 0);
        Calendar now = Calendar.getInstance();
        // Rebuilding now from hour and minute zeroes its seconds and milliseconds, so 17:59:59
        // compares as 17:59, and all three calendars carry today's date.
        now = LocationHelper.createCalendarAt(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));

        return now.compareTo(officeStart) >= 0 && now.compareTo(officeEnd) < 0;
    }

    /**
     * Returns today's date at the given hour and minute, with seconds and milliseconds cleared.
     */
    private static Calendar createCalendarAt(int hour, int minute) {
        Calendar officeStart = Calendar.getInstance();
        officeStart.set(Calendar.HOUR_OF_DAY, hour);
        officeStart.set(Calendar.MINUTE, minute);
        officeStart.set(Calendar.SECOND, 0);
        officeStart.set(Calendar.MILLISECOND, 0);
        return officeStart;
    }

    /**
     * Called back by checkLocationSettings only when the current settings already satisfy the
     * request.
     */
    public interface LocationSettingsListener {
        void onLocationEnabled();
    }

    /**
     * Create location request.
     */
    private void createLocationRequest() {

        locationRequest = new LocationRequest();
        // Asks for a fix every 120000 ms and accepts them as often as every 60000 ms.
        locationRequest.setInterval(2 * 60 * 1000);

        locationRequest.setFastestInterval(1 * 60 * 1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Build google api client for location service
     */
    private void buildApiClient() {

        apiClient = new GoogleApiClient.Builder(EvidensFramework.getAppContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Check the location setting is on or not. If it is Off then show location popup to turn on the location
     * @param listener
     */
    public void checkLocationSettings(final Activity activity,final LocationSettingsListener listener) {
        // Built from the request created in connect(), so that call must come first.
        final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);
        final PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                .checkLocationSettings(apiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                // Status codes other than these two fall through, so the listener is not called
                // and no dialog is shown.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        try {
                            // A null listener is allowed; an exception thrown by the listener is
                            // printed and not passed on.
                            if(listener != null){
                                listener.onLocationEnabled();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(activity,
                                    16487);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }
            }
        });
    }

    /***
     * Method to connect the google api client
     */
    public void connect() {
        // Each part is built only once and connect is only called while the client is not yet
        // connected, so calling this again does no harm.
        if (apiClient == null)
            buildApiClient();
        if(locationRequest == null)
            createLocationRequest();
        if (apiClient != null && !apiClient.isConnected()) {
            apiClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

        // Updates can only be requested here, after the client has connected.
        requestLocationUpdates();
    }

    private void requestLocationUpdates() {

        try{
            // Without fine location permission nothing is requested and nothing retries later; a
            // SecurityException thrown during the request is ignored.
            if (ContextCompat.checkSelfPermission(EvidensFramework.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED)
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);

        } catch(SecurityException ex) {

        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Any connection failure only shows this message; no retry is made.
        Toast.makeText(EvidensFramework.getAppContext(), "To continue, Please update the google play services.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnecting leads back to onConnected, which asks for updates again.
        apiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each new fix overwrites the previous one.
        lastLocation = location;
    }

}
