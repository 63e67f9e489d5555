/*
 * Builds a form field that holds a time of day as text. The text box cannot be typed into, and it
 * is filled from stored responses, from the current clock, or from a time-picker dialog opened by
 * an image button. The constructor reads the reference number and selected item from preferences.
 * createView inflates and wires the views, so it must run before populate, setPickerEnabled,
 * isRequired, hasValue or onClick, which all use views it assigns. populate fills the text,
 * hasValue checks that a mandatory field is filled and shows or clears its error, and isRequired
 * writes the trimmed text as database rows.
 */
package com.calsator.widgets;

import android.app.Activity;
import android.app.TimePickerDialog;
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
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.utils.TimePickerHandler;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WidgetTimePicker extends FieldWidget implements
        View.OnClickListener {

    /**
     * Shared by every instance of this class: it holds the formatted text of the most recently
     * caught exception and is overwritten each time one is caught.
     */
    private static String lastError = "";
    TextInputLayout errorLayout;
    private LinearLayout container;
    private ImageView pickerButton;
    private EditText input;
    private TextView errorMessage;

    public WidgetTimePicker(FieldDefinition caseRecord, Context context, int index, int fieldType) {
        this.caseRecord = caseRecord;
        this.context = context;
        this.index = index;
        this.fieldType = fieldType;
        database = new DatabaseQueries(context);
        try {
            // A failed preference lookup is only logged, so construction still finishes;
            // tabRefNumber is later written as the proposer id in the response-master row.
            tabRefNumber = (String) this.getPreference(this.context.getString(R.string.uniqueIdentifier), 3);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError,
                    "WidgetTimePicker : WidgetTimePicker", null, "Error");
        }
        try {
            // This sits in its own try so that a failure in the lookup above does not skip it; if
            // this lookup fails, itemIndex keeps whatever value it already had.
            itemIndex = (Integer) getPreference(context.getString(R.string.nav_drawer_selected_item), 1);
        } catch (Exception ex) {
            EvidensFramework.logger.logEvent(ex.getMessage(), "WidgetTimePicker", ex.getMessage(), "error");
        }

    }

    @Override
    public View createView() {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        container = (LinearLayout) inflater.inflate(R.layout.template_timepicker, null);
        errorLayout = container.findViewById(R.id.time_error_layout);
        errorMessage = (TextView) container.findViewById(R.id.errorMessage);
        input = (EditText) container.findViewById(R.id.timepickeredit);
        pickerButton = (ImageView) container.findViewById(R.id.timepickerimage);
        errorLayout.setHint(caseRecord.getLabel());
        input.setHint(caseRecord.getHint());
        pickerButton.setOnClickListener(this);
        final TextView mandatory = (TextView) container.findViewById(R.id.mandatory);
        // The mandatory marker starts invisible and is shown only for mandatory fields, so the
        // layout's own setting does not matter.
        mandatory.setVisibility(View.INVISIBLE);
        if (caseRecord.isMandatory()) mandatory.setVisibility(View.VISIBLE);
        // setIndex takes a View visibility constant, so GONE here hides the whole field.
        if (caseRecord.isHidden()) this.setIndex(View.GONE);
        // The picker is enabled when the field is not read-only, or when it is read-only but index
        // is 1; for example, a read-only field with index 2 gets a disabled picker.
        if ((caseRecord.isReadOnly() && index == 1) || !caseRecord.isReadOnly()) {
            this.setPickerEnabled(true);
        } else {
            this.setPickerEnabled(false);
        }
        // The text box is always disabled, so a time can only arrive through populate or the
        // picker dialog.
        input.setEnabled(false);
        // This runs after the step above and overrides it, disabling the picker whenever itemIndex
        // is 2 and index is not 1.
        if (itemIndex == 2 && index != 1)
            this.setPickerEnabled(false);
        return container;
    }

    @Override
    public void setIndex(int isVisible) {
        container.setVisibility(isVisible);
    }

    public void setPickerEnabled(boolean enable) {
        pickerButton.setEnabled(enable);
        // For this field id the button stays disabled even when enable is true.
        if (caseRecord.getFieldId() == 22387) {
            pickerButton.setEnabled(false);
        }
    }

    @Override
    public void populate() {
        // loadResponses fills responses, which both branches below read.
        loadResponses();
        // These fields are stamped with the current time instead of being picked
        if (caseRecord.getFieldId() == 22387 || caseRecord.getFieldId() == 174369) {
            // Under the same itemIndex and index condition that disables the picker in createView,
            // the stored response is shown instead of a fresh clock stamp.
            if (itemIndex == 2 && index != 1) {
                if (responses != null && responses.size() > 0) {
                    input.setText(responses.get(0).getResponse());
                }
            } else{
                Date date = new Date();
                // Formats the time in 24-hour form, so 2:05 pm becomes "14:05". The button is then
                // hidden, so the stamp cannot be changed.
                String timeString = new SimpleDateFormat("HH:mm").format(date);
                input.setText(timeString);
                pickerButton.setEnabled(false);
                pickerButton.setVisibility(View.GONE);
            }

        } else if (responses != null && responses.size() > 0) {
            input.setText(responses.get(0).getResponse());
        }
    }

    @Override
    public boolean isRequired() {
        // A failed case-response save only sets this to false and lets the response-master save
        // still run, while a failed response-master save returns false at once.
        boolean response = true;
        List<ContentValues> values = new ArrayList<ContentValues>();

        long lastUpdatedOn = Calendar.getInstance().getTimeInMillis();

        ContentValues row = new ContentValues();
        row.put(DbSchema.caseResponseFieldValue, input.getText().toString().trim());
        row.put(DbSchema.caseResponseLastUpdatedOn, lastUpdatedOn);
        row.put(DbSchema.caseResponseSurveyId, database.getSurveyId());
        row.put(DbSchema.caseResponseStatus, 1);
        row.put(DbSchema.caseResponseInvCode, this.database.getInvestigatorCode());
        row.put(DbSchema.caseResponseUploadStatus, 0);
        // The rejection columns are filled only when getResponseCount reports zero existing
        // responses.
        if (getResponseCount() == 0) {
            row.put(DbSchema.caseResponseIsRejected, 0);
            row.put(DbSchema.caseResponseRejectedVersionNo, "V1");
            row.put(DbSchema.caseResponseIsMediaDownloadedForRejected, 0);
        }

        values.add(row);

        // The case-response row is saved only for header fields whose trimmed text is not empty.
        if (caseRecord.isHeader() && !(input.getText().toString().trim().contentEquals(""))) {
            if (values.size() > 0) {
                if (!saveCaseResponse(values)) {
                    response = false;
                } else {
                    EvidensFramework.logger.logEvent(context.getString(R.string.data_saved_successfully),
                            "WidgetTimePicker : saveFieldData", null, "Debug");
                }
            } else {
                EvidensFramework.logger.logEvent(context.getString(R.string.null_or_empty),
                        "WidgetTimePicker : saveFieldData", null, "Error");
            }
        }

        ContentValues row1 = new ContentValues();
        row1.put(DbSchema.responseMasterFormId, caseRecord.getFormId());
        row1.put(DbSchema.responseMasterProposerId, tabRefNumber);
        row1.put(DbSchema.responseMasterFieldId, caseRecord.getFieldId());
        row1.put(DbSchema.responseMasterResponse, input.getText().toString().trim());

        // The list is reused, so it is cleared first and the master row is sent alone.
        values.clear();
        values.add(row1);

        // Empty text skips this save, and the method returns whatever result the case-response
        // step left.
        if (!(input.getText().toString().trim().contentEquals(""))) {
            if (values.size() > 0) {
                if (!saveResponse(values, 0))
                    return false;
                else
                    EvidensFramework.logger.logEvent(context.getString(R.string.data_saved_successfully),
                            "WidgetTimePicker : saveFieldData", null, "Debug");
            } else {
                EvidensFramework.logger.logEvent(context.getString(R.string.null_or_empty),
                        "WidgetTimePicker : saveFieldData", null, "Error");
            }
        }

        return response;
    }

    @Override
    public boolean hasValue() {
        // Only mandatory fields can fail this check. The text is not trimmed here, so a value made
        // of spaces passes even though isRequired would save it as empty. Errors are set through
        // runOnUiThread, so context must be an Activity.
        if (caseRecord.isMandatory()) {
            if (input.getText().toString().contentEquals("")) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        errorLayout.setError(caseRecord.getErrorMessage());
                    }
                });
                return false;
            } else {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        errorLayout.setError(null);
                    }
                });
            }

        } else {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    errorLayout.setError(null);
                }
            });
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.timepickerimage) {
            try {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                // The dialog opens at the current hour and minute in 12-hour mode.
                // TimePickerHandler receives the input box as the dialog's time-set listener.
                mTimePicker = new TimePickerDialog(context, new TimePickerHandler(input), hour, minute, false);
                mTimePicker.show();
                // Opening the dialog clears any error left on the field by hasValue.
                errorLayout.setError(null);
            } catch (Exception e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError,
                        "WidgetTimePicker : onClick, timepickerimage", null, "Error");
            }

        }
    }
}
