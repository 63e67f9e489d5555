/*
 * Shows or hides an offline banner on the hosting activity each time a broadcast arrives. It
 * judges from a fresh NetworkChecker test, not from the intent's contents. On the login screen it
 * also adjusts the username field. When online, the field is enabled. When offline, the stored
 * username preference, unless it is "Not Available", is decrypted and filled in, so the last user
 * can still proceed. The banner text then says which case applies.
 */
package com.dorridex.generali.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.activity.LoginActivity;
import com.dorridex.generali.connection.NetworkChecker;
import com.dorridex.generali.utils.AesDecryptor;
import com.dorridex.generali.utils.Logger;

public class OfflineMessageReceiver extends BroadcastReceiver {
	
	Context hostContext;
	View offlineView;
	
	public OfflineMessageReceiver(){}
	public OfflineMessageReceiver(Context context, View view)
	{
		hostContext = context;
		offlineView = view;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The host context must be an Activity, and the login branches also cast it to
		// LoginActivity. getLocalClassName returns the name relative to the app package, hence the
		// "activity.LoginActivity" comparison.
		Activity myActivity = (Activity) hostContext;
		 NetworkChecker check = new NetworkChecker(hostContext);
		 if(check.isOnline())
		 {
			 offlineView.setVisibility(View.GONE);
			 if (myActivity.getLocalClassName().contentEquals("activity.LoginActivity"))
			 {    	 
				 ((LoginActivity)hostContext).username.setEnabled(true);
			 }
		 }
		 else
		 {
			 offlineView.setVisibility(View.VISIBLE);  	    	 
			 if (myActivity.getLocalClassName().contentEquals("activity.LoginActivity")) 
			 { 
				 String user = null;
				try {
					user = (String) EvidensFramework.preferences.getValue(hostContext.getString(R.string.Username),3);
					} catch (Exception e) {
						Logger.logException(e);
					}
				 if(!user.contentEquals("Not Available"))
	    		 {
	    			 String decryptedUser = AesDecryptor.decrypt("REPLACE_WITH_KEY",user);
	    			 ((LoginActivity)hostContext).username.setText(decryptedUser);
	    			 ((LoginActivity)hostContext).username.setEnabled(true);
	    			 ((TextView) offlineView).setText("No Internet Connection! Only last logged In user can proceed");	    			 
	    		 }
				 else
				 {
					 ((TextView) offlineView).setText("No Internet Connection! Connect to internet to proceed");
				 }	    		 
			 }
		 }	
	}

}
