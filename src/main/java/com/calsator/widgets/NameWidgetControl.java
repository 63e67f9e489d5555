/*
 * Shows a one-line name input for a case form and saves what is typed. The constructor reads the
 * tab reference and the selected navigation item from preferences: the first becomes the proposer
 * id on saved rows and the second can lock editing. createView must run before the other methods,
 * since they all use the views it builds. populate fills the box from loaded responses, hasValue
 * checks the text and shows any error on the UI thread, and isRequired writes the text to the
 * response store. Field 22407 writes its text to the static CreateCase.defaultTag when it loses
 * focus; focusing field 22561 offers to copy that value in.
 */
package com.calsator.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.casecreation.CreateCase;
import com.example.model.FieldDefinition;
import com.calsator.base.FieldWidget;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.helper.NameValidator;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NameWidgetControl extends FieldWidget {
    private LinearLayout rootLayout;
    private TextInputLayout inputLayout;
    private EditText nameEditText;
    /**
     * Passed to the logger as the source tag when a preference read fails.
     */
    String logTag = "NameWidget";

    /**
     * A failed preference read is logged and leaves that field as it was, so neither read can make
     * the constructor throw.
     */
    public NameWidgetControl(FieldDefinition fieldDefinition, Context context, int index) {
        this.caseRecord = fieldDefinition;
        this.context = context;
        this.index = index;
        this.database = new DatabaseQueries(context);

        try {
            this.tabRefNumber = (String)this.getPreference(context.getString(R.string.uniqueIdentifier), 3);
        } catch (Exception e) {
            EvidensFramework.logger.logEvent(e.getMessage(), logTag, e.getMessage(), "error");
        }


        try {
            // The item index is later compared with 2 to decide whether this widget stays
            // editable.
            this.itemIndex = (int)this.getPreference(context.getString(R.string.nav_drawer_selected_item), 1);
        } catch (Exception e) {
            EvidensFramework.logger.logEvent(e.getMessage(), logTag, e.getMessage(), "error");
        }

    }

    /**
     * Acts only on mandatory fields and is called when the box loses focus. Null or empty text
     * sets the field's error message and any other text clears it. Both changes go through
     * runOnUiThread, which needs the context to be an Activity.
     */
    private void validateInput(final Editable text) {
        if (this.caseRecord.isMandatory()) {
            Activity activity;
            Runnable action;
            if (!TextUtils.isEmpty(text)) {
                activity = (Activity)this.context;
                action = new Runnable() {
                    public void run() {
                        NameWidgetControl.this.inputLayout.setError(null);
                    }
                };
            } else {
                activity = (Activity)this.context;
                action = new Runnable() {
                    public void run() {
                        NameWidgetControl.this.inputLayout.setError(NameWidgetControl.this.caseRecord.getErrorMessage());
                    }
                };
            }

            activity.runOnUiThread(action);
        }

    }

    @Override
    public View createView() {
        // The views must be inflated and looked up before setIndex and setControlsEnabled below,
        // because both use rootLayout and nameEditText.
        this.rootLayout = (LinearLayout)((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.template_name, null);
        this.inputLayout = (TextInputLayout)this.rootLayout.findViewById(R.id.textInputLayout);
        this.nameEditText = (EditText)this.rootLayout.findViewById(R.id.nameResponse);
        this.inputLayout.setHint(this.caseRecord.getLabel());
        TextView mandatoryView = (TextView)this.rootLayout.findViewById(R.id.mandatory);
        mandatoryView.setVisibility(View.INVISIBLE);
        if (this.caseRecord.isMandatory()) {
            mandatoryView.setVisibility(View.VISIBLE);
        }

        if (this.caseRecord.isHidden()) {
            // 8 is View.GONE, so a hidden field takes no space in the form.
            this.setIndex(8);
        }

        // Editable when the field is not read-only, or when it is read-only and index is 1. For
        // example, a read-only field with index 2 is disabled.
        if (this.caseRecord.isReadOnly() && this.index == 1 || !this.caseRecord.isReadOnly()) {
            this.setControlsEnabled(true);
        } else {
            this.setControlsEnabled(false);
        }

        // Applied after the read-only rule and overrides it. When the navigation item is 2, only
        // index 1 stays editable.
        if (this.itemIndex == 2 && this.index != 1) {
            this.setControlsEnabled(false);
        }

        this.nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus validates the text, and for field 22407 also records it as the
                // shared default tag.
                if (!hasFocus) {
                    NameWidgetControl.this.validateInput(((EditText)view).getText());
                    if (NameWidgetControl.this.caseRecord.getFieldId() == 22407)
                    {
                        CreateCase.defaultTag = nameEditText.getText().toString();
                    }
                } else if (hasFocus && NameWidgetControl.this.caseRecord.getFieldId() ==22561) {
                    NameWidgetControl.this.showErrorDialog();
                }
            }
        });
        // Field 174358 gets fixed text and is disabled after the enable rules above, so it stays
        // disabled whatever index or item is selected.
        if (this.caseRecord.getFieldId() == 174358) {
            this.nameEditText.setText("Sample Assurance Corporation");
            this.nameEditText.setEnabled(false);

        }
        return this.rootLayout;
    }

    @Override
    public void setIndex(int visibility) {
        this.rootLayout.setVisibility(visibility);
    }

    public void setControlsEnabled(boolean enabled) {
        this.nameEditText.setEnabled(enabled);
    }

    @Override
    public void populate() {
        // Only the first loaded response is shown. With no responses the box keeps whatever it
        // already holds.
        this.loadResponses();
        if (this.responses != null && this.responses.size() > 0) {
            this.nameEditText.setText(responses.get(0).getResponse());
        }
    }

    // Saves the entered name, and also as a case response when the field asks for it
    @Override
    public boolean isRequired() {
        // Taken once, so the case response row gets one last-updated time.
        long timestamp = Calendar.getInstance().getTimeInMillis();
        List<ContentValues> valuesList = new ArrayList<>();
        valuesList.clear();
        ContentValues values = new ContentValues();
        values.put(DbSchema.responseMasterFieldId, this.caseRecord.getFieldId());
        values.put(DbSchema.responseMasterProposerId, this.tabRefNumber);
        // The raw text is stored without trimming. Trimming is used only to decide whether
        // anything is saved at all.
        values.put(DbSchema.responseMasterResponse, this.nameEditText.getText().toString());
        values.put(DbSchema.responseMasterStatus, Integer.valueOf(1));
        values.put(DbSchema.responseMasterFormId, this.caseRecord.getFormId());
        valuesList.add(values);
        // The check short-circuits: a name that is blank after trimming is not saved and counts as
        // success, unless a saved response must be cleared.
        boolean saved = (this.nameEditText.getText().toString().trim().equals("") && (responses == null || responses.size() == 0)) || valuesList.size() <= 0 || this.saveResponse(valuesList, 0);
        // Header fields are also copied into the case response table, keyed by tab reference,
        // survey id and investigator code.
        if (this.caseRecord.isHeader()) {
            valuesList.clear();
            values = new ContentValues();
            values.put(DbSchema.caseResponseFieldId, this.caseRecord.getFieldId());
            values.put(DbSchema.caseResponseTabReference, this.tabRefNumber);
            values.put(DbSchema.caseResponseFieldValue, this.nameEditText.getText().toString());
            values.put(DbSchema.caseResponseLastUpdatedOn, Long.valueOf(timestamp));
            values.put(DbSchema.caseResponseSurveyId, this.database.getSurveyId());
            values.put(DbSchema.caseResponseStatus, Integer.valueOf(1));
            values.put(DbSchema.caseResponseInvCode, this.database.getInvestigatorCode());
            values.put(DbSchema.caseResponseUploadStatus, Integer.valueOf(0));
            // Only the first case response for this tab gets the rejected flag 0, version "V1" and
            // media flag 0. Later rows leave those columns out.
            if (this.getResponseCount() == 0) {
                values.put(DbSchema.caseResponseIsRejected, 0);
                values.put(DbSchema.caseResponseRejectedVersionNo, "V1");
                values.put(DbSchema.caseResponseIsMediaDownloadedForRejected, Integer.valueOf(0));
            }

            valuesList.add(values);
            // Blank header text skips the case save and leaves the result from the first save
            // unchanged. Otherwise a failed case save makes the whole call return false.
            if (!this.nameEditText.getText().toString().trim().equals("") && valuesList.size() > 0 && !this.saveCaseResponse(valuesList)) {
                saved = false;
            }
        }
        return saved;
    }

    @Override
    public boolean hasValue() {

        // A field that is not visible, whether hidden or gone, always passes, because the user
        // cannot fill it.
        if (this.rootLayout.getVisibility() == View.VISIBLE)
        {
            if(nameEditText.getText().toString().trim().length() != 0)
            {
                NameValidator nameValidator = new NameValidator();
                // Field 174358 holds fixed text, so it skips NameValidator and any error is
                // cleared.
                if (this.caseRecord.getFieldId() ==174358){
                    ((Activity) this.context).runOnUiThread(new Runnable() {
                        public void run() {

                            NameWidgetControl.this.inputLayout.setError(null);
                        }
                    });
                    return true;
                }

                // The trimmed text is checked. For example, "  Ann " is validated as "Ann".
                if(nameValidator.isValidName(nameEditText.getText().toString().trim()))
                {
                    ((Activity) this.context).runOnUiThread(new Runnable() {
                        public void run() {

                            NameWidgetControl.this.inputLayout.setError(null);
                        }
                    });
                    return true;
                }
                else
                {
                    ((Activity) this.context).runOnUiThread(new Runnable() {
                        public void run() {

                            NameWidgetControl.this.inputLayout.setError(context.getString(R.string.name_validation));
                        }
                    });
                    return false;
                }
            }
            else  if(this.caseRecord.isMandatory())
            {
                ((Activity) this.context).runOnUiThread(new Runnable() {
                    public void run() {

                        inputLayout.setError(caseRecord.getErrorMessage());
                    }
                });
                return false;
            }
            else
            {
                return true;
            }
        }
        else
        {
            return true;}

    }

    /**
     * The dialog cannot be cancelled, so the user must choose. OK copies CreateCase.defaultTag
     * into the box and NO empties the box.
     */
    public void showErrorDialog() {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_fragment_errorlog);

        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText(context.getString(R.string.proposer_check));
        Button dialogButtonContinue = (Button) dialog
                .findViewById(R.id.dialogButtonOK);
        dialogButtonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                nameEditText.setText(CreateCase.defaultTag.toString());

            }
        });
        Button dialogButtonNo = (Button) dialog
                .findViewById(R.id.dialogButtonNO);
        dialogButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                nameEditText.setText("");

            }
        });
        dialog.show();
    }




}
