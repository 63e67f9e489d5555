package com.dorridex.generali.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * This class is used to check the network.
 */

public class NetworkChecker {

    private String errorText = "";
    /** application specific context */
    private Context context;

    /**
     * Constructor
     * @param context - application specific context
     */
    public NetworkChecker(Context context){
        this.context=context;
    }

    /**
     * To check network connectivity
     * @return true if network is there otherwise false
     */
    public boolean isOnline(){
        // Only the CONNECTED state counts as online. CONNECTING, or no active network at all,
        // returns false.
        final ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED;
    }

}
