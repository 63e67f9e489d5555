/*
 * Shows video previews for a list of ImageData. On first creation it copies the image list,
 * location and widgetControl from the launch intent and adds PreviewVideosFragment, with
 * widgetControl as its only argument. All three values are saved in onSaveInstanceState and read
 * back on recreation, when no new fragment is added. The back button, the toolbar home item and a
 * click on a home-id view each hand the launch intent back with the current list and location.
 */
package com.dorridex.generali.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.example.model.ImageData;
import com.dorridex.generali.BaseActivity;
import com.dorridex.generali.R;
import com.dorridex.generali.fragments.PreviewVideosFragment;

import java.util.ArrayList;

/**
 * Hosts PreviewVideosFragment and returns the image list and location to the caller with RESULT_OK
 * on every exit path.
 */
public class PreviewVideos extends BaseActivity implements View.OnClickListener{


    private ActionBar actionBar;
    public ArrayList<ImageData> imageDataList;
    /**
     * Default used when the intent has no LatLon extra; on recreation it is replaced by the saved
     * value.
     */
    String latLon="0,0";
    /**
     * Unlike in PreviewAndMark, this field is saved and restored, so it survives recreation.
     */
    String widgetControl="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preview_video);

        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        imageDataList = new ArrayList<ImageData>();

        // The list, location and widgetControl are all read back from the values
        // onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            imageDataList = savedInstanceState.getParcelableArrayList("imagedatalist");
            latLon = savedInstanceState.getString("LatLon");
            widgetControl = savedInstanceState.getString("widgetControl");

        } else {
            // getExtras must be non-null on first creation. An absent extra leaves its field at
            // the default.
            if (getIntent().getExtras().getParcelableArrayList("imagedatalist") != null) {
                imageDataList = getIntent().getParcelableArrayListExtra("imagedatalist");
            }
            if (getIntent().getExtras().getString("LatLon") != null) {
                latLon = getIntent().getExtras().getString("LatLon");
            }
            if (getIntent().getExtras().getString("widgetControl") != null) {
                widgetControl = getIntent().getExtras().getString("widgetControl");
            }

            // Only widgetControl reaches the fragment through its arguments. The list stays on
            // this activity in the public imageDataList field.
            Fragment fragment = new PreviewVideosFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            Bundle bundle = new Bundle();
            bundle.putString("widgetControl",widgetControl);
            fragment.setArguments(bundle);
            transaction.replace(R.id.preview_videolayout, fragment);
            // Back is overridden without calling super, so the back button never pops this entry;
            // it finishes the activity instead.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("ActivityRecreated", true);
        outState.putParcelableArrayList("imagedatalist", imageDataList);
        outState.putString("LatLon", latLon);
        outState.putString("widgetControl", widgetControl);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // The launch intent is reused as the result, so every extra the caller sent,
                // widgetControl included, goes back with it. imagedatalist and LatLon are
                // overwritten with the current values.
                Intent intentBack = getIntent();
                intentBack.putParcelableArrayListExtra("imagedatalist", imageDataList);
                intentBack.putExtra("LatLon", latLon);
                //Setting the status
                setResult(RESULT_OK, intentBack);
                this.finish();
                break;
        }
        // super runs after finish and supplies the return value.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onClick(View view) {
        // Same exit as the toolbar home item, for a click on a view whose id is android.R.id.home.
        switch (view.getId()) {
            case android.R.id.home:
                Intent intentBack = getIntent();
                intentBack.putParcelableArrayListExtra("imagedatalist", imageDataList);
                intentBack.putExtra("LatLon", latLon);
                //Setting the status
                setResult(RESULT_OK, intentBack);
                this.finish();
                break;
        }
    }

    @Override
    public void onBackPressed ()
    {

        // Returns the same result as the two home paths without popping the fragment back stack.
        Intent intentBack = getIntent();
        intentBack.putParcelableArrayListExtra("imagedatalist", imageDataList);
        intentBack.putExtra("LatLon", latLon);
        //Setting the status
        setResult(RESULT_OK, intentBack);
        this.finish();

    }
}
