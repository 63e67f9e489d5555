/*
 * Hosts the case lists behind a navigation drawer. A tap on a drawer item swaps the list fragment
 * shown in the frame, and the chosen menu position is stored in EvidensFramework.preferences so
 * that restoreSelectedItem reopens it on the next onCreate. Other drawer items open the health
 * check dialog or help, run an app update, open settings or log out, and the floating button
 * starts case creation. Both onCreate and onResume open the MarkingDbTransaction singleton, delete
 * unmarked files and rows, then close it. onResume also checks for root with RootBeer and, on a
 * rooted device, wipes local data and sends the user back to login.
 */
package com.dorridex.generali.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.casecreation.CreateCase;
import com.example.model.Transaction;
import com.dorridex.generali.BaseActivity;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.connection.NetworkChecker;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.MarkingDbTransaction;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.fragments.CompletedFragment;
import com.dorridex.generali.fragments.DraftFragment;
import com.dorridex.generali.fragments.HealthCheckFragment;
import com.dorridex.generali.fragments.InboxFragment;
import com.dorridex.generali.fragments.SubmittedFragment;
import com.dorridex.generali.helper.StorageHelper;
import com.dorridex.generali.helper.ToastHelper;
import com.dorridex.generali.utils.AppUpdater;
import com.dorridex.generali.utils.Logger;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.scottyab.rootbeer.RootBeer;

import java.lang.reflect.Method;
import java.util.List;

public class NavigationDrawer extends BaseActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener
{
	/**
	 * Static and reassigned on every onCreate, so these refer to the toolbar and action bar of the
	 * most recently created instance until that instance is destroyed.
	 */
	public static Toolbar toolbar;
	public static ActionBar actionBar;
	private DrawerLayout drawerLayout;
	private NavigationView navigationView;
	private FloatingActionButton fab;
	/**
	 * Menu position sent to SettingsActivity as the navDrawerStatus extra. It is read from
	 * preferences in restoreSelectedItem, so it keeps its default 0 if that read throws first.
	 */
	private int navDrawerSelectedItem;
	TextView offlineMsg;
	/**
	 * Reassigned from MarkingDbTransaction.getInstance in onCreate and onResume. Each use opens
	 * and closes the database inside one try block.
	 */
	MarkingDbTransaction session = null;
	String appTitle;
	/**
	 * Set from the Customer_Case_IRNO intent extra before showCustomerSuccessDialog reads it.
	 */
	String customerCaseIrno;

	private static final String TAG = NavigationDrawer.class.getSimpleName ();

	/**
	 * Rebuilds the selection saved by onNavigationItemSelected. The stored value is a menu
	 * position, not an item id, so getItem turns it into an item and the switch maps that item's
	 * id to a fragment and a subtitle. For example, a stored 2 checks the third menu item, and if
	 * that is the completed item, CompletedFragment fills the frame. Unlike a manual pick, it
	 * passes the stored priority filter to newInstance.
	 */
	private void restoreSelectedItem ()
	{
		try
		{
			navDrawerSelectedItem = (int) EvidensFramework.preferences.getValue (getString (R.string.nav_drawer_selected_item), 1);

			int priorityFilter = (int) EvidensFramework.preferences.getValue (getString (R.string.priority_selected), 1);

			// A position the menu doesn't have makes getItem throw. The exception lands in the
			// catch below and leaves the frame as it was.
			MenuItem selectedItem = navigationView.getMenu ().getItem (navDrawerSelectedItem);
			selectedItem.setChecked (true);

			FragmentTransaction fragmentManager = getSupportFragmentManager ().beginTransaction ();

			// An item id outside these four cases leaves the transaction uncommitted and the
			// subtitle unchanged.
			switch (selectedItem.getItemId ())
			{
				case R.id.inbox:

					fragmentManager.replace (R.id.frame, InboxFragment.newInstance (priorityFilter)).commit ();
					// actionBar is the static field assigned during the toolbar setup in onCreate,
					// so this method must run after that setup.
					actionBar.setSubtitle (getString (R.string.inbox));
					break;

				case R.id.draft:

					fragmentManager.replace (R.id.frame, DraftFragment.newInstance (priorityFilter)).commit ();
					actionBar.setSubtitle (getString (R.string.draft));
					break;

				case R.id.completed:

					fragmentManager.replace (R.id.frame, CompletedFragment.newInstance (priorityFilter)).commit ();
					actionBar.setSubtitle (getString (R.string.completed));
					break;

				case R.id.submitted:

					fragmentManager.replace (R.id.frame, SubmittedFragment.newInstance (priorityFilter)).commit ();
					actionBar.setSubtitle (getString (R.string.submitted));
					break;
			}
		}
		catch (Exception e)
		{
			EvidensFramework.logger.logEvent (ExceptionFormatter.format (e), getClass ().getSimpleName () + ": setNavigationViewItemSelected", null, "Error");
		}
	}

	/**
	 * The dialog can only be closed with its close icon, because setCancelable(false) blocks the
	 * back button and outside taps. The message is the success text followed by customerCaseIrno
	 * in bold.
	 */
	private void showCustomerSuccessDialog ()
	{
		final Dialog dialog = new Dialog (this);
		dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
		dialog.setCancelable (false);
		dialog.setContentView (R.layout.dialog_customer_success);
		TextView messageText = (TextView) dialog.findViewById (R.id.textView_Comment);
		messageText.setText (TextUtils.concat (getString (R.string.customer_case_success), Html.fromHtml ("<b>" + customerCaseIrno + "</b>")));
		ImageView img_close = (ImageView) dialog.findViewById (R.id.imageView_close);
		img_close.setOnClickListener (new View.OnClickListener ()
		{
			@Override
			public void onClick (View view)
			{
				dialog.dismiss ();
			}
		});
		dialog.show ();
	}

	/**
	 * Checks the tapped item, closes the drawer, then either swaps the frame fragment or starts
	 * another action. Only the four list items set selectedState (inbox 0, draft 1, completed 2,
	 * submitted 3). Every other item unchecks itself and leaves selectedState at 0, so health
	 * check, guide, update, settings and logout all store position 0.
	 */
	@Override
	public boolean onNavigationItemSelected (MenuItem menuItem)
	{
		menuItem.setChecked (true);

		drawerLayout.closeDrawers ();

		// Begun on every tap but committed only in the four list cases.
		FragmentTransaction fragmentManager = getSupportFragmentManager ().beginTransaction ();
		int selectedState = 0;

		switch (menuItem.getItemId ())
		{
			case R.id.inbox:
				// Manual picks always pass 0 to newInstance, whatever priority filter
				// restoreSelectedItem last used.
				fragmentManager.replace (R.id.frame, InboxFragment.newInstance (0)).commit ();
				actionBar.setSubtitle (getString (R.string.inbox));
				break;

			case R.id.draft:
				fragmentManager.replace (R.id.frame, DraftFragment.newInstance (0)).commit ();
				actionBar.setSubtitle (getString (R.string.draft));
				selectedState = 1;
				break;
			case R.id.completed:
				fragmentManager.replace (R.id.frame, CompletedFragment.newInstance (0)).commit ();
				actionBar.setSubtitle (getString (R.string.completed));
				selectedState = 2;
				break;

			case R.id.submitted:
				fragmentManager.replace (R.id.frame, SubmittedFragment.newInstance (0)).commit ();
				actionBar.setSubtitle (getString (R.string.submitted));
				selectedState = 3;

				break;

			case R.id.health_check:
				menuItem.setChecked (false);
				FragmentManager fragment = getSupportFragmentManager ();
				// Shown as a dialog over the current list, so the frame keeps its fragment.
				new HealthCheckFragment ().show (fragment, "fragment_healthcheck");
				break;
			case R.id.guide:
				menuItem.setChecked (false);
				Intent intenHelp = new Intent (this, HelpActivity.class);
				startActivity (intenHelp);
				break;
			case R.id.update_app:
				menuItem.setChecked (false);
				NetworkChecker connectionDetector = new NetworkChecker (this);

				// The update runs only when NetworkChecker reports a connection; otherwise a toast
				// explains why nothing happens.
				if (connectionDetector.isOnline ())
				{
					AppUpdater updateData = new AppUpdater (this);
					updateData.update ();
				}
				else
				{
					ToastHelper.showToast (this, getString (R.string.no_internet_master_data));
				}
				break;
			case R.id.settings:
				menuItem.setChecked (false);
				Intent i = new Intent (this, SettingsActivity.class);
				// The current position goes along as navDrawerStatus. This activity then finishes,
				// so SettingsActivity replaces it instead of stacking on top.
				i.putExtra ("navDrawerStatus", navDrawerSelectedItem);
				startActivity (i);
				finish ();
				break;
			case R.id.logout:
				menuItem.setChecked (false);
				try
				{
					// Logout clears the logged-in flag, sets the investigator status to 0 in the
					// database and disables autosync, and only then starts LoginActivity. Each
					// preference write logs its own failure, so one failed write doesn't stop the
					// rest.
					EvidensFramework.preferences.putValue (getString (R.string.isLoggedIn), false, 2);
				}
				catch (Exception e)
				{
					EvidensFramework.logger.logEvent (ExceptionFormatter.format (e), getClass ().getSimpleName () + ": onClick-Logout", null, "Error");
				}
				DatabaseQueries dQuery = new DatabaseQueries (this);
				dQuery.updateInvestigatorStatus (0); // Logout=0

				// Setting it false on logout, so that autosync will not occur
				// Again
				try
				{
					EvidensFramework.preferences.putValue (getString (R.string.isautosyncenabled), false, 2);
				}
				catch (Exception ex)
				{
					EvidensFramework.logger.logEvent (ExceptionFormatter.format (ex), TAG + " : onCreate", null, "Error");
				}

				Intent intent = new Intent (this, LoginActivity.class);
				// With FLAG_ACTIVITY_CLEAR_TOP, activities above an existing LoginActivity in the
				// task are closed instead of a second LoginActivity being stacked.
				intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity (intent);
				this.finish ();
				ToastHelper.showToast (this, getString (R.string.logout_successful));
				break;
		}

		try
		{
			// Runs after every branch, settings and logout included. It stores selectedState as
			// the position restoreSelectedItem reads on the next onCreate.
			EvidensFramework.preferences.putValue (getString (R.string.nav_drawer_selected_item), selectedState, 1);
		}
		catch (Exception e)
		{
			EvidensFramework.logger.logEvent (ExceptionFormatter.format (e), getClass ().getSimpleName () + ": onClick", null, "Error");
		}

		// Returning false tells NavigationView not to mark the item as selected itself; the
		// explicit setChecked calls above decide the checked state.
		return false;
	}

	@Override
	protected boolean onPrepareOptionsPanel (View view, Menu menu)
	{
		// Make the menu icons visible through the hidden MenuBuilder method
		if (menu != null && menu.getClass ().getSimpleName ().equals ("MenuBuilder"))
		{
			try
			{
				// The class check compares only the simple name. If the method is missing or not
				// callable, the exception is logged and super still prepares the panel.
				Method m = menu.getClass ().getDeclaredMethod ("setOptionalIconsVisible", Boolean.TYPE);
				m.setAccessible (true);
				m.invoke (menu, true);
			}
			catch (Exception e)
			{
				Logger.logErrorWithCause (getClass ().getSimpleName (), "onMenuOpened, but unable to set icons", e);
			}
		}

		return super.onPrepareOptionsPanel (view, menu);
	}

	@Override
	public void onClick (View view)
	{
		// Only a click from the view with id R.id.fab does anything. setFlags replaces any flags
		// on the intent with CLEAR_TOP, and this activity finishes after CreateCase starts.
		if (view.getId () == R.id.fab)
		{
			Intent intent;
			intent = new Intent (this, CreateCase.class);
			intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity (intent);
			this.finish ();
		}
	}

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		try
		{
			Intent intent = getIntent ();
			// getIntent returns the intent that started this activity, so the dialog appears only
			// when the caller sent Customer_Case_IRNO.
			if (intent.getStringExtra ("Customer_Case_IRNO") != null)
			{
				customerCaseIrno = intent.getStringExtra ("Customer_Case_IRNO");
				showCustomerSuccessDialog ();
			}
			// The session opens, deletes the unmarked files and rows, and finally closes even when one of
			// these steps throws.
			session = MarkingDbTransaction.getInstance (this);
			session.openDatabase ();
			session.deleteUnmarkedFiles ();
			session.deleteUnmarkedRows ();
		}

		catch (Exception ex)
		{
			EvidensFramework.logger.logEvent (ExceptionFormatter.format (ex), getClass ().getSimpleName () + ": onCreate", null, "Error");
		}
		finally
		{
			if (session != null)
			{
				session.closeDatabase ();
			}
		}

		setContentView (R.layout.activity_navigation_drawer);

		try
		{
			// Setting toolbar title
			appTitle = (String) EvidensFramework.preferences.getValue (getString (R.string.app_name), 3);

		}
		catch (Exception ex)
		{
			EvidensFramework.logger.logEvent (ExceptionFormatter.format (ex), getClass ().getSimpleName () + ": onCreate", null, "Error");
		}

		// Setup Toolbar
		toolbar = (Toolbar) findViewById (R.id.toolbar);
		// The static toolbar is overwritten even with null, but actionBar is reassigned only when
		// a toolbar is found; otherwise it keeps its previous value.
		if (toolbar != null)
		{
			setSupportActionBar (toolbar);
			actionBar = getSupportActionBar ();
			if (actionBar != null)
			{
				actionBar.setDisplayShowTitleEnabled (true);
				// appTitle is still null here if the preference read above threw.
				actionBar.setTitle (appTitle);
				actionBar.setDisplayHomeAsUpEnabled (true);
				actionBar.setDisplayShowHomeEnabled (true);
			}
		}

		fab = (FloatingActionButton) findViewById (R.id.fab);
		fab.setOnClickListener (this);

		offlineMsg = (TextView) findViewById (R.id.offline_msg);
		// Hands the offline message view to the inherited rootView field.
		rootView = offlineMsg;

		// Setup Navigation Drawer
		drawerLayout = (DrawerLayout) findViewById (R.id.drawer);
		// onDrawerSlide fades the floating button as the drawer opens. Alpha is 1 minus the slide
		// offset, so offset 0 (closed) gives 1, 0.25 gives 0.75, and 1 (fully open) gives 0. The
		// other two overrides only call super.
		ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle (this, drawerLayout, R.string.open_drawer, R.string.close_drawer)
		{
			@Override
			public void onDrawerOpened (View drawerView)
			{
				super.onDrawerOpened (drawerView);
			}

			@Override
			public void onDrawerSlide (View drawerView, float slideOffset)
			{
				super.onDrawerSlide (drawerView, slideOffset);
				fab.setAlpha (1.0f - slideOffset);
			}

			@Override
			public void onDrawerClosed (View drawerView)
			{
				super.onDrawerClosed (drawerView);
			}
		};
		drawerLayout.setDrawerListener (drawerToggle);
		// syncState matches the toggle icon to the drawer's current open or closed state.
		drawerToggle.syncState ();

		navigationView = (NavigationView) findViewById (R.id.navigation_view);
		navigationView.setNavigationItemSelectedListener (this);

		View navigationHeader = navigationView.inflateHeaderView (R.layout.nav_drawer_header);
		TextView investigatorName = (TextView) navigationHeader.findViewById (R.id.navHeaderInvestigatorName);
		TextView investigatorCode = (TextView) navigationHeader.findViewById (R.id.navHeaderInvestigatorCode);
		RelativeLayout headerRelativeLayout = (RelativeLayout) navigationHeader.findViewById (R.id.headerRelativeLayout);

		// An empty listener still makes the header clickable, so taps on it are consumed and do
		// nothing.
		headerRelativeLayout.setOnClickListener (new View.OnClickListener ()
		{
			@Override
			public void onClick (View view)
			{
			}
		});

		String name = "";

		try
		{

			// The name label is filled from the loggedInInvCode preference, not from the database,
			// and name stays empty if this read throws.
			name = (String) EvidensFramework.preferences.getValue (getString (R.string.loggedInInvCode), 3);

		}
		catch (Exception e)
		{
			EvidensFramework.logger.logEvent (ExceptionFormatter.format (e), getClass ().getSimpleName () + ": onCreate- username from sharedpref", null, "Error");
		}

		// Both header labels are set only when the investigator query returns at least one row,
		// and the code comes from the first row. If the query returns no rows, the header keeps
		// the text from its layout.
		List<Transaction> investigatorDetails = new DatabaseQueries (this).getInvestigatorDetails ();
		if (investigatorDetails != null && investigatorDetails.size () > 0)
		{
			try
			{
				investigatorName.setText (name);
				investigatorCode.setText (investigatorDetails.get (0).getInvestigatorCode ());
			}
			catch (Exception e)
			{
				EvidensFramework.logger.logEvent (ExceptionFormatter.format (e), getClass ().getSimpleName () + ": onCreate", null, "Error");
			}
		}
		// Must run after navigationView and actionBar are assigned, since it uses both.
		restoreSelectedItem ();
		try
		{
			// Creates the folder named by R.string.appfolder. A failure is logged and the screen
			// still opens.
			StorageHelper.instance.createFolder (getString (R.string.appfolder), "");
		}
		catch (Exception ex)
		{
			EvidensFramework.logger.logEvent (ExceptionFormatter.format (ex), getClass ().getSimpleName () + ": onCreate", null, "Error");
		}

	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu)
	{
		// Returns true without adding items, so the options menu is allowed to show but has no
		// entries of its own.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{

		int id = item.getItemId ();
		// The toolbar's home button toggles the drawer instead of navigating up. The method
		// returns false for every item, home included.
		if (id == android.R.id.home)
		{
			// Open & Close Navigation drawer
			if (drawerLayout.isDrawerOpen (navigationView))
			{
				drawerLayout.closeDrawer (navigationView);
			}
			else
			{
				drawerLayout.openDrawer (navigationView);
			}
		}
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu (Menu menu)
	{
		return true;
	}

	@Override
	protected void onResume ()
	{
		// Repeats the unmarked-file and unmarked-row cleanup from onCreate on every resume, so a
		// first start runs it twice. Failures here go to Logger.logException, not to the framework
		// logger.
		super.onResume ();
		try
		{
			session = MarkingDbTransaction.getInstance (this);
			session.openDatabase ();
			session.deleteUnmarkedFiles ();
			session.deleteUnmarkedRows ();
		}
		catch (Exception e)
		{
			Logger.logException (e);
		}
		finally
		{
			if (session != null)
			{
				session.closeDatabase ();
			}
		}

		// When root.isRooted() is true, the database and app folder are deleted before the dialog
		// appears. The data is gone whatever the user then does.
		RootBeer root = new RootBeer (NavigationDrawer.this);
		if (root.isRooted ())
		{

			try
			{
				deleteDatabase ("futuregenerali.db");
				String strEvidensFolder = getResources ().getString (R.string.appfolder);

				// The folder is removed only when folderManager reports it as a directory. A
				// failed delete is logged without stopping the dialog below.
				if (Boolean.valueOf (EvidensFramework.folderManager.isDirectory (strEvidensFolder)))
				{
					try
					{
						// Deleting the folder
						EvidensFramework.folderManager.deleteRecursive (strEvidensFolder);
					}
					catch (Exception ex)
					{
						EvidensFramework.logger.logEvent (ExceptionFormatter.format (ex), getClass ().getSimpleName () + ": onResume", null, "Error");
					}
				}
				// The alert's single Close button clears the logged-in flag, starts LoginActivity
				// and finishes this activity. Because the check runs on every resume, a rooted
				// device gets the wipe and the dialog again each time.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder (NavigationDrawer.this);
				alertDialog.setTitle (getResources ().getString (R.string.app_name));
				alertDialog.setMessage ("This Device is Rooted! You cannot access the application");
				alertDialog.setPositiveButton ("Close", new DialogInterface.OnClickListener ()
				{
					public void onClick (DialogInterface dialog, int which)
					{
						try
						{
							EvidensFramework.preferences.putValue (getString (R.string.isLoggedIn), false, 2);
						}
						catch (Exception e)
						{
							EvidensFramework.logger.logEvent (ExceptionFormatter.format (e), getClass ().getSimpleName () + ": onResume", null, "Error");
						}

						Intent intent = new Intent (NavigationDrawer.this, LoginActivity.class);
						NavigationDrawer.this.startActivity (intent);
						NavigationDrawer.this.finish ();

						System.gc ();
						NavigationDrawer.this.finish ();

					}
				});
				alertDialog.show ();
			}
			catch (Exception ex)
			{
				EvidensFramework.logger.logEvent (ExceptionFormatter.format (ex), getClass ().getSimpleName () + ": onResume", null, "Error");
			}
		}

	}

	@Override
	protected void onStart ()
	{
		super.onStart ();

	}

	@Override
	protected void onStop ()
	{
		super.onStop ();
	}

	@Override
	protected void onDestroy ()
	{
		// The statics are cleared only while they still hold this instance's toolbar. If a newer
		// NavigationDrawer has already run onCreate and reassigned them, findViewById here returns
		// a different view, the comparison fails, and the newer instance keeps its toolbar and
		// action bar.
		if (toolbar != null && toolbar == findViewById (R.id.toolbar))
		{
			toolbar = null;
			actionBar = null;
		}
		super.onDestroy ();
	}
}
