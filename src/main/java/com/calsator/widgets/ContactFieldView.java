/*
 * Shows one text input for a contact value in a form, loads its stored answer, checks it and
 * writes it back to the local database. createView must run first, because it assigns container,
 * input and inputLayout, which populate, setInputEnabled, hasValue and isRequired all use.
 * populate fills responses through loadResponses, and isRequired later reads that list to decide
 * whether a blank value still has to be written over a saved one. Every error shown on the layout
 * is posted through runOnUiThread, so the context must be an Activity or the cast throws.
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
import com.dorridex.generali.errors.ExceptionFormatter;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ContactFieldView extends FieldWidget {
    /**
     * Holds the formatted text of the most recent caught exception; being static, it is shared by
     * every ContactFieldView, so a failure in any instance replaces it.
     */
    private static String lastError = "";
    /**
     * Set in createView; hasValue checks only its VISIBLE state before validating.
     */
    private LinearLayout container;
    private EditText input;
    private TextInputLayout inputLayout;

    /**
     * Each preference read has its own try, so a failure in the first still lets the second run; a
     * failed read or cast only logs and leaves that field unassigned.
     */
    public ContactFieldView(FieldDefinition caseRecord, Context context, int index) {
        this.caseRecord = caseRecord;
        this.context = context;
        this.index = index;
        database=new DatabaseQueries(context);
        try {
            // tabRefNumber goes into both rows that isRequired saves, as the tab reference and as
            // the proposer id.
            tabRefNumber = (String) getPreference(this.context.getString(R.string.uniqueIdentifier), 3);

        }catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Contact : Text", null, "Error");
        }
        try {
            // An itemIndex of 2 makes createView disable the input unless index is 1.
            itemIndex = (Integer) getPreference(context.getString(R.string.nav_drawer_selected_item), 1);

        }catch (Exception e) {
            EvidensFramework.logger.logEvent(e.getMessage(), "Contact", e.getMessage(), "error");
        }
    }
    /**
     * Runs when the input loses focus; non-mandatory fields never gain or lose an error here, and
     * a value of only spaces counts as empty because of trim.
     */
    private void updateError(Editable s) {
        if(caseRecord.isMandatory()) {
            if (!TextUtils.isEmpty(s.toString().trim())) {
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        inputLayout
                                .setError(null);
                    }
                });

            } else {
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        inputLayout
                                .setError(caseRecord.getErrorMessage());
                    }
                });
            }
        }
    }
    @Override
    public View createView() {

        // Inflated with a null root, so the returned container is not attached to any parent until
        // the caller adds it.
        container = (LinearLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.template_contact, null);
        input = (EditText) container
                .findViewById(R.id.contactresponse);
        inputLayout = (TextInputLayout) container
                .findViewById(R.id.textInputLayout);

        inputLayout.setHint(caseRecord.getLabel());

        TextView mandatory = (TextView) container
                .findViewById(R.id.mandatory);
        // The mandatory marker starts INVISIBLE rather than GONE, so it keeps its space whether or
        // not it is shown.
        mandatory.setVisibility(View.INVISIBLE);
        if(caseRecord.isMandatory()) {
            mandatory.setVisibility(View.VISIBLE);

        }
        if(caseRecord.isHidden())
            container.setVisibility(View.GONE);

        // && binds tighter than ||, so the input is enabled when the field is not read-only, or
        // when it is read-only and index is 1; read-only with index 0 gives disabled.
        if(caseRecord.isReadOnly()&&index==1||!caseRecord.isReadOnly())
            setInputEnabled(true);
        else
            setInputEnabled(false);
        // Applied after the read-only rule, so it overrides it: with itemIndex 2 and index 0 even
        // an editable field ends up disabled.
        if(itemIndex==2&&index!=1)
            setInputEnabled(false);
        // The blur check covers only the mandatory case; the length rule is enforced in hasValue.
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    updateError(((EditText) v).getText());

                }
            }
        });
        return container;
    }

    @Override
    public void setIndex(int i) {

    }

    /**
     * input is null until createView runs, so calling this earlier throws.
     */
    public void setInputEnabled(boolean enabled) {
        input.setEnabled(enabled);

    }

    @Override
    public void populate() {
        // Only the first loaded response is shown; with none, the text is left as it is.
        loadResponses();
        if(responses!=null&&responses.size()>0)
            input.setText(responses.get(0).getResponse());
    }

    /**
     * This writes the field rather than testing a flag. It returns false only when a save reports
     * failure. Exceptions are logged and also return false. A blank trimmed value skips both
     * saves and returns true, unless a saved response must be cleared.
     */
    @Override
    public boolean isRequired() {
        boolean status = true;
        try {
            long currentTimestamp = Calendar.getInstance().getTimeInMillis();

            String fieldValue = input.getText().toString().trim();


            //Saving as A Case Response
            if (caseRecord.isHeader()) {
                // Built only for header fields, with the trimmed text plus the survey id and
                // investigator code read from the database at save time.
                ContentValues caseResponse = new ContentValues();
                caseResponse.put(com.dorridex.generali.database.DbSchema.caseResponseFieldId, caseRecord.getFieldId());//Field Id
                caseResponse.put(com.dorridex.generali.database.DbSchema.caseResponseFieldValue, fieldValue);//Field Value
                caseResponse.put(DbSchema.caseResponseTabReference, tabRefNumber);
                caseResponse.put(com.dorridex.generali.database.DbSchema.caseResponseLastUpdatedOn, currentTimestamp);//Last Updated TimeStamp
                caseResponse.put(com.dorridex.generali.database.DbSchema.caseResponseSurveyId, database.getSurveyId());//Survey Id
                caseResponse.put(DbSchema.caseResponseStatus, 1);//Record Current Status
                caseResponse.put(DbSchema.caseResponseInvCode, database.getInvestigatorCode());
                caseResponse.put(com.dorridex.generali.database.DbSchema.caseResponseUploadStatus, 0);//Upload Status

                // The rejection columns go in only while getResponseCount() is 0, so only the
                // first row built for the case carries them.
                if (getResponseCount() == 0) {
                    caseResponse.put(DbSchema.caseResponseIsRejected, 0);
                    caseResponse.put(DbSchema.caseResponseRejectedVersionNo, "V1");
                    caseResponse.put(DbSchema.caseResponseIsMediaDownloadedForRejected, 0);
                }
                List<ContentValues> responseArray = new ArrayList<>();
                responseArray.add(caseResponse);

                // A blank value skips this save and leaves status at true.
                if (!fieldValue.contentEquals("") && responseArray.size() > 0)
                    if (!saveCaseResponse(responseArray)) {
                        status = false;
                    } else {
                        status = true;
                    }

            }
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Contact : saveFieldData()", null, "Error");
            status = false;
        }
        // This runs even when the block above threw or isHeader() was false. It can only turn
        // status to false, so a failure in either save returns false.
        try {
            String fieldValue = input.getText().toString().trim();
            ContentValues caseResponseMaster = new ContentValues();
            caseResponseMaster.put(com.dorridex.generali.database.DbSchema.responseMasterFormId, caseRecord.getFormId());//Form Id
            caseResponseMaster.put(DbSchema.responseMasterProposerId, tabRefNumber);//Proposer Id
            caseResponseMaster.put(com.dorridex.generali.database.DbSchema.responseMasterFieldId, caseRecord.getFieldId());//Field Id
            caseResponseMaster.put(com.dorridex.generali.database.DbSchema.responseMasterResponse, fieldValue);//Response
            caseResponseMaster.put(com.dorridex.generali.database.DbSchema.responseMasterRemarks, "0");//Remarks
            caseResponseMaster.put(com.dorridex.generali.database.DbSchema.responseMasterListId, "0");//ListId
            caseResponseMaster.put(com.dorridex.generali.database.DbSchema.responseMasterStatus, 1);//Status


            List<ContentValues> responseArray = new ArrayList<>();
            responseArray.add(caseResponseMaster);
            // Unlike the header save, a blank value is still written when responses holds entries,
            // so clearing the box replaces a saved answer with an empty one; with no loaded
            // responses a blank value is skipped.
            if ((!fieldValue.contentEquals("") || (responses != null && responses.size() > 0)) && responseArray.size() > 0)
                if (!saveResponse(responseArray, 0)) {
                    status = false;
                }

        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "Contact : saveFieldData()", null, "Error");
            status = false;
        }
        return status;
    }


    /**
     * A container that is not VISIBLE, such as one set GONE for a hidden field, is never validated
     * and returns true.
     */
    @Override
    public boolean hasValue() {
        //Check if Layout is visible or not
        if (container.getVisibility() == View.VISIBLE) {
            // An empty trimmed value passes only for non-mandatory fields; a mandatory one gets
            // its error and falls through to the final return false.
            if (input.getText().toString().trim().length() == 0) {
                if (caseRecord.isMandatory()) {
                    ((Activity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            inputLayout.setError(caseRecord.getErrorMessage());
                        }
                    });
                } else {
                    return true;
                }
            } else {


                // A phone number needs at least 10 characters
                if (input.getText().toString().trim().length() >= 10) {
                    ((Activity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            inputLayout.setError(null);
                        }
                    });
                    return true;
                } else {
                    ((Activity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            inputLayout.setError(context.getString(R.string.phone_number_length_validation_message));
                        }
                    });
                    // Reached for trimmed lengths 1 to 9, so "12345" (5) fails and "1234567890"
                    // (10) passes; any characters count, not only digits, and non-mandatory fields
                    // are held to this too.
                    return false;
                }

            }
        } else {
            return true;
        }
        // Only reached when the value is empty and the field is mandatory.
        return false;
    }


}
