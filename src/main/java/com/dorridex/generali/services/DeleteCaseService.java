/*
 * Purges cases whose status is "4" on the IntentService worker thread. For each such case,
 * ExpiredFileCleaner first removes internal files, given the value 7 and the case's last-updated
 * time. Only when that succeeds are the case's external files, response entries, history rows and
 * images removed too.
 */
package com.dorridex.generali.services;

import android.app.IntentService;
import android.content.Intent;

import com.example.model.CaseRecord;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.helper.ExpiredFileCleaner;

import java.util.List;

public class DeleteCaseService extends IntentService 
{
	public DeleteCaseService()
	{
		super("DeleteCaseService");
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		ExpiredFileCleaner delete = new ExpiredFileCleaner(this);
		// One try wraps the whole loop, so an exception on one case skips every case after it. The
		// error is logged, and a later intent queries the cases again.
		try
		{
			DatabaseQueries queries = new DatabaseQueries(EvidensFramework.getAppContext());
			List<CaseRecord> casesToDelete = queries.getCasesByStatus("4",0);
			
			for(CaseRecord record : casesToDelete)
			{
				boolean isSuccess = delete.deleteExpiredInternal(record.getTabReference(), 7, record.getLastUpdatedOn());
				
				if(isSuccess)
				{
					delete.deleteExpiredExternal(record.getTabReference(), 7, record.getLastUpdatedOn());
					queries.deleteCaseRespAndRespMasterEntry(record.getTabReference());							
					queries.deleteCaseHistory(DbSchema.caseHistoryTable, record.getTabReference());
					queries.deleteImages(record.getTabReference());
				}
			}	
		}
		catch(Exception e)
		{
			EvidensFramework.logger.logEvent(ExceptionFormatter.format(e), this.getClass().getSimpleName() + " : onHandleIntent", null, "Error");
		}
	}
}
