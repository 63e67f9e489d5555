/*
 * Shows one form section as a page of the activity's ViewPager, with a card toolbar offering Save
 * and Submit. Media results from the camera or from started activities reach a field widget by one
 * of two paths: the widget in this fragment's own section, or, when the field ID is not there, the
 * section the database lists as its owner, rebuilt with SectionResolver. Both paths turn the field
 * type into a control index and hand the data to the matching widget class. setAdapter must run
 * before the view is created, and saving runs in SaveTask off the UI thread behind a progress
 * dialog.
 */
package com.calsator.investigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.example.model.EntryRef;
import com.calsator.base.FieldWidget;
import com.calsator.base.SectionResolver;
import com.calsator.section.BaseSection;
import com.calsator.widgets.AttachImageWidget;
import com.calsator.widgets.AudioControl;
import com.calsator.widgets.ImageControlWidget;
import com.calsator.widgets.ImageMarkerWidget;
import com.calsator.widgets.ImageRotatorWidget;
import com.calsator.widgets.MediaSwitchWidget;
import com.calsator.widgets.MultiImageControl;
import com.calsator.widgets.VideoWidget;
import com.calsator.widgets.WidgetAttachVideoControl;
import com.calsator.widgets.WidgetMultiVideoControl;
import com.calsator.widgets.WidgetVideoControl;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.fragments.ProgressDialogFragment;
import com.dorridex.generali.helper.ControlTypeRegistry;
import com.dorridex.generali.helper.ToastHelper;
import com.dorridex.generali.utils.Logger;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class InvestigationFragment extends Fragment {
    /**
     * Section whose widgets this fragment shows; its fields lookup by field ID gives null for a
     * field outside the section, which sends the media paths to the owning-section fallback.
     */
    public BaseSection adapter;
    /**
     * Pager position of this section; onCreateView shows Submit only when it equals the pager's
     * last index.
     */
    private int sectionIndex;
    private ViewPager viewPager;
    private DatabaseQueries dbHelper;
    /**
     * Nav drawer selection read in onCreateView; a value of 2 hides both Save and Submit. If the
     * read throws it keeps its previous value, 0 on first use.
     */
    private int navSelectedItem;
    /**
     * Static, so every instance and its SaveTask overwrite the same last formatted exception text.
     */
    private static String lastError = "";
    /**
     * Case status string read in onCreateView and checked when Submit is tapped; it stays null if
     * the read throws, and then Submit does nothing.
     */
    private String caseStatus;

    /**
     * Must be called before onCreateView, which dereferences adapter, and before any media result
     * arrives, since both lookup paths query dbHelper. The database helper is built from the
     * activity current at call time.
     */
    public void setAdapter(BaseSection sFile, int pos) {
        this.adapter = sFile;
        this.sectionIndex = pos;
        dbHelper = new DatabaseQueries(getActivity());
    }

    /**
     * Turns the widget's field type into a control index and casts the widget to the class that
     * index belongs to; a widget whose class does not match the index throws ClassCastException.
     * Indexes with no case, and 30 and 32, leave the widget unchanged. MediaSwitchWidget gets mode
     * 0 here, while sendImageLocation passes 1.
     */
    private void handleResult(FieldWidget ctl, Intent data) {
        switch (ControlTypeRegistry.indexOfControlType(ctl.caseRecord.getFieldType())) {
            case 14:
            case 15:
                ((MediaSwitchWidget) ctl).addMediaView(data.getExtras(), 0);
                break;
            case 16:
                ((ImageControlWidget) ctl).restoreFromBundle(data.getExtras());
                break;
            case 28:
                ((ImageMarkerWidget) ctl).restoreFromBundle(data.getExtras());
                break;
            case 18:
                ((WidgetVideoControl) ctl).loadFromBundle(data.getExtras());
                break;
            case 30:
            case 32:
                break;
            case 31:
                ((ImageRotatorWidget) ctl).restoreImages(data.getExtras());
                break;
            case 35:
                ((VideoWidget) ctl).restoreState(data.getExtras());
                break;
            case 36:
                ((MultiImageControl) ctl).loadImages();
                break;
            case 37:
                ((WidgetMultiVideoControl) ctl).refreshMediaList();
                break;
            case 38:
                ((AttachImageWidget) ctl).loadSavedImages(data.getExtras());
                break;
            case 39:
                ((WidgetAttachVideoControl) ctl).loadFromBundle(data.getExtras());
                break;
        }
    }

    /**
     * Wraps the saved image's absolute path and the camera location string in a Bundle under
     * "ImagePath" and "LatLon", then delivers it only to audio (index 29) and media-switch (14,
     * 15) widgets; any other field type ignores it.
     */
    public void sendImageLocation(File myImageFile, int fieldID, String cameraLoc) {
        Bundle picLoc = new Bundle();
        picLoc.putString("ImagePath",
                myImageFile.getAbsolutePath());
        picLoc.putString("LatLon", cameraLoc);
        FieldWidget ctl = (adapter.fields.get(fieldID));
        if (ctl != null) {
            switch (ControlTypeRegistry.indexOfControlType(ctl.caseRecord.getFieldType())) {
                case 29:
                    ((AudioControl) ctl).loadFromBundle(picLoc);
                    break;
                case 14:
                case 15:
                    ((MediaSwitchWidget) ctl).addMediaView(picLoc, 1);
                    break;
            }
        } else {
            // The field is not in this section: look up the section that owns it
            List<EntryRef> sectionIDlist = null;
            int SectionId = 0;
            sectionIDlist = dbHelper.getSectionIdByFieldId(fieldID);
            if (sectionIDlist != null && sectionIDlist.size() > 0) {
                // If the database lists several sections for the field, the last one wins: entries
                // for sections 4 then 9 leave SectionId at 9.
                for (EntryRef value : sectionIDlist) {
                    SectionId = value.getSectionId();
                }
            }
            // A null or empty lookup leaves SectionId at 0, so the image is dropped without error.
            if (SectionId > 0) {
                // This local adapter shadows the field, so the bundle goes to the resolved
                // section's widget and this fragment's own section is untouched.
                BaseSection adapter = SectionResolver
                        .getSection(getActivity(), SectionId);
                if (adapter.fields.get(fieldID) == null) {
                    return;
                }
                switch (ControlTypeRegistry.indexOfControlType(adapter.fields
                        .get(fieldID).caseRecord.getFieldType())) {
                    case 29:
                        ((AudioControl) adapter.fields.get(fieldID))
                                .loadFromBundle(picLoc);
                        break;
                    case 14:
                    case 15:
                        ((MediaSwitchWidget) adapter.fields.get(fieldID))
                                .addMediaView(picLoc, 1);
                        break;
                }
            }
        }
    }

    /**
     * Results other than RESULT_OK are dropped. The field is first looked up at the activity's
     * pendingMediaFieldId. If this section has no such field, requestCode is taken as a field ID
     * and its owning section is resolved the same way as in sendImageLocation.
     */
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent data) {
        super.onActivityResult(requestCode,
                resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The primary lookup uses the activity's pendingMediaFieldId, while the fallback below
            // keys on requestCode, so the two paths can pick different fields.
            FieldWidget ctl = adapter.fields
                    .get(((InvestigationActivity) getActivity()).pendingMediaFieldId);
            if (ctl != null) {
                handleResult(ctl, data);
            } else {
                // The field is not in this section: look up the section that owns it
                List<EntryRef> sectionIDlist = null;
                int SectionId = 0;
                sectionIDlist = dbHelper.getSectionIdByFieldId(requestCode);
                if (sectionIDlist != null && sectionIDlist.size() > 0) {
                    for (EntryRef value : sectionIDlist) {
                        SectionId = value.getSectionId();
                    }
                }
                // With no owning section found the result is discarded.
                if (SectionId > 0) {
                    BaseSection adapter = SectionResolver
                            .getSection(getActivity(), SectionId);
                    if (adapter.fields.get(requestCode) == null) {
                        return;
                    }
                    handleResult(adapter.fields.get(requestCode), data);
                }
            }
        }
    }

    private void hideKeyboard(View inflated) {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inflated.getWindowToken(), 0);
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Lets the fragment take part in the host's options menu callbacks; the section actions
        // themselves live on the card toolbar built in onCreateView.
        setHasOptionsMenu(true);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View inflated = inflater.inflate(
                R.layout.fragment_section, container, false);
        LinearLayout layout = (LinearLayout) inflated
                .findViewById(R.id.tabcontainer);
        // Any touch on the section container hides the keyboard; returning false leaves the touch
        // unconsumed so the container's normal touch handling still runs.
        layout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                return false;
            }
        });
        Toolbar toolbar = (Toolbar) inflated
                .findViewById(R.id.card_toolbar);
        try {
            toolbar.setTitle(adapter.formData.getTitle());
            toolbar.setTitleTextColor(Color.BLACK);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "InvestigationFragment : onCreateView", null, "Error");
        }
        try {
            // Read from the hosting activity. The getAdapter() check below needs it to be set.
            viewPager = ((InvestigationActivity) getActivity()).viewPager;
            adapter.bindToolbar(toolbar);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "InvestigationFragment : onCreateView", null, "Error");
        }
        try {
            // Preference type 3 is a string; a missing key yields "Not Available", which the
            // Submit handler treats as not inbox.
            caseStatus = (String) EvidensFramework.preferences.getValue(getString(R.string.caseStatus), 3);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "InvestigationFragment : onCreateView", null, "Error");
        }
        toolbar.inflateMenu(R.menu.menu_section_card);
        // Submit appears only on the last page: with 5 pages, sectionIndex 4 equals 5 - 1 and
        // shows it, while pages 0 to 3 keep it hidden. A pager without an adapter never shows it.
        if ((this.viewPager.getAdapter() != null)
                && (sectionIndex == (this.viewPager.getAdapter()
                .getCount() - 1))) {
            toolbar.getMenu()
                    .findItem(
                            R.id.action_section_submit)
                    .setVisible(true);
        }
        toolbar.getMenu()
                .findItem(
                        R.id.action_section_save).setVisible(true);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_section_save:
                        // Starts a fresh AsyncTask per tap, since an AsyncTask instance can run
                        // only once.
                        new SaveTask().execute(new Void[0]);
                        break;
                    case R.id.action_section_submit:
                        // Case-insensitive match: "Inbox" or "INBOX" call submitCases(0), any
                        // other status calls submitCases(1), and a null status does nothing.
                        if (caseStatus != null) {
                            if (caseStatus
                                    .equalsIgnoreCase("inbox")) {
                                ((InvestigationActivity) InvestigationFragment.this.getActivity()).submitCases(0);
                            } else {
                                ((InvestigationActivity) InvestigationFragment.this.getActivity()).submitCases(1);
                            }
                        }
                        item.setEnabled(true);
                        break;
                }
                // Returning true marks every toolbar click as handled, including items with no
                // case here.
                return true;
            }
        });
        inflated.setEnabled(true);
        ((TextView) inflated.findViewById(
                R.id.fieldshide)).setVisibility(View.GONE);
        adapter.bindContainer(layout);
        try {
            // Type 1 reads an int, defaulting to 0 when the key is missing; EvidensFramework
            // resets this key to 0 at every app start.
            navSelectedItem = (int) EvidensFramework.preferences.getValue(getActivity().getString(R.string.nav_drawer_selected_item),
                    1);
        } catch (Exception e) {
            EvidensFramework.logger.logEvent(e.getMessage(), "InvestigationFragment", e.getMessage(), "error");
        }
        if (navSelectedItem == 2) {
            toolbar.getMenu().
                    findItem(R.id.action_section_submit).
                    setVisible(false);
            toolbar.getMenu().
                    findItem(R.id.action_section_save).
                    setVisible(false);
        }
        return inflated;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onDetach() {
        super.onDetach();
    }

    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Saves the section on the pager's current page, which may differ from this fragment's own
     * section if the user has swiped, then records the save on success. Callbacks other than
     * doInBackground run on the UI thread.
     */
    private class SaveTask extends AsyncTask<Void, Void, Boolean> {
        DialogFragment progressDialog = null;


        protected Boolean doInBackground(Void... v) {
            Boolean res = true;
            try {
                int pos = viewPager.getCurrentItem();
                BaseSection section = ((InvestigationActivity) getActivity()).pagerAdapter
                        .getFragment(pos).adapter;
                // False comes from validateAndSave or from any exception, and onPostExecute
                // reports it as "Save Failed".
                res = section.validateAndSave();
            } catch (Exception e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "InvestigationFragment : doInBackground", null, "Error");
                res = false;
            }
            return res;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Shows a non-cancelable progress dialog before the background work starts, so back
            // and outside taps cannot close it before onPostExecute does.
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            progressDialog = ProgressDialogFragment.newInstance(getActivity().getResources().getString(R.string.save_in_progress));
            progressDialog.setCancelable(false);
            progressDialog.show(transaction, "Dialog");
        }

        protected void onPostExecute(Boolean value) {
            super.onPostExecute(value);
            if (progressDialog != null) {
                // Allowing state loss lets the dismissal go through even if the activity has
                // already saved its state.
                progressDialog.dismissAllowingStateLoss();
            }
            if (value) {
                String uid = "";
                try {
                    // The unique identifier defaults to an empty string when missing or when
                    // reading it throws, and the status update still runs with that value.
                    SharedPreferences userdata = getActivity().getSharedPreferences(getString(R.string.sharedpreference), Context.MODE_PRIVATE);
                    uid = userdata.getString(getString(R.string.uniqueIdentifier), "");
                } catch (Exception e) {
                    Logger.logException(e);
                }
                long last_modified = Calendar.getInstance().getTimeInMillis();
                ToastHelper.showToast(getActivity(), "Save Successful");
                dbHelper = new DatabaseQueries(getActivity());
                // Records the save with the current time in milliseconds; dbHelper is rebuilt from
                // the current activity first.
                dbHelper.updateTabStatus(2, uid, last_modified, null, null);
            } else {
                ToastHelper.showToast(getActivity(), "Save Failed");
            }
        }
    }
}
