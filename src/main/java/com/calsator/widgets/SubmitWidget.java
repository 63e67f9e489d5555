/*
 * Adds a submit action to the toolbar and sends a click to a submission path chosen by index.
 * Index 0 calls InvestigationActivity.submitCases, passing 0 when the stored case status equals
 * "inbox" in any case and 1 otherwise. Index 1 starts the CreateCase ValidateTask. The constructor
 * reads the record id, case status and selected navigation item from preferences. createView
 * returns null and only sets up the menu item, which setIndex and setSubmitEnabled then change.
 */
package com.calsator.widgets;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.example.casecreation.CreateCase;
import com.example.model.FieldDefinition;
import com.calsator.base.FieldWidget;
import com.calsator.investigation.InvestigationActivity;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.errors.ExceptionFormatter;

public class SubmitWidget extends FieldWidget implements MenuItem.OnMenuItemClickListener {

    private Toolbar toolbar;
    private MenuItem submitItem;
    private String caseStatus;
    /**
     * Static, so it is shared by all instances; it holds the last formatted constructor exception.
     */
    private static String lastError = "";

    public SubmitWidget(Toolbar toolbar, FieldDefinition caseRecord, Context context, int index) {
        this.toolbar = toolbar;
        this.caseRecord = caseRecord;
        this.index = index;

        this.context = context;
        this.database = new DatabaseQueries(context);

        try {
            this.tabRefNumber = (String) getPreference(
                    this.context.getString(R.string.uniqueIdentifier),
                    3);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "WidgetSubmit : WidgetSubmit, Constructor", null, "Error");
        }

        try {
            this.caseStatus = (String) getPreference(
                    this.context.getString(R.string.caseStatus),
                    3);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "WidgetSubmit :  WidgetSubmit, Constructor", null, "Error");
        }

        try {
            // The selected navigation item is stored as an int preference; a failure is logged and
            // itemIndex keeps its previous value.
            this.itemIndex = (int) getPreference(
                    context.getString(R.string.nav_drawer_selected_item),
                    1);
        } catch (Exception e) {
            EvidensFramework.logger.logEvent(e.getMessage(), "WidgetSubmit", e.getMessage(), "error");
        }
    }

    @Override
    public View createView() {
        // set menu (if available)
        if (toolbar != null) {
            // submitItem is assigned only here, so setSubmitEnabled and setIndex below need a
            // non-null toolbar.
            toolbar.inflateMenu(R.menu.menu_section_card_submit);
            submitItem = toolbar.getMenu().findItem(R.id.action_section_submit);
            submitItem.setVisible(true);
            submitItem.setOnMenuItemClickListener(this);
        }

        // update flags
        if ((caseRecord.isReadOnly() && index == 1) || !caseRecord.isReadOnly()) {
            setSubmitEnabled(true);
        } else {
            setSubmitEnabled(false);
        }

        // set index
        if (itemIndex == 2 && index != 1) {
            setIndex(View.GONE);
        }

        return null;
    }

    @Override
    public void setIndex(int index) {
        // Only VISIBLE shows the item; INVISIBLE and GONE both hide it.
        submitItem.setVisible(index == View.VISIBLE);
    }

    public void setSubmitEnabled(boolean enabled) {
        submitItem.setEnabled(enabled);
    }

    @Override
    public void populate() {
        // we cannot populate this
    }

    @Override
    public boolean isRequired() {
        // default is true, for fields that does not have validations
        return true;
    }

    @Override
    public boolean hasValue() {
        // default is true, for fields that does not have validations
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Clicks with no toolbar or on other menu ids are ignored but still consumed.
        if (toolbar != null && item.getItemId() == R.id.action_section_submit) {
            if (index == 0) {
                // At index 0 a null case status means nothing is submitted.
                if (caseStatus != null) {
                    if (caseStatus.equalsIgnoreCase("inbox")) {
                        ((InvestigationActivity) context).submitCases(0);
                    } else {
                        ((InvestigationActivity) context).submitCases(1);
                    }
                }
            } else if (index == 1) {
                // call case submit task
                ((CreateCase) context).new ValidateTask(context, 2, "Syncing the case.. ").execute();
            }
        }

        // Returning true consumes the click, so the page's toolbar listener does not submit again.
        return true;
    }
}
