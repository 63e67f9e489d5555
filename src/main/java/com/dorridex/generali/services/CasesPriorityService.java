/*
 * Recomputes a turnaround status for each case on a new thread every time the service is started.
 * It loads the investigator's working-hour details and copies the target hours and today's working
 * start and end into TatCalculator's static fields. For each case it then sets TatCalculator's
 * record calendar from the case's last update time and asks a new TatCalculator for a status.
 * Non-zero statuses are written to the database and announced by a broadcast. The database helper
 * comes from onCreate, which runs before onStartCommand.
 */
package com.dorridex.generali.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;

import com.example.model.CaseRecord;
import com.example.model.Transaction;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.utils.Logger;
import com.dorridex.generali.utils.TatCalculator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class CasesPriorityService extends Service 
{
	private String statusMessage="";
	private Timer timer = new Timer();
	
	private DatabaseQueries caseDatabase;	
	private List<CaseRecord> cases;
	private List<Transaction> workingHours;
	
	SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss",Locale.ENGLISH);
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm",Locale.ENGLISH);
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}
		
	@Override
	public void onCreate()
	{
		super.onCreate();
		caseDatabase = new DatabaseQueries(this);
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
	public boolean onUnbind(Intent intent)
	{
		return super.onUnbind(intent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{ 
		new Thread()
		{
			public void run()
			{
				// The pass writes TatCalculator's static fields and then computes from them. It
				// holds the class lock throughout, so other code locking TatCalculator.class
				// cannot interleave its own setup.
				synchronized (TatCalculator.class)
				{
							if(caseDatabase != null)
							{
								workingHours = caseDatabase.getInvestigatorDetails();
								
								if(workingHours != null && workingHours.size() > 0)
								{
									Transaction record = workingHours.get(0);
									// A value such as "48 Hours" loses "Hours" to become "48 ",
									// and trimming gives 48. Any other form makes parseInt throw
									// NumberFormatException.
									TatCalculator.targetHours = Integer.parseInt(record.getInvestigatorTurnAroundTime().replace("Hours", "").trim());
									
									Calendar calender = Calendar.getInstance();
									calender.setTime(new Date(record.getInvestigatorFromDate()));
									TatCalculator.startCalendar.setTimeInMillis(System.currentTimeMillis());
									// Only the first record is used. Working start is today at
									// hour 9 with the minute of the from-date: a minute of 30
									// gives today 09:30. The end below is built the same way at
									// hour 18.
									TatCalculator.startCalendar.set(Calendar.HOUR_OF_DAY, 9); //setting working hour in this application
									TatCalculator.startCalendar.set(Calendar.MINUTE, calender.get(Calendar.MINUTE));
																    
									calender.setTime(new Date(record.getInvestigatorToDate()));							
									TatCalculator.endCalendar.setTimeInMillis(System.currentTimeMillis());
									TatCalculator.endCalendar.set(Calendar.HOUR_OF_DAY, 18); //setting working hour in this application
									TatCalculator.endCalendar.set(Calendar.MINUTE, calender.get(Calendar.MINUTE));
								}
								else
								{
									// Without working-hour details no case is evaluated and
									// nothing is logged.
									return;
								}
								
								cases = caseDatabase.getCasePriorityStatus();
								
								if(cases != null && cases.size() > 0)
								{
									for(CaseRecord temp:cases)
									{
										Calendar calendar = Calendar.getInstance();
										calendar.setTime(new Date(temp.getLastUpdatedOn()));
										
										// This starts from the current instant and overwrites
										// fields down to seconds. The milliseconds therefore come
										// from now, not from the case's timestamp.
										TatCalculator.recordCalendar = Calendar.getInstance();
										TatCalculator.recordCalendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
										TatCalculator.recordCalendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
										TatCalculator.recordCalendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
										TatCalculator.recordCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
										TatCalculator.recordCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
										TatCalculator.recordCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
																
										TatCalculator response = new TatCalculator();
										long status = response.computeTatStatus();
										
										// A status of 0 leaves the case unchanged with no
										// broadcast. Each non-zero status gets its own database
										// update, log event and broadcast.
										if(status != 0)
										{
											ContentValues values = new ContentValues();
											values.put(DbSchema.caseResponseTatStatus, status);
											boolean success = caseDatabase.updateTatStatus(temp.getTabReference(),values);
											Logger.logDebug(this.getClass().getSimpleName() , "Success Result :" + success);
											
											EvidensFramework.logger.logEvent(null, "CasesPriorityService : onStartCommand", (status + ""), "Error");
											
											Intent intent = new Intent();
											intent.setAction(getString(R.string.broadcastcasepriority)); 											
											sendBroadcast(intent);  
										}
									}
								}
								else
								{
									EvidensFramework.logger.logEvent(null, "CasesPriorityService : run", getString(R.string.null_or_empty), "Error");
								}
							}
							else
							{
								EvidensFramework.logger.logEvent(null, "CasesPriorityService : run", getString(R.string.null_reference), "Error");
							}
				}
			}        	
		}.start();
		return Service.START_STICKY;
	}
}
