/*
 * Hosts an image-attach screen. On a fresh start it reads the image list, a "LatLon" string and an
 * index from the launching intent, and shows an ImageAttachFragment given that index. On
 * recreation it restores the list and location from saved state and does not add the fragment
 * again. The list and location are saved in onSaveInstanceState under the same keys they are read
 * with. Back, the toolbar home item and a click on a view with the home id all finish the
 * activity.
 */
package com.dorridex.generali.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import com.example.model.ImageData;
import com.dorridex.generali.BaseActivity;
import com.dorridex.generali.R;
import com.dorridex.generali.fragments.ImageAttachFragment;

import java.util.ArrayList;

public class AttachMedia extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Starts as an empty list; on a fresh start it is replaced only when the intent carries an
	 * "imagedatalist" extra.
	 */
	public ArrayList<ImageData> imageDataList;
	
	/**
	 * Default kept when the intent has no "LatLon" string.
	 */
	String latLon = "0,0";
	private ActionBar actionBar;
	private int index = 0;

	@Override
	public void onBackPressed() {

		finish();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == android.R.id.home) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attachmedia);

		actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		imageDataList = new ArrayList<ImageData>();

		// A non-null bundle means the activity is being recreated, so the list and location come
		// from onSaveInstanceState rather than from the intent.
		if (savedInstanceState != null) {

			imageDataList = savedInstanceState
					.getParcelableArrayList("imagedatalist");
			latLon = savedInstanceState.getString("LatLon");
		} else {

			ArrayList<ImageData> imageData = getIntent().getExtras()
					.getParcelableArrayList("imagedatalist");

			if (imageData != null) {
				imageDataList = getIntent().getParcelableArrayListExtra(
						"imagedatalist");

			}

			if (getIntent().getExtras().getString("LatLon") != null) {
				latLon = getIntent().getExtras().getString("LatLon");
			}

			// Bundle.getInt gives 0 when the key is absent, so the fragment then gets index 0.
			index = getIntent().getExtras().getInt("index");

			Bundle bundle = new Bundle();

			bundle.putInt("index", index);

			ImageAttachFragment fragment = new ImageAttachFragment();
			fragment.setArguments(bundle);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.preview_attachlayout,
					fragment);
			// Back does not pop this entry, because onBackPressed finishes the activity directly.
			fragmentTransaction.addToBackStack((String) null);
			fragmentTransaction.commit();

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item finishes the activity, and the item is still passed on to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("ActivityRecreated", true);
		outState.putParcelableArrayList("imagedatalist", imageDataList);
		outState.putString("LatLon", latLon);
	}

}
