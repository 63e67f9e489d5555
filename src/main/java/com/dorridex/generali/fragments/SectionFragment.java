/*
 * Shows one page of a multi-section case-creation form inside the host CreateJob's ViewPager. Each
 * page reads its field definitions from the database by its form item's id. Every page's toolbar
 * offers Save except the last page, which offers Submit. Save checks only this page's mandatory
 * fields and then moves to the next page. Submit checks this page, builds a new reference number,
 * then checks and saves every page whose view exists through saveHeaderData before starting case
 * creation. All pages share the pager, its adapter and the static tabContainer.
 */
package com.dorridex.generali.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.example.model.FieldConfig;
import com.example.model.FormItem;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.activity.CreateJob;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.gallery.SectionPagerAdapter;
import com.dorridex.generali.helper.CaseCreationTask;
import com.dorridex.generali.helper.FieldValidators;
import com.dorridex.generali.helper.ResponseSaver;
import com.dorridex.generali.utils.Logger;
import com.dorridex.generali.utils.TatCalculator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Dynamic Fragment to display all Section(Header) in ViewPager
 */
@SuppressLint({"ValidFragment", "DefaultLocale", "InflateParams"}) public class SectionFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {

    // This page's inflated view, through which validateFields finds this page's tab container.
    View rootView;
    FormItem formItem;
    FieldConfig currentField;
    // This page's field definitions, loaded from the database the first time they are needed and
    // reused after that.
    List<FieldConfig> fieldConfigs;
    // position is this page's index in the pager, and sectionCount is the page count read in
    // onCreate, used to detect the last page.
    int position = 0, sectionCount = 0;
    long lastId = -1;
    // Static, so every page shares it, and it holds the container of whichever page created its
    // view most recently.
    public static LinearLayout tabContainer;
    // Both values are read from CreateJob's static fields when the fragment object is built, so
    // CreateJob must set them first.
    ViewPager pager = CreateJob.viewPager;
    SectionPagerAdapter sectionAdapter = CreateJob.viewPagerAdapter;
    private String errorMessage = "";
    // Submit builds this just before calling saveHeaderData, which passes it along with every
    // collected field. It stays null until then.
    String referenceNumber;

    public SectionFragment() {
    }

    // Each page is built with its form item and its index in the pager; the no-argument
    // constructor leaves formItem null.
    @SuppressLint("ValidFragment") public SectionFragment(FormItem formItem, int position) {
        this.formItem = formItem;
        this.position = position;
    }

    // Steps through this page's field definitions and leaves currentField set to the last one.
    private void populateAllFields(FormItem formItem, LinearLayout tabcontainer) {
        try {
            for (int i = 0; i < fieldConfigs.size(); i++) {
                currentField = fieldConfigs.get(i);
                FieldConfig fieldConfig = currentField;
            }
        } catch (Exception e) {
            errorMessage = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(errorMessage, "HeaderSectionTabFragment : populateallfields", null, "Error");
        }
    }

    /**
     * Save Header Data
     */
    public boolean saveHeaderData() {
        // Checks the mandatory fields of every page whose view exists, then saves the fields of
        // those pages. On the first failing field it moves the pager to that page and returns
        // false before anything is saved.
        boolean firstTabValidate = false;
        try {
            boolean validate = false;
            boolean saved = false;
            // The first pass over the pages only validates; the second pass saves.
            for (int n = 0; n < 2 * sectionAdapter.getCount(); n++) {
                // The loop makes two passes over the same pages. With 3 pages, n runs from 0 to 5,
                // giving i = 0,1,2,0,1,2, and collect is true only when n is 3 or more.
                int i = n % sectionAdapter.getCount();
                boolean collect = n >= sectionAdapter.getCount();
                SectionFragment sectionFragment = sectionAdapter.getFragment(i);
                // Kept local so the rootView field that validateFields reads is not changed.
                View rootView = sectionAdapter.getFragment(i).getView();
                // A page whose view does not exist yet is skipped in both passes, so its fields
                // are neither checked nor saved.
                if (rootView != null) {
                    LinearLayout tabContainer = rootView.findViewById(R.id.tabcontainer);

                    if (sectionFragment.formItem != null) {
                        // Definitions are read fresh from the database for each page on every
                        // pass, keyed by that page's form item id.
                        List<FieldConfig> fieldConfigs = new DatabaseQueries(getActivity()).getHeaderSectionFieldMap(sectionFragment.formItem.getId());
                        if (fieldConfigs != null) {
                            for (int j = 0; j < fieldConfigs.size(); j++) {
                                currentField = fieldConfigs.get(j);
                                // In the check pass only mandatory fields are examined. In the
                                // save pass every field is visited, and mandatory ones are checked
                                // again before saving.
                                if (currentField.isMandatory() || collect) {
                                    // validateField returns true when the field fails validation
                                    validate = currentField.isMandatory() && new FieldValidators(getActivity()).validateField(tabContainer, null, currentField);
                                    // Stops at the first failing field, before any field is
                                    // collected.
                                    if (validate) {
                                        // Switches the pager to the failing page so the user sees
                                        // the field that failed.
                                        pager.setCurrentItem(i);
                                        return false;
                                    } else if (collect) {
                                        new ResponseSaver(getActivity()).collectWidget(currentField, tabContainer, referenceNumber);
                                        saved = true;
                                    }
                                }

                            }
                        } else {
                            // Falls back to the page's cached definitions when the database query
                            // returns null.
                            fieldConfigs = sectionFragment.fieldConfigs;

                            for (int j = 0; j < fieldConfigs.size(); j++) {
                                currentField = fieldConfigs.get(j);
                                currentField = fieldConfigs.get(j);
                                if (currentField.isMandatory() || collect) {
                                    validate = currentField.isMandatory() && new FieldValidators(getActivity()).validateField(tabContainer, null, currentField);
                                    if (validate) {
                                        pager.setCurrentItem(i);
                                        return false;
                                    } else if (collect) {
                                        new ResponseSaver(getActivity()).collectWidget(currentField, tabContainer, referenceNumber);
                                        saved = true;
                                    }

                                }
                            }
                        }

                    }

                }
            }
            // True only if at least one field was saved. When no field was saved, the result is
            // false.
            firstTabValidate = saved;
        } catch (Exception e) {
            errorMessage = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(errorMessage, "HeaderSectionTabFragment : saveHeaderData", null, "Error");
        }
        return firstTabValidate;
    }

    /**
     * Method for validate Fields
     */
    public boolean validateFields() {
        // Checks only this page's mandatory fields. It returns true when every mandatory field
        // passes or when the view or form item is missing. It returns false at the first failing
        // field or on any exception.
        boolean validate = false;
        try {
            if (rootView != null) {
                LinearLayout tabContainer = rootView.findViewById(R.id.tabcontainer);
                if (formItem != null) {
                    if (fieldConfigs != null) {
                        for (int j = 0; j < fieldConfigs.size(); j++) {
                            currentField = fieldConfigs.get(j);
                            if (currentField.isMandatory()) {
                                validate = new FieldValidators(getActivity()).validateField(tabContainer, null, currentField);
                                if (validate) {
                                    return false;
                                }

                            }

                        }
                    } else {
                        // Loads and caches the definitions here if onActivityCreated has not
                        // already filled them.
                        fieldConfigs = new DatabaseQueries(getActivity()).getHeaderSectionFieldMap(formItem.getId());

                        for (int j = 0; j < fieldConfigs.size(); j++) {
                            currentField = fieldConfigs.get(j);
                            if (currentField.isMandatory()) {
                                validate = new FieldValidators(getActivity()).validateField(tabContainer, null, currentField);
                                if (validate) {
                                    return false;
                                }
                            }

                        }
                    }

                }
            }
        } catch (Exception e) {
            errorMessage = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(errorMessage, "HeaderSectionTabFragment : validateFields", null, "Error");
            return false;
        }
        return true;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            if (fieldConfigs != null) {
                populateAllFields(formItem, tabContainer);
            } else {
                // Loads the definitions for this page's form item on first use; later calls reuse
                // them.
                fieldConfigs = new DatabaseQueries(getActivity()).getHeaderSectionFieldMap(this.formItem.getId());
                populateAllFields(formItem, tabContainer);
            }

        } catch (Exception e) {
            errorMessage = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(errorMessage, "HeaderSectionTabFragment : onActivityCreated", null, "Error");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Lets this page take part in the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the page count before onCreateView runs, because onCreateView compares it with
        // position to find the last page.
        sectionCount = sectionAdapter.getCount();
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        // The layout is inflated without a parent, so layout params from the layout's root element
        // are not applied.
        rootView = paramLayoutInflater.inflate(R.layout.fragment_section, null);
        // Overwrites the shared static container with this page's own container.
        tabContainer = (LinearLayout) rootView.findViewById(R.id.tabcontainer);
        final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.card_toolbar);

        toolbar.setTitle(formItem.getTitle());

        toolbar.setTitleTextColor(Color.BLACK);
        if (toolbar != null) {
            toolbar.inflateMenu(R.menu.menu_section_card);

            // On the last page, Submit replaces Save. With 4 sections, only position 3 matches.
            if ((position + 1) == sectionCount) {
                toolbar.getMenu().findItem(R.id.action_section_submit).setVisible(true);
                toolbar.getMenu().findItem(R.id.action_section_save).setVisible(false);
            }
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.action_section_save:
                            // Mode 1 is the per-page Save and mode 2 is the final Submit; both
                            // show the save-in-progress message.
                            new SectionSaveTask(1,getResources().getString(R.string.save_in_progress)).execute();
                            break;
                        case R.id.action_section_submit:
                            menuItem.setEnabled(false);
                            new SectionSaveTask(2,getResources().getString(R.string.save_in_progress)).execute();
                            menuItem.setEnabled(true);
                            break;
                        default:
                    }
                    return true;
                }
            });
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Shows a blocking progress dialog and waits two seconds on a background thread. All checking
    // and saving then happens in onPostExecute on the main thread, because that work touches views
    // and the pager.
    private class SectionSaveTask extends AsyncTask<Void, Void, Void> {
        String message;
        int mode;
        androidx.fragment.app.DialogFragment progressDialog = null;

        public SectionSaveTask(int mode,String message) {
            this.mode = mode;
            this.message = message;
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialogFragment.newInstance(message);
            // The dialog is shown through the fragment manager and made non-cancellable, so it
            // stays up until onPostExecute dismisses it.
            progressDialog.show(getFragmentManager(), "Async task");
            progressDialog.setCancelable(false);
        }

        @Override protected Void doInBackground(Void... voids) {
            try {
                // This pause is the only work done off the main thread.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Logger.logException(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Checks this page only. The other pages are checked later, and only on Submit, by
            // saveHeaderData.
            boolean isValidate = validateFields();

            // On failure, Save shows an error toast; otherwise it moves to the next page. The
            // progress dialog is dismissed in both cases.
            if (mode == 1) {
                if (!isValidate)
                    Toast.makeText(getActivity(), getString(R.string.header_validate_error), Toast.LENGTH_LONG).show();
                else
                    pager.setCurrentItem(pager.getCurrentItem() + 1);

                // dismissAllowingStateLoss still dismisses the dialog even if the fragment state
                // was saved while the task ran.
                if (progressDialog == null) {
                    return;
                }
                progressDialog.dismissAllowingStateLoss();
                return;
            }

            if (mode == 2) {
                if (isValidate) {
                    boolean isFilled;
                    try {
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getString(R.string.sharedpreference), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // The counter starts at 1 and is advanced and committed at once, before
                        // saving, so a submit that fails later still uses up a number.
                        long currentNumber = sharedPreferences.getLong(getString(R.string.autoNumber), 1);
                        // The counter is padded to at least four digits: 7 becomes "0007", while
                        // 12345 stays "12345".
                        String autoNumber = String.format("%04d", currentNumber);
                        editor.putLong(getString(R.string.autoNumber), currentNumber + 1);
                        editor.commit();

                        Date date = new Date();
                        // "HH" is the 24-hour clock, so 14:05:09 formats as "140509".
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
                        // The logged-in code falls back to "00" when none is stored.
                        String invCode = getActivity().getSharedPreferences(getString(R.string.sharedpreference), Context.MODE_PRIVATE).getString(getString(R.string.loggedInInvCode), "00");
                        // The reference number joins "EV", the logged-in code, a 14-digit
                        // timestamp and the padded counter. With code "00" and a counter below
                        // 10000, that is 2+2+14+4 = 22 characters.
                        referenceNumber = "EV" + invCode + sdf.format(date) + autoNumber;
                        Logger.logError(getClass().getSimpleName(), "Tab Ref Number : " + referenceNumber);

                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                    // Saving runs only after referenceNumber is set, because every collected field
                    // is passed that number.
                    isFilled = saveHeaderData();
                    // On success, the progress dialog is closed, then CaseCreationTask starts with
                    // the same reference number and TatCalculator refreshes the status.
                    if (isFilled) {
                        try {
                            if (progressDialog != null) {
                                progressDialog.dismissAllowingStateLoss();
                            }

                            new CaseCreationTask(getActivity(), referenceNumber).execute();
                            TatCalculator.updateTatStatus(getActivity());
                        } catch (Exception e) {
                            Logger.logException(e);
                            Logger.logError("", "");
                        }
                    } else {
                        // This branch runs when saveHeaderData either stopped at a failing field,
                        // after switching the pager to that page, or saved no field at all.
                        Toast.makeText(getActivity(), getString(R.string.header_validate_error), Toast.LENGTH_LONG).show();
                        if (progressDialog == null) {
                            return;
                        }
                        progressDialog.dismissAllowingStateLoss();
                        return;
                    }
                } else {
                    // This page itself failed, so no other page is checked and no reference number
                    // is built.
                    Toast.makeText(getActivity(), getString(R.string.header_validate_error), Toast.LENGTH_LONG).show();
                    if (progressDialog == null) {
                        return;
                    }
                    progressDialog.dismissAllowingStateLoss();
                    return;
                }

            }
        }
    }
}
