/*
 * Publishes every tab reference in the shared EvidensFramework.pendingUploads list on a new
 * thread, then stops itself. The address for all submissions is resolved once by reverse-geocoding
 * the GPS position, with "NA" as fallback. The survey id is also read once, defaulting to 0.
 * SurveySubmitter results are not inspected, and the list is only read here, never changed.
 * START_NOT_STICKY keeps the system from restarting the service after it is killed.
 */
package com.dorridex.generali.services;

import android.app.Service;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.IBinder;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.connection.GPSTracker;
import com.dorridex.generali.connection.NetworkChecker;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.sync.SurveySubmitter;
import com.dorridex.generali.utils.Logger;

import java.util.List;
import java.util.Locale;

public class UploadCasesService extends Service 
{
    /**
     * Static, so it holds the formatted text of the latest caught exception from any instance.
     */
    private static String lastError = "";
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}
		
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onRebind(Intent intent) 
	{
		super.onRebind(intent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{ 
		new Thread()
		{
			public void run()
			{
				try
				{
		    		NetworkChecker checker = new NetworkChecker(UploadCasesService.this);
					String address="NA";
					
					// When offline or with no pending uploads, the service stops itself
					// straight away.
					if(checker.isOnline() && EvidensFramework.pendingUploads != null && EvidensFramework.pendingUploads.size() > 0)
					{
					    GPSTracker tracker = new GPSTracker(UploadCasesService.this);
					    boolean isAvail = tracker.isProviderAvailable();
					    
					    if(isAvail)
					    {
						   Geocoder geocoder;
					       List<Address> addresses;
					       geocoder = new Geocoder(UploadCasesService.this, Locale.getDefault());
						       
					       try
					       {
					    	   addresses = geocoder.getFromLocation(tracker.getLatitude(), tracker.getLongitude(), 1);
						       // Joins the first result's first two address lines with a comma. An
						       // empty result list throws here, is caught, and leaves "NA".
						       address = addresses.get(0).getAddressLine(0) + "," +addresses.get(0).getAddressLine(1); 
						       tracker.getLatitude();
						       tracker.getLongitude();
					       }
					       catch(Exception e)
					       {
					    	   lastError = ExceptionFormatter.format(e);
				          	   EvidensFramework.logger.logEvent(lastError , "UploadCasesService : onCreateView", null, "Error");
					       }						   
					   }
					   
					   DatabaseQueries queries = new DatabaseQueries(UploadCasesService.this);									
					   int surveyID=0;
					   
			           try 
					   {
						   surveyID =queries.getSurveyId();							
					   } 
					   catch (Exception e) 
					   {
						   lastError = ExceptionFormatter.format(e);
		          		   EvidensFramework.logger.logEvent(lastError , "UploadCasesService : onCreateView", null, "Error");
					   }            						
					   
			           /**
			            * This conditional logic is used to determine whether all the
			            * pending uploads are completed.
			            * If completion is identified then the service is stopped.
			            */
			           int index = 0;
			           
					   // index counts the references handled so far. stopSelf is requested when it
					   // equals the list size, right after the last publish: with 3 references,
					   // after the third. Submissions run one after another on this thread.
					   for(String tabReferenceNo : EvidensFramework.pendingUploads)
					   {
						    Logger.logDebug(this.getClass().getSimpleName(), "Selected Size : " + EvidensFramework.pendingUploads.size());
						    Logger.logDebug(this.getClass().getSimpleName(), "Tab Ref No : " + tabReferenceNo);
						    
						    index++;
						    
			                SurveySubmitter p = new SurveySubmitter(UploadCasesService.this);			        
							p.publishSurvey(tabReferenceNo, surveyID, tabReferenceNo, address);
						    
							if(EvidensFramework.pendingUploads.size() == index)
							{
								Logger.logDebug(this.getClass().getSimpleName(), "Service Stopped");
								UploadCasesService.this.stopSelf();
							}
					   }
					}
					else
					{
						UploadCasesService.this.stopSelf();
					}
				}
				catch(Exception e)
				{
					// Logs any exception from the connectivity, location, database or submission
					// steps that was not handled in an inner catch.
					lastError = ExceptionFormatter.format(e);
		      		EvidensFramework.logger.logEvent(lastError, "UploadCasesService : onStartCommand", null, "Error");
				}
			}        	
		}.start();
		return START_NOT_STICKY;
	}
}
