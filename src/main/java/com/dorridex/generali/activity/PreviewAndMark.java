/*
 * On first creation it reads the image list, location and widgetControl from the launch intent. It
 * then places MarkingFragment in the layout, passing the chosen position, that image's path, the
 * stored unique identifier and widgetControl. On recreation the list and location come back from
 * the saved state, and no new fragment is added because the fragment manager restores the existing
 * one.
 */
package com.dorridex.generali.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.example.model.ImageData;
import com.dorridex.generali.BaseActivity;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.fragments.MarkingFragment;
import com.dorridex.generali.utils.Logger;

import java.util.ArrayList;

/**
 * Full-screen preview of one image in landscape, handed to MarkingFragment. It returns the image
 * list and location to the caller with RESULT_OK.
 */
public class PreviewAndMark extends BaseActivity implements View.OnClickListener
{

	private ActionBar actionBar;
	public ArrayList<ImageData> imageDataList;
	/**
	 * Location handed back to the caller. It stays "0,0" when the launch intent has no LatLon
	 * extra.
	 */
	String latLon = "0,0";
	/**
	 * Passed through to MarkingFragment. It is not written in onSaveInstanceState, so after
	 * recreation it is back to the empty default.
	 */
	public String widgetControl="";

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);

		setContentView (R.layout.activity_preview_mark);

		actionBar = getSupportActionBar ();
		actionBar.setDisplayShowTitleEnabled (true);
		actionBar.setDisplayHomeAsUpEnabled (true);
		actionBar.setDisplayShowHomeEnabled (true);

		imageDataList = new ArrayList<ImageData> ();

		// Only the list and location are restored on this path.
		if (savedInstanceState != null)
		{
			imageDataList = savedInstanceState.getParcelableArrayList ("imagedatalist");
			latLon = savedInstanceState.getString ("LatLon");

		}
		else
		{
			// getExtras must be non-null on first creation. Any extra that is absent leaves its
			// field at the default.
			if (getIntent ().getExtras ().getParcelableArrayList ("imagedatalist") != null)
			{
				imageDataList = getIntent ().getParcelableArrayListExtra ("imagedatalist");
			}
			if (getIntent ().getExtras ().getString ("LatLon") != null)
			{
				latLon = getIntent ().getExtras ().getString ("LatLon");
			}
		    if (getIntent ().getExtras ().getString ("widgetControl") != null)
				{
					widgetControl =  getIntent ().getExtras ().getString ("widgetControl");
				}

			// show the image
			int position = getIntent ().getExtras ().getInt ("position", 0);

			String uniqueID = "";

			try
			{
				uniqueID = (String) EvidensFramework.preferences.getValue (getString (R.string.uniqueIdentifier), 3);
			}
			catch (Exception e)
			{
				Logger.logException (e);
			}
			// Lock the orientation to landscape
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			Fragment fragment = new MarkingFragment ();
			Bundle args = new Bundle ();
			args.putInt ("position", position);
			// position defaults to 0 and must be a valid index into imageDataList, because that
			// image's path is read here; an empty list makes get throw.
			args.putString ("unmarkedImagePath", imageDataList.get (position).getImagePath ());
			args.putString ("uID", uniqueID);
			args.putString ("widgetControl",widgetControl);
			fragment.setArguments (args);
			FragmentTransaction transaction = getFragmentManager ().beginTransaction ();
			transaction.replace (R.id.preview_marklayout, fragment);
				// addToBackStack would let back pop the fragment, but onBackPressed below doesn't
				// call super, so back finishes the activity instead.
				transaction.addToBackStack (null);

				transaction.commit ();

		}
	}

	@Override
	protected void onSaveInstanceState (Bundle outState)
	{
		super.onSaveInstanceState (outState);
		outState.putBoolean ("ActivityRecreated", true);
		outState.putParcelableArrayList ("imagedatalist", imageDataList);
		outState.putString ("LatLon", latLon);

	}

	@Override
	public boolean onOptionsItemSelected (MenuItem menuItem)
	{
		switch (menuItem.getItemId ())
		{
		case android.R.id.home:
			// getIntent returns the launch intent, so the result also carries every extra the
			// caller sent, with imagedatalist and LatLon overwritten by the current values.
			Intent intentBack = getIntent ();
			intentBack.putParcelableArrayListExtra ("imagedatalist", imageDataList);
			intentBack.putExtra ("LatLon", latLon);
			// Setting the status
			setResult (RESULT_OK, intentBack);
			this.finish ();
			break;
		}
		// super still runs after finish in the home case, and its result is returned.
		return super.onOptionsItemSelected (menuItem);
	}

	@Override
	public void onClick (View view)
	{
		// Gives a click on a view whose id is android.R.id.home the same exit as the toolbar home
		// item.
		switch (view.getId ())
		{
		case android.R.id.home:
			Intent intentBack = getIntent ();
			intentBack.putParcelableArrayListExtra ("imagedatalist", imageDataList);
			intentBack.putExtra ("LatLon", latLon);
			// Setting the status
			setResult (RESULT_OK, intentBack);
			this.finish ();
			break;
		}

	}

	@Override
	public void onBackPressed ()
	{
		// Back skips super, so it never pops MarkingFragment from the back stack. It returns the
		// same result as the home paths.
		Intent intentBack = getIntent ();
		intentBack.putParcelableArrayListExtra ("imagedatalist", imageDataList);
		intentBack.putExtra ("LatLon", latLon);
		// Setting the status
		setResult (RESULT_OK, intentBack);
		this.finish ();

	}
}
