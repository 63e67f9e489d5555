/*
 * Shows a single text input for one field definition and stores its text. createView inflates the
 * layout and applies the mandatory marker, hidden state and enable rules. populate fills the text
 * from the first loaded response. hasValue flags an empty, visible, mandatory field. isRequired
 * writes the text as a response master row and, for header fields, also as a case response row,
 * returning whether the writes succeeded. The tab reference and selected navigation item are read
 * from preferences in the constructor.
 */
package com.calsator.widgets;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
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
 * Text field that writes its text to the response master table and, when isHeader(), to the
 * case response table.
 */
public class BigEditTextWidget extends FieldWidget {

    protected TextInputLayout inputLayout;
    protected LinearLayout root;
    protected EditText editText;
    protected String logTag="WidgetAddress";
    String emptyText = "";

    public BigEditTextWidget(FieldDefinition caseRecord, Context context, int mode) {
        this.caseRecord = caseRecord;
        this.context=context;
        this.index=mode;
        database = new DatabaseQueries(this.context);
        // A failed preference read is only logged and leaves tabRefNumber unset by this
        // constructor.
        try {
            tabRefNumber = (String) getPreference(context.getString(R.string.uniqueIdentifier), 3);
        }catch (Exception e){
            EvidensFramework.logger.logEvent(e.getMessage(),logTag,e.getMessage(),"error");
        }
        try {
            itemIndex = (Integer) getPreference(context.getString(R.string.nav_drawer_selected_item), 1);
        }catch (Exception e){
            EvidensFramework.logger.logEvent(e.getMessage(),logTag,e.getMessage(),"error");
        }
    }


    /**
     * Applies only to mandatory fields. Text is trimmed, so whitespace alone counts as empty and
     * shows the error. The update runs on the UI thread.
     */
    private void updateError(Editable s){
        if (this.caseRecord.isMandatory()) {
            if (!TextUtils.isEmpty(s.toString().trim())){
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        inputLayout.setError(null);
                    }
                });
            }else{
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        inputLayout.setError(caseRecord.getErrorMessage());
                    }
                });
            }
        }
    }

    @Override
    public View createView() {
        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        root=(LinearLayout)inflater.inflate(R.layout.template_bigedittext,null);
        editText=(EditText)root.findViewById(R.id.bigeditresponse);
        inputLayout=(TextInputLayout)root.findViewById(R.id.textInputLayout);
        TextView mandatory=(TextView)root.findViewById(R.id.mandatory);
        mandatory.setVisibility(View.INVISIBLE);
        if (this.caseRecord.isMandatory()) {
            mandatory.setVisibility(View.VISIBLE);
        }
        // setIndex sets the root's visibility, and a hidden root makes hasValue skip the mandatory
        // check.
        if(this.caseRecord.isHidden()){
            setIndex(View.GONE);
        }
        // The input is enabled when the field is not read-only, or when it is read-only but index
        // is 1. For example, read-only with index 0 is disabled.
        if ((caseRecord.isReadOnly() && index == 1) || !caseRecord.isReadOnly()) {
            this.setInputEnabled(true);
        }else {
            this.setInputEnabled(false);
        }
        // When itemIndex is 2, this overrides the rule above and disables the input unless index
        // is 1.
        if(itemIndex==2 && index!=1){
            this.setInputEnabled(false);
        }
        inputLayout.setHint(this.caseRecord.getLabel());


        editText.setHint(this.caseRecord.getHint());

        // Losing focus re-checks the mandatory error. Gaining focus installs the character filter.
        editText.setOnFocusChangeListener( new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(!hasFocus) {
                    updateError(((EditText) v).getText());
                }
                else{
                    // Only letters, digits and spaces may be typed
                    editText.setFilters(new InputFilter[] { new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                            // An empty source, as sent for deletions, is returned unchanged.
                            if(source.equals("")){
                                return source;
                            }
                            // The whole inserted chunk must match, so pasting "ab-c" inserts
                            // nothing rather than "abc".
                            if(source.toString().matches("[a-zA-Z 0-9]+")){
                                return source;
                            }
                            return "";
                        }
                    } });
                }
            }
        });

        return root;
    }

    /**
     * Takes a View visibility constant such as View.GONE and applies it to root.
     */
    @Override
    public void setIndex(int index){
        root.setVisibility(index);
    }

    public void setInputEnabled(boolean isEnabled){
        editText.setEnabled(isEnabled);
    }

    /**
     * Needs createView to have run first, since it writes into editText. Only the first loaded
     * response is shown.
     */
    @Override
    public void populate(){
        loadResponses();

        if(responses != null && responses.size() > 0){
            editText.setText(responses.get(0).getResponse());
        }
    }

    @Override
    public boolean isRequired(){
        // This timestamp becomes the case response's last-updated value.
        long current = Calendar.getInstance().getTimeInMillis();
        List<ContentValues> valuesList = new ArrayList<>();
        valuesList.clear();
        ContentValues cv = new ContentValues();
        cv.put(DbSchema.responseMasterFieldId, caseRecord.getFieldId());
        cv.put(DbSchema.responseMasterProposerId, tabRefNumber);
        cv.put(DbSchema.responseMasterResponse, editText.getText().toString());
        cv.put(DbSchema.responseMasterStatus, 1);
        cv.put(DbSchema.responseMasterListId, 0);
        cv.put(DbSchema.responseMasterFormId, database.getSurveyId());
        valuesList.add(cv);

        // Empty text writes nothing and counts as success, unless a saved response must be cleared.
        boolean isSuccess = ((editText.getText().toString().equals("") && (responses == null || responses.size() == 0)) || valuesList.size() <= 0 || saveResponse(valuesList, 0));

        // Header fields also write a case response row. When the text is empty, that write is
        // skipped and counts as success.
        if(caseRecord.isHeader()) {
            valuesList.clear();
            cv = new ContentValues();
            cv.put(DbSchema.caseResponseFieldId, caseRecord.getFieldId());
            cv.put(DbSchema.caseResponseTabReference, tabRefNumber);
            cv.put(DbSchema.caseResponseLastUpdatedOn, current);
            cv.put(DbSchema.caseResponseSurveyId, database.getSurveyId());
            cv.put(DbSchema.caseResponseFieldValue, editText.getText().toString());
            cv.put(DbSchema.caseResponseStatus, 1);
            cv.put(DbSchema.caseResponseInvCode, database.getInvestigatorCode());
            cv.put(DbSchema.caseResponseUploadStatus, 0);

            // When getResponseCount() is 0, the row also gets initial rejection values: not
            // rejected, version "V1" and media not downloaded.
            if(getResponseCount() == 0){
                cv.put(DbSchema.caseResponseIsRejected, 0);
                cv.put(DbSchema.caseResponseRejectedVersionNo, "V1");
                cv.put(DbSchema.caseResponseIsMediaDownloadedForRejected, 0);
            }

            valuesList.add(cv);
            // The result is combined with &&, so a successful master write followed by a failed
            // case write returns false.
            isSuccess = (editText.getText().toString().equals("") || valuesList.size() <= 0 || saveCaseResponse(valuesList)) && isSuccess;
        }
        return isSuccess;
    }

    @Override
    public boolean hasValue(){
        // Only a visible, mandatory field whose trimmed text is empty fails. Hidden or optional
        // fields always pass.
        if(root.getVisibility() == View.VISIBLE && editText.getText().toString().trim().contentEquals("") && caseRecord.isMandatory()){
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    inputLayout.setError(caseRecord.getErrorMessage());
                }
            });
            return false;
        }

        return true;
    }
}
