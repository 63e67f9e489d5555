/*
 * Submits one case, named by an intent extra, on the IntentService worker thread. When online, it
 * tries to reverse-geocode the GPS position into an address and looks up the survey id. It then
 * publishes the case through SurveySubmitter with that address. When the result is not a failure
 * literal, it deletes the case's history rows. Each step's exception is caught and logged.
 */
package com.dorridex.generali.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.connection.GPSTracker;
import com.dorridex.generali.connection.NetworkChecker;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.sync.SurveySubmitter;
import com.dorridex.generali.utils.Logger;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class UploadCasesIntentService extends IntentService
{ 
	/**
	 * Static key under which callers put the case reference. It must be assigned before intents
	 * arrive, because onHandleIntent reads the extra with it.
	 */
	public static String extraKey;
    /**
     * Static, so it keeps the last error from any instance across intents.
     */
    public static String lastError="";	    
    
    public UploadCasesIntentService()
    {
        super("UploadCasesIntentService");
    }
    
    public void submitCase(String tabReferenceNo)
    {
    	try 
		{
			NetworkChecker checker = new NetworkChecker(this);
			// Stays "NA" when the location provider is unavailable or geocoding fails. An empty
			// result list also keeps it, since get(0) throws and is caught.
			String address="NA";
			int surveyID=0;

			if(checker.isOnline())
			{
			    GPSTracker tracker = new GPSTracker(this);
			    boolean isAvail = tracker.isProviderAvailable();
			    
			    if(isAvail)
			    {
				   Geocoder geocoder;
			        List<Address> addresses;
			        geocoder = new Geocoder(this, Locale.getDefault());
				       
			        try
			        {
			        	addresses = geocoder.getFromLocation(tracker.getLatitude(), tracker.getLongitude(), 1);
				        // The address joins the first result's first two address lines with a
				        // comma.
				        address = addresses.get(0).getAddressLine(0) + "," +addresses.get(0).getAddressLine(1); 
				        tracker.getLatitude();
				        tracker.getLongitude();
			        }
			        catch(Exception e)
			        {
			        	lastError = ExceptionFormatter.format(e);
		          		EvidensFramework.logger.logEvent(lastError , "UploadCasesIntentService : onCreateView", null, "Error");
			        }						   
			    }
			    
			    DatabaseQueries queries = new DatabaseQueries(this);									
				try 
				{
					// On failure the survey id stays 0 and the case is still published with it.
					surveyID =queries.getSurveyId();							
				} 
				catch (Exception e) 
				{
					lastError = ExceptionFormatter.format(e);
		      		EvidensFramework.logger.logEvent(lastError , "UploadCasesIntentService : onCreateView", null, "Error");
				}            						
				
				String result="";
				
		        SurveySubmitter p = new SurveySubmitter(this);
		        
		        Logger.logDebug("TempMsg", "Before Submit Response");
		        		        
				result = p.publishSurvey(tabReferenceNo, surveyID, tabReferenceNo, address);		
				
				if(result != "false" && result != "CustomException" && result != "Error")
				{						
					Logger.logDebug("TempMsg", "Successfully submitted");
					
					try 
					{              								
						Calendar rightNow = Calendar.getInstance();
						rightNow.getTimeInMillis();
						
						DatabaseQueries q = new DatabaseQueries(UploadCasesIntentService.this);
                        
                        Logger.logDebug("TempMsg", "Before Updaing Status");				  
                        Logger.logDebug("TempMsg", "After Updaing Status");			
                        
                        // Deleting the history rows is wrapped on its own, so a failure here is
                        // logged separately and does not undo the submission.
                        new DatabaseQueries(UploadCasesIntentService.this).deleteCaseHistory(DbSchema.caseHistoryTable, tabReferenceNo);
					} 
					catch (Exception e) 
					{
						lastError = ExceptionFormatter.format(e);
			      		EvidensFramework.logger.logEvent(lastError, "UploadCasesIntentService : doInBackground", null, "Error");
					}            					
				}				    		
			}
		}
		catch(Exception e) 
		{
			lastError = ExceptionFormatter.format(e);
      		EvidensFramework.logger.logEvent(lastError, "UploadCasesIntentService : onStartCommand", null, "Error");
		}     		
    }
    
    @Override
    protected void onHandleIntent(Intent intent) 
    {
    	String caseToPublish = intent.getStringExtra(extraKey);
    	// Intents without the extra are ignored, and nothing is logged.
    	if(caseToPublish != null)
    	{
    		submitCase(caseToPublish);
    	}
    }
}
