/*
 * Shows a date field whose text box is always disabled, so its value comes from a picker dialog
 * opened by the icon, from a stored response, or from the current date or time for some field ids;
 * it then checks the value and saves it to the local database. For field id 174376 and the ids in
 * validationCode1 and validationCode3, and only when the context is an InvestigationActivity, the
 * constructor creates a ManufactureYearValidator. It also registers a callback in that activity's
 * pageCallbacks, keyed by field id, that reads the date text and sets this field's error. That
 * validator then bounds the picker in onClick and checks the chosen date in hasValue. createView
 * must run before populate, onClick, hasValue, isRequired or any use of that callback, since they
 * all use views it assigns.
 */
package com.calsator.widgets;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.model.FieldDefinition;
import com.calsator.base.FieldWidget;
import com.calsator.investigation.InvestigationActivity;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.helper.ManufactureYearValidator;
import com.dorridex.generali.utils.DatePickerHandler;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DatePickerFieldView extends FieldWidget implements View.OnClickListener {
    /**
     * Static, so every DatePickerFieldView shares it and the most recent formatted exception from
     * any instance replaces it.
     */
    private static String lastError = "";
    private EditText dateInput;
    private ImageView pickerIcon;
    private LinearLayout container;
    private TextView errorView;
    /**
     * Package-private, unlike the other views; hasValue errors and the registered callback's
     * setLabel both appear on it.
     */
    TextInputLayout dateLayout;
    /**
     * Stays null unless the constructor created it; hasValue then returns true early for the
     * validated ids, and onClick opens the picker with fewer limits.
     */
    private ManufactureYearValidator registrationValidator;


    public DatePickerFieldView(FieldDefinition caseRecord, Context context,
                               int index, int fieldType) {
        this.caseRecord = caseRecord;
        this.context = context;
        this.index = index;
        this.fieldType = fieldType;
        database = new DatabaseQueries(context);
        try {
            tabRefNumber = (String) getPreference(this.context.getString(R.string.uniqueIdentifier), 3);

        }catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "DatePicker : Text", null, "Error");
        }
        try {
            itemIndex = (Integer) getPreference(context.getString(R.string.nav_drawer_selected_item), 1);

        }catch (Exception e) {
            EvidensFramework.logger.logEvent(e.getMessage(), "DatePicker", e.getMessage(), "error");
        }

        // No validator or callback exists outside an InvestigationActivity. The callback reads
        // dateInput and dateLayout, which are set only in createView, so calling it earlier throws
        // a NullPointerException.
        if ((caseRecord.getFieldId() == 174376 || caseRecord.getFieldId() == ManufactureYearValidator.validationCode1 || caseRecord.getFieldId() == ManufactureYearValidator.validationCode3) && this.context instanceof InvestigationActivity) {
            registrationValidator = new ManufactureYearValidator();
            ((InvestigationActivity) this.context).pageCallbacks.put(this.caseRecord.getFieldId(), new InvestigationActivity.Callback2() {
                @Override
                public String getLabel() {
                    // Returns the untrimmed text exactly as populate or the picker left it.
                    return dateInput.getText().toString();
                }
                @Override
                public void setLabel(String result) {
                    // Passing null clears the error, since TextInputLayout treats a null error as
                    // none.
                    dateLayout.setError(result);
                }
            });
        }
    }

    @Override
    public View createView() {

        // Inflated with a null root, so the caller must attach the returned container to a parent.
        container = (LinearLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.template_datepicker, null);
        dateLayout=container.findViewById(R.id.date_error_layout);
        dateInput = (EditText) container
                .findViewById(R.id.datepickeredit);
        pickerIcon = (ImageView) container
                .findViewById(R.id.pickerimage);
        errorView = (TextView) container
                .findViewById(R.id.errorMessage);

        TextView mandatory = (TextView) container
                .findViewById(R.id.mandatory);
        mandatory.setVisibility(View.INVISIBLE);
        if (caseRecord.isMandatory()) {
            mandatory.setVisibility(View.VISIBLE);

        }
        // The icon is the only way to change the value, because dateInput is disabled below.
        pickerIcon.setOnClickListener(this);
        if(caseRecord.isHidden())
            container.setVisibility(View.GONE);

        // Not read-only, or read-only with index 1, enables the picker; setPickerEnabled can still
        // force it off for one field id.
        if(caseRecord.isReadOnly()&&index==1||!caseRecord.isReadOnly())
            setPickerEnabled(true);
        else
            setPickerEnabled(false);
        // Always disabled, so nothing can be typed and only the picker or populate sets the text.
        dateInput.setEnabled(false);
        dateLayout.setHint(caseRecord.getLabel());
        // Runs after the read-only rule and overrides it, so itemIndex 2 with index 0 disables the
        // picker even for an editable field.
        if(itemIndex==2&&index!=1)
            setPickerEnabled(false);
        return container;
    }

    @Override
    public void setIndex(int i) {
        // i goes straight to setVisibility, so it must be View.VISIBLE, INVISIBLE or GONE, and
        // createView must already have run.
        container.setVisibility(i);
    }

    public void setPickerEnabled(boolean enabled) {
        pickerIcon.setEnabled(enabled);
        // Checked after the requested state, so for this id the icon stays disabled whatever
        // enabled is.
        if(caseRecord.getFieldId()==22386)
            pickerIcon.setEnabled(false);
    }

    @Override
    public void populate() {
        // loadResponses fills responses before any branch below reads it.
        loadResponses();
        // These two ids show today's date and hide the picker, except in the itemIndex case
        // handled next.
        if(caseRecord.getFieldId()==22386||caseRecord.getFieldId()==174368) {
            // In this mode the stored value is shown instead of today. With no stored entry the
            // text is left as it is.
            if(itemIndex==2&&index!=1){
                if(responses!=null&&responses.size()>0)
                    dateInput.setText(responses.get(0).getResponse());
                return;
            }
            // SimpleDateFormat uses the default locale and time zone; the stored response, if any,
            // is not shown, because today's date is written over the text.
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "dd-MM-yyyy");
            dateInput.setText(dateFormat.format(new Date()));
            pickerIcon.setEnabled(false);
            pickerIcon.setVisibility(View.GONE);
        }
        else if(caseRecord.getFieldId()==663120||caseRecord.getFieldId()==22408) {
            // The hh and a patterns give a 12-hour clock with an AM/PM marker; for these ids the
            // current moment is written on every populate and stored responses are not displayed.
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "dd-MM-yyyy hh:mm a");
            dateInput.setText(dateFormat.format(new Date()));
            pickerIcon.setEnabled(false);
            pickerIcon.setVisibility(View.GONE);
        }
        else{
            // Other ids show the first stored response, or leave the text unchanged when there is
            // none.
            if(responses!=null&&responses.size()>0)
                dateInput.setText(responses.get(0).getResponse());
        }

    }

    /**
     * This saves the field and returns false only when a save reports failure or the master save
     * throws. The master row is written only while the container and all its ancestors are shown.
     * The case response is written whenever isHeader() holds, visible or not. Blank trimmed text
     * skips both saves.
     */
    @Override
    public boolean isRequired() {
        // Starts true and only the master save can set it back to true, so a failed master save
        // followed by a successful header save still returns false.
        boolean status = true;
        //Check if layout is visible or not
        if (container.isShown()) {
            // isShown is false when this container or any ancestor is not VISIBLE or the view is
            // not attached to a window, so a field on a hidden page skips the master row.
            String fieldValue = dateInput.getText().toString().trim();

            try {
                ContentValues caseResponseMaster = new ContentValues();
                caseResponseMaster.put(com.dorridex.generali.database.DbSchema.responseMasterFormId, caseRecord.getFormId());//Form Id
                caseResponseMaster.put(DbSchema.responseMasterProposerId, tabRefNumber);//Proposer Id
                caseResponseMaster.put(com.dorridex.generali.database.DbSchema.responseMasterFieldId, caseRecord.getFieldId());//Field Id
                caseResponseMaster.put(com.dorridex.generali.database.DbSchema.responseMasterResponse, fieldValue);//Response
                caseResponseMaster.put(DbSchema.responseMasterRemarks, "0");//Remarks
                caseResponseMaster.put(DbSchema.responseMasterListId, "0");//ListId
                caseResponseMaster.put(DbSchema.responseMasterStatus, 1);//Status


                List<ContentValues> responseArray = new ArrayList<>();
                responseArray.add(caseResponseMaster);
                // Only a non-blank value is written; unlike ContactFieldView, a blank value never
                // clears a stored answer.
                if (!fieldValue.contentEquals("") && responseArray.size() > 0)
                    if (!saveResponse(responseArray, 0)) {
                        status = false;
                    } else {
                        status = true;
                    }
            } catch (Exception e) {
                status = false;
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "DatePicker : saveFieldData() ", null, "Error");
            }
        }

        // Saving as a case response
        if (caseRecord.isHeader()) {
            try {
                long currentTimestamp = Calendar.getInstance().getTimeInMillis();
                String fieldValue = dateInput.getText().toString().trim();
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
                // first case row built for the case carries them.
                if (getResponseCount() == 0) {
                    caseResponse.put(DbSchema.caseResponseIsRejected, 0);
                    caseResponse.put(DbSchema.caseResponseRejectedVersionNo, "V1");
                    caseResponse.put(DbSchema.caseResponseIsMediaDownloadedForRejected, 0);
                }
                List<ContentValues> responseArray = new ArrayList<>();
                responseArray.add(caseResponse);
                if (!fieldValue.contentEquals("") && responseArray.size() > 0) {
                    if (!saveCaseResponse(responseArray)) {
                        status = false;
                    }
                }
            } catch (Exception e) {
                // A throw here is only logged and leaves status unchanged, so it returns true when
                // the master save succeeded or was skipped.
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "DatePicker : saveFieldData DATEPICKER", null, "Error");
            }
        }

        return status;
    }

    /**
     * Visibility is not checked here, so a hidden mandatory field with no text still returns
     * false.
     */
    @Override
    public boolean hasValue() {
        boolean returnVal;
        // Tests the untrimmed text, so a value of only spaces counts as filled here, though
        // isRequired trims it to blank and skips saving it.
        if (dateInput.getText().toString().contentEquals("")) {
            if (caseRecord.isMandatory()) {
                returnVal = false;
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dateLayout.setError(caseRecord.getErrorMessage());
                    }
                });
            } else {
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dateLayout
                                .setError(null);
                    }
                });
                returnVal = true;
            }
        } else {
            // For the validated ids a missing validator passes at once; otherwise isDateNotBefore
            // decides, and a false result shows the fixed registration message.
            if (caseRecord.getFieldId() == 174376) {
                if(registrationValidator==null)
                    return true;
                else
                    returnVal=registrationValidator.isDateNotBefore(dateInput.getText().toString(),context, ManufactureYearValidator.validationCode2);
                if(!returnVal){
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dateLayout.setError("Registration year is invalid w.r.t Manufacture year.");
                        }
                    });
                }else{
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dateLayout.setError(null);
                        }
                    });
                }
            } else if (caseRecord.getFieldId() == ManufactureYearValidator.validationCode1) {
                if(registrationValidator==null)
                    return true;
                else
                    returnVal=registrationValidator.isDateNotBefore(dateInput.getText().toString(),context, 22396);
                if(!returnVal){
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dateLayout.setError("Registration year is invalid w.r.t Manufacture year.");
                        }
                    });
                }else{
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dateLayout.setError(null);
                        }
                    });
                }
            } else if (caseRecord.getFieldId() == ManufactureYearValidator.validationCode3) {
                if(registrationValidator==null)
                    return true;
                else
                    returnVal=registrationValidator.isDateNotBefore(dateInput.getText().toString(),context, ManufactureYearValidator.validationCode2);
                if(!returnVal){
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dateLayout.setError("Registration year is invalid w.r.t Manufacture year.");
                        }
                    });
                }else{
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dateLayout.setError(null);
                        }
                    });
                }
            } else {
                // Any other filled field passes and has its error cleared.
                returnVal = true;
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dateLayout.setError(null);
                    }
                });

            }


        }

        return returnVal;
    }

    /**
     * Clears any old error first; for the validated ids a false result from isManufactureYearValid
     * keeps the dialog closed, and this method sets no new error.
     */
    @Override
    public void onClick(View v) {
        dateLayout.setError(null);

        boolean isRegistrationValid=true;
        // Field 174376 never blocks the dialog here; only the validationCode1 and validationCode3
        // ids call isManufactureYearValid, each with its own pair of ids.
        if (caseRecord.getFieldId()==174376&&registrationValidator!=null)
            isRegistrationValid=true;
        else if(caseRecord.getFieldId() == ManufactureYearValidator.validationCode1 && registrationValidator!=null)
            isRegistrationValid=registrationValidator.isManufactureYearValid(this.context,ManufactureYearValidator.validationCode1,22396);
        else if(caseRecord.getFieldId()==ManufactureYearValidator.validationCode3 && registrationValidator !=null)
            isRegistrationValid=registrationValidator.isManufactureYearValid(this.context,ManufactureYearValidator.validationCode3,ManufactureYearValidator.validationCode2);

        if(isRegistrationValid) {
            // The dialog opens on today's date, not on the date already in the field.
            Calendar calendar = Calendar.getInstance();
            DatePickerDialog datePickerDialog = null;
            try {
                DatePickerHandler dateSetListener;
                if (container != null) {
                    // dateInput is handed to DatePickerHandler, which the dialog calls back when a
                    // date is set.
                    dateSetListener = new DatePickerHandler(dateInput);
                    dateInput.setError(null);
                } else {
                    dateSetListener = new DatePickerHandler(dateInput);
                    dateInput.setError(null);
                }
                dateLayout.setError(null);
                datePickerDialog = new DatePickerDialog(context, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));

                // Limit the selectable range to dates up to today
                if (caseRecord.getFieldId() == 174376) {
                    // With a validator the lower bound comes from getYearMillis for
                    // validationCode2; without one only the upper bound of now is applied.
                    if (registrationValidator != null) {
                        datePickerDialog.getDatePicker().setMinDate(registrationValidator.getYearMillis(context, ManufactureYearValidator.validationCode2));
                        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                    } else {
                        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                    }
                } else if (caseRecord.getFieldId() == ManufactureYearValidator.validationCode1) {
                    // Without a validator neither bound is set for this id, so any date can be
                    // picked.
                    if (registrationValidator != null) {
                        datePickerDialog.getDatePicker().setMinDate(registrationValidator.getYearMillis(context, 22396));
                        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                    }
                } else if (caseRecord.getFieldId() == ManufactureYearValidator.validationCode3) {
                    if (registrationValidator != null) {
                        datePickerDialog.getDatePicker().setMinDate(registrationValidator.getYearMillis(context, ManufactureYearValidator.validationCode2));
                        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                    }
                } else if (caseRecord.getFieldId() == ManufactureYearValidator.validationCode4) {
                    // This id gets only the upper bound of now and needs no validator.
                    datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                } else if (caseRecord.getFieldId() == 174376) {
                    datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                }
                // Any exception while building or bounding the dialog is logged, and the dialog is
                // not shown.
                datePickerDialog.show();
            } catch (Exception e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "DatePicker : onClick", null, "Error");
            }
        }
    }
}
