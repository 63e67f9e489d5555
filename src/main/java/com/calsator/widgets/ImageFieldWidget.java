/*
 * Renders a labelled remarks box for a form field and keeps its text in the response table.
 * createView must run first, because populate, isRequired and hasValue all read the layout and
 * EditText it builds. populate fills the box from the first stored response, hasValue flags a
 * blank mandatory box, and isRequired writes the text as one response row.
 */
package com.calsator.widgets;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.model.FieldDefinition;
import com.calsator.base.FieldWidget;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;

import java.util.ArrayList;
import java.util.List;

/**
 * Remarks about the case's images (control type ImageRemarks). It takes no camera result; the
 * remarks text is saved as the response.
 */
public class ImageFieldWidget extends FieldWidget {

    private LinearLayout layout;
    private EditText remarks;
    private String logTag = "WidgetImageRemarks";

    public ImageFieldWidget(FieldDefinition caseRecord, Context context, int mode) {
        this.caseRecord = caseRecord;
        this.context = context;
        this.index = mode;
        this.database = new DatabaseQueries(context);
        try {
            // A failure here is only logged and leaves tabRefNumber as it was, so every row saved
            // later carries that value.
            tabRefNumber = (String) getPreference(context.getString(R.string.uniqueIdentifier), 3);
        } catch (Exception e) {
            EvidensFramework.logger.logEvent(e.getMessage(), logTag, e.getMessage(), "error");
        }
        try {
            // itemIndex feeds the edit lock in createView.
            itemIndex = (Integer) getPreference(context.getString(R.string.nav_drawer_selected_item), 1);
        } catch (Exception e) {
            EvidensFramework.logger.logEvent(e.getMessage(), logTag, e.getMessage(), "error");
        }
    }

    @Override
    public View createView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = (LinearLayout) inflater.inflate(R.layout.template_imagefield, null);
        ((TextView) layout.findViewById(R.id.questiontext)).setText(caseRecord.getLabel());
        remarks = (EditText) layout.findViewById(R.id.imageremarks);
        remarks.setHint(caseRecord.getHint());
        TextView mandatory = (TextView) layout.findViewById(R.id.mandatory);
        mandatory.setVisibility(caseRecord.isMandatory() ? View.VISIBLE : View.INVISIBLE);
        if (caseRecord.isHidden()) {
            setIndex(View.GONE);
        }
        // Editable when the field is not read-only, or when it is read-only but the widget runs in
        // mode 1; a read-only field in mode 0 is disabled.
        remarks.setEnabled((caseRecord.isReadOnly() && index == 1) || !caseRecord.isReadOnly());
        // This check can only turn editing off: with itemIndex 2, any mode other than 1 locks the
        // box, even for a field that is not read-only.
        if (itemIndex == 2 && index != 1) {
            remarks.setEnabled(false);
        }
        return layout;
    }

    @Override
    public void setIndex(int visibility) {
        layout.setVisibility(visibility);
    }

    @Override
    public void populate() {
        loadResponses();
        // Only the first stored response is shown; with none, the box keeps its empty text.
        if (responses != null && responses.size() > 0) {
            remarks.setText(responses.get(0).getResponse());
        }
    }

    @Override
    public boolean isRequired() {
        String text = remarks.getText().toString();
        // A hidden widget or blank text writes nothing and reports success, so clearing the box
        // leaves an earlier saved remark untouched.
        if (layout.getVisibility() != View.VISIBLE || text.trim().equals("")) {
            return true;
        }
        List<ContentValues> valuesList = new ArrayList<>();
        ContentValues cv = new ContentValues();
        cv.put(DbSchema.responseMasterFieldId, caseRecord.getFieldId());
        cv.put(DbSchema.responseMasterProposerId, tabRefNumber);
        // The saved text is the raw, untrimmed box content, unlike the trimmed text used in the
        // checks.
        cv.put(DbSchema.responseMasterResponse, text);
        cv.put(DbSchema.responseMasterStatus, 1);
        cv.put(DbSchema.responseMasterListId, 0);
        cv.put(DbSchema.responseMasterFormId, caseRecord.getFormId());
        valuesList.add(cv);
        // The result of saveResponse becomes this method's result, so a failed write is reported
        // as false.
        return saveResponse(valuesList, 0);
    }

    @Override
    public boolean hasValue() {
        // Only a visible, mandatory field with blank or whitespace-only text fails; the error is
        // posted through runOnUiThread, which needs the context to be an Activity.
        if (layout.getVisibility() == View.VISIBLE && caseRecord.isMandatory()
                && remarks.getText().toString().trim().equals("")) {
            ((android.app.Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    remarks.setError(caseRecord.getErrorMessage());
                }
            });
            return false;
        }
        return true;
    }
}
