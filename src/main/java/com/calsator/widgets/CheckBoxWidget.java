/*
 * Shows a form field as a set of checkboxes, one per option that loadFieldData puts in fieldData,
 * and stores the checked options as responses. createView builds the views and has to run before
 * populate, isRequired, hasValue or setChildrenEnabled, because those methods read rootLayout and
 * responseLayout. Each checkbox's tag carries its option id. populate checks the boxes whose tag
 * matches a stored response. isRequired first deletes the field's stored rows and then writes one
 * row per checked box. hasValue shows or hides the error icon for mandatory fields, and every
 * check change is passed to CheckedChangeHelper.
 */
package com.calsator.widgets;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.model.FieldDefinition;
import com.calsator.base.FieldWidget;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.helper.CheckedChangeHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CheckBoxWidget extends FieldWidget implements CompoundButton.OnCheckedChangeListener {


    LinearLayout rootLayout;
    TextView checkText;
    LinearLayout responseLayout;
    CheckedChangeHelper changeHelper;
    ImageView errorIcon;
    /**
     * Holds the formatted text of the most recent exception caught in populate or isRequired.
     */
    private String lastError = "";

    /**
     * Each preference is read in its own try block, so a failure reading tabRefNumber still lets
     * itemIndex load. A field whose read fails keeps whatever value it already had, and the error
     * is only logged.
     */
    public CheckBoxWidget(FieldDefinition caseRecord, Context context, int index) {
        this.caseRecord = caseRecord;
        this.context = context;
        this.index = index;
        database = new DatabaseQueries(context);

        try {
            tabRefNumber = (String) getPreference(context.getString(R.string.uniqueIdentifier), 3);
        } catch (Exception ex) {
            EvidensFramework.logger.logEvent(ex.getMessage(), "WdgCheckBox", ex.getMessage(), "error");
        }
        try {
            itemIndex = (int) getPreference(context.getString(R.string.nav_drawer_selected_item), 1);
        }catch(Exception ex){
            EvidensFramework.logger.logEvent(ex.getMessage(), "WdgCheckBox", ex.getMessage(), "error");

        }

    }

    @Override
    public View createView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent and returned unattached, so the caller is the one
        // that adds rootLayout to the form.
        rootLayout = (LinearLayout) inflater.inflate(R.layout.template_checkbox, null, false);
        responseLayout = (LinearLayout) rootLayout.findViewById(R.id.checkbox_response);
        errorIcon = (ImageView) rootLayout.findViewById(R.id.error);
        checkText = (TextView) rootLayout.findViewById(R.id.text_check);
        checkText.setText(caseRecord.getLabel());
        TextView mandatory = (TextView) rootLayout.findViewById(R.id.checkbox_mandatory);
        // INVISIBLE rather than GONE keeps the marker's space, so labels line up whether or not
        // the field is mandatory.
        mandatory.setVisibility(View.INVISIBLE);
        if (caseRecord.isMandatory()) {
            mandatory.setVisibility(View.VISIBLE);
        }

        loadFieldData();
        // The weight sum equals the option count, and each horizontal box gets weight 1. For
        // example, two options each take half of the row.
        responseLayout.setWeightSum(fieldData.size());
        // Three or more options are stacked vertically. One or two options are laid out side by
        // side, each with a zero width and weight 1.
        if (fieldData.size() > 2) {
            responseLayout.setOrientation(LinearLayout.VERTICAL);
        } else {
            responseLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams linlayp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linlayp2.weight = fieldData.size();
            responseLayout.setLayoutParams(linlayp2);
        }
        for (int i = 0; i < fieldData.size(); i++) {
            CheckBox cb = new CheckBox(context);
            cb.setText(fieldData.get(i).getValue());
            // populate finds boxes by this tag, and isRequired stores the tag's string form as the
            // response. The option id is therefore what identifies a checked option, not its
            // label.
            cb.setTag(fieldData.get(i).getId());
            cb.setTextSize(16);
            // The listener also fires when populate calls setChecked on a box, so restoring stored
            // responses goes through CheckedChangeHelper as well.
            cb.setOnCheckedChangeListener(this);

            if (responseLayout.getOrientation() == LinearLayout.HORIZONTAL) {
                LinearLayout.LayoutParams linlayp3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                cb.setLayoutParams(linlayp3);
            }
            cb.setGravity(Gravity.LEFT);
            responseLayout.addView(cb);
        }
        // The boxes are enabled when the field is not read-only, or when it is read-only and index
        // is 1.
        if ((caseRecord.isReadOnly() == true && index == 1) || caseRecord.isReadOnly() == false) {
            setChildrenEnabled(true);
        } else {
            setChildrenEnabled(false);

        }
        // When itemIndex is 2, every index other than 1 disables the boxes, which overrides the
        // decision made just above.
        if(itemIndex == 2){
            if (index != 1) {
                setChildrenEnabled(false);
            }
        }
        return rootLayout;
    }

    @Override
    public void setIndex(int index) {

        // The argument is used as a View visibility constant such as View.GONE, not as a position.
        rootLayout.setVisibility(index);
    }

    /**
     * This assumes every child of responseLayout is a CheckBox, which createView guarantees by
     * adding only checkboxes.
     */
    public void setChildrenEnabled(boolean value) {
        for (int i = 0; i < responseLayout.getChildCount(); i++) {
            CheckBox cb = (CheckBox) responseLayout.getChildAt(i);
            cb.setEnabled(value);
        }
    }

    @Override
    public void populate() {
        loadResponses();
        if (responses != null) {
            if (responses.size() > 0) {
                for (int i = 0; i < responses.size(); i++) {
                    try {
                        // The stored response is trimmed and parsed as an integer, so " 7 " finds
                        // the box tagged 7. A non-numeric response, or one with no matching box,
                        // throws. That throw is caught for that item alone, so the other responses
                        // are still applied.
                        CheckBox cb = (CheckBox) responseLayout.findViewWithTag(Integer.parseInt(responses.get(i).getResponse().trim()));
                        cb.setChecked(true);
                    } catch (Exception ex) {
                        lastError = ExceptionFormatter.format(ex);
                        EvidensFramework.logger.logEvent(
                                lastError, "WdgCheckBox : fillResponse", null, "Error"

                        );
                    }
                }
            }
        }

    }

    @Override
    public boolean isRequired() {

        // The first list holds response-master rows and the second holds case-response rows. Both
        // get one entry per checked box.
        List<ContentValues> contentValuesList = new ArrayList<>();
        List<ContentValues> caseRespArrayList = new ArrayList<>();


        boolean result = false;
        try {
            // One timestamp is shared by every case-response row written in this call.
            long unixTime = Calendar.getInstance().getTimeInMillis();
            for (int i = 0; i < responseLayout.getChildCount(); i++) {
                CheckBox cb = (CheckBox) responseLayout.getChildAt(i);
                if (cb.isChecked()) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(DbSchema.responseMasterFieldId, caseRecord.getFieldId());
                    contentValues.put(DbSchema.responseMasterFormId, caseRecord.getFormId());
                    contentValues.put(DbSchema.responseMasterProposerId, tabRefNumber);
                    contentValues.put(DbSchema.responseMasterResponse, cb.getTag().toString());
                    contentValues.put(DbSchema.responseMasterStatus, 1);
                    contentValuesList.add(contentValues);

                    ContentValues caseResponseCV = new ContentValues();
                    caseResponseCV.put(DbSchema.caseResponseFieldId, caseRecord.getFieldId());
                    caseResponseCV.put(DbSchema.caseResponseFieldValue, cb.getTag().toString());
                    caseResponseCV.put(DbSchema.caseResponseTabReference, tabRefNumber);
                    caseResponseCV.put(DbSchema.caseResponseLastUpdatedOn, unixTime);
                    caseResponseCV.put(DbSchema.caseResponseSurveyId, database.getSurveyId());
                    caseResponseCV.put(DbSchema.caseResponseStatus, 1);
                    caseResponseCV.put(DbSchema.caseResponseInvCode, database.getInvestigatorCode());
                    caseResponseCV.put(DbSchema.caseResponseUploadStatus, 0);
                    // The rejection defaults are added only when no response exists yet.
                    if (getResponseCount() == 0) {
                        caseResponseCV.put(DbSchema.caseResponseIsRejected, 0);
                        caseResponseCV.put(DbSchema.caseResponseRejectedVersionNo, "V1");
                        caseResponseCV.put(DbSchema.caseResponseIsMediaDownloadedForRejected, 0);
                    }
                    caseRespArrayList.add(caseResponseCV);
                }
            }

            // Success is the default, so a call with no box checked still returns true after the
            // delete has cleared the field.
            result = true;
            try {
                // The delete runs before the insert so that options the user has unchecked drop
                // out. Without it, previously saved rows would stay alongside the new ones.
                database.deleteFieldInResponseMaster(caseRecord.getFormId(), tabRefNumber, caseRecord.getFieldId());
                if (contentValuesList.size() > 0) {
                    result = saveResponse(contentValuesList, 2);
                }

                // Case-response rows are written only for header fields. If that write fails, the
                // response-master rows saved just before remain in place.
                if(caseRecord.isHeader()){
                    if (caseRespArrayList.size() > 0 && !saveCaseResponse(caseRespArrayList)) {
                        result = false;
                    }

                }
            } catch (Exception ex) {
                lastError = ExceptionFormatter.format(ex);
                EvidensFramework.logger.logEvent(
                        lastError, "WdgCheckBox : persistData-WidgetParams.CHECKBOX", null, "Error"

                );
                result = false;
            }

        } catch (Exception ex) {
            result = false;
            lastError = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(
                    lastError, "WdgCheckBox : persistData-WidgetParams.CHECKBOX", null, "Error"

            );
        }

        return result;
    }

    @Override
    public boolean hasValue() {
        // The field passes when it is not visible. A visible mandatory field passes only if at
        // least one box is checked; the loop stops at the first checked box it finds.
        Boolean bFlag = true;
        if (rootLayout.getVisibility() == View.VISIBLE) {
            if (caseRecord.isMandatory() == true) {


                for (int i = 0; i < responseLayout.getChildCount(); i++) {
                    CheckBox cb = (CheckBox) responseLayout.getChildAt(i);
                    if (!cb.isChecked()) {
                        bFlag = false;
                    } else {
                        bFlag = true;
                        break;
                    }
                }
                if (!bFlag) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (errorIcon != null) {
                                errorIcon.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } else {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (errorIcon != null) {
                                errorIcon.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
            } else {

                // A non-mandatory field always passes. For field id 3334446, setOffline ends up
                // true if any box is checked and false if none are, since the loop breaks at the
                // first checked box.
                for (int i = 0; i < responseLayout.getChildCount(); i++) {
                    CheckBox cb = (CheckBox) responseLayout.getChildAt(i);
                    if (!cb.isChecked()) {
                        bFlag = true;
                        if (caseRecord.getFieldId() == 3334446) {
                            ((com.dorridex.generali.EvidensFramework)((Activity)context).getApplication()).setOffline(false);
                        }
                    } else {
                        if (caseRecord.getFieldId() == 3334446) {
                            ((com.dorridex.generali.EvidensFramework)((Activity)context).getApplication()).setOffline(true);
                        }
                        bFlag = true;
                        break;
                    }
                }
            }
        }
        return bFlag;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A new helper is built for each change, and the box's tag is parsed to an int as the
        // option id.
        changeHelper = new CheckedChangeHelper(context, caseRecord);
        changeHelper.handleChange(
                Integer.parseInt("" + buttonView.getTag()),
                isChecked
        );
    }
}
