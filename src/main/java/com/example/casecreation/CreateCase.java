/*
 * Hosts a case-creation form as a set of swipeable section pages. onCreate registers a
 * connectivity receiver, fills the toolbar from the stored investigator row, shows a loading
 * dialog and starts FormLoaderTask. That task builds one BaseSection per section header into
 * formMap, then, on the UI thread, attaches the SectionPagerAdapter and wires the chevron arrows.
 * ValidateTask then either steps to the next page after checking the current section, or uses
 * saveHeaderData to stamp a generated reference number on every field, save each section and hand
 * that number to CaseCreationTask. Back and home both return to NavigationDrawer and clear the
 * activity stack above it.
 */
package com.example.casecreation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.example.model.CaseEntry;
import com.example.model.FormItem;
import com.example.model.Transaction;
import com.calsator.base.FieldWidget;
import com.calsator.section.BaseSection;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.activity.NavigationDrawer;
import com.dorridex.generali.factory.WidgetFactory;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.fragments.ProgressDialogFragment;
import com.dorridex.generali.helper.CaseCreationTask;
import com.dorridex.generali.receivers.OfflineMessageReceiver;
import com.dorridex.generali.transformer.ScalePageTransformer;
import com.dorridex.generali.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class CreateCase extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created in FormLoaderTask.doInBackground and null until that runs, so saveHeaderData and
     * ValidateTask depend on loading having finished.
     */
    public SectionPagerAdapter pagerAdapter;
    public ViewPager pager;
    /**
     * Maps section id to section in the order the headers were read. LinkedHashMap keeps that
     * order, and it becomes the page order. Its size also decides whether the right chevron starts
     * hidden.
     */
    public LinkedHashMap<Integer, BaseSection> formMap = new LinkedHashMap<>();
    public static String defaultTag = "";
    OfflineMessageReceiver offlineReceiver;
    TextView offlineMsgView;
    DatabaseQueries formRepository;
    /**
     * Set by saveHeaderData, then passed to CaseCreationTask by ValidateTask action 2.
     */
    String referenceNumber;
    LayoutInflater inflater;
    private long userId;

    /**
     * Loading dialog shown in onCreate and dismissed when FormLoaderTask finishes.
     */
    private ProgressDialogFragment progressDialog;
    /**
     * Assigned only in FormLoaderTask.onPostExecute; the page-change listener and onClick use
     * these afterwards.
     */
    private ImageView chevronLeft;
    private ImageView chevronRight;
    private String errorMessage = "";
    private String userName = "";

    private void registerOfflineReceiver() {

        // onDestroy unregisters this receiver, so it must be registered exactly once per instance,
        // as onCreate does.
        offlineReceiver = new OfflineMessageReceiver(this, offlineMsgView);
        registerReceiver(offlineReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(offlineReceiver);
    }

    /**
     * Returns true when every section validates and saves. Returns false, with the pager moved to
     * the failing section, when one fails or throws. The reference is EV + investigator code
     * (default "00") + 14 timestamp digits + the counter padded to four digits; for example, code
     * "12" and counter 7 give "EV12", then the timestamp, then "0007". A counter past 9999 simply
     * adds digits.
     */
    public boolean saveHeaderData() {

        try {

            SharedPreferences prefs = CreateCase.this.
                    getSharedPreferences(getString(R.string.sharedpreference), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            // The counter starts at 1 and is stored incremented with a synchronous commit before
            // any section is checked, so a failed save still uses up its number.
            long value = prefs.getLong(getString(R.string.autoNumber), 1);
            String autoCount = String.format("%04d", value);
            editor.putLong(getString(R.string.autoNumber), value + 1);

            editor.commit();

            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);

            String invCode = prefs.getString(getString(R.string.loggedInInvCode), "00");

            referenceNumber = "EV" + invCode + sdf.format(date) + autoCount;

            Logger.logDebug(this.getClass().getSimpleName(), "Tab Ref Number : " + referenceNumber);

            try {

                for (int counter = 0; counter < pagerAdapter.getCount(); counter++) {

                    CaseFragment fragment = pagerAdapter.getFragment(counter);
                    // Keys are copied into a list so each field can be looked up by position;
                    // entries whose value is null are skipped.
                    List<Integer> keyList = new ArrayList<>(fragment.section.fields.keySet());

                    for (int counter1 = 0; counter1 < fragment.section.fields.size(); counter1++) {
                        FieldWidget baseformElement = fragment.section.fields.get(keyList.get(counter1));
                        if (baseformElement != null)
                            baseformElement.tabRefNumber = referenceNumber;
                    }

                    // Sections are saved in page order, so the ones before a failing section are
                    // already saved when this returns false.
                    if (!fragment.section.validateAndSave()) {

                            CreateCase.this.pager.setCurrentItem(counter);
                            return false;
                    }
                }

            } catch (Exception ex) {

                errorMessage = ExceptionFormatter.format(ex);
                EvidensFramework.logger.logEvent(errorMessage,
                        "CreateCase : saveHeaderData", null, "Error");

                return false;
            }

            return true;

        } catch (Exception ex) {
            // Exceptions raised outside the section loop, such as while reading preferences, are
            // only logged, and true is returned.
            Logger.logException(ex);
            return true;
        }

    }

    /**
     * Shows a non-cancelable dialog, waits two seconds off the UI thread, then acts on action. 1
     * advances one page if the current section is valid. 2 runs saveHeaderData and on success
     * starts CaseCreationTask. Any other value only shows the validation error. context must be a
     * CreateCase, because onPreExecute casts it to reach the fragment manager.
     */
    public class ValidateTask extends AsyncTask<Void, Void, Void> {

        int action;
        Context context;
        String message;
        /**
         * This task's own dialog, separate from the activity's loading dialog field of the same
         * name.
         */
        DialogFragment progressDialog = null;

        public ValidateTask(Context context, int action, String message) {

            this.action = action;
            this.message = message;
            this.context = context;

        }


        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                Thread.sleep(2000);

            } catch (InterruptedException e) {
                Logger.logException(e);
            }
            return null;
        }

        public void onPostExecute(Void result) {

            super.onPostExecute(result);

            if (action == 1) {
                // This path only calls isValid; nothing is saved here.
                if (pagerAdapter.getFragment(pager.getCurrentItem()).section.isValid()) {

                    pager.setCurrentItem(
                            pager.getCurrentItem() + 1);

                } else
                    Toast.makeText(context,
                            CreateCase.this.getString(R.string.header_validate_error),
                            Toast.LENGTH_LONG).show();

                if (progressDialog != null)
                    progressDialog.dismiss();
            } else if (action == 2) {

                // saveHeaderData also sets referenceNumber, which is the value the creation task
                // receives below.
                if (saveHeaderData()) {

                    try {
                        if (progressDialog != null)
                            progressDialog.dismiss();

                        new CaseCreationTask(this.context, referenceNumber).execute();

                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                } else {

                    Toast.makeText(context,
                            CreateCase.this.getString(R.string.header_validate_error),
                            Toast.LENGTH_LONG).show();
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }
            } else {
                Toast.makeText(context,
                        CreateCase.this.getString(R.string.header_validate_error),
                        Toast.LENGTH_LONG).show();
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialogFragment.newInstance(message);
            progressDialog.show(((CreateCase) context).getSupportFragmentManager(), "Async task");
            progressDialog.setCancelable(false);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_case);

        offlineMsgView = (TextView) findViewById(R.id.offline_msg);
        registerOfflineReceiver();
        offlineMsgView.setOnClickListener(this);

        formRepository = new DatabaseQueries(this);

        // Each row overwrites userName and userId, so the last row returned wins. With no rows
        // they stay "" and 0, and no subtitle is shown.
        List<Transaction> invDetailsList = formRepository.getInvestigatorDetails();
        if (invDetailsList != null && invDetailsList.size() > 0) {
            for (Transaction invDetails : invDetailsList) {
                userName = invDetails.getInvestigatorName();
                userId = invDetails.getInvestigatorId();
            }
        }

        String appName = getString(R.string.app_name);

        try {
            // If the preference lookup throws, the title falls back to the app_name resource read
            // just above.
            appName = (String) EvidensFramework.preferences
                    .getValue(getString(R.string.app_name), 3);
        } catch (Exception e) {
            Logger.logException(e);
        }

        //region Initialization of Tool bar with user details
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(appName);
            if (userName != null && userName.length() > 0) {
                // For example, a stored name with id 42 is shown as the name followed by ", 42".
                getSupportActionBar().setSubtitle(userName + ", " + userId);
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //endregion

        pager = (ViewPager) findViewById(R.id.pager);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {

                if (pager.getCurrentItem() == 0) {
                    chevronLeft.setVisibility(View.INVISIBLE);
                } else {
                    chevronLeft.setVisibility(View.VISIBLE);
                }
                if (pager.getCurrentItem() == pager.getAdapter().getCount() - 1) {
                    chevronRight.setVisibility(View.INVISIBLE);
                } else {
                    chevronRight.setVisibility(View.VISIBLE);
                }
            }
        });

        // Stays on screen until FormLoaderTask.onPostExecute dismisses it; setCancelable(false)
        // stops the back key from closing it.
        progressDialog = ProgressDialogFragment.
                newInstance(getResources().getString(R.string.loading_forms));
        progressDialog.show(getSupportFragmentManager(), "Progress");
        progressDialog.setCancelable(false);

        FormLoaderTask UILoaderTask = new FormLoaderTask();
        UILoaderTask.execute();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity. NavigationDrawer is then started with
        // FLAG_ACTIVITY_CLEAR_TOP, which removes any activities above an existing instance of it.
        super.onBackPressed();
        Intent myIntent = new Intent(CreateCase.this, NavigationDrawer.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myIntent);
        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.imageViewcreatejob_chevronLeft:
                // ViewPager clamps out-of-range items, and the arrows are hidden at the ends, so
                // stepping by one cannot move past the first or last page.
                pager.setCurrentItem(pager.getCurrentItem() - 1);
                break;
            case R.id.imageViewcreatejob_chevronRight:
                pager.setCurrentItem(pager.getCurrentItem() + 1);
                break;
            case R.id.offline_msg:
                offlineMsgView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            Intent myIntent = new Intent(CreateCase.this, NavigationDrawer.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            myIntent.putExtra("navDrawerStatus", 0);
            startActivity(myIntent);
            finish();
        }
        // Returns false even after handling home.
        return false;
    }

    private class FormLoaderTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Copies each FormItem into a CaseEntry marked active. Returns null, not an empty list,
         * for null or empty input.
         */
        private List<CaseEntry> toFormItems(List<FormItem> formItems) {

            List<CaseEntry> caseEntries = null;

            if (formItems != null && formItems.size() > 0) {

                caseEntries = new ArrayList<>();

                for (FormItem formItem : formItems) {
                    CaseEntry caseEntry = new CaseEntry();
                    caseEntry.setId(formItem.getId());
                    caseEntry.setTitle(formItem.getTitle());
                    caseEntry.setDescription(formItem.getDescription());
                    caseEntry.setType(formItem.getType());
                    caseEntry.setFormId(formItem.getFormId());
                    caseEntry.setSequence(formItem.getSequence());
                    caseEntry.setStatus(formItem.getStatus());
                    caseEntry.setActive(true);
                    caseEntries.add(caseEntry);
                }
            }

            return caseEntries;
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            WidgetFactory widgetFactory = new WidgetFactory(CreateCase.this);

            try {

                if (formRepository != null) {

                    List<CaseEntry> caseEntries = toFormItems(
                            formRepository.getSectionHeaders());

                    for (CaseEntry caseEntry : caseEntries) {

                        BaseSection section = widgetFactory.createWidget(caseEntry);
                        // A repeated id replaces the earlier section but keeps its first position,
                        // since LinkedHashMap ordering follows first insertion.
                        formMap.put(caseEntry.getId(), section);
                    }

                    pagerAdapter = new SectionPagerAdapter(CreateCase.this.getSupportFragmentManager(), formMap);
                    // A limit equal to the page count keeps every page retained, not only the
                    // neighbours of the visible one, so each section's fragment stays alive while
                    // the user swipes.
                    pager.setOffscreenPageLimit(caseEntries.size());

                    try {
                        // Pauses two seconds before onPostExecute runs on the UI thread.
                        Thread.sleep(2000);

                    } catch (InterruptedException ex) {

                        errorMessage = ExceptionFormatter.format(ex);
                        EvidensFramework.logger.logEvent(errorMessage,
                                "CreateCase : UILoader-doInBackground", null, "Error");

                    }
                }

                else
                    EvidensFramework.logger.logEvent(getString(R.string.null_or_empty),
                        "CreateCase : UILoader-doInBackground", null, "Error");

            } catch (Exception ex) {
                errorMessage = ExceptionFormatter.format(ex);
                EvidensFramework.logger.logEvent(errorMessage,
                        "CreateCase : UILoader-doInBackground", null, "Error");

                return null;
            }

            return null;
        }

        public void onPostExecute(Void result) {

            super.onPostExecute(result);

            pager.setAdapter(pagerAdapter);
            pager.setPageTransformer(true, new ScalePageTransformer());

            chevronLeft = (ImageView) findViewById(R.id.imageViewcreatejob_chevronLeft);
            chevronLeft.setOnClickListener(CreateCase.this);

            if (pager.getCurrentItem() == 0) {
                chevronLeft.setVisibility(View.INVISIBLE);
            }
            chevronRight = (ImageView) findViewById(R.id.imageViewcreatejob_chevronRight);
            chevronRight.setOnClickListener(CreateCase.this);

            // Compares against formMap.size() - 1, so with one section both arrows start hidden.
            if (pager.getCurrentItem() == formMap.size() - 1) {
                chevronRight.setVisibility(View.INVISIBLE);
            }
            if (progressDialog != null) {
                // dismissAllowingStateLoss lets the dialog close even if the activity state was
                // already saved while loading.
                progressDialog.dismissAllowingStateLoss();
            }

        }
    }

}
