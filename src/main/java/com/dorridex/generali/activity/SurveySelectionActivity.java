/*
 * Shows the locally stored surveys as a single-choice radio list and, when the confirm action is
 * chosen, records the chosen survey and starts downloading its Excel file. On the first launch,
 * tracked by a boolean preference, onCreate starts a SurveyFetchTask instead of reading the
 * database; later launches build the list straight from the stored surveys. A swipe-to-refresh
 * gesture runs another fetch, and refreshSurveys rebuilds the list on demand. loadSurveys and the
 * confirm handler share two conventions: each button's tag is "SurveyRGB_" plus the survey id, and
 * the stored Excel name is the survey name plus ".xls".
 */
package com.dorridex.generali.activity;

import android.content.ContentValues;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.model.Survey;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.helper.DownloadNewExcelTask;
import com.dorridex.generali.helper.SurveyFetchTask;
import com.dorridex.generali.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class SurveySelectionActivity extends AppCompatActivity {

    RadioGroup radioGroup;
    /**
     * Set to true by loadSurveys; onCreate only builds the list from the database while it is
     * false.
     */
    private boolean listLoaded = false;
    /**
     * Message layout that loadSurveys shows when there are no surveys and hides otherwise.
     */
    private LinearLayout textLayout;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Back presses are ignored: the override neither calls super nor finishes the activity.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_confirm_forward) {
            // The static section data on CreateJob is cleared as soon as confirm is chosen,
            // whether or not any button turns out to be checked.
            CreateJob.sections = null;
            CreateJob.sectionTitles = null;
            // Scans the buttons for the checked one and stops at the first found; if none is
            // checked, nothing else happens.
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
                if (rb.isChecked()) {
                    String rbTag = (String) rb.getTag();
                    // Strips the tag prefix set in loadSurveys to recover the id, e.g. tag
                    // "SurveyRGB_42" becomes "42" and is stored as the int 42.
                    String surveyId = rbTag.replace("SurveyRGB_", "");
                    String surveyName = rb.getText().toString();

                    // value types: 1 = int, 2 = boolean, 3 = string
                    try {
                        // Each preference write sits in its own try, so a failed write is logged
                        // and the remaining writes still run.
                        EvidensFramework.preferences.putValue("mSurveyId", Integer.parseInt(surveyId), 1);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    try {
                        EvidensFramework.preferences.putValue(getString(R.string.app_name), surveyName, 3);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    // The Excel name is the survey name plus ".xls", e.g. "Motor" becomes
                    // "Motor.xls"; loadSurveys strips the suffix again to find which button to
                    // pre-check.
                    String excelName = surveyName + ".xls";
                    try {
                        EvidensFramework.preferences.putValue(getString(R.string.excelname), excelName, 3);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    try {
                        EvidensFramework.preferences.putValue(getString(R.string.isdownloadcase), true, 2);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    // Passes the survey name and a selected flag to updateSurvey, then starts the
                    // Excel download for that same name.
                    ContentValues values = new ContentValues();
                    values.put(DbSchema.surveyName, surveyName);
                    values.put(DbSchema.surveyIsSelected, true);
                    new DatabaseQueries(SurveySelectionActivity.this).updateSurvey(values);
                    new DownloadNewExcelTask(this, excelName).execute();
                    break;
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_selection);
        this.textLayout = (LinearLayout) findViewById(R.id.surveyTextLayout);
        this.refreshLayout = (SwipeRefreshLayout) findViewById(R.id.survey_refreshLayout);
        this.refreshLayout.setColorSchemeColors(this.getResources().getColor(R.color.myPrimaryColor));
        // Pull-to-refresh passes the refresh layout to the fetch task, unlike the first-launch
        // fetch in onCreate, which passes null.
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SurveyFetchTask surveyFetchTask = new SurveyFetchTask(SurveySelectionActivity.this, refreshLayout);
                surveyFetchTask.execute();
            }
        });

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup_surveySelection);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId > -1)
                    group.check(checkedId);
            }
        });

        // Defaults to false, so a failed preference read leads to a fresh fetch.
        Boolean isFetchedPerformed = false;
        try {
            isFetchedPerformed = (Boolean) EvidensFramework.preferences.getValue(getString(R.string.survey_selection), 2);
        } catch (Exception e) {
            Logger.logException(e);
        }
        // First run: the fetch starts and the flag is set right away, so later creations load from
        // the database; this branch builds no list itself.
        if (!isFetchedPerformed) {
            new SurveyFetchTask(SurveySelectionActivity.this, null).execute();
            try {
                EvidensFramework.preferences.putValue(getString(R.string.survey_selection), true, 2);
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else if (!this.listLoaded)
            loadSurveys();
    }

    private void loadSurveys() {
        // Clears existing buttons first so repeated calls rebuild the list instead of appending
        // duplicates.
        radioGroup.removeAllViews();
        listLoaded = true;
        List<Survey> surveyList = new ArrayList<>();
        try {
            DatabaseQueries databaseQueries = new DatabaseQueries(this);
            surveyList = databaseQueries.getAllSurveyDetails();

            String downloadedSurveyName = (String) EvidensFramework.preferences.getValue(getString(R.string.excelname), 3);
            downloadedSurveyName = downloadedSurveyName.replace(".xls", "");

            if (surveyList != null && surveyList.size() > 0) {
                textLayout.setVisibility(View.GONE);
                for (int i = 0; i < surveyList.size(); i++) {
                    RadioButton rbtn = new RadioButton(this);
                    // An empty StateListDrawable hides the default radio circle; the radio graphic
                    // is drawn on the right through the compound drawable set below.
                    rbtn.setButtonDrawable(new StateListDrawable());

                    // The view id is the survey id, and the RadioGroup uses these ids to keep only
                    // one button checked.
                    rbtn.setId(surveyList.get(i).getId());
                    rbtn.setText(surveyList.get(i).getName());
                    rbtn.setTextSize(18);
                    rbtn.setPadding(20, 20, 20, 20);
                    rbtn.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT));
                    rbtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.abc_btn_radio_material, 0);

                    // Pre-checks the survey whose name matches the stored Excel name with ".xls"
                    // removed.
                    if (downloadedSurveyName != null && !downloadedSurveyName.equals("") && downloadedSurveyName.contentEquals(surveyList.get(i).getName())) {
                        rbtn.setChecked(true);
                    }

                    rbtn.setTag("SurveyRGB_" + surveyList.get(i).getId());
                    radioGroup.addView(rbtn);
                }
            } else {
                textLayout.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // Any failure while reading surveys or preferences is only logged; buttons already
            // added stay in the group.
            Logger.logException(e);
        }
    }

    /**
     * Public entry that rebuilds the list from the database through loadSurveys.
     */
    public void refreshSurveys() {
        loadSurveys();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_survey_selection, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
