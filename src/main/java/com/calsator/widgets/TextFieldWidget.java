/*
 * Shows a single-line text input for a form field and saves what was typed as its response. A
 * header field's text is also saved as a case-level value. createView builds the views, and
 * populate loads the saved responses that isRequired later checks to decide whether an empty entry
 * must be written. The mandatory error appears on the TextInputLayout when focus leaves the box
 * and again when hasValue finds it blank.
 */
package com.calsator.widgets;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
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
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Plain one-line text field (control type TextBox). Its root is tagged "ET_" + field id.
 */
public class TextFieldWidget extends FieldWidget {

    /**
     * These are protected so a subclass can reuse the views that createView builds.
     */
    protected TextInputLayout inputLayout;
    protected LinearLayout root;
    protected EditText editText;
    protected String logTag = "WidgetTextBox";

    public TextFieldWidget(FieldDefinition caseRecord, Context context, int mode) {
        this.caseRecord = caseRecord;
        this.context = context;
        this.index = mode;
        database = new DatabaseQueries(this.context);
        try {
            // A failure is only logged; every row saved later uses whatever tabRefNumber then
            // holds.
            tabRefNumber = (String) getPreference(context.getString(R.string.uniqueIdentifier), 3);
        } catch (Exception e) {
            EvidensFramework.logger.logEvent(e.getMessage(), logTag, e.getMessage(), "error");
        }
        try {
            itemIndex = (Integer) getPreference(context.getString(R.string.nav_drawer_selected_item), 1);
        } catch (Exception e) {
            EvidensFramework.logger.logEvent(e.getMessage(), logTag, e.getMessage(), "error");
        }
    }

    /**
     * Sets the error for blank or whitespace-only text in a mandatory field and clears it with
     * null otherwise. Non-mandatory fields never get an error here. The update goes through
     * runOnUiThread, which needs an Activity context.
     */
    private void updateError(Editable s) {
        if (this.caseRecord.isMandatory()) {
            final String error = TextUtils.isEmpty(s.toString().trim()) ? caseRecord.getErrorMessage() : null;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    inputLayout.setError(error);
                }
            });
        }
    }

    @Override
    public View createView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        root = (LinearLayout) inflater.inflate(R.layout.template_edittext, null);
        root.setTag("ET_" + caseRecord.getFieldId());
        editText = (EditText) root.findViewById(R.id.editresponse);
        inputLayout = (TextInputLayout) root.findViewById(R.id.textInputLayout);
        TextView mandatory = (TextView) root.findViewById(R.id.mandatory);
        mandatory.setVisibility(View.INVISIBLE);
        if (this.caseRecord.isMandatory()) {
            mandatory.setVisibility(View.VISIBLE);
        }
        if (this.caseRecord.isHidden()) {
            setIndex(View.GONE);
        }
        // Editable when the field is not read-only, or when it is read-only but the widget runs in
        // mode 1.
        if ((caseRecord.isReadOnly() && index == 1) || !caseRecord.isReadOnly()) {
            editText.setEnabled(true);
        } else {
            editText.setEnabled(false);
        }
        // Can only lock the box: with itemIndex 2, any mode other than 1 disables it.
        if (itemIndex == 2 && index != 1) {
            editText.setEnabled(false);
        }
        // The label becomes the TextInputLayout's floating hint, while the field's own hint goes
        // on the EditText.
        inputLayout.setHint(this.caseRecord.getLabel());
        editText.setHint(this.caseRecord.getHint());
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation runs only when focus leaves the box, not on each keystroke.
                if (!hasFocus) {
                    updateError(((EditText) v).getText());
                }
            }
        });
        return root;
    }

    @Override
    public void setIndex(int visibility) {
        root.setVisibility(visibility);
    }

    @Override
    public void populate() {
        // The responses loaded here decide in isRequired whether empty text must still be written;
        // if nothing has been loaded, empty text writes nothing.
        loadResponses();
        if (responses != null && responses.size() > 0) {
            editText.setText(responses.get(0).getResponse());
        }
    }

    @Override
    public boolean isRequired() {
        // One timestamp is taken up front and stored as the case response's last-updated time.
        long current = Calendar.getInstance().getTimeInMillis();
        String text = editText.getText().toString();
        List<ContentValues> valuesList = new ArrayList<>();
        ContentValues cv = new ContentValues();
        cv.put(DbSchema.responseMasterFieldId, caseRecord.getFieldId());
        cv.put(DbSchema.responseMasterProposerId, tabRefNumber);
        cv.put(DbSchema.responseMasterResponse, text);
        cv.put(DbSchema.responseMasterStatus, 1);
        cv.put(DbSchema.responseMasterListId, 0);
        cv.put(DbSchema.responseMasterFormId, caseRecord.getFormId());
        valuesList.add(cv);
        // Empty text writes nothing and counts as success, unless a saved response must be cleared.
        boolean isSuccess = (text.equals("") && (responses == null || responses.size() == 0))
                || saveResponse(valuesList, 0);

        // Only header fields with text write a case response row; empty text skips it, so a
        // cleared header's case value is not changed here.
        if (caseRecord.isHeader() && !text.equals("")) {
            valuesList.clear();
            cv = new ContentValues();
            cv.put(DbSchema.caseResponseFieldId, caseRecord.getFieldId());
            cv.put(DbSchema.caseResponseTabReference, tabRefNumber);
            cv.put(DbSchema.caseResponseLastUpdatedOn, current);
            // The survey id and investigator code are read from the database helper on each save.
            cv.put(DbSchema.caseResponseSurveyId, database.getSurveyId());
            cv.put(DbSchema.caseResponseFieldValue, text);
            cv.put(DbSchema.caseResponseStatus, 1);
            cv.put(DbSchema.caseResponseInvCode, database.getInvestigatorCode());
            cv.put(DbSchema.caseResponseUploadStatus, 0);
            // Only when getResponseCount() is zero does the row get the starting rejection values:
            // not rejected, version "V1", media not downloaded. On later saves these columns are
            // left out of the row.
            if (getResponseCount() == 0) {
                cv.put(DbSchema.caseResponseIsRejected, 0);
                cv.put(DbSchema.caseResponseRejectedVersionNo, "V1");
                cv.put(DbSchema.caseResponseIsMediaDownloadedForRejected, 0);
            }
            valuesList.add(cv);
            // saveCaseResponse runs first, even when the response write failed; both writes must
            // succeed for true.
            isSuccess = saveCaseResponse(valuesList) && isSuccess;
        }
        return isSuccess;
    }

    @Override
    public boolean hasValue() {
        // Hidden fields always pass; whitespace-only text counts as empty.
        if (root.getVisibility() == View.VISIBLE && caseRecord.isMandatory()
                && editText.getText().toString().trim().contentEquals("")) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    inputLayout.setError(caseRecord.getErrorMessage());
                }
            });
            // A passing check does not clear an error that was set earlier; only updateError on
            // focus loss clears it.
            return false;
        }
        return true;
    }
}
