/*
 * Gathers the device's connectivity and location-provider state on a background thread and writes
 * it into an AppStatus object, then tells a listener on the UI thread that the check finished.
 * doInBackground fetches the AppStatus, runs the network check and then the location check, and
 * returns null. The findings therefore travel only through that object. Both checks share the
 * statusInfo field and need it set before they run. Location failures are logged, not thrown, and
 * a non-null listener is told of completion whatever the checks found.
 */
package com.dorridex.generali.helper;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.model.AppStatus;

public class HealthCheckTask extends AsyncTask<String, Void, Boolean> {

    /**
     * Optional; when null, completion is simply not reported.
     */
    private HealthCheckListener listener;
    Context context;
    float speed = 0;
    /**
     * Holds the formatted text of the last exception caught in checkLocationProviders; it stays on
     * this instance.
     */
    String errorMessage = "";
    /**
     * Assigned in doInBackground. Both check methods dereference it, so that assignment must come
     * before either check runs.
     */
    AppStatus statusInfo;

    //To verify Network connectivity
    private void checkNetworkType() {

        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo may return null when no network is active; that case falls through
        // to the final else branch.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // Wi-Fi and mobile exclude each other here: each branch clears the other transport's flag.
        // Fields a branch does not touch keep whatever value the AppStatus already held, such as
        // the mobile network type on Wi-Fi or the link speed on mobile.
        if(activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {

            statusInfo.setWifiConnected(true);
            statusInfo.setMobileDataConnected(false);

            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            if(info != null) {

                // WifiInfo reports link speed in Mbps, so a 72 Mbps link is stored as 72.
                int linkSpeed = info.getLinkSpeed();
                statusInfo.setWifiLinkSpeedMbps(linkSpeed);
            }
        }
        else if(activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {

            statusInfo.setWifiConnected(false);
            statusInfo.setMobileDataConnected(true);

            TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int networkType = mTelephonyManager.getNetworkType();

            // Maps the radio technology to a generation label from string resources. EVDO, eHRPD,
            // the HSPA variants and UMTS get the 3G label, LTE the 4G label, and 1xRTT, CDMA,
            // EDGE, GPRS and iDEN the 2G label. Any other code, including UNKNOWN, gets the
            // not-found label.
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    statusInfo.setMobileNetworkType(context.getString(R.string.threeg_conn));
                    break;

                case TelephonyManager.NETWORK_TYPE_LTE:
                    statusInfo.setMobileNetworkType(context.getString(R.string.fourg_conn));
                    break;

                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    statusInfo.setMobileNetworkType(context.getString(R.string.twog_conn));
                    break;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default:
                    statusInfo.setMobileNetworkType(context.getString(R.string.not_found));
            }
        }
        else {
            // No active network: logged as an error with the no-internet text, and both connection
            // flags are cleared.
            EvidensFramework.logger.logEvent(null, "HealthCheckAsyncTask : isNetworkAvailable", context.getString(R.string.no_internet), "Error");
            statusInfo.setWifiConnected(false);
            statusInfo.setMobileDataConnected(false);
        }
    }

    // To verify GPS functionality
    public void checkLocationProviders() {

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {

            // GPS takes precedence: when it is on, the network-location flag is set false even if
            // that provider is enabled too. At most one of the two flags is true after a run that
            // does not throw.
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                statusInfo.setGpsEnabled(true);
                statusInfo.setNetworkLocationEnabled(false);
            }
            else if(lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

                statusInfo.setNetworkLocationEnabled(true);
                statusInfo.setGpsEnabled(false);
            }
            else {

                statusInfo.setGpsEnabled(false);
                statusInfo.setNetworkLocationEnabled(false);
            }
        }
        catch(Exception ex) {

            // On an exception both flags keep their previous values; the error is formatted, kept
            // in errorMessage and logged.
            errorMessage = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(errorMessage, "HealthCheckAsyncTask : isLocationEnabled" ,null, "Error");
        }
    }

    /**
     * Performs computation on a background Thread to execute the HealthCheckTask
     * @return always null
     */
    @Override
    protected Boolean doInBackground(String... urls) {

        // The urls argument is ignored.
        statusInfo = AppStatus.getInstance();

        // Network state first, then location, both on this background thread.
        checkNetworkType();
        checkLocationProviders();

        // Always null; callers read the results from AppStatus instead.
        return null;
    }

    /**
     * Notifies the listener that the health check is complete.
     */
    @Override
    protected void onPostExecute(Boolean result) {

        // Runs on the UI thread after doInBackground; result is always null here.
        super.onPostExecute(result);
        if (listener != null) {
            listener.onHealthCheckComplete();
        }
    }

    /**
     * Callback notified when the health check is complete.
     */
    public interface HealthCheckListener
    {
        void onHealthCheckComplete();
    }

    /**
     * The context is used for system services and string resources throughout the task.
     */
    public HealthCheckTask(Context context, HealthCheckListener listener) {

        this.context = context;
        this.listener = listener;
    }
}
