/*
 * Runs the launch sequence and then opens either the main drawer or the login screen. onCreate
 * checks for root, reads the saved login flag, rewrites the status of already synced cases and
 * then checks runtime permissions. Once all six permissions are held, proceedAfterPermissions
 * connects location and, during office hours, waits for location settings before initApp runs.
 * initApp prepares preferences, the app folder and the delete service, then checks connectivity on
 * a worker thread and posts a message to handler. handler calls navigateNext, which waits 1.5
 * seconds, starts auto-sync if the user is logged in, and finishes this activity.
 */
package com.dorridex.generali.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.FensaLio.WebServices.Service1.EvidensServiceImpl;
import com.FensaLio.WebServices.Service1.services.InboxService;
import com.example.model.CaseRecord;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.connection.LocationHelper;
import com.dorridex.generali.connection.NetworkChecker;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.helper.DeviceInformation;
import com.dorridex.generali.services.AutoSyncCases;
import com.dorridex.generali.services.DeleteCaseService;
import com.dorridex.generali.services.NetworkSchedulerService;
import com.dorridex.generali.utils.AppInfoHelper;
import com.scottyab.rootbeer.RootBeer;

import java.util.List;

/**
 * This class is used for performing Initialization process and navigate the application depending
 * on the status of log in.
 */
public class SplashScreenActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, LocationHelper.LocationSettingsListener
{
	/**
	 * Saved login state; it stays false if the preference cannot be read, which sends the user to
	 * the login screen.
	 */
	boolean isLoggedIn;
	TextView versionText;
	int versionCode;
	String versionName;

	private InboxService webService;

	/**
	 * Handler object for Splash activity
	 */
	Handler handler = new Handler(new Handler.Callback() 
	{
		// Messages 0 (offline) and 2 (online) come from initApp's worker thread; 1 is also
		// accepted. All three lead to the same navigation, so connectivity does not change where
		// the user goes.
		@Override
		public boolean handleMessage(Message msg) 
		{
			switch(msg.what)
			{
				case 0:
				case 1:
				case 2:
					navigateNext(isLoggedIn);
					break;
			}
			// Returning false lets the Handler go on to its own handleMessage as well.
			return false;
		}
	});

	/**
	 * This method used to check service is running or not and return boolean
	 * @param serviceClass
	 * @param context
	 */
	private boolean isServiceRunning(Class<?> serviceClass, Context context)
	{
		// Looks for the class name among the running services the system reports; the
		// Integer.MAX_VALUE limit asks for all of them.
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			if (serviceClass.getName().equals(service.service.getClassName()))
			{
				return true;
			}
		}
		return false;
	}

	// Maps a stored case status code to its updated code; any other code becomes 3
	private int mapLegacyCode(int code) {
		// Example: a synced case with status 311 is rewritten as 320, and one with status 0
		// becomes 3.
		switch(code) {
			case 30:  return 310;
			case 311: return 320;
			case 321: return 330;
			case 331: return 340;
			case 341: return 350;
			case 351: return 360;
			default:  return 3;
		}
	}

	/**
	 * This method is used to initialize the application by making a network call
	 */
	private void initApp() 
	{
		DeviceInformation deviceInformation = new DeviceInformation();
		deviceInformation.initialize(EvidensFramework.getAppContext());
		try 
		{
			// Resets the drawer selection to item 0 on each launch; each write has its own try, so
			// one failure does not skip the others.
			EvidensFramework.preferences.putValue(getString(R.string.nav_drawer_selected_item), 0, 1);
		} catch (Exception e) 
		{
			EvidensFramework.logger.logEvent(ExceptionFormatter.format(e),getClass().getSimpleName()+": onCreate", null, "Error");
		}
		try 
		{
			EvidensFramework.preferences.putValue("NavItem", 0, 1);
		} catch (Exception e) 
		{
			EvidensFramework.logger.logEvent(ExceptionFormatter.format(e),getClass().getSimpleName()+": onCreate", null, "Error");
		}

		// Creating an explicit folder which will be used for application purposes
		try
		{
			EvidensFramework.folderManager.createFolder(getString(R.string.appfolder), "");
		}
		catch (Exception e)
		{
			EvidensFramework.logger.logEvent(ExceptionFormatter.format(e),getClass().getSimpleName()+": onCreate", null, "Error");
		}

		Intent serviceDeleteSynchedCases = new Intent(this,DeleteCaseService.class);
		// DeleteCaseService is started on every initialisation, before the connectivity check and
		// whether or not the user is logged in.
		startService(serviceDeleteSynchedCases);

		new Thread(new Runnable() {
			@Override
			public void run() {
				{
					// Code to check network connectivity to online server

					NetworkChecker checker = new NetworkChecker(getApplicationContext());
					// The network check runs off the main thread; the result goes back to the main
					// thread through handler, which was created there.
					if (checker.isOnline()) {
						try {
							String username = (String) EvidensFramework.preferences.getValue(getString(R.string.username), 3);
						} catch (Exception e) {
							e.printStackTrace();
						}

						handler.sendMessage(Message.obtain(handler, 2));
					} else {
						handler.sendMessage(Message.obtain(handler, 0));
					}
				}
			}
		}).start();
	}

	/**
	 * One request code is shared by the permission dialog and the app-settings screen, so both
	 * results are recognised in the callbacks below.
	 */
	private int REQUEST_PERMISSION_CODE = 110;

	/**
	 * This method is used to check for runtime permissions for Android versions 6 and above
	 */
	private void checkPermissions()
	{
		// All six permissions must already be granted to skip the request; if any one is missing,
		// the full set is requested again.
		if(AppInfoHelper.hasPermission(SplashScreenActivity.this, Manifest.permission.READ_PHONE_STATE) &&
				AppInfoHelper.hasPermission(SplashScreenActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
				AppInfoHelper.hasPermission(SplashScreenActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
				AppInfoHelper.hasPermission(SplashScreenActivity.this, Manifest.permission.CAMERA) &&
				AppInfoHelper.hasPermission(SplashScreenActivity.this, Manifest.permission.GET_ACCOUNTS) &&
				AppInfoHelper.hasPermission(SplashScreenActivity.this, Manifest.permission.RECORD_AUDIO)) {
			proceedAfterPermissions();
		} else {
			String[] permissions = {
					Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.CAMERA,
					Manifest.permission.GET_ACCOUNTS,
					Manifest.permission.RECORD_AUDIO
			};
			AppInfoHelper.requestPermissions(SplashScreenActivity.this, permissions, REQUEST_PERMISSION_CODE);
		}
	}

	/**
	 * This method is used to display the rational appropriate reason for Asking Permission
	 */
	private void showPermissionRationale()
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashScreenActivity.this);
		alertDialog.setCancelable(false);
		alertDialog.setTitle("Permission Required");
		alertDialog.setMessage("To gain all features of the application, kindly allow the permissions");
		alertDialog.setPositiveButton("Request Again", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Asks for the permissions again, which comes back through
				// onRequestPermissionsResult.
				checkPermissions();
			}
		});
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Declining closes the splash screen, so the app cannot go further without the
				// permissions.
				finish();
				Toast.makeText(SplashScreenActivity.this, "Cannot login without the persmisson", Toast.LENGTH_SHORT).show();
			}
		});
		alertDialog.show();
	}
	/**
	 * This method opens up permission settings in case user chooses NEVER ASK AGAIN
	 */
	private void showPermissionSettingsDialog()
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashScreenActivity.this);
		alertDialog.setCancelable(false);
		alertDialog.setTitle("Permission Required");
		alertDialog.setMessage("To gain all features of the application, kindly allow the permissions in Settings");
		alertDialog.setPositiveButton("Go to settings", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", getPackageName(), null);
				intent.setData(uri);
				// The settings screen is opened for a result, so onActivityResult checks the
				// permissions again when the user returns.
				startActivityForResult(intent, REQUEST_PERMISSION_CODE);
			}
		});
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
				Toast.makeText(SplashScreenActivity.this, "Cannot login without the permission", Toast.LENGTH_SHORT).show();
			}
		});
		alertDialog.show();
	}

	private void startAutoSync() {
		// Auto-sync is started only when AutoSyncCases is not already running, so repeated
		// launches do not start it twice.
		boolean serviceRunning =  isServiceRunning(AutoSyncCases.class, SplashScreenActivity.this);
		if(!serviceRunning) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				scheduleNetworkJob();
			}
			Intent serviceToSyncCases = new Intent(SplashScreenActivity.this, AutoSyncCases.class);
			/* For devices of Android O and above */
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				startForegroundService(serviceToSyncCases);
			else
				startService(serviceToSyncCases);
		}
	}

	/**
	 * Refer when you need Network connection after AutoSycnCases
	 */
	private void scheduleNetworkJob() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ComponentName jobService = new ComponentName(this, NetworkSchedulerService.class);
			// Job id 0 with the same id replaces any job already scheduled. The job needs the
			// device to be charging and any network, runs no sooner than 1000 ms and no later than
			// 2000 ms after scheduling, and stays scheduled after a reboot.
			JobInfo jobInfo = new JobInfo.Builder(0, jobService)
					.setRequiresCharging(true)
					.setMinimumLatency(1000)
					.setOverrideDeadline(2000)
					.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
					.setPersisted(true)
					.build();
			JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
			jobScheduler.schedule(jobInfo);
		}
	}

	private void proceedAfterPermissions() {
		// Location is connected before the office-hours check so that checkLocationSettings can
		// use the connection.
		EvidensFramework.locationHelper.connect();

		if(LocationHelper.isWithinOfficeHours()) {
			// This activity is the listener; onLocationEnabled then runs initApp, or
			// onActivityResult handles the settings result.
			EvidensFramework.locationHelper.checkLocationSettings(this, this);
		} else {
			initApp();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		RootBeer rootbeer = new RootBeer(this);
		rootbeer.setLogging(false);

		// On a device that shows signs of root, finish() is requested.
		if(rootbeer.isRooted())
		{
			//We found indication of root
			finish();
		}

		setContentView(R.layout.activity_splash_screen);
		Log.e(getLocalClassName(), "OnCreate :");

		try 
		{
			isLoggedIn = (boolean) EvidensFramework.preferences.getValue(getString(R.string.isLoggedIn), 2);
		} catch (Exception e) 
		{
			EvidensFramework.logger.logEvent(ExceptionFormatter.format(e),getClass().getSimpleName()+": onCreate", null, "Error");
		}

		versionText = (TextView)findViewById(R.id.textViewVersion);
		versionText.setText(getString(R.string.app_version, AppInfoHelper.getInstance().getVersionName()));
		versionCode = AppInfoHelper.getInstance().getVersionCode();
		versionName = AppInfoHelper.getInstance().getVersionName();

		try {
			DatabaseQueries db = new DatabaseQueries(this);
			// Each case returned by getSyncedCases gets its status rewritten through mapLegacyCode
			// on every launch; a failure is logged and start-up goes on.
			List<CaseRecord> synced = db.getSyncedCases();
			if (synced != null) {
				for (CaseRecord c : synced) {
					db.updateCaseStatus(c.getTabReference(), mapLegacyCode(c.getStatus()));
				}
			}
		} catch (Exception e) {
			EvidensFramework.logger.logEvent(ExceptionFormatter.format(e), getClass().getSimpleName() + " : processLogin", null, "Error");
		}

		// Runtime permission prompts exist only from Android 6 (M); on older versions the
		// permissions are granted at install, so the flow goes straight on.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			/*
			 * Request runtime permissions here
			 */
			checkPermissions();
		} else {
			proceedAfterPermissions();
		}
		// The web service client is created after the permission flow has started.
		webService = new EvidensServiceImpl(this);
	}

	/**
	 * This call back method is used to check whether user has given permission, if denied displays
	 * the rational else asks for permission

	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == REQUEST_PERMISSION_CODE) {
			// All six results must be granted, matched by position to the order in which
			// checkPermissions requested them.
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) &&
					(grantResults[1] == PackageManager.PERMISSION_GRANTED) &&
					(grantResults[2] == PackageManager.PERMISSION_GRANTED) &&
					(grantResults[3] == PackageManager.PERMISSION_GRANTED) &&
					(grantResults[4] == PackageManager.PERMISSION_GRANTED) &&
					(grantResults[5] == PackageManager.PERMISSION_GRANTED)) {
				proceedAfterPermissions();
			} else {
				// When no permission wants a rationale, the user has chosen not to be asked again,
				// so only the settings screen can grant them; otherwise the rationale dialog
				// allows another request.
				if (!AppInfoHelper.shouldShowRationale(this, Manifest.permission.READ_PHONE_STATE) &&
						!AppInfoHelper.shouldShowRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
						!AppInfoHelper.shouldShowRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
						!AppInfoHelper.shouldShowRationale(this, Manifest.permission.CAMERA) &&
						!AppInfoHelper.shouldShowRationale(this, Manifest.permission.GET_ACCOUNTS) &&
						!AppInfoHelper.shouldShowRationale(this, Manifest.permission.RECORD_AUDIO)) {
					showPermissionSettingsDialog();
				} else {
					showPermissionRationale();
				}
			}
		}
	}

	/******************************************* Handler **********************************************/

	/**
	 * This method is used to navigate the application based on the status of log in
	 * @param navigationStatus
	 */
	public void navigateNext(final boolean navigationStatus)
	{
		// A new Handler created on the main thread posts the switch to the next screen 1500 ms
		// later, which keeps the splash visible for that time.
		new Handler().postDelayed(new Runnable() {
			/**
			 * Navigation moves for the next activity depending on the log in status
			 */
			@Override
			public void run() {
				// Navigation to next screen

				if(navigationStatus)
				{
					// Only logged-in users get auto-sync started before the drawer opens.
					startAutoSync();
					Intent intent = new Intent(SplashScreenActivity.this, NavigationDrawer.class);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
					startActivity(intent);
				}

				// Finishing the splash keeps it off the back stack, so back from the next screen
				// does not return here.
				finish();
			}
		}, 1500);
	}

	/********************************Requesting Location ****************************************/

	@Override
	public void onLocationEnabled() {
		try {
			// Called once location settings are confirmed; a failure in initApp is caught here, so
			// navigation may not happen.
			initApp();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_PERMISSION_CODE)
		{
			// Back from the app-settings screen, the permissions are checked again; if any is
			// still missing, they are requested once more.
			if(AppInfoHelper.hasPermission(SplashScreenActivity.this, android.Manifest.permission.READ_PHONE_STATE) &&
					AppInfoHelper.hasPermission(SplashScreenActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
					AppInfoHelper.hasPermission(SplashScreenActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
					AppInfoHelper.hasPermission(SplashScreenActivity.this, Manifest.permission.CAMERA) &&
					AppInfoHelper.hasPermission(SplashScreenActivity.this, Manifest.permission.GET_ACCOUNTS) &&
					AppInfoHelper.hasPermission(SplashScreenActivity.this, Manifest.permission.RECORD_AUDIO))
			{
				proceedAfterPermissions();
			}
			else {
				String[] permissions = {
						android.Manifest.permission.READ_PHONE_STATE,
						android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.CAMERA,
						Manifest.permission.GET_ACCOUNTS,
						Manifest.permission.RECORD_AUDIO
				};
				AppInfoHelper.requestPermissions(SplashScreenActivity.this, permissions, REQUEST_PERMISSION_CODE);
			}

		}
		if(requestCode == 16487) {
			// For request code 16487, RESULT_OK continues start-up, RESULT_CANCELED closes the
			// splash screen, and any other result is ignored.
			switch(resultCode) {
				case Activity.RESULT_OK: {
					initApp();
					break;
				}
				case Activity.RESULT_CANCELED: {
					finish();
					break;
				}
				default: {
					break;
				}
			}
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Intent startServiceIntent = new Intent(this, NetworkSchedulerService.class);
			// NetworkSchedulerService runs only while this screen is visible and is stopped again
			// in onStop.
			startService(startServiceIntent);
		}
	}

	@Override
	protected void onStop()
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Intent stopServiceIntent = new Intent(this, NetworkSchedulerService.class);
			// The service is stopped before super.onStop(), so it does not outlive the visible
			// splash screen.
			stopService(stopServiceIntent);
		}
		super.onStop();
	}
}
