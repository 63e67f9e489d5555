/*
 * Reacts to connectivity broadcasts in two independent steps. On Android O and later it first
 * reports the current connection state to its NetworkStateListener. It then starts the
 * AutoSyncCases service while a network is connected and stops it when none is. Each step has its
 * own try/catch, so an exception in the listener call is logged and the service is still started
 * or stopped. The static isNetworkConnected helper supplies the state for both steps.
 */
package com.dorridex.generali.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.services.AutoSyncCases;
import com.dorridex.generali.utils.Logger;

public class NetworkChangeReceiver extends BroadcastReceiver {
	public NetworkChangeReceiver() 
	{}
	
	public interface NetworkStateListener 
	{
		void onNetworkStateChanged(boolean isInternetActive);
	}
	
	private NetworkStateListener listener;

    public NetworkChangeReceiver(NetworkStateListener listener) 
    {
        this.listener = listener;
    }
	
	/**
	 * Returns true only when a connectivity manager exists and its active network reports
	 * connected; no active network, or no manager, gives false.
	 */
	public static boolean isNetworkConnected(Context context) 
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return  activeNetwork != null && activeNetwork.isConnected();
    }
    
	@Override
    public void onReceive(final Context context, final Intent intent)
    {
    	try
    	{
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
    		{
    			listener.onNetworkStateChanged(isNetworkConnected(context));
    		}    		
    	}
    	catch(Exception e)
    	{
    		EvidensFramework.logger.logEvent(ExceptionFormatter.format(e), this.getClass().getSimpleName() + ": onReceive", null, "Error");
    	}
    	
    	try
        {
        	if(isNetworkConnected(context))
        	{
        		Logger.logDebug("Percentage Done", "AutoSyncCases called");
        		Intent myService = new Intent(context, AutoSyncCases.class);
        		// On Android O and later a service started this way must go to the foreground.
        		// AutoSyncCases does so from its onCreate on those versions.
        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
                {
        			context.startForegroundService(myService);
                }
                else
                {
                	context.startService(myService);
                }
        	}
        	else
        	{
        		context.stopService( new Intent(context, AutoSyncCases.class));
        	}
        }
        catch(Exception e)
        {  
        	EvidensFramework.logger.logEvent(ExceptionFormatter.format(e), this.getClass().getSimpleName() + ": onReceive",
        			null, "Error");
        }
    }
}
