/*
 * Forwards completion broadcasts to an inbox adapter: when the "fromFragment" extra is "completed"
 * and a "tabReferenceNo" extra is present, that reference goes to the adapter's updateStatus.
 */
package com.dorridex.generali.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorridex.generali.gallery.InboxAdapter;

public class BroadcastReceiverClass extends BroadcastReceiver {
	/**
	 * Adapter passed in at construction; when it is null, every broadcast is ignored.
	 */
	private InboxAdapter listener;
	public BroadcastReceiverClass(InboxAdapter lis){
		  listener = lis;
	}
    @Override
    public void onReceive(Context context, Intent intent) 
    {
    	String fromFragment = intent.getStringExtra("fromFragment");
    	String tabReferenceNo = intent.getStringExtra("tabReferenceNo");
    	String result = intent.getStringExtra("result");
    	if(fromFragment != null && fromFragment.equals("completed"))
    	{
    		if(fromFragment.equals("completed"))
    		{
    			if(listener != null && tabReferenceNo != null)
    			{
    				listener.updateStatus(tabReferenceNo);  
    			}
    		}
    	}
    	
    }
}
