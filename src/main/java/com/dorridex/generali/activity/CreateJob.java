package com.dorridex.generali.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.example.model.FormItem;
import com.example.model.Transaction;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.gallery.SectionPagerAdapter;
import com.dorridex.generali.transformer.ScalePageTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Fetches the relevant form sections from the database, adds them to a {@link ViewPager} with the help of
 * {@link SectionPagerAdapter} and displays them to the user.
 * </p>
 *
 */

public class CreateJob extends AppCompatActivity implements View.OnClickListener {

    /**
     * Inflate {@link LayoutInflater}.
     */
    LayoutInflater layoutInflater;
    /**
     * Layout parameters {@link TableRow.LayoutParams} with fixed width
     */
    TableRow.LayoutParams fixedWidthParams, fullParams;
    /**
     * @see ViewPager.
     */
    public static ViewPager viewPager;
    /**
     * Views with sections using {@link SectionPagerAdapter}
     */
    public static SectionPagerAdapter viewPagerAdapter;
    /**
     * List of field types as an array
     */
    String[] fieldTypes = {"TextView", "RadioButton", "Spinner", "Switch", "Signature", "Seekbar", "DatePicker", "TimePicker", "Label", "TableStatic", "TableDynamic", "CheckBox", "GeoField"};
    /**
     * List of field names.
     */
    ArrayList<String> fieldNames;

    private long userId;

    private ImageView leftChevron, rightChevron;
    /**
     * Holds the title to be displayed for each section.
     */
    public static List<String> sectionTitles;
    /**
     * {@link FormItem} .
     * Holds information regarding each Section of form.
     */
    public static List<FormItem> sections;
    /**
     * List of Ids as String.
     */
    public static ArrayList<String> viewIds;

    private String errorMessage = "", userName = "";

    /**
     * Adds the given view to the {@link SectionPagerAdapter} and refreshes it.
     */
    public void addView(View v) {
        viewPagerAdapter.appendView(v);
        viewPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(CreateJob.this, NavigationDrawer.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        CreateJob.this.finish();
    }

    /**
     * Handles events for the left (<-) and right (->) arrows.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewcreatejob_chevronLeft:
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                break;
            case R.id.imageViewcreatejob_chevronRight:
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                break;
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_createjob);

        /** Load logged in username and Id from database*/
        List<Transaction> transactions = new DatabaseQueries(this).getInvestigatorDetails();
        if (transactions != null && transactions.size() > 0) {
            for (Transaction transaction : transactions) {
                userName = transaction.getInvestigatorName();
                userId = transaction.getInvestigatorId();
            }
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);

        /**
         * Setting the app name as title and the logged in user as subtitle of the actionbar.
         * */
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(getString(R.string.app_name));
            if (userName != null && userName.length() > 0) {
                getSupportActionBar().setSubtitle(userName + ", " + userId);
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        viewPager = (ViewPager) findViewById(R.id.pager);
        sectionTitles = new ArrayList<>();
        /**
         * Initializing the layout parameters.
         */
        fixedWidthParams = new TableRow.LayoutParams(getResources().getInteger(R.integer.tablerowwidth), TableRow.LayoutParams.MATCH_PARENT);
        fixedWidthParams.setMargins(1, 1, 1, 1);
        fullParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);

        /**
         * Initializing the Id's list.
         */
        viewIds = new ArrayList<String>();

        /**
         * Initializing {@link LayoutInflater}.
         */
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        /**
         *  Initializing the list of field names.
         */
        fieldNames = new ArrayList<String>();

        /*
        * Viewpager Page change listener for showing and hiding corresponding right and left arrows for each section
        */
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (viewPager.getCurrentItem() == 0) {
                    leftChevron.setVisibility(View.INVISIBLE);
                } else {
                    leftChevron.setVisibility(View.VISIBLE);
                }
                if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) {
                    rightChevron.setVisibility(View.INVISIBLE);
                } else {
                    rightChevron.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(CreateJob.this, NavigationDrawer.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            /**
             * Navigation status passed to the next activity.
             * */
            intent.putExtra("navDrawerStatus", 0);

            startActivity(intent);
            CreateJob.this.finish();
        }
        return false;
    }

    /**
     * <p>
     * Fetches the relevant form sections from the database, adds them to a {@link ViewPager} with the help of
     * {@link SectionPagerAdapter} and displays them to the user.
     * </p>
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            if (sections != null) {
                viewPagerAdapter = new SectionPagerAdapter(getSupportFragmentManager(), sections);
                viewPager.setAdapter(viewPagerAdapter);
                viewPager.setOffscreenPageLimit(sections.size());

                viewPager.setPageTransformer(true, new ScalePageTransformer());
            } else {
                DatabaseQueries db = new DatabaseQueries(this);
       /*
        * Fetching the list of all sections and storing their titles in a list
       */
                sections = db.getSectionHeaders();
                for (int i = 0; i < sections.size(); i++) {
                    sectionTitles.add(sections.get(i).getTitle());
                }

                /**
                 * Setting up new adapter.
                 */
                viewPagerAdapter = new SectionPagerAdapter(getSupportFragmentManager(), sections);
                viewPager.setAdapter(viewPagerAdapter);
                viewPager.setOffscreenPageLimit(sections.size());

                viewPager.setPageTransformer(true, new ScalePageTransformer());
            }

            /**
             * Handling visibility of arrows.
             */

            leftChevron = (ImageView) findViewById(R.id.imageViewcreatejob_chevronLeft);
            leftChevron.setOnClickListener(this);
            if (viewPager.getCurrentItem() == 0) {
                leftChevron.setVisibility(View.INVISIBLE);
            }
            rightChevron = (ImageView) findViewById(R.id.imageViewcreatejob_chevronRight);
            rightChevron.setOnClickListener(this);
            if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) {
                rightChevron.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            errorMessage = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(errorMessage, "CreateJob : onResume", null, "Error");
        }

    }

    @Override
    protected void onDestroy() {
        if (viewPager == findViewById(R.id.pager)) {
            viewPager = null;
            viewPagerAdapter = null;
        }
        super.onDestroy();
    }
}
