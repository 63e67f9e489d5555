/*
 * Shows a labelled StyleSwitch, loads its stored value, and saves its state. The constructor reads
 * the record id and selected navigation item from preferences. createView inflates the layout and
 * decides whether taps are allowed, populate applies the first loaded response, and isRequired
 * writes the state to the case-response table and the response master. createView must run before
 * the other methods, since each of them uses layout or switchView.
 */
package com.calsator.widgets;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.model.FieldDefinition;
import com.calsator.base.FieldWidget;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.utils.StyleSwitch;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SwitchWidget extends FieldWidget implements View.OnClickListener {

    private LinearLayout layout;
    private TextView questionText;
    private StyleSwitch switchView;
    /**
     * Static and shared across instances; it keeps the last formatted constructor exception.
     */
    private static String lastError = "";

    public SwitchWidget(FieldDefinition caseRecord, Context context, int index) {
        this.caseRecord = caseRecord;
        this.context = context;
        this.index = index;
        this.database = new DatabaseQueries(context);

        try {
            this.tabRefNumber = (String) getPreference(
                    this.context.getString(R.string.uniqueIdentifier),
                    3);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "WidgetSwitch : WidgetSwitch", null, "Error");
        }

        try {
            this.itemIndex = (int) getPreference(
                    context.getString(R.string.nav_drawer_selected_item),
                    1);
        } catch (Exception e) {
            EvidensFramework.logger.logEvent(e.getMessage(), "WidgetSwitch", e.getMessage(), "error");
        }
    }

    @Override
    public View createView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = (LinearLayout) inflater.inflate(R.layout.template_switch, null);
        questionText = layout.findViewById(R.id.questiontext);
        switchView = layout.findViewById(R.id.styleswitch);
        questionText.setText(caseRecord.getLabel());
        TextView mandatory = layout.findViewById(R.id.mandatory);
        mandatory.setVisibility(View.INVISIBLE);
        if (caseRecord.isMandatory()) {
            mandatory.setVisibility(View.VISIBLE);
        }
        if (caseRecord.isHidden()) {
            setIndex(View.GONE);
        }

        // update flags
        if ((caseRecord.isReadOnly() && index == 1) || !caseRecord.isReadOnly()) {
            setInteractive(true);
        } else {
            setInteractive(false);
        }

        // set index
        if (itemIndex == 2 && index != 1) {
            setInteractive(false);
        }

        return layout;
    }

    @Override
    public void setIndex(int index) {
        layout.setVisibility(index);
    }

    /**
     * Only disabling does anything: it clears the click listeners on both text views, and true
     * leaves StyleSwitch's own listeners in place.
     */
    public void setInteractive(boolean interactive) {
        if (!interactive) {
            switchView.offOffText.setOnClickListener(null);
            switchView.onOffText.setOnClickListener(null);
        }
    }

    @Override
    public void populate() {
        // loadResponses fills the inherited responses list; with no responses the switch keeps its
        // default state.
        loadResponses();
        if (responses != null && responses.size() > 0) {
            // The stored value comes from getResponse of the first loaded response.
            switchView.setSwitch(responses.get(0).getResponse());
        }
    }

    @Override
    public boolean isRequired() {

        // ContentValue for case save
        List<ContentValues> contentValues = new ArrayList<>();

        long currentTime = Calendar.getInstance().getTimeInMillis();
        ContentValues values = new ContentValues();
        // The switch state is stored as the string getSwitchState returns.
        values.put(DbSchema.caseResponseFieldValue, this.switchView.getSwitchState());
        values.put(DbSchema.caseResponseLastUpdatedOn, currentTime);
        values.put(DbSchema.caseResponseSurveyId, this.database.getSurveyId());
        values.put(DbSchema.caseResponseStatus, 1);
        values.put(DbSchema.caseResponseInvCode, this.database.getInvestigatorCode());
        values.put(DbSchema.caseResponseUploadStatus, 0);

        // add case properties if first record
        if (getResponseCount() == 0) {
            values.put(DbSchema.caseResponseIsRejected, 0);
            values.put(DbSchema.caseResponseRejectedVersionNo, "V1");
            values.put(DbSchema.caseResponseIsMediaDownloadedForRejected, 0);
        }

        contentValues.add(values);


        boolean success = true;
        // A case response is saved only for header fields that are visible. A failure here clears
        // success but does not stop the response-master save below.
        if (caseRecord.isHeader() && layout.getVisibility() == View.VISIBLE) {
            if (contentValues.size() > 0) {
                if (!saveCaseResponse(contentValues)) {
                    success = false;
                } else {
                    EvidensFramework.logger.logEvent(context.getString(R.string.data_saved_successfully),
                            "WidgetSwitch : saveFieldData", null, "Debug");
                }
            } else {
                EvidensFramework.logger.logEvent(context.getString(R.string.null_or_empty),
                        "WidgetSwitch : saveFieldData", null, "Error");
            }
        }

        // save immediately once the fields are validated - for save table
        List<ContentValues> newContentValues = new ArrayList<>();
        ContentValues newValues = new ContentValues();
        newValues.put(DbSchema.responseMasterFormId, caseRecord.getFormId());
        newValues.put(DbSchema.responseMasterProposerId, tabRefNumber);
        newValues.put(DbSchema.responseMasterFieldId, caseRecord.getFieldId());
        newValues.put(DbSchema.responseMasterResponse, this.switchView.getSwitchState());
        newValues.put(DbSchema.responseMasterStatus, 1);
        newValues.put(DbSchema.responseMasterListId, 0);
        newContentValues.add(newValues);

        // The master row is saved only while the layout is visible, and a failed save returns
        // false at once.
        if (layout.getVisibility() == View.VISIBLE) {
            if (newContentValues.size() > 0) {
                if (!saveResponse(newContentValues, 0)) {
                    return false;
                }

                EvidensFramework.logger.logEvent(context.getString(R.string.data_saved_successfully),
                        "WidgetSwitch : saveFieldData", null, "Debug");
            } else {
                EvidensFramework.logger.logEvent(context.getString(R.string.null_or_empty),
                        "WidgetSwitch : saveFieldData", null, "Error");
            }
        }

        return success;
    }

    @Override
    public boolean hasValue() {
        // default is true, for fields that does not have validations
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.styleswitch) {
            // Boolean.valueOf ignores case and treats any text other than "true" as false. So a
            // state of "true" becomes "false", and "false" or any other value becomes "true".
            this.switchView.setSwitch(!Boolean.valueOf(switchView.getSwitchState()) ? "true" : "false");
        }
    }
}
