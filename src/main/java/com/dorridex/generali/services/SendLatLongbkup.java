/*
 * Reads the current latitude and longitude from a GPSTracker, turning each into a Float through
 * its string form. On a new thread it then creates a RetailSurveyService and sets its SOAP URL
 * from resources. Exceptions while reading the location or starting the thread are logged under
 * the "SendLatLong" tag; exceptions inside the thread are not caught here.
 */
package com.dorridex.generali.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.FensaLio.WebServices.Service1.RetailSurveyService;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.connection.GPSTracker;
import com.dorridex.generali.errors.ExceptionFormatter;

public class SendLatLongbkup extends Service
{
	private String lastError = "";
	
	@Override
	public IBinder onBind(Intent arg)
	{		
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{		
		try
		{
			Float lat =0f;
			Float lng = 0f;				
			GPSTracker tracker = new GPSTracker(getBaseContext());

	        lat = Float.valueOf(""+ tracker.getLatitude());
	        lng=Float.valueOf("" + tracker.getLongitude());
			
	        Thread thread = new Thread()
	        {
	            @Override
	            public void run(){
	            	RetailSurveyService service = new RetailSurveyService(getBaseContext());
	            	service.setSoapUrl(getString(R.string.serviceurl));
	            }
	        };

	        thread.start();
		}
		catch(Exception e)
		{
			lastError = ExceptionFormatter.format(e);
    		EvidensFramework.logger.logEvent(lastError, "SendLatLong : onStartCommand", null, "Error");
		}						
		
	    return START_STICKY;
	}
}
