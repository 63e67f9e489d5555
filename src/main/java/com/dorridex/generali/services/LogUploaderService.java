/*
 * Starts a LogUploader with its flag set to false each time the service is started, and logs any
 * exception thrown while launching it. START_STICKY has the system recreate the service after it
 * is killed, which runs onStartCommand and so another upload.
 */
package com.dorridex.generali.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.helper.LogUploader;

public class LogUploaderService extends Service
{
	String status="";
	private String lastError = "";
	
	@Override
	public IBinder onBind(Intent arg0) 
	{
		return null;
	}
	
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		try
		{
			new LogUploader(getBaseContext(), false).execute();
		}
		catch(Exception e)
		{
			lastError = ExceptionFormatter.format(e);
			EvidensFramework.logger.logEvent(lastError, "LogUploaderService : onStartCommand", null, "Error");
		}						
		
	    return START_STICKY;
	}
}
