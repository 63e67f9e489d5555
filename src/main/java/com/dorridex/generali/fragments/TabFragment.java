/*
 * Builds one tab of a database-driven form from a section record and saves what the user entered.
 * The section's own fields go into the tab container first. Then each mapped subsection, and its
 * nested subsections, is inflated into one of three templates chosen by the section's description,
 * and each block's fields are filled in. A field's view is found by a tag made of a control-type
 * prefix plus the field id, and FieldPopulator then fills it. The toolbar save action runs
 * SaveTask, which shows a progress dialog, saves through SaveSection, records tab status and case
 * history, and toggles action buttons on the pager's last page. The section must be known before
 * onCreateView: it comes from the constructor or is reloaded in onCreate from the saved id.
 */
package com.dorridex.generali.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.example.model.CaseEntry;
import com.example.model.EntryRef;
import com.example.model.FieldConfig;
import com.example.model.FieldDefinition;
import com.example.model.SectionRecord;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.activity.TabFragmentHolder;
import com.dorridex.generali.gallery.FormPagerAdapter;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.helper.ControlTypeRegistry;
import com.dorridex.generali.helper.FieldPopulator;
import com.dorridex.generali.helper.ToastHelper;
import com.dorridex.generali.helper.SaveSection;
import com.dorridex.generali.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressLint({"ValidFragment", "InflateParams"})
public class TabFragment extends Fragment implements View.OnClickListener {

    // Receives the section's own fields and every first-level subsection block, appended in
    // mapping order after the views already in the fragment_section layout.
    public LinearLayout tabContainer;
    public CaseEntry section;
    // Set to true by SaveTask only after the case-history row is written; nothing in this class
    // sets it back to false.
    public boolean saved = false;
    // Holds the last field definition loaded by populateAllFields; it is shared across calls and
    // is not cleared between them.
    com.example.model.FieldDefinition currentEntry;
    // Created in onCreateView; the cell width comes from the tablerowwidth integer resource.
    TableRow.LayoutParams fullParams, cellParams;
    int mode = 1;
    // Kept across recreation through onSaveInstanceState and onCreate under the key "position".
    int position = 0;
    // Shared list of field ids for the section being filled; populateAllFields clears and refills
    // it on every call.
    List<Integer> fieldIds = new ArrayList<>();
    View rootView = null;
    // Both are read from TabFragmentHolder's static fields when the fragment is constructed, so
    // the holder must have set them first; SaveTask relies on pager.
    ViewPager pager = TabFragmentHolder.pager;
    FormPagerAdapter adapter = TabFragmentHolder.pagerAdapter;
    // Overwritten by each caught exception just before it is logged, so it holds only the latest
    // error text.
    private String errorMessage = "";
    // Set when the card toolbar menu is inflated and hidden when the case status is Completed or
    // Submitted; it stays null if toolbar setup fails.
    private MenuItem saveItem;

    // Used by the framework when it re-creates the fragment; position then stays 0 until onCreate
    // restores it.
    public TabFragment() {
    }

    // The section must be set before onCreateView runs, because onCreateView reads its id and
    // name. The no-argument constructor leaves it null until onCreate restores it from saved state.
    public TabFragment(CaseEntry section, int position) {

        this.section = section;
        this.position = position;
    }

    // Reads the mapping rows whose parent is entryId and builds one block per subsection. Each
    // block is inflated, its nested subsections are built into its subsection container, its
    // fields are filled, and it is appended to tabContainer. One try wraps the whole loop, so an
    // exception logs and drops the remaining subsections, while blocks already added stay on
    // screen.
    private void populateSections(int entryId) {
        try {

            List<SectionRecord> sectionRecords = new ArrayList<>();
            List<CaseEntry> sections = new ArrayList<>();
            DatabaseQueries databaseQueries = new DatabaseQueries(getActivity());
            sectionRecords = databaseQueries.getSubSectionData(DbSchema.secSubSecMapTable,
                    entryId);
            if (!sectionRecords.isEmpty()) {
                final LayoutInflater inflater =
                        (LayoutInflater) getActivity()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Each display style sets the container that receives this section's subsections
                LinearLayout layoutSubsection = null;
                for (SectionRecord sectionRecord : sectionRecords) {
                    // Empty default, used when the lookup by subsection id returns no rows.
                    CaseEntry section = new CaseEntry();

                    sections = databaseQueries.getSectionUsingSectionId(sectionRecord.getSubSectionId());
                    if (sections != null && sections.size() > 0) {
                        // When several rows come back, the loop leaves the last one in section.
                        for (CaseEntry ns : sections) {
                            section = ns;
                        }
                    }

                    // The description doubles as the display style. "Dynamic" must match exactly,
                    // while "Collapsable" is compared after trimming. Any other value, including "
                    // Dynamic" with a leading space, gets the plain titled template.
                    String displayStyle = section.getDescription();
                    View view;
                    LinearLayout sectionlayout = null;
                    if (displayStyle.contentEquals("Dynamic")) {
                        view = inflater.inflate(
                                com.dorridex.generali.R.layout.template_dynamic_subsection, null);
                        // Tagging the block lets other code find it with findViewWithTag; for
                        // example, subsection 12 is tagged "Section_12".
                        view.setTag("Section_" + sectionRecord.getSubSectionId());
                        Button addSectionButton = (Button) view.findViewById(com.dorridex.generali.R.id.add_seclistview);
                        Button updateButton = (Button) view.findViewById(com.dorridex.generali.R.id.updateData);
                        Button buttonCancel = (Button) view.findViewById(com.dorridex.generali.R.id.cancel);
                        sectionlayout = (LinearLayout) view.findViewById(com.dorridex.generali.R.id.sectionview);
                        // The field container takes the subsection id as its view id, so
                        // subsection 12 gets id 12.
                        sectionlayout.setId(sectionRecord.getSubSectionId());
                        LinearLayout dynamicListLayout = (LinearLayout) view.findViewById(com.dorridex.generali.R.id.dynamic_seclistview);
                        layoutSubsection = dynamicListLayout;
                        // One ResponseFieldListener serves the add, update and cancel buttons. It
                        // is given both the field container and the list container that holds the
                        // dynamic entries.
                        com.dorridex.generali.forms.ResponseFieldListener columnCheckListener = new com.dorridex.generali.forms.ResponseFieldListener(getActivity(), sectionlayout, dynamicListLayout);
                        addSectionButton.setOnClickListener(columnCheckListener);
                        updateButton.setOnClickListener(columnCheckListener);
                        buttonCancel.setOnClickListener(columnCheckListener);

                    } else if (displayStyle.trim().contentEquals("Collapsable")) {
                        view = inflater.inflate(com.dorridex.generali.R.layout.template_collapsable_section, null);
                        view.setTag("Section_" + sectionRecord.getSubSectionId());
                        layoutSubsection = (LinearLayout) view.findViewById(com.dorridex.generali.R.id.subsection2);
                        TextView collapsibleTitle = (TextView) view.findViewById(com.dorridex.generali.R.id.collapsibleSectionName);
                        collapsibleTitle.setText(section.getTitle());
                        final ImageView toggle = (ImageView) view.findViewById(com.dorridex.generali.R.id.toggle);
                        sectionlayout = (LinearLayout) view.findViewById(com.dorridex.generali.R.id.collapsibleSectionContainer);
                        // Collapsible blocks start hidden; the toggle below flips visibility and
                        // swaps the icon between add and close.
                        sectionlayout.setVisibility(View.GONE);
                        final LinearLayout container = sectionlayout;

                        toggle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (container.getVisibility() == View.GONE) {
                                    container.setVisibility(View.VISIBLE);
                                    toggle.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel));
                                } else {
                                    container.setVisibility(View.GONE);
                                    toggle.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_add));
                                }

                            }
                        });
                    } else {
                        view = inflater.inflate(com.dorridex.generali.R.layout.template_subsection, null);
                        view.setTag("Section_" + sectionRecord.getSubSectionId());
                        layoutSubsection = (LinearLayout) view.findViewById(com.dorridex.generali.R.id.subsection1);
                        // The plain template is read by position: child 0 must be the title
                        // TextView and child 1 the field LinearLayout, so reordering the layout
                        // breaks these casts.
                        TextView textView = (TextView) ((LinearLayout) view).getChildAt(0);
                        textView.setText(section.getTitle());
                        sectionlayout = (LinearLayout) ((LinearLayout) view).getChildAt(1);
                    }

                    List<SectionRecord> subsectionRecords = new ArrayList<>();

                    subsectionRecords = databaseQueries.getSubSectionData(DbSchema.secSubSecMapTable,
                            section.getId());

                    // populateSubsections runs its own mapping query, so this check only avoids a
                    // call when this section has no children.
                    if (!subsectionRecords.isEmpty()) {
                        populateSubsections(
                                section.getId(), layoutSubsection);
                    }

                    // Fields are filled before the block is attached to tabContainer, so
                    // FieldPopulator searches only inside this block's field container.
                    populateAllFields(section, sectionlayout);

                    tabContainer.addView(view);
                }
            }

        } catch (Exception ex) {
            // Errors from this method are logged under the label "populateSubsection".
            errorMessage = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(errorMessage, "TabFragment : populateSubsection", null, "Error");

        }
    }

    // Does the same work as populateSections one level deeper. Each child block is attached to
    // prevElement, the subsection container of its parent, instead of tabContainer. It recurses
    // for grandchildren, so nesting depth follows the mapping table.
    private void populateSubsections(int subSectionId, LinearLayout prevElement) {
        try {

            List<SectionRecord> subsectionRecords = new ArrayList<>();
            List<CaseEntry> sections = new ArrayList<>();
            DatabaseQueries databaseQueries = new DatabaseQueries(getActivity());
            subsectionRecords = databaseQueries.getSubSectionData(DbSchema.secSubSecMapTable,
                    subSectionId);
            if (!subsectionRecords.isEmpty()) {
                final LayoutInflater inflater =
                        (LayoutInflater) getActivity()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for (SectionRecord sectionRecord : subsectionRecords) {

                    CaseEntry section = new CaseEntry();

                    sections = databaseQueries.getSectionUsingSectionId(sectionRecord.getSubSectionId());
                    if (sections != null && sections.size() > 0) {
                        for (CaseEntry ns : sections) {
                            section = ns;
                        }
                    }
                    String displayStyle = section.getDescription();
                    View view;
                    LinearLayout layoutSubsection = null;
                    LinearLayout sectionlayout = null;
                    // The template choice follows the same rules as in populateSections. Here the
                    // Dynamic field container keeps its layout id rather than taking the
                    // subsection id.
                    if (displayStyle.contentEquals("Dynamic")) {
                        view = inflater.inflate(
                                com.dorridex.generali.R.layout.template_dynamic_subsection, null);
                        view.setTag("Section_" + sectionRecord.getSubSectionId());
                        Button addSectionButton = (Button) view.findViewById(com.dorridex.generali.R.id.add_seclistview);
                        Button updateButton = (Button) view.findViewById(com.dorridex.generali.R.id.updateData);
                        Button buttonCancel = (Button) view.findViewById(com.dorridex.generali.R.id.cancel);
                        sectionlayout = (LinearLayout) view.findViewById(com.dorridex.generali.R.id.sectionview);
                        layoutSubsection = (LinearLayout) view.findViewById(com.dorridex.generali.R.id.dynamic_seclistview);

                        // Here the listener's list container is also the target for this block's
                        // nested subsections.
                        com.dorridex.generali.forms.ResponseFieldListener  columnCheckListener = new com.dorridex.generali.forms.ResponseFieldListener(getActivity(), sectionlayout, layoutSubsection);

                        addSectionButton.setOnClickListener(columnCheckListener);
                        updateButton.setOnClickListener(columnCheckListener);
                        buttonCancel.setOnClickListener(columnCheckListener);

                    } else if (displayStyle.trim().contentEquals("Collapsable")) {
                        view = inflater.inflate(com.dorridex.generali.R.layout.template_collapsable_section, null);
                        view.setTag("Section_" + sectionRecord.getSubSectionId());
                        layoutSubsection = (LinearLayout) view.findViewById(com.dorridex.generali.R.id.subsection2);
                        TextView collapsibleTitle = (TextView) view.findViewById(com.dorridex.generali.R.id.collapsibleSectionName);
                        collapsibleTitle.setText(section.getTitle());
                        final ImageView toggle = (ImageView) view.findViewById(com.dorridex.generali.R.id.toggle);
                        sectionlayout = (LinearLayout) view.findViewById(com.dorridex.generali.R.id.collapsibleSectionContainer);
                        sectionlayout.setVisibility(View.GONE);
                        final LinearLayout container = sectionlayout;

                        toggle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (container.getVisibility() == View.GONE) {
                                    container.setVisibility(View.VISIBLE);
                                    toggle.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel));
                                } else {
                                    container.setVisibility(View.GONE);
                                    toggle.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_add));
                                }

                            }
                        });
                    } else {
                        view = inflater.inflate(com.dorridex.generali.R.layout.template_subsection, null);
                        view.setTag("Section_" + sectionRecord.getSubSectionId());
                        layoutSubsection = (LinearLayout) view.findViewById(com.dorridex.generali.R.id.subsection1);
                        TextView textView = (TextView) ((LinearLayout) view).getChildAt(0);
                        textView.setText(section.getTitle());
                        sectionlayout = (LinearLayout) ((LinearLayout) view).getChildAt(1);

                    }

                    List<SectionRecord> subsubsectionRecords = new ArrayList<>();

                    subsubsectionRecords = databaseQueries.getSubSectionData(DbSchema.secSubSecMapTable,
                            section.getId());

                    // Deeper levels are nested inside this block's subsection container. This
                    // method calls itself, so a cycle in the mapping table would recurse without end.
                    if (!subsubsectionRecords.isEmpty()) {
                        populateSubsections(section.getId(), layoutSubsection);

                    }

                    populateAllFields(section, sectionlayout);

                    // With a null prevElement the block is still built and filled but never shown.
                    if (prevElement != null)
                        prevElement.addView(view);

                }
            }

        } catch (Exception ex) {
            errorMessage = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(errorMessage, "TabFragment : populateSubsection", null, "Error");

        }
    }

    // Loads the section's entry references, collects their field ids into fieldIds, then for each
    // id loads the field definition, finds its tagged view inside parentView and lets a
    // FieldPopulator fill it. The inner try makes a failing field log and skip, so the remaining
    // fields are still filled.
    private void populateAllFields(CaseEntry section, LinearLayout parentView) {
        try {

            DatabaseQueries query = new DatabaseQueries(getActivity());
            List<EntryRef> entryRefs = new ArrayList<>();
            entryRefs = query.getImagesOfSection(section.getId());

            // fieldIds is shared, so it must be emptied before it is rebuilt from this section's
            // references.
            if (fieldIds.size() > 0) {
                fieldIds.clear();
            }

            if (entryRefs != null && entryRefs.size() > 0) {
                for (EntryRef ref : entryRefs) {
                    fieldIds.add(ref.getFieldId());
                }
            }

            if (fieldIds.size() > 0) {
                for (int fId : fieldIds) {
                    List<com.example.model.FieldDefinition> eList =
                            query.getFieldsById(fId);
                    if (eList != null && eList.size() > 0) {
                        currentEntry = eList.get(0);
                    }
                    com.example.model.FieldDefinition entry = currentEntry;
                }

                for (int fId : fieldIds) {
                    List<com.example.model.FieldDefinition> eList =
                            query.getFieldsById(fId);
                    if (eList != null && eList.size() > 0) {
                        currentEntry = eList.get(0);
                    }
                    if (currentEntry != null) {
                        // The tag is the type prefix from ControlTypeRegistry followed by the
                        // field id, so field 7 is looked up as prefix + "7". findViewWithTag
                        // returns null when no descendant carries that tag.
                        View emptyView = parentView.findViewWithTag(ControlTypeRegistry.getControlPrefix(currentEntry.getFieldType()) + fId);
                        try {
                            FieldPopulator fieldPopulator = new FieldPopulator(getActivity(), emptyView, section.getId());
                            // The populator gets the whole container as well as the single tagged
                            // view, and the section id through its constructor.
                            fieldPopulator.setFieldView(parentView);
                            fieldPopulator.populateField(null, currentEntry);
                        } catch (Exception ex) {
                            errorMessage = ExceptionFormatter.format(ex);
                            EvidensFramework.logger.logEvent(errorMessage, "TabFragment : populateallfields", null, "Error");
                        }
                    }
                }
            }
        } catch (Exception ex) {
            errorMessage = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(errorMessage, "TabFragment : populateallfields", null, "Error");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Enables the fragment's options-menu callbacks; the save action itself lives on the card
        // toolbar set up in onCreateView.
        setHasOptionsMenu(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    // Restores state only when no section was passed in and saved state exists. The section is
    // reloaded from the database by the saved id; a failed lookup is logged and leaves section
    // null.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (section == null && savedInstanceState != null) {
            position = savedInstanceState.getInt("position");
            try {
                List<CaseEntry> sections = new DatabaseQueries(getActivity())
                        .getSectionUsingSectionId(savedInstanceState.getInt("sectionId"));
                if (sections != null && sections.size() > 0) {
                    // Takes the last returned row, the same choice the populate loops make.
                    section = sections.get(sections.size() - 1);
                }
            } catch (Exception ex) {
                errorMessage = ExceptionFormatter.format(ex);
                EvidensFramework.logger.logEvent(errorMessage, "TabFragment : onCreate", null, "Error");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The id is written only when a section exists; on restore, Bundle.getInt returns 0 for a
        // missing key.
        if (section != null) {
            outState.putInt("sectionId", section.getId());
        }
        outState.putInt("position", position);
    }

    // Inflates the tab, sets up the card toolbar and its save action, and hides save for finished
    // cases. It then fills the section's own fields into tabContainer before appending subsection
    // blocks, so the top-level fields come first. section must be non-null by this point.
    @Override
    public android.view.View onCreateView(LayoutInflater inflater,
                                          ViewGroup container, Bundle savedInstanceState) {

        cellParams = new TableRow.LayoutParams(getResources().getInteger(R.integer.tablerowwidth), ViewGroup.LayoutParams.MATCH_PARENT);
        cellParams.setMargins(1, 1, 1, 1);
        fullParams = new TableRow.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Inflated with a null parent, so the root's layout_ attributes are not applied against
        // the container.
        rootView = inflater.inflate(R.layout.fragment_section,
                null);
        tabContainer = (LinearLayout) rootView
                .findViewById(com.dorridex.generali.R.id.tabcontainer);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.card_toolbar);
        // Any failure in toolbar setup is logged and the view is still built, only without the
        // save item.
        try {
            toolbar.setTitle(section.getTitle());
            toolbar.setTitleTextColor(Color.BLACK);
            if (toolbar != null) {
                toolbar.inflateMenu(R.menu.menu_section_card);
                saveItem = toolbar.getMenu().findItem(R.id.action_section_save);
                toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (menuItem.getItemId() == R.id.action_section_save) {
                            // A new SaveTask runs on every tap, since an AsyncTask instance can be
                            // executed only once.
                            new SaveTask().execute();
                        }
                        return true;
                    }
                });
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }

        String status = "";
        try {
            // The case status is read from preferences and cast to String. If the read fails,
            // status stays "" and the save item remains visible.
            status = (String) EvidensFramework.preferences.getValue(
                    getString(R.string.caseStatus), 3);
        } catch (Exception exp) {
            errorMessage = ExceptionFormatter.format(exp);
            EvidensFramework.logger.logEvent(errorMessage, "TabFragment : onCreateView", null, "Error");
        }

        // The comparison ignores case, so "completed" or "SUBMITTED" also hide save; the null
        // check covers a toolbar that failed to set up.
        if (status.equalsIgnoreCase("Completed")) {
            if (saveItem != null) {
                saveItem.setVisible(false);
            }
        }

        if (status.equalsIgnoreCase("Submitted")) {
            if (saveItem != null) {
                saveItem.setVisible(false);
            }
        }

        int entryId = section.getId();
        // The section's own fields are filled first, then populateSections appends the subsection
        // blocks below them.
        populateAllFields(section, tabContainer);
        populateSections(entryId);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logInfo("TabFragmentDestroyed",
                "TabFragmentDestroyed");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    // Visibility is posted to the UI thread because SaveTask calls this from doInBackground, which
    // runs off the main thread. Null views are skipped, and getActivity must still return an
    // activity.
    private void setVisibilityOnUiThread(final View view, final int visibility) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.setVisibility(visibility);
                }
            }
        });
    }

    // Shows a non-cancelable progress dialog, saves in the background, then dismisses the dialog.
    // doInBackground catches its own exceptions, so onPostExecute always runs and the dialog is
    // always dismissed.
    private class SaveTask extends AsyncTask<Void, Void, Void> {

        DialogFragment dialogFragment = null;

        @Override
        protected Void doInBackground(Void... p) {
            try {
                // SaveSection receives the fragment's whole root view together with the section
                // and the activity.
                SaveSection saveData = new SaveSection(rootView, section, getActivity());

                boolean updatestatus = saveData.updateData();

                // Every follow-up step depends on updateData returning true. On false there is no
                // toast, no status change and no history row; only the dialog is dismissed.
                if (updatestatus) {
                    // One timestamp is shared by the tab-status update and the history row's
                    // last-updated column.
                    long ln = Calendar.getInstance().getTimeInMillis();
                    // The uniqueIdentifier preference is the key for both the status update and
                    // the history row.
                    String opportunityID = (String) EvidensFramework.preferences
                            .getValue(getString(R.string.uniqueIdentifier), 3);
                    try {
                        DatabaseQueries query = new DatabaseQueries(
                                getActivity());
                        // Writes status value 2 for this identifier with the save time.
                        query.updateTabStatus(2, opportunityID,
                                ln, null, null);

                        // The toast must be shown on the UI thread because this code runs in
                        // doInBackground.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastHelper.showToast(getActivity(), getString(R.string.data_saved_successfully));
                            }
                        });

                        // The section-id column receives pager.getCurrentItem(), the index of the
                        // page on screen, not section.getId().
                        ContentValues vals1 = new ContentValues();
                        vals1.put(DbSchema.caseHistorySectionId,
                                pager.getCurrentItem());
                        vals1.put(DbSchema.caseHistoryLastUpdatedOn,
                                ln);
                        vals1.put(DbSchema.caseHistoryTabReference,
                                opportunityID);

                        DatabaseQueries historyQuery = new DatabaseQueries(getActivity());
                        // Inserts a history row for this identifier, or updates the existing one,
                        // so repeated saves keep a single row.
                        historyQuery.insertDataIfNotExistElseUpdateData(DbSchema.caseHistoryTable,
                                vals1, opportunityID);
                        saved = true;

                        com.example.model.FieldDefinition fieldDefinition;
                        DatabaseQueries databaseQueries = new DatabaseQueries(getActivity());
                        List<Integer> fieldIds = new ArrayList<Integer>();
                        // Collects the ids of every field mapped to this section; the loop below
                        // checks them for action types.
                        List<FieldConfig> fieldConfigs = databaseQueries.getAllMappedFieldsForSection(section.getId());
                        if (fieldConfigs.size() > 0) {
                            for (FieldConfig fieldConfig : fieldConfigs) {
                                fieldIds.add(fieldConfig.getFieldId());
                            }
                        }
                        FormPagerAdapter adapter = (FormPagerAdapter) pager.getAdapter();
                        // The action buttons are looked up in the view of the adapter's last page,
                        // so that page's fragment needs a created view.
                        Fragment f = adapter.getPage((adapter.pages.size() - 1));
                        View fragmentView = f.getView();
                        // Update the action buttons on the last page once the section is saved
                        if (fieldIds.size() > 0) {
                            fieldDefinition = null;
                            for (int fieldId : fieldIds) {
                                List<FieldDefinition> eList = databaseQueries.getFieldsById(fieldId);
                                if (eList != null && eList.size() > 0) {
                                    fieldDefinition = eList.get(0);
                                }
                                View emptyView = null;
                                // ActionPreview hides the view tagged with the ActionSubmit
                                // prefix, not an ActionPreview one. For example, preview field 7
                                // hides "ActionSubmit_7". Visibility is changed on the UI thread,
                                // and a view missing from the last page is left alone.
                                if (fieldDefinition.getFieldType().equals("ActionSubmit")) {
                                    emptyView = fragmentView.findViewWithTag("ActionSubmit_" + fieldDefinition.getFieldId());
                                    setVisibilityOnUiThread(emptyView, View.VISIBLE);
                                } else if (fieldDefinition.getFieldType().equals("ActionPreview")) {
                                    emptyView = fragmentView.findViewWithTag("ActionSubmit_" + fieldDefinition.getFieldId());
                                    setVisibilityOnUiThread(emptyView, View.GONE);
                                } else if (fieldDefinition.getFieldType().equals("ActionEmail")) {
                                    emptyView = fragmentView.findViewWithTag("ActionEmail_" + fieldDefinition.getFieldId());
                                    setVisibilityOnUiThread(emptyView, View.GONE);
                                }

                            }
                        }

                    } catch (Exception exp) {
                        errorMessage = ExceptionFormatter.format(exp);
                        EvidensFramework.logger.logEvent(errorMessage, "TabFragment : doInBackground", null, "Error");

                    }
                }

            } catch (Exception ex) {
                errorMessage = ExceptionFormatter.format(ex);
                EvidensFramework.logger.logEvent(errorMessage, "TabFragment : doInBackground", null, "Error");
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before doInBackground starts.
            FragmentTransaction ft = (getActivity()).getSupportFragmentManager()
                    .beginTransaction();

            dialogFragment = ProgressDialogFragment
                    .newInstance(getResources().getString(R.string.save_in_progress));
            // Without cancel, back presses cannot close the dialog while the save is running.
            dialogFragment.setCancelable(false);
            dialogFragment.show(ft, "Dialog");
        }

        /**
         * Runs on the UI thread once doInBackground returns, whether or not the save succeeded.
         */
        @Override
        protected void onPostExecute(Void result) {
            dismissDialog(result);
        }

        protected void dismissDialog(Void result) {
            super.onPostExecute(result);
            if (dialogFragment != null) {
                // dismissAllowingStateLoss lets the dialog close even if the activity has already
                // saved its state, where dismiss would throw IllegalStateException.
                dialogFragment.dismissAllowingStateLoss();
            }

        }

    }
}
