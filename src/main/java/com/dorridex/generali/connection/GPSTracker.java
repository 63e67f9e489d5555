/*
 * Keeps a best-effort device location for a given Context through the platform location manager.
 * The constructor runs getLocation at once: it checks which of the network and GPS providers are
 * on, registers this object for updates, and seeds the location from the network provider's last
 * known fix, falling back to GPS only when that gives nothing. updateCoordinates copies a fix into
 * the cached latitude and longitude, and the getters refresh them from the current location
 * whenever there is one. onLocationChanged stores the next fix and unregisters, so one delivered
 * update ends the listening; failures in getLocation are logged and kept as text.
 */
package com.dorridex.generali.connection;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.errors.ExceptionFormatter;

public class GPSTracker extends Service implements LocationListener {
    private final Context context;
    protected LocationManager locationManager;
    /**
     * Refreshed on every getLocation call from the provider status at that moment.
     */
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    /**
     * Only ever set to true here, so once a call finds an enabled provider it stays true for the
     * life of this object.
     */
    boolean providerAvailable = false;
    /**
     * Formatted text of the last exception caught in getLocation; empty until one occurs.
     */
    private String lastError = "";

    Location location;
    /**
     * Both coordinates stay 0.0 until a non-null fix has been seen, so callers get 0.0 when no
     * location was ever found.
     */
    double latitude;
    double longitude;

    public GPSTracker(Context context) {
        this.context = context;
        getLocation();
    }

    public Location getLocation() {
        try {

            locationManager = (LocationManager) context
                    .getSystemService(LOCATION_SERVICE);

            gpsEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            networkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (gpsEnabled || networkEnabled) {
                providerAvailable = true;
                if (networkEnabled) {
                        // Network updates are asked for at most every 20000 ms and only after a
                        // move of 10 m.
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                20000,
                                10, this);
                        if (locationManager != null) {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            updateCoordinates();
                        }
                }

                // GPS is tried only when the network step left no fix, either because that
                // provider is off or because it had no last known location; the location field may
                // still hold a fix from an earlier call.
                if (gpsEnabled && location==null) {
                    // A 0 ms, 0 m request delivers every GPS fix, but onLocationChanged
                    // unregisters after the first one.
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            0,
                            0, this);

                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        updateCoordinates();
                    }
                }
            }

        } catch (Exception e) {
            // Any failure, such as a SecurityException when location permission is missing, lands
            // here; the method still returns whatever location the field held.
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "GPSTracker : getLocation", null, "Error");
        }

        return location;
    }

    public boolean isGpsEnabled() {
        // Re-reads the provider status on each call instead of trusting the flag cached by
        // getLocation, and updates that flag.
        locationManager = (LocationManager) context
                .getSystemService(LOCATION_SERVICE);
        gpsEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        return gpsEnabled;
    }

    public void updateCoordinates() {
        // With no fix the previous coordinates are kept rather than reset.
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    public double getLatitude() {

        if (location != null) {
            latitude = location.getLatitude();
        }

        return latitude;
    }

    public double getLongitude() {
        if (location != null) {
            longitude = location.getLongitude();
        }
        return longitude;
    }
    public boolean isProviderAvailable() {
        return providerAvailable;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * The latitude and longitude fields are not changed here. The getters read from this location
     * and so still see the new fix. The first fix ends the updates, so the tracker stops listening.
     */
    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        locationManager.removeUpdates(this);
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
