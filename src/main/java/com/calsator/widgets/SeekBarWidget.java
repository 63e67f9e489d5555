/*
 * Builds a numeric form field from a slider and a linked text box, and stores the typed value in
 * the case response and response tables. The constructor reads the reference number and selected
 * drawer item from preferences. createView must run first, because it sets layout, seekBar and
 * editText, which every other method uses. createView inflates the layout, sets the slider maximum
 * from the first field option, links the two controls and applies the hidden and enabled rules.
 * populate shows the first stored response; hasValue checks the mandatory rule; isRequired writes
 * the trimmed text.
 */
package com.calsator.widgets;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.model.FieldDefinition;
import com.calsator.base.FieldWidget;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.utils.SeekBarSyncListener;
import com.dorridex.generali.utils.SeekBarTextWatcher;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Seek bar field with a linked numeric text box.
 */

public class SeekBarWidget extends FieldWidget {
    LinearLayout layout;
    EditText editText;
    SeekBar seekBar;

    /**
     * Holds the formatted text of the most recent caught exception; each catch block overwrites it
     * before logging.
     */
    private String lastError = "";

    public SeekBarWidget(FieldDefinition _questionRecord, Context context, int viableIndex) {
        caseRecord = _questionRecord;
        this.context = context;
        index = viableIndex;
        database = new DatabaseQueries(context);
        try {
            // If the preference read fails, the error is only logged, tabRefNumber keeps its prior
            // value and construction goes on to the next read.
            tabRefNumber = (String) getPreference(this.context.getString(R.string.uniqueIdentifier), 3);
        } catch (Exception ex) {
            lastError = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(lastError, "WidgetSeekBar : Text", null, "Error");
        }
        try {
            itemIndex = (int) getPreference(context.getString(R.string.nav_drawer_selected_item), 1);
        } catch (Exception ex) {
            EvidensFramework.logger.logEvent(ex.getMessage(), "WidgetSeekBar", ex.getMessage(), "error");
        }
    }

    /**
     * Returns the screen view.
     **/
    @Override
    public View createView() {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout) inflater.inflate(R.layout.template_seekbar, null);

            //set questionDescription
            TextView questionDescription = layout.findViewById(R.id.seekbartext);
            questionDescription.setText(caseRecord.getLabel());

            // --- Seekbar components initialization ---
            seekBar = layout.findViewById(R.id.seekbarSlider);
            editText = layout.findViewById(R.id.seekbarEdit);

            // Mandatory
            TextView mandatoryTextView = layout.findViewById(R.id.mandatory);
            mandatoryTextView.setVisibility(View.INVISIBLE);
            if (caseRecord.isMandatory()) {
                mandatoryTextView.setVisibility(View.VISIBLE);
            }

            // Load the data for the field
            loadFieldData();

            // The slider maximum comes from the first field option, with ".0" stripped so "25.0"
            // parses as 25. If there are no options or the value is not an integer, the slider
            // keeps its layout maximum and the listener and enable setup below still run.
            int maximum = seekBar.getMax();
            try {
                maximum = Integer.parseInt(fieldData.get(0).getValue().replace(".0", ""));
            } catch (Exception ex) {
                lastError = ExceptionFormatter.format(ex);
                EvidensFramework.logger.logEvent(lastError, "WidgetSeekBarWidgetCreator:CreateField:SeekBar", null, "Error");
            }

            // Whatever value ends up in maximum, whether parsed or the layout default, is also
            // handed to the text watcher below.
            seekBar.setMax(maximum);

            // The controls are linked in both directions: slider moves go through
            // SeekBarSyncListener, and text edits go through SeekBarTextWatcher, which receives
            // the same maximum as the slider.
            SeekBarSyncListener seekbarSyncListener = new SeekBarSyncListener(seekBar, editText, null);
            seekBar.setOnSeekBarChangeListener(seekbarSyncListener);
            SeekBarTextWatcher seekBarTextWatcher = new SeekBarTextWatcher(seekBar, editText, maximum);
            editText.addTextChangedListener(seekBarTextWatcher);
            // setIndex takes a View visibility constant here; GONE hides the whole layout and
            // frees its space.
            if (caseRecord.isHidden()) {
                setIndex(View.GONE);
            }
            // Enabled when the field is not read-only, or when it is read-only and index is 1; for
            // example a read-only field with index 2 ends up disabled.
            if ((caseRecord.isReadOnly() && index == 1) || !caseRecord.isReadOnly()) {
                setEnabled(true);
            } else {
                setEnabled(false);
            }

            // When itemIndex is 2, any index other than 1 disables the controls, overriding the
            // read-only result above.
            if (itemIndex == 2) {
                if (index != 1) {
                    setEnabled(false);
                }
            }
        } catch (Exception ex) {
            // A failure anywhere in setup is logged and the method still returns layout; this is
            // null if inflation failed, or partly wired if a later step failed.
            lastError = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(lastError, "WidgetSeekBarWidgetCreator:CreateField:SeekBar", null, "Error");
        }
        return layout;
    }

    @Override
    public void setIndex(int _visiblity) {
        layout.setVisibility(_visiblity);
    }

    public void setEnabled(boolean isEnable) {
        seekBar.setEnabled(isEnable);
        editText.setEnabled(isEnable);
    }

    /**
     * Populate the widget with the relevant value(s)
     */

    @Override
    public void populate() {
        // loadResponses fills responses; only the first entry's text is shown, and an empty or
        // null list leaves the box unchanged.
        loadResponses();
        if (responses != null && responses.size() > 0) {
            editText.setText(responses.get(0).getResponse());
        }
    }

    /**
     * Save the field value to the case response and response tables
     */

    @Override
    public boolean isRequired() {
        // Stays true unless a save reports failure. Exceptions are logged and make the result
        // false.
        boolean returnValue = true;
        // Trimming makes whitespace-only input count as an empty answer in both writes below.
        String responseValue = editText.getText().toString().trim();

        //Update all responses
        {
            try {
                long timeStamp = Calendar.getInstance().getTimeInMillis();
                List<ContentValues> caseResponse = new ArrayList<>();
                ContentValues caseResponseTable = new ContentValues();
                caseResponseTable.put(DbSchema.caseResponseFieldId, caseRecord.getFieldId());
                caseResponseTable.put(DbSchema.caseResponseFieldValue, responseValue);
                caseResponseTable.put(DbSchema.caseResponseTabReference, tabRefNumber);
                caseResponseTable.put(DbSchema.caseResponseLastUpdatedOn, timeStamp);
                caseResponseTable.put(DbSchema.caseResponseSurveyId, database.getSurveyId());
                caseResponseTable.put(DbSchema.caseResponseStatus, 1);
                caseResponseTable.put(DbSchema.caseResponseInvCode, database.getInvestigatorCode());
                caseResponseTable.put(DbSchema.caseResponseUploadStatus, 0);
                // The rejection and version columns are set only when getResponseCount reports no
                // earlier responses, so later saves leave those values untouched.
                if (getResponseCount() == 0) {
                    caseResponseTable.put(DbSchema.caseResponseIsRejected, 0);
                    caseResponseTable.put(DbSchema.caseResponseRejectedVersionNo, "V1");
                    caseResponseTable.put(DbSchema.caseResponseIsMediaDownloadedForRejected, 0);
                }
                caseResponse.add(caseResponseTable);
                // The case response row is written only for header fields with non-empty text; in
                // every other case it is built but not saved, and the result stays true.
                if (!caseRecord.isHeader()) {
                    returnValue = true;
                } else {
                    if (responseValue.contentEquals("")) {
                        returnValue = true;
                    } else {
                        if (caseResponse.size() > 0)
                            returnValue = saveCaseResponse(caseResponse);
                    }
                }
            } catch (Exception exception) {
                returnValue = false;
                lastError = ExceptionFormatter.format(exception);
                EvidensFramework.logger.logEvent(lastError, "WidgetSeekBar : saveFieldData()", null, "Error");
            }
        }

        //Update response table
        try {
            // The response table row is written for any non-empty value, header or not.
            List<ContentValues> proposerResponse = new ArrayList<>();
            ContentValues proposerResponseTable = new ContentValues();
            proposerResponseTable.put(DbSchema.responseMasterFormId, caseRecord.getFormId());
            proposerResponseTable.put(DbSchema.responseMasterProposerId, tabRefNumber);
            proposerResponseTable.put(DbSchema.responseMasterFieldId, caseRecord.getFieldId());
            proposerResponseTable.put(DbSchema.responseMasterResponse, responseValue);
            proposerResponseTable.put(DbSchema.responseMasterRemarks, "0");
            proposerResponseTable.put(DbSchema.responseMasterListId, 0 + "");
            proposerResponseTable.put(DbSchema.responseMasterStatus, 1);
            proposerResponse.add(proposerResponseTable);
            // An empty value skips the write and sets the result to true, even if the case
            // response step set it to false.
            if (responseValue.contentEquals("")) {
                returnValue = true;
            } else {
                if (proposerResponse.size() > 0) {
                    // A failed save makes the whole method return false, even when the case
                    // response step succeeded.
                    if (!saveResponse(proposerResponse, 0)) {
                        returnValue = false;
                    }
                }
            }
        } catch (Exception exception) {
            returnValue = false;
            lastError = ExceptionFormatter.format(exception);
            EvidensFramework.logger.logEvent(lastError, "WidgetSeekBar : saveFieldData()", null, "Error");
        }
        return returnValue;
    }

    /**
     * Check whether field has value.
     */

    @Override
    public boolean hasValue() {
        String fieldValue = editText.getText().toString().trim();

        // Empty and mandatory shows the field's error message and returns false. Empty and
        // optional returns true and leaves any earlier error in place. Non-empty clears the error.
        if (fieldValue.equals("")) {
            if (caseRecord.isMandatory()) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        editText.setError(caseRecord.getErrorMessage());
                    }
                });

                return false;
            }
        } else {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    editText.setError(null);
                }
            });
        }
        return true;
    }
}
