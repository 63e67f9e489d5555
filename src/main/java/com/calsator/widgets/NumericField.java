/*
 * Builds one numeric input row from a FieldDefinition and ties it to the case database. The
 * constructor reads the tab reference and the selected drawer item from preferences. createView
 * inflates the layout and adds length filters and live error text for the year and odometer field
 * ids. populate copies the first loaded response into editText, hasValue checks the visible text
 * and posts error text on the UI thread, and isRequired writes the trimmed text to the
 * case-response and response tables. createView must run before populate, hasValue, isRequired,
 * setIndex or setFieldEnabled, because it assigns editText, inputLayout and layout.
 */
package com.calsator.widgets;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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
import com.dorridex.generali.utils.Logger;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/*******************************************************************************

 Description : User interface for numeric field widgets. It renders numeric
 widgets, validates their input and saves their data.

 // *****************************************************************************/
public class NumericField extends FieldWidget {
    /**
     * Shows the floating label and every error message for editText; assigned in createView, and
     * also written by the activity callback that the constructor registers.
     */
    TextInputLayout inputLayout;
    EditText editText = null;
    LinearLayout layout;
    /**
     * Created only for the two year field ids inside InvestigationActivity and stays null
     * otherwise, which is why beforeTextChanged checks it before use.
     */
    private ManufactureYearValidator helper;
    /**
     * Holds the formatted text of the last caught exception so it can be passed to the event log.
     */
    private String lastError = "";

    /**
     * @param database    : field definition
     * @param context     : context of current page
     * @param index       : index for numeric field
     */
    public NumericField(FieldDefinition database, Context context, int index) {
        // The parameter named database is the field definition and is stored in caseRecord;
        // this.database is the DatabaseQueries instance used later for the survey id and
        // investigator code.
        this.caseRecord = database;
        this.context = context;
        this.index = index;
        this.database = new DatabaseQueries(context);
        // The instanceof check guards both year field ids, so the cast runs only inside
        // InvestigationActivity. The callbacks are stored under this field's id.
        if ((caseRecord.getFieldId() == 22396 || caseRecord.getFieldId() == ManufactureYearValidator.validationCode2) && this.context instanceof InvestigationActivity) {
            helper = new ManufactureYearValidator();
            ((InvestigationActivity) this.context).pageCallbacks.put(caseRecord.getFieldId(), new InvestigationActivity.Callback2() {
                // The callback lets the activity read this field's raw text and set its error from
                // outside; both methods reach views that createView assigns, so they need
                // createView to have run.
                @Override
                public String getLabel() {
                    return editText.getText().toString();
                }

                @Override
                public void setLabel(String label) {
                    inputLayout.setError(label);
                }
            });
        }

        try {
            // The preference value is cast to String; if the read or the cast throws, tabRefNumber
            // keeps its previous value and the error is only logged.
            tabRefNumber = (String) getPreference(this.context.getString(R.string.uniqueIdentifier), 3);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "WidgetNumericField : Text", null, "Error");
        }
        try {
            // itemIndex feeds the editing rule in createView, where a value of 2 disables the
            // field unless index is 1.
            itemIndex = (Integer) getPreference(context.getString(R.string.nav_drawer_selected_item), 1);
        } catch (Exception e) {
            EvidensFramework.logger.logEvent(e.getMessage(), "WidgetNumericField", e.getMessage(), "error");
        }
    }

    /**
     * Runs when the field loses focus. For a mandatory field it clears the error once there is
     * text and shows the definition's error message when the text is empty; optional fields are
     * left unchanged. The context must be an Activity for the cast to succeed.
     */
    private void updateError(final Editable s) {
        if (caseRecord.isMandatory()) {
            if (!TextUtils.isEmpty(s))
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        inputLayout.setError(null);
                    }
                });

            else {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        inputLayout.setError(caseRecord.getErrorMessage());
                    }
                });

            }

        }

    }

    /**
     * Read from the default Calendar on each call, so hasValue compares against the year at the
     * moment of validation.
     */
    private int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * override method from super class, This method create the view
     */
    @Override
    public View createView() {
        // Any exception while inflating or setting up the views is logged, and the method goes on
        // to the visibility and enable steps after the catch.
        try {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout) inflater.inflate(R.layout.template_numeric, null);

            inputLayout = layout.findViewById(R.id.textInputLayout);

            editText = (EditText) layout.findViewById(R.id.numericresponse);

            // For the two year field ids, input is capped at 4 characters and the error text is
            // updated on every keystroke.
            if (caseRecord.getFieldId() == 22396 || caseRecord.getFieldId() == ManufactureYearValidator.validationCode2) {
                InputFilter[] fArray = new InputFilter[1];
                fArray[0] = new InputFilter.LengthFilter(4);
                editText.setFilters(fArray);
                editText.addTextChangedListener(new TextWatcher() {
                    // Captured once when the watcher is built; hasValue reads the year again
                    // instead.
                    int currentYear = getCurrentYear();

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // Each edit first clears the error and, through helper, puts a
                        // delivery-date warning on the field with id validationCode1.
                        inputLayout.setError(null);
                        if (helper != null)
                            helper.setFieldValue(context, ManufactureYearValidator.validationCode1, "Changing of Manufacture year may affect delivery date");
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try {
                            // A 4-character value not above currentYear clears the error, a larger
                            // one shows the future-year message, and fewer than 4 characters shows
                            // the minimum-digits message.
                            if (s.toString().length() == 4) {
                                if (Integer.parseInt(s.toString()) <= currentYear)
                                    inputLayout.setError(null);
                                else
                                    inputLayout.setError("Manufacture year should not be future year.");
                            } else
                                inputLayout.setError("Enter Valid Manufacture year(minimum 4 digit)");
                        } catch (NumberFormatException e) {
                            // Non-digit text reaches parseInt only at length 4; the exception is
                            // logged and the error stays as beforeTextChanged cleared it.
                            Logger.logException(e);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {


                    }
                });
            } else if (caseRecord.getFieldId() == 22393 || caseRecord.getFieldId() == 174377 || caseRecord.getFieldId() == 663108) {
                // The odometer field ids are capped at 6 characters.
                InputFilter[] fArray = new InputFilter[1];
                fArray[0] = new InputFilter.LengthFilter(6);
                editText.setFilters(fArray);
                editText.addTextChangedListener(new TextWatcher() {
                    // With the 6-character filter in place, typed lengths 0 to 6 are all below 7,
                    // so the check below clears the error.
                    int maxLength = 7;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        inputLayout.setError(null);
                    }

                    @Override
                    public void onTextChanged(CharSequence s1, int start, int before, int count) {
                        try {
                            if (s1.toString().length() < maxLength) {
                                inputLayout.setError(null);
                            } else
                                inputLayout.setError("Odometer Reading should not be more than 6 digit.");
                        } catch (NumberFormatException e) {
                            Logger.logException(e);
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {


                    }
                });
            }

            // The hint inside the box falls back to the label when the definition has no hint; the
            // floating hint on inputLayout is always the label.
            if (caseRecord.getHint() != null)
                editText.setHint(caseRecord.getHint());
            else
                editText.setHint(caseRecord.getLabel());

            inputLayout.setHint(caseRecord.getLabel());

            TextView mandatory = (TextView) layout.findViewById(R.id.mandatory);
            // INVISIBLE rather than GONE keeps the marker's space, so mandatory and optional rows
            // line up.
            mandatory.setVisibility(View.INVISIBLE);

            if (caseRecord.isMandatory())
                mandatory.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "WidgetNumericFieldWidgetCreator:CreateField:Numeric", null, "Error");
        }

        if (caseRecord.isHidden()) {
            // setIndex only sets layout's visibility, so a hidden field still gets its listeners
            // and enabled state below.
            setIndex(View.GONE);
        }

        // Editable when the field is not read-only, or when it is read-only but index is 1;
        // read-only at any other index is disabled.
        if ((caseRecord.isReadOnly() && index == 1) || caseRecord.isReadOnly() == false) {
            setFieldEnabled(true);
        } else
            setFieldEnabled(false);

        // Applied after the rule above, so a stored drawer item of 2 disables every index except 1
        // even for fields that are not read-only.
        if (itemIndex == 2 && index != 1) {
            setFieldEnabled(false);
        }
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    updateError(((EditText) v).getText());
                }
            }
        });

        // setFilters replaces the array set earlier, so field 22396 still ends with a single
        // 4-character length filter.
        if (caseRecord.getFieldId() == 22396) {
            InputFilter[] fArray = new InputFilter[1];
            fArray[0] = new InputFilter.LengthFilter(4);
            editText.setFilters(fArray);
        }
        return layout;
    }

    /**
     * override method from super class, This method use to set visible or gone the layout
     */
    @Override
    public void setIndex(int state) {
        // state must be a View visibility constant such as VISIBLE or GONE.
        layout.setVisibility(state);
    }

    /**
     * This method use to enable or disable the view
     */
    public void setFieldEnabled(boolean isEnabled) {
        editText.setEnabled(isEnabled);
    }

    /**
     * override method from super class, This method use to fill the response of user
     */

    @Override
    public void populate() {
        // loadResponses fills the inherited responses list; only the first entry's text is shown,
        // and a null or empty list leaves the field unchanged.
        loadResponses();

        if (responses != null && responses.size() > 0) {
            editText.setText(responses.get(0).getResponse());
        }
    }

    /**
     * override method from super class, This method saves the response of the field
     */
    @Override
    public boolean isRequired() {
        // Despite its name, this saves the field. It returns false only when a save reports
        // failure. An exception is logged and makes it return false.
        String response = editText.getText().toString().trim();
        // Starts true, so a field with empty text and no stored responses, which skips both
        // writes, reports success.
        boolean saved = true;

        //save field data
        if (caseRecord.isHeader()) {
            try {
                // Header fields also write a case-response row stamped with the save time, survey
                // id and investigator code, with status 1 and upload status 0.
                long time = Calendar.getInstance().getTimeInMillis();
                ContentValues contentValue = new ContentValues();
                contentValue.put(DbSchema.caseResponseFieldId, caseRecord.getFieldId());
                contentValue.put(DbSchema.caseResponseFieldValue, response);
                contentValue.put(DbSchema.caseResponseTabReference, tabRefNumber);
                contentValue.put(DbSchema.caseResponseLastUpdatedOn, time);
                contentValue.put(DbSchema.caseResponseSurveyId, database.getSurveyId());
                contentValue.put(DbSchema.caseResponseStatus, 1);
                contentValue.put(DbSchema.caseResponseInvCode, database.getInvestigatorCode());
                contentValue.put(DbSchema.caseResponseUploadStatus, 0);

                // When no response has been stored yet, the row also gets the initial rejection
                // flags and version V1.
                if (getResponseCount() == 0) { //First time insertion
                    contentValue.put(DbSchema.caseResponseIsRejected, 0);
                    contentValue.put(DbSchema.caseResponseRejectedVersionNo, "V1");
                    contentValue.put(DbSchema.caseResponseIsMediaDownloadedForRejected, 0);
                }

                List<ContentValues> contentValues = new ArrayList<ContentValues>();
                contentValues.add(contentValue);

                // Empty text skips this write; the list always holds exactly one row here, so the
                // size check always passes.
                if (!response.contentEquals("") && contentValues.size() > 0) //Save Cases and Case Response
                {
                    saved = saveCaseResponse(contentValues);
                }
            } catch (Exception e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "WidgetNumericField : saveFieldData()", null, "Error");
                saved = false;
            }
        }

        try {
            //save response data
            ContentValues contentValuesResponse = new ContentValues();
            contentValuesResponse.put(DbSchema.responseMasterFormId, caseRecord.getFormId());
            contentValuesResponse.put(DbSchema.responseMasterProposerId, tabRefNumber);
            contentValuesResponse.put(DbSchema.responseMasterFieldId, caseRecord.getFieldId());
            contentValuesResponse.put(DbSchema.responseMasterResponse, response);
            contentValuesResponse.put(DbSchema.responseMasterRemarks, "0");
            contentValuesResponse.put(DbSchema.responseMasterListId, "0");
            contentValuesResponse.put(DbSchema.responseMasterStatus, 1);

            List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
            contentValuesList.add(contentValuesResponse);

            if ((!response.contentEquals("") || (responses != null && responses.size() > 0)) && contentValuesList.size() > 0 && !saveResponse(contentValuesList, 0)) //Save Response
            {
                saved = false;
            }
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "WidgetNumericField : saveFieldData()", null, "Error");
            saved = false;
        }

        return saved;
    }

    /**
     * Validates the visible field and shows an error on the input layout when it is invalid
     */
    @Override
    public boolean hasValue() {
        // Only a VISIBLE layout is checked; hidden or gone fields always pass. Error text is
        // posted through runOnUiThread, so the views are changed on the UI thread whichever thread
        // calls this.
        Boolean valid = true;

        if (layout.getVisibility() == View.VISIBLE) {
            // Empty text fails only for mandatory fields; an optional empty field returns true and
            // its error text is left as it is.
            if (editText.getText().toString().trim().length() == 0) {
                if (caseRecord.isMandatory()) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            inputLayout.setError(caseRecord.getErrorMessage());
                        }
                    });
                    valid = false;
                }
            } else if (caseRecord.getFieldId() == 22396 || caseRecord.getFieldId() == ManufactureYearValidator.validationCode2) {
                // Year values are checked in order: digits only, at least 4 characters, then not
                // later than the current year. For example "12a" fails the digit check and "123"
                // fails the length check.
                if (!TextUtils.isDigitsOnly(editText.getText().toString().trim())) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            inputLayout.setError(context.getString(R.string.numeric_validation));
                        }
                    });
                    valid = false;
                } else if (editText.getText().toString().trim().length() < 4) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            inputLayout.setError("Minimum 4 numeric chars accepted");
                        }
                    });

                    valid = false;
                } else if (Integer.parseInt(editText.getText().toString().trim()) <= getCurrentYear()) {
                    valid = true;
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            inputLayout.setError(null);
                        }
                    });

                } else {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            inputLayout.setError("Manufacture year should not be future year.");
                        }
                    });

                    valid = false;

                }
            } else if (caseRecord.getFieldId() == 3334442) {
                // Acceptance needs Patterns.PHONE and at least ten digits.
                if (Patterns.PHONE.matcher(editText.getText().toString().trim()).matches()
                        && editText.getText().toString().replaceAll("\\D", "").length() >= 10) {
                    // A value that fits Patterns.PHONE but has only nine digits still fails on the
                    // digit count.
                    valid = true;
                } else {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            inputLayout.setError("Enter 10 digits contact number");
                        }
                    });

                    valid = false;
                }
            } else {
                // Any other field id with text passes and has its error cleared.
                valid = true;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        inputLayout.setError(null);
                    }
                });

            }

        }
        return valid;
    }
}
