/*
 * Uploads locally pending cases in the background whenever the device is online. Each
 * onStartCommand starts a thread that schedules a task on the shared Timer at a fixed one-minute
 * rate. Every tick checks connectivity and calls syncCases. syncCases reads pending cases from the
 * database, submits each through SurveySubmitter, sorts the outcomes into two lists and updates a
 * progress notification. onCreate must run first because it prepares the notification builder and
 * manager that syncCases uses; on Android O and later it also makes the service foreground.
 */
package com.dorridex.generali.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.example.model.CaseRecord;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.connection.NetworkChecker;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.sync.SurveySubmitter;
import com.dorridex.generali.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AutoSyncCases extends Service
{   	
    String lastError = "";    	
    /**
     * Tab references submitted in the current pass. Together with failedCases it feeds the summary
     * notification, and both lists are cleared once that is shown.
     */
    List<String> successfulCases = new ArrayList<String>();
    List<String> failedCases = new ArrayList<String>();
    
    NotificationCompat.Builder notificationBuilder;
	NotificationManager notificationManager;
	 
	DatabaseQueries caseDatabase = null;
     
    /**
     * Shared by every onStartCommand call, so each start adds another repeating task to this one
     * timer. onDestroy cancels it.
     */
    private Timer syncTimer = new Timer();  
    
    /**
     * Creates a low-importance channel keyed by the package name and makes the service foreground
     * with notification id 2. The builder made here is reused for the progress and summary
     * notifications.
     */
    private void createForegroundNotification()
    {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
        {
        	// The id of the channel.
        	String id = getPackageName();
        	CharSequence name = "Autosync Service";
        	int importance = NotificationManager.IMPORTANCE_LOW;
        	NotificationChannel mChannel = new NotificationChannel(id, name, importance);
        	mChannel.setLightColor(Color.BLUE);
        	mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        	notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        	assert notificationManager != null;
        	notificationManager.createNotificationChannel(mChannel);
        	notificationBuilder = new NotificationCompat.Builder(this, id);
        	startForeground(2, notificationBuilder.setContentTitle("Sync")	    		                           					
           											.setSmallIcon(R.drawable.ic_cloud_upload_white)
           											.setContentText("App is Running in Background")
           											.setPriority(NotificationCompat.PRIORITY_HIGH) 
           											.setCategory("service")
           											.setOnlyAlertOnce(true).build());
        }
    }
    
    private void syncCases()
	{
	    caseDatabase = new DatabaseQueries(this);
	    List <CaseRecord> pendingCases = null;
	    	    
	    try
	    {
	        // Locking on a string literal serializes this block with any other block that locks
	        // the same interned "accessibility" literal.
	        synchronized("accessibility") 
	        {
	        	pendingCases = caseDatabase.getPendingCases();
	        	
	        	if(pendingCases != null)
	        	{
	        	    Logger.logVerbose("AutoSync", pendingCases.size() + ":size");
	        	    
	        	    for (int i= 0; i<pendingCases.size();i++) 
	        	    {
	        		      // Progress is set before each submission, so 3 pending cases show 0/3,
	        		      // 1/3 and 2/3. Id 0 keeps this notification separate from the foreground
	        		      // one (id 2).
	        		      notificationBuilder.setProgress(pendingCases.size(),i,false);	        		      	
	        		      notificationBuilder.setOnlyAlertOnce(true);	        			          
	        			  notificationManager.notify(0, notificationBuilder.build());	        			  
	        			  String targetCaseNo = pendingCases.get(i).getTabReference();	        			  
	        			  int surveyId=0;	
	        			  String result="";
	        			  
	        			  try 
	        			  {
	        				  surveyId =caseDatabase.getSurveyId();							
	        			  } 
	        			  catch (Exception e) 
	        			  {
	        				  lastError = ExceptionFormatter.format(e);
	        				  EvidensFramework.logger.logEvent(lastError, "AutoSyncCases : syncCasesMethod", null, "Error");
	        			  }           						
	        			  
	        			  SurveySubmitter p = new SurveySubmitter(this);
	        			  result = 
	        			  p.publishSurvey(targetCaseNo, surveyId, targetCaseNo, "NA");		
	        			  
	        			  // Result mapping: "true" counts as successful, "CustomException" or
	        			  // "Error" as failed, "Customer" as neither, and any other string as
	        			  // failed.
	        			  if(result.equals("true"))
	        			  {
	        				  try
		        			  {
		        				  successfulCases.add(targetCaseNo);
		        			  }
	        				  catch(Exception e)
	        				  {
	        					  lastError = ExceptionFormatter.format(e);
				        		  EvidensFramework.logger.logEvent(lastError, "AutoSyncCases : syncCasesMethod", null, "Error");
	        				  }
	        			  }            					            					
	        			  else if(result.equals("CustomException") || result.equals("Error"))
	        			  {
	        				  Calendar rightNow = Calendar.getInstance();            							
	        				  long offset = rightNow.getTimeInMillis();
	        				  
	        				  try
		        			  {
	        					  failedCases.add(targetCaseNo);
		        			  }
	        				  catch(Exception e)
	        				  {
	        					  lastError = ExceptionFormatter.format(e);
				        		  EvidensFramework.logger.logEvent(lastError, "AutoSyncCases : syncCasesMethod", null, "Error");
	        				  }
	        			  }
	        			  else if(result.equals("Customer"))
	        			  {
	        				  // counted neither as successful nor as failed
	        			  }
	        			  else
	        			  {
	        				  failedCases.add(targetCaseNo);
	        			  }
	        	    }
	        	}	        	
	        }

	        // The summary appears only if some case was counted. For example, two "true" results
	        // and one "Error" give "Successful 2, Failed 1". Clearing the lists afterwards makes
	        // the next tick count from zero.
	        if(successfulCases.size() >0 || failedCases.size()>0)
	        {
	        	notificationBuilder.setContentTitle("Sync Completed")
								   .setProgress(0,0,false)
								   .setContentText("Successful "+successfulCases.size()+", Failed "+failedCases.size())
								   .setOngoing(false);            								
	        	notificationBuilder.setOnlyAlertOnce(true);
	        	notificationManager.notify(0, notificationBuilder.build());
	        	failedCases.clear();
	        	successfulCases.clear();
	        }  	            			       
	    }
	    catch(Exception e)
  		{
	    	lastError = ExceptionFormatter.format(e);
  			EvidensFramework.logger.logEvent(lastError, "AutoSyncCases : syncCasesMethod", null, "Error");
  		} 
	}
	  
    @Override
    public IBinder onBind(Intent intent) 
    {
        return null;
    }

    @Override
    public void onCreate() 
    {
        super.onCreate();       
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
		{
        	createForegroundNotification();
		}
        else
        {
        	// Below Android O no channel is created and the service is not made foreground; only a
        	// plain builder and the manager are prepared.
        	notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        	notificationBuilder = new NotificationCompat.Builder(this);
        	notificationBuilder.setSmallIcon(R.drawable.ic_cloud_upload_white)
    					   	   .setContentTitle("Sync")
    					   	   .setContentText("Uploading Pending Cases to Server")
    					   	   .setOnlyAlertOnce(true);
        }
    }

    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        if(syncTimer != null)
        {
        	syncTimer.cancel();
            syncTimer.purge();
            syncTimer = null;
        }        
    }

    @Override
    public void onRebind(Intent intent) 
    {
        super.onRebind(intent);
    }

    @Override
    public void unbindService(ServiceConnection conn) 
    {
        super.unbindService(conn);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
        new Thread()
	    {
        	public void run()
	        {
		        // Zero delay runs the first sync at once, then every 60,000 ms at a fixed rate.
		        // The scheduling thread ends right away, and the Timer's own thread runs the
		        // ticks.
		        syncTimer.scheduleAtFixedRate(new TimerTask()
		        {
		            public void run()
			        {
			        	// Catching here keeps an exception from ending the Timer's thread, which
			        	// would stop all later ticks.
			        	try
			        	{        		
			            	NetworkChecker checker = new NetworkChecker(AutoSyncCases.this);
			            	if(checker.isOnline())
			            	{                		
			            		syncCases();                		            
			            	}	
			        	}
			        	catch(Exception e)
			        	{
			        		lastError = ExceptionFormatter.format(e);
			      			EvidensFramework.logger.logEvent(lastError, "AutoSyncCases : run", null, "Error");
			        	}            	
			        }
		        }, 0, 1000*60); //1 minute       
	        }        	
	    }.start();
        
        return START_STICKY;
    }

}
