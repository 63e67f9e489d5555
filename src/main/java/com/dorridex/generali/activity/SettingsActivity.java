/*
 * Shows whether cases sync automatically and lets that flag be switched, starting or stopping the
 * AutoSyncCases service to match. The drawer position received in the launch intent is written
 * back to preferences and returned to NavigationDrawer when the user leaves through back or the up
 * arrow.
 */
package com.dorridex.generali.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.dorridex.generali.BaseActivity;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.services.AutoSyncCases;

public class SettingsActivity extends BaseActivity
{
	TextView autoSyncLabel;
	Switch autoSyncSwitch;
	boolean autoSyncEnabled;
	TextView offlineMessage;
	private ActionBar actionBar;
	/**
	 * Drawer item index taken from the "navDrawerStatus" extra; it stays 0 when the extra is
	 * missing.
	 */
	private int navDrawerStatus;
	private String errorMessage = "";
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		try
		{
			// Saves the drawer selection so the drawer reopens on the same item; a failed write is
			// only logged, and navigation still goes ahead.
			EvidensFramework.preferences.putValue(getString(R.string.nav_drawer_selected_item), navDrawerStatus, 1);
		}
		catch (Exception e)
		{
			errorMessage = ExceptionFormatter.format(e);
			EvidensFramework.logger.logEvent(errorMessage, "SettingsActivity : onBackPressed", null, "Error");
		}
		Intent intent = new Intent(this, com.dorridex.generali.activity.NavigationDrawer.class);
		intent.putExtra("navDrawerStatus", this.navDrawerStatus);
		// CLEAR_TOP reuses an existing NavigationDrawer in the back stack and removes the
		// activities above it, so settings do not pile up on repeated visits.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		try
		{
			// With no extras, getExtras() returns null and the NullPointerException is caught,
			// leaving navDrawerStatus at 0.
			navDrawerStatus = getIntent().getExtras().getInt("navDrawerStatus");
		}
		catch(NullPointerException e)
		{
			errorMessage = ExceptionFormatter.format(e);
			EvidensFramework.logger.logEvent(errorMessage, "SettingsActivity : onCreate", null, "Error");
		}
		
		actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		autoSyncLabel = (TextView) findViewById(R.id.textView_AutoSyncSecondary);
		autoSyncSwitch = (Switch) findViewById(R.id.switch_autoSync);
		// The switch is disabled, so it shows the state but does not take taps.
		autoSyncSwitch.setEnabled(false);
		offlineMessage = (TextView)findViewById(R.id.offline_msg);
		// rootView is the view BaseActivity uses; here it is the offline message.
		rootView = offlineMessage;
		try 
		{
			// The flag is read with the same type argument (2) used when it is written below; if
			// the read fails, autoSyncEnabled keeps its default false and the manual-sync label is
			// shown.
			autoSyncEnabled = (Boolean)EvidensFramework.preferences.getValue(getString(R.string.isautosyncenabled), 2);
		} catch (Exception e) 
		{
			errorMessage = ExceptionFormatter.format(e);
			EvidensFramework.logger.logEvent(errorMessage, "SettingsActivity : onCreate", null, "Error");
		}
		// The initial state is applied before the listener is attached, so this setChecked call
		// neither starts nor stops the service.
		if(autoSyncEnabled)
		{
			autoSyncLabel.setText(getString(R.string.autosync_cases));
			autoSyncSwitch.setChecked(true);
		}
		else
		{
			autoSyncLabel.setText(getString(R.string.manual_sync_cases));
			autoSyncSwitch.setChecked(false);
		}
		autoSyncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
				{
					autoSyncLabel.setText(getString(R.string.autosync_cases));
					try 
					{
						EvidensFramework.preferences.putValue(getString(R.string.isautosyncenabled), true, 2);
					} catch (Exception e1)
					{
						errorMessage = ExceptionFormatter.format(e1);
						EvidensFramework.logger.logEvent(errorMessage, "SettingsActivity : onCreate", null, "Error");
					}
					// From Android O, a service launched from here must be started with
					// startForegroundService.
					Intent serviceToSyncCases = new Intent(SettingsActivity.this, AutoSyncCases.class);
					
					/* For devices of Android O and above */
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
						startForegroundService(serviceToSyncCases);
					else
						startService(serviceToSyncCases);
				}
				else
				{
					autoSyncLabel.setText(getString(R.string.manual_sync_cases));
					try 
					{
						EvidensFramework.preferences.putValue(getString(R.string.isautosyncenabled), false, 2);
					} catch (Exception e1)
					{
						errorMessage = ExceptionFormatter.format(e1);
						EvidensFramework.logger.logEvent(errorMessage, "SettingsActivity : onCreate", null, "Error");
					}
					Intent serviceToStopSyncCases = new Intent(SettingsActivity.this, AutoSyncCases.class);
					// Turning the switch off saves false first and then stops the service, so the
					// saved flag matches the running state.
					stopService(serviceToStopSyncCases);
				}	
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();
		// The toolbar up arrow follows the same path as the back button, so the drawer status is
		// saved and returned either way.
		if(id == android.R.id.home)
		{
			this.onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

}
