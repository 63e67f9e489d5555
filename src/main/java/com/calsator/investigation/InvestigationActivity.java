/*
 * Hosts one case's survey as swipeable form pages. onCreate gathers the user id, section id and
 * intent extras, shows a loading dialog and starts LoadFormsTask. That task builds one BaseSection
 * per database entry chosen by product type, fills pageForms and pageKeys, and creates the pager
 * adapter; its onPostExecute attaches the adapter, wires the chevrons and may offer to resume.
 * submitCases runs SubmitCasesTask, which validates and saves pages in key order, then shows the
 * stored response or returns to the first failing page. The chevron fields are assigned only when
 * loading completes, so the page listener and chevron clicks rely on that having happened.
 */
package com.calsator.investigation;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.example.model.CaseEntry;
import com.example.model.CaseHistory;
import com.calsator.section.BaseSection;
import com.dorridex.generali.BaseActivity;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.factory.WidgetFactory;
import com.dorridex.generali.activity.NavigationDrawer;
import com.dorridex.generali.activity.SettingsActivity;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.fragments.CaseInfoDialogFragment;
import com.dorridex.generali.fragments.ProgressDialogFragment;
import com.dorridex.generali.helper.ToastHelper;
import com.dorridex.generali.transformer.ScalePageTransformer;
import com.dorridex.generali.utils.Logger;
import com.google.android.material.snackbar.Snackbar;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class InvestigationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Label getter/setter contract; instances are held per integer key in pageCallbacks.
     */
    public interface Callback2 {
        void setLabel(String label);

        String getLabel();
    }
    CoordinatorLayout parentCoordinateLayout;
    public ViewPager viewPager;
    public InvestigationPagerAdapter pagerAdapter;
    /**
     * Section views keyed by section entry id; the linked map keeps insertion order, so its key
     * order matches both pageKeys and the adapter's positions.
     */
    public LinkedHashMap<Integer, BaseSection> pageForms;
    public HashMap<Integer, Callback2> pageCallbacks;
    public HashMap<Integer, String> fieldValues;
    public int pendingMediaFieldId = 0;
    private TextView offlineMsg;
    /**
     * Copy of pageForms keys taken once loading finishes; SubmitCasesTask turns loop index i into
     * a section through it.
     */
    private List<Integer> pageKeys;
    /**
     * resumeItem holds the last section id read from case history and is later used directly as a
     * pager position.
     */
    private int resumeItem, navDrawerStatus, sectionId;
    private String uniqueIdentifier, responseProductType, intentFrom;
    /**
     * Static, so it holds the most recently formatted exception text across all instances.
     */
    private static String errorMessage = "";

    private DatabaseQueries dbHelper;
    private ProgressDialogFragment loadingDialog;
    private ImageView leftChevron, rightChevron;

    /**
     * The position argument is not read; every page is validated on the background task, and the
     * outcome arrives in SubmitCasesTask.onPostExecute.
     */
    public void submitCases(int position) {
        new SubmitCasesTask().execute(new String[0]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the fragment at the current pager position, looked up through the
        // adapter's list of fragments it has created.
        pagerAdapter.getFragment(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.offline_msg:
                offlineMsg.setVisibility(View.GONE);
                break;

            case R.id.imageView_chevronLeft:
                // The left chevron is hidden on page 0 and the right one on the last page, so
                // these steps normally stay within the page range.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                break;

            case R.id.imageView_chevronRight:
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_investigation);

        parentCoordinateLayout = (CoordinatorLayout) findViewById(R.id.parentCoordinateLayout);
        dbHelper = new DatabaseQueries(this);
        pageForms = new LinkedHashMap();
        pageCallbacks = new HashMap<>();
        fieldValues = new HashMap<>();

        // Per-app private preferences supply the case's unique identifier, defaulting to an empty
        // string.
        SharedPreferences userSharedPreference = this.getSharedPreferences(this.getString(R.string.sharedpreference), Context.MODE_PRIVATE);

        uniqueIdentifier = userSharedPreference.getString(this.getString(R.string.uniqueIdentifier), "");
        try {
            // If this lookup throws, the failure is logged and sectionId stays 0.
            sectionId = dbHelper.getSurveyId();
        } catch (Exception ex) {
            errorMessage = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(errorMessage, "InvestigationActivity : onCreate", null, "Error");
        }
        Intent intent = getIntent();
        try {
            // getExtras() returns null when the intent carries no extras; the NullPointerException
            // is logged and the field keeps its default, 0 here or null for the two strings below.
            navDrawerStatus = intent.getExtras().getInt("navDrawerStatus");
        } catch (NullPointerException ex) {
            errorMessage = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(errorMessage, "InvestigationActivity : onCreate", null, "Error");
        }
        try {
            intentFrom = intent.getExtras().getString("intentFrom");
        } catch (NullPointerException ex) {
            errorMessage = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(errorMessage, "InvestigationActivity : onCreate", null, "Error");
        }
        try {
            responseProductType = intent.getExtras().getString("responseProductType");
        } catch (NullPointerException ex) {
            errorMessage = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(errorMessage, "InvestigationActivity : onCreate", null, "Error");
        }

        String appName = this.getString(R.string.app_name);
        try {
            // The resource app name is the fallback; it is replaced only if the preference lookup
            // succeeds.
            appName = (String) EvidensFramework.preferences.getValue(this.getString(R.string.app_name), 3);
        } catch (Exception ex) {
            Logger.logException(ex);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(appName);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            EvidensFramework.logger.logEvent(this.getString(R.string.null_or_empty), "InvestigationActivity : onCreate", null, "Error");
        }

        offlineMsg = (TextView) findViewById(R.id.offline_msg);
        // The offline message view is also stored in the inherited rootView field.
        rootView = offlineMsg;
        offlineMsg.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Keeps the chevrons in step with the selected page: left hidden on the first
                // page, right hidden on the last, both shown elsewhere.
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
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Reusing a dialog already registered under the "Progress" tag avoids showing a second one
        // when the fragment manager has restored the old dialog.
        loadingDialog = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("Progress");
        if (loadingDialog == null) {
            loadingDialog = ProgressDialogFragment.newInstance(getResources().getString(R.string.loading_forms));
            loadingDialog.show(getSupportFragmentManager(), "Progress");
        }
        // Non-cancelable so the user cannot dismiss the dialog before the pages exist; it is
        // dismissed in LoadFormsTask.onPostExecute.
        loadingDialog.setCancelable(false);
        new LoadFormsTask().execute();

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_section_toolbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            // Uses reflection on the action bar's MenuBuilder to make menu item icons visible; a
            // missing method is only logged, while any other reflection failure is rethrown.
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (NoSuchMethodException e) {
                    errorMessage = ExceptionFormatter.format(e);
                    EvidensFramework.logger.logEvent(errorMessage, "InvestigationActivity : onMenuOpened", null, "Error");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Settings opens the settings screen, more info shows the case info dialog, and home
        // returns to NavigationDrawer with CLEAR_TOP and the saved navDrawerStatus before
        // finishing; false is returned in every case.
        if (id == R.id.action_section_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
        else if(id == R.id.action_more_info){
            new CaseInfoDialogFragment().show(getSupportFragmentManager(), "case_header_fragment");

        }
        else if (id == android.R.id.home) {
            Intent intent=new Intent(this,NavigationDrawer.class);
            intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("navDrawerStatus",navDrawerStatus);
            startActivity(intent);
            finish();
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Case forms loader task
     */
    private class LoadFormsTask extends AsyncTask<Void, String, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            WidgetFactory widgetFactory = new WidgetFactory(InvestigationActivity.this);

            try {
                if (dbHelper != null) {
                    List<CaseEntry> panes;
                    // Maps the product type to a section variant: "Two Wheeler" gives "TW",
                    // "Private Car" or "Commercial Vehicle - Taxi" give "Simple", and any other
                    // value gives "Commercial".
                    if (responseProductType.contentEquals("Two Wheeler")) {
                        panes = dbHelper.getSectionForFormId(sectionId, "TW");
                    } else if (responseProductType.contentEquals("Private Car") || responseProductType.contentEquals("Commercial Vehicle - Taxi")) {
                        panes = dbHelper.getSectionForFormId(sectionId, "Simple");
                    } else {
                        panes = dbHelper.getSectionForFormId(sectionId, "Commercial");
                    }
                    for (CaseEntry entry : panes) {
                        BaseSection paneView = widgetFactory.createWidget(entry);
                        // Entries for which the factory returns null get no page, so the page
                        // count can be below panes.size().
                        if (paneView != null) {
                            pageForms.put(entry.getId(), paneView);
                        }
                    }
                    // pageKeys and the adapter are built here on the background thread, but the
                    // adapter is only attached to the pager in onPostExecute on the main thread.
                    pageKeys = new ArrayList<>(pageForms.keySet());
                    pagerAdapter = new InvestigationPagerAdapter(getSupportFragmentManager(), pageForms, InvestigationActivity.this);
                    // A limit equal to the entry count keeps every page's fragment alive while
                    // swiping, so pages are not torn down and rebuilt.
                    viewPager.setOffscreenPageLimit(panes.size());
                    try {
                        // Holds the task, and so the loading dialog, for two more seconds before
                        // onPostExecute runs.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        errorMessage = ExceptionFormatter.format(e);
                        EvidensFramework.logger.logEvent(errorMessage, "InvestigationActivity : UILoader-doInBackground", null, "Error");
                    }

                } else {
                    EvidensFramework.logger.logEvent(InvestigationActivity.this.getString(R.string.null_or_empty), "InvestigationActivity : UILoader-doInBackground", null, "Error");
                }
            } catch (Exception e) {
                errorMessage = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(errorMessage, "InvestigationActivity : UILoader-doInBackground", null, "Error");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Set on the main thread; the adapter's keys come from the same map as pageKeys, so
            // pager positions and submit indices agree.
            viewPager.setAdapter(pagerAdapter);
            viewPager.setPageTransformer(true, new ScalePageTransformer());

            leftChevron = (ImageView) findViewById(R.id.imageView_chevronLeft);
            leftChevron.setOnClickListener(InvestigationActivity.this);

            // The listener above runs only when the page changes, so the state for the starting
            // page is set here.
            if (viewPager.getCurrentItem() == 0) {
                leftChevron.setVisibility(View.INVISIBLE);
            }

            rightChevron = (ImageView) findViewById(R.id.imageView_chevronRight);
            rightChevron.setOnClickListener(InvestigationActivity.this);

            // Using >= also covers an empty form: with size 0, 0 >= -1 hides the right chevron;
            // with one page, 0 >= 0 hides both chevrons.
            if (viewPager.getCurrentItem() >= pageForms.size() - 1) {
                rightChevron.setVisibility(View.INVISIBLE);
            }

            if (loadingDialog != null) {
                loadingDialog.dismissAllowingStateLoss();
            }

            // When several history rows exist the loop leaves the last one's section id; rows with
            // ids 2 then 4 give resumeItem 4.
            List<CaseHistory> caseSummaries = dbHelper.getCaseHistory(DbSchema.caseHistoryTable, uniqueIdentifier);
            if (caseSummaries != null && caseSummaries.size() > 0) {
                for (CaseHistory cs : caseSummaries) {
                    resumeItem = cs.getSectionId();
                }
            } else {
                EvidensFramework.logger.logEvent(null, "InvestigationActivity : onPostExecute", InvestigationActivity.this.getString(R.string.null_or_empty), "Error");
            }

            // The resume offer appears only when intentFrom is set and not "completed" in any
            // case, and a saved section above 0 exists.
            if (intentFrom != null && !(intentFrom.equalsIgnoreCase("completed"))) {
                if (resumeItem > 0) {
                    Snackbar.make(parentCoordinateLayout, "Case already under Investigation, Do you want to Resume?", Snackbar.LENGTH_LONG).setActionTextColor(androidx.core.content.ContextCompat.getColor(InvestigationActivity.this, R.color.amber))
                            .setAction("Resume", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    viewPager.setCurrentItem(resumeItem);
                                }
                            }).show();
                }
            }
        }
    }



    /**
     * Submit cases task
     */
    private class SubmitCasesTask extends AsyncTask<String, String, String> {
        /**
         * result is written by doInBackground and returned from it.
         */
        Dialog progressDialog = null;
        String result = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown first and its content is then replaced by the custom layout,
            // whose title and message views are filled in here.
            progressDialog = new ProgressDialog(InvestigationActivity.this);
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            TextView alertTitle = (TextView) progressDialog.findViewById(R.id.textView_Title);
            alertTitle.setText(InvestigationActivity.this.getString(R.string.app_name));
            TextView alertText = (TextView) progressDialog.findViewById(R.id.textView_Text);
            alertText.setText(InvestigationActivity.this.getString(R.string.data_submit_in_progress_message));
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Pages are checked in pageKeys order and checking stops at the first failure;
                // with three pages where the second fails, result is "1", and the first page has
                // already been saved while the third is not checked.
                if (pageForms != null && pageForms.size() > 0) {
                    int i = 0;
                    for (i = 0; i < pageForms.size(); i++) {
                        if (pageForms.get(pageKeys.get(i)).validateAndSave()) {
                            continue;
                        } else {
                            result = String.valueOf(i);
                            break;
                        }
                    }
                    // i reaches the page count only if no page failed; then status code 3 is
                    // stored with the current time and result becomes "success".
                    if (i == pageForms.size()) {
                        long datetime = Calendar.getInstance().getTimeInMillis();
                        dbHelper.updateTabStatus(3, uniqueIdentifier, datetime, null, null);
                        result = "success";
                    }
                }
            } catch (Exception ex) {
                EvidensFramework.logger.logEvent(ex.getMessage(), "InvestigationActivity", "doInBackground", "Error");
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null)
                progressDialog.dismiss();
            // "success" shows the stored response value, any other non-null result is read as the
            // index of the failing page, and null shows a failure toast.
            if (result != null) {
                switch (result) {
                    case "success":
                        String responseValue = dbHelper.getResponseValue(uniqueIdentifier, sectionId);
                        // A missing or empty response value is replaced by the literal text "refer
                        // to UW" in the message.
                        if (responseValue == null || responseValue.length() <= 0) {
                            responseValue = "refer to UW";
                        }

                        final androidx.appcompat.app.AlertDialog.Builder msgDialog = new androidx.appcompat.app.AlertDialog.Builder(
                                InvestigationActivity.this);
                        msgDialog.setMessage(InvestigationActivity.this.getString(R.string.submit_msg)
                                + " " + "\"" + responseValue + "\"");
                        msgDialog.setCancelable(false);
                        // The dialog cannot be cancelled, so OK is the only way out: it returns to
                        // NavigationDrawer with navDrawerStatus and finishes this activity.
                        msgDialog.setPositiveButton(InvestigationActivity.this.getString(R.string.button_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(InvestigationActivity.this, NavigationDrawer.class);
                                        intent.putExtra("navDrawerStatus", navDrawerStatus);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                        msgDialog.show();

                        break;
                    default:
                        try {
                            // The index counts pageKeys, which share the adapter's order, so it
                            // selects the page that failed validation.
                            int page = Integer.parseInt(result);
                            viewPager.setCurrentItem(page);
                            ToastHelper.showToast(InvestigationActivity.this, "Cases submission failed");
                        } catch (Exception ex) {
                            Logger.logException(ex);
                        }
                        break;
                }
            } else {
                ToastHelper.showToast(InvestigationActivity.this, "Cases submission failed");
            }
        }

    }

}
