/*
 * Renders and checks a vehicle registration-number field made of four inputs (state letters, area
 * digits, an optional unique-ID of letters and a four-digit number), then stores them as one
 * dash-joined response. createView must run first: it inflates the layout, assigns every view
 * field, installs the input filters, the auto-advance watchers and the focus and text validation
 * listeners. populate splits a stored response back into the inputs. hasValue decides validity and
 * colours the title and error text through runOnUiThread. isRequired builds the joined string and
 * saves it as a response, and also as a case response when the field is a header.
 */
package com.calsator.widgets;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.example.model.FieldDefinition;
import com.calsator.base.FieldWidget;
import com.calsator.investigation.InvestigationActivity;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RegistrationNoWidget extends FieldWidget {

    private TextView titleText;

    /**
     * The four parts of the number, in the order the user fills them: state, area, unique-ID,
     * unique number.
     */
    private EditText stateInput, uniqueIdInput, uniqueNumberInput, areaInput;

    /**
     * Wrappers around the four inputs; they carry the per-part error marks and hints.
     */
    private TextInputLayout stateLayout, areaLayout, uniqueIdLayout, uniqueNumberLayout;

    /**
     * Form-level error line; it shows the field's error message and is hidden again once all parts
     * pass.
     */
    private TextView errorText;

    private LinearLayout rootLayout;

    /**
     * Only reads settings; no views exist until createView runs. A failed preference read is
     * logged and construction continues.
     */
    public RegistrationNoWidget(FieldDefinition caseRecord, Context context, int index) {
        this.caseRecord = caseRecord;
        this.context = context;
        this.index = index;

        database = new DatabaseQueries(this.context);

        try {
            // The tab reference is written with every saved response, so it must be read before
            // isRequired runs.
            this.tabRefNumber = (String) getPreference(context.getString(R.string.uniqueIdentifier), 3);
        } catch (Exception e) {
            EvidensFramework.logger.logEvent(com.dorridex.generali.errors.ExceptionFormatter.format(e), this.getClass().getSimpleName() + ": Constructor", null, "Error");
        }

        try {
            // itemIndex is checked in createView, where a value of 2 keeps the inputs disabled
            // unless index is 1.
            itemIndex = (int) getPreference(context.getString(R.string.nav_drawer_selected_item), 1);
        } catch (Exception exception) {
            EvidensFramework.logger.logEvent(exception.getMessage(), this.getClass().getSimpleName(), exception.getMessage(), "error");
        }
    }

    /**
     * Same completeness check the listeners use, applied only to mandatory fields; it recolours
     * the title but never shows the error text.
     */
    private void refreshValidationState() {
        if (caseRecord.isMandatory()) {
            // State must be exactly 2 letters, area at least 2 digits and the number exactly 4
            // digits; the unique-ID length test is always true, so that part never blocks. "WB",
            // "07", "" and "1234" pass.
            if (stateInput.getText().toString().length() == 2 &&
                    (areaInput.getText().toString().length() >= 2) &&
                    (uniqueIdInput.getText().toString().length() >= 0) &&
                    uniqueNumberInput.getText().toString().length() == 4) {
                titleText.setTextColor(ContextCompat.getColor(context, R.color.black));
                errorText.setVisibility(View.GONE);
            } else {
                titleText.setTextColor(ContextCompat.getColor(context, R.color.error_red));
            }
        }
    }

    /**
     * Result is computed at once from the current text, while the colour and error changes are
     * posted to the UI thread and run later.
     */
    private boolean validateInput() {
        boolean required = false;
        if (stateInput.getText().toString().length() == 2 &&
                (areaInput.getText().toString().length() >= 2) &&
                (uniqueIdInput.getText().toString().length() >= 0) &&
                uniqueNumberInput.getText().toString().length() == 4) {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    errorText.setVisibility(View.GONE);
                    titleText.setTextColor(ContextCompat.getColor(context, R.color.black));
                    clearErrors();
                }
            });
            required = true;
        } else {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    errorText.setText(caseRecord.getErrorMessage());
                    titleText.setTextColor(ContextCompat.getColor(context, R.color.error_red));
                    errorText.setVisibility(View.VISIBLE);
                    // Marks only the short parts; the unique-ID wrapper is never flagged here.
                    if (stateInput.getText().toString().length() < 2) {
                        // A single-space error puts the layout into its error state without
                        // showing any message text under the input.
                        stateLayout.setError(" ");
                    }
                    if (areaInput.getText().toString().length() < 2) {
                        areaLayout.setError(" ");
                    }
                    if (uniqueNumberInput.getText().toString().length() < 4) {
                        uniqueNumberLayout.setError(" ");
                    }
                }
            });
            required = false;
        }
        return required;
    }

    /**
     * Passing null removes the error state from all four wrappers, including the unique-ID one
     * that validateInput never flags.
     */
    private void clearErrors() {
        stateLayout.setError(null);
        areaLayout.setError(null);
        uniqueIdLayout.setError(null);
        uniqueNumberLayout.setError(null);
    }

    /**
     * Called after a part is marked short and after populate, so empty inputs keep showing their
     * part hint.
     */
    private void restoreHints() {
        // The wrapper hints are set to a space, so the placeholder text comes from each input's
        // own hint set below.
        stateLayout.setHint(" ");
        areaLayout.setHint(" ");
        uniqueIdLayout.setHint(" ");
        uniqueNumberLayout.setHint(" ");
        // Only empty inputs get a placeholder; filled ones keep their text visible.
        if (stateInput.getText().toString().isEmpty()) {
            stateInput.setHint(context.getString(R.string.hint_reg_no_state));
        }
        if (areaInput.getText().toString().isEmpty()) {
            areaInput.setHint(context.getString(R.string.hint_reg_no_area));
        }
        if (uniqueIdInput.getText().toString().isEmpty()) {
            uniqueIdInput.setHint(context.getString(R.string.hint_reg_no_unique_id));
        }
        if (uniqueNumberInput.getText().toString().isEmpty()) {
            uniqueNumberInput.setHint(context.getString(R.string.hint_reg_no_unique_no));
        }
    }

    @Override
    public View createView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the caller attaches the returned root view.
        rootLayout = (LinearLayout) inflater.inflate(R.layout.template_registration_no, null);

        titleText = rootLayout.findViewById(R.id.registration_no_title);
        titleText.setTextColor(ContextCompat.getColor(context, R.color.black));

        stateInput = rootLayout.findViewById(R.id.registration_no_state);
        stateLayout = rootLayout.findViewById(R.id.regStateTextInputLayout);
        areaInput = rootLayout.findViewById(R.id.registration_no_area);
        areaLayout = rootLayout.findViewById(R.id.regAreaTextInputLayout);
        uniqueIdInput = rootLayout.findViewById(R.id.registration_no_unique_id);
        uniqueIdLayout = rootLayout.findViewById(R.id.regUniqueIdTextInputLayout);
        uniqueNumberInput = rootLayout.findViewById(R.id.registration_no_unique_number);
        uniqueNumberLayout = rootLayout.findViewById(R.id.regUniqueNumberTextInputLayout);

        errorText = rootLayout.findViewById(R.id.text_error_reg_no);
        TextView mandatoryText = rootLayout.findViewById(R.id.mandatory);
        // The required marker starts invisible and is shown below only for mandatory fields.
        mandatoryText.setVisibility(View.INVISIBLE);

        // Rejects the whole inserted chunk if any character is not a digit: typing "7" is kept,
        // while pasting "0A" inserts nothing.
        InputFilter inputNumberFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // only accept source with digit
                for (int i = start; i < end; i++) {
                    if (!Character.isDigit(source.charAt(i)))
                        return "";
                }
                // Null tells the framework to accept the source unchanged.
                return null;
            }
        };

        InputFilter inputCharFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // only accept source with letters
                for (int i = start; i < end; i++) {
                    if (!Character.isLetter(source.charAt(i)))
                        return "";
                }
                return null;
            }
        };
        // The letter or digit filter runs before the length filter, so a rejected chunk never
        // reaches the length cap.
        stateInput.setFilters(new InputFilter[]{inputCharFilter, new InputFilter.LengthFilter(2)});
        areaInput.setFilters(new InputFilter[]{inputNumberFilter, new InputFilter.LengthFilter(2)});
        // The unique-ID takes up to 3 letters, which is also the length at which focus moves on to
        // the number.
        uniqueIdInput.setFilters(new InputFilter[]{inputCharFilter, new InputFilter.LengthFilter(3)});
        uniqueNumberInput.setFilters(new InputFilter[]{inputNumberFilter, new InputFilter.LengthFilter(4)});

        titleText.setText(caseRecord.getLabel());


        // setIndex changes rootLayout's visibility, so this must follow the inflate above.
        if (caseRecord.isHidden()) {
            setIndex(View.GONE);
        }
        // Only the widget at index 1 can be edited; every other index shows read-only inputs.
        if (index == 1) {
            setFieldsEnabled(true);
        } else {
            setFieldsEnabled(false);
        }

        if (caseRecord.isMandatory()) {
            mandatoryText.setVisibility(View.VISIBLE);
        }
        if (itemIndex == 2) {
            if (index != 1) {
                setFieldsEnabled(false);
            }
        }
        // Focus-loss checks run only for mandatory fields; leaving a short state marks its wrapper
        // and restores the hints.
        stateInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (caseRecord.isMandatory() && !hasFocus) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            if (stateInput.getText().toString().length() < 2) {
                                stateLayout.setError(" ");
                                restoreHints();
                            } else {
                                stateLayout.setError(null);
                                if (stateInput.getText().toString().length() == 2 &&
                                        (areaInput.getText().toString().length() >= 2) &&
                                        (uniqueIdInput.getText().toString().length() >= 0) &&
                                        uniqueNumberInput.getText().toString().length() == 4) {
                                    titleText.setTextColor(ContextCompat.getColor(context, R.color.black));
                                    errorText.setVisibility(View.GONE);
                                } else {
                                    titleText.setTextColor(ContextCompat.getColor(context, R.color.error_red));
                                }
                            }
                        }
                    });
                }
            }
        });
        areaInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (caseRecord.isMandatory() && !hasFocus) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            // One area digit is enough to clear the area mark here, but the title
                            // stays red because the full check needs 2 digits.
                            if (areaInput.getText().toString().length() < 1) {
                                areaLayout.setError(" ");
                                restoreHints();
                            } else {
                                areaLayout.setError(null);
                                if (stateInput.getText().toString().length() == 2 &&
                                        (areaInput.getText().toString().length() >= 2) &&
                                        (uniqueIdInput.getText().toString().length() >= 0) &&
                                        uniqueNumberInput.getText().toString().length() == 4) {
                                    titleText.setTextColor(ContextCompat.getColor(context, R.color.black));
                                    errorText.setVisibility(View.GONE);
                                } else {
                                    titleText.setTextColor(ContextCompat.getColor(context, R.color.error_red));
                                }
                            }
                        }
                    });
                }
            }
        });
        uniqueNumberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (caseRecord.isMandatory() && !hasFocus) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            // Leaving the number with fewer than 4 digits marks its wrapper; 4
                            // digits clears the mark and rechecks the whole field.
                            if (uniqueNumberInput.getText().toString().length() < 4) {
                                uniqueNumberLayout.setError(" ");
                                restoreHints();
                            } else {
                                uniqueNumberLayout.setError(null);
                                if (stateInput.getText().toString().length() == 2 &&
                                        (areaInput.getText().toString().length() >= 2) &&
                                        (uniqueIdInput.getText().toString().length() >= 0) &&
                                        uniqueNumberInput.getText().toString().length() == 4) {
                                    titleText.setTextColor(ContextCompat.getColor(context, R.color.black));
                                    errorText.setVisibility(View.GONE);
                                }
                                else {
                                    titleText.setTextColor(ContextCompat.getColor(context, R.color.error_red));
                                }
                            }
                        }
                    });
                }
            }
        });
        // Every keystroke in any part rechecks the whole field, so the title turns black as soon
        // as the last missing part is complete.
        stateInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (caseRecord.isMandatory()) {
                    if (stateInput.getText().toString().length() == 2 &&
                            (areaInput.getText().toString().length() >= 2) &&
                            (uniqueIdInput.getText().toString().length() >= 0) &&
                            uniqueNumberInput.getText().toString().length() == 4) {
                        titleText.setTextColor(ContextCompat.getColor(context, R.color.black));
                        errorText.setVisibility(View.GONE);
                    } else {
                        titleText.setTextColor(ContextCompat.getColor(context, R.color.error_red));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Auto-advance: once the state holds 2 letters focus jumps to the area, the area
                // at 2 jumps to the unique-ID and the unique-ID at 3 jumps to the number.
                if (stateInput.getText().toString().length() >= 2) {
                    areaInput.requestFocus();
                }
            }
        });
        areaInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (caseRecord.isMandatory()) {
                    if (stateInput.getText().toString().length() == 2 &&
                            (areaInput.getText().toString().length() >= 2) &&
                            (uniqueIdInput.getText().toString().length() >= 0) &&
                            uniqueNumberInput.getText().toString().length() == 4) {
                        titleText.setTextColor(ContextCompat.getColor(context, R.color.black));
                        errorText.setVisibility(View.GONE);
                    } else {
                        titleText.setTextColor(ContextCompat.getColor(context, R.color.error_red));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (areaInput.getText().toString().length() >= 2) {
                    uniqueIdInput.requestFocus();
                }
            }
        });
        uniqueIdInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (caseRecord.isMandatory()) {
                    if (stateInput.getText().toString().length() == 2 &&
                            (areaInput.getText().toString().length() >= 2) &&
                            (uniqueIdInput.getText().toString().length() >= 0) &&
                            uniqueNumberInput.getText().toString().length() == 4) {
                        titleText.setTextColor(ContextCompat.getColor(context, R.color.black));
                        errorText.setVisibility(View.GONE);
                    } else {
                        titleText.setTextColor(ContextCompat.getColor(context, R.color.error_red));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (uniqueIdInput.getText().toString().length() >= 3) {
                    uniqueNumberInput.requestFocus();
                }
            }
        });
        uniqueNumberInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // The last part has no auto-advance, only the shared recheck.
                refreshValidationState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        return rootLayout;
    }

    @Override
    public void setIndex(int indexValue) {
        // Expects a View visibility constant such as View.GONE; it needs rootLayout from
        // createView.
        rootLayout.setVisibility(indexValue);
    }

    /**
     * Enables or disables all four parts together.
     */
    public void setFieldsEnabled(boolean enabled) {
        stateInput.setEnabled(enabled);
        areaInput.setEnabled(enabled);
        uniqueIdInput.setEnabled(enabled);
        uniqueNumberInput.setEnabled(enabled);
    }

    @Override
    public void populate() {
        // After loadResponses, only the first entry of responses is used.
        loadResponses();
        if (responses != null) {
            if (responses.size() > 0) {
                //response format state-area-uniqueID-uniqueNumber(WB-07-AA-1234)
                String response = responses.get(0).getResponse();
                // The -1 limit keeps empty parts, so "WB-07--1234" yields four parts with an empty
                // unique-ID.
                String[] responseArray = response.split("-", -1);
                // Four or more parts is the form with a unique-ID, for example "WB-07-AA-1234".
                if (responseArray.length > 3) {
                    stateInput.setText(responseArray[0]);
                    areaInput.setText(responseArray[1]);
                    uniqueIdInput.setText(responseArray[2]);
                    uniqueNumberInput.setText(responseArray[3]);
                    ((InvestigationActivity) context).fieldValues.put(caseRecord.getFieldId(), responseArray[0] + responseArray[1]);
                } else {
                    // The three-part form written by isRequired when the unique-ID is blank, for
                    // example "WB-07-1234", with the number in the third slot.
                    stateInput.setText(responseArray[0]);
                    areaInput.setText(responseArray[1]);
                    uniqueIdInput.setText("");
                    uniqueNumberInput.setText(responseArray[2]);
                    ((InvestigationActivity) context).fieldValues.put(caseRecord.getFieldId(), responseArray[0] + responseArray[1]);

                }
                // Puts placeholders back on any part the stored value left empty.
                restoreHints();
            }

        }
    }

    @Override
    public boolean isRequired() {
        List<ContentValues> listResponseValues = new ArrayList<>();
        long lastUpdated = Calendar.getInstance().getTimeInMillis();
        listResponseValues.clear();
        String fieldValue = "";
        // A blank unique-ID gives the three-part form "WB-07-1234"; otherwise all four parts are
        // joined, as in "WB-07-AA-1234".
        if ((uniqueIdInput.getText().toString().trim().equals("")) || (uniqueIdInput.getText().toString().trim().length() <= 0)) {
            fieldValue = stateInput.getText().toString().trim() + "-" + areaInput.getText().toString().trim() + "-"
                    + uniqueNumberInput.getText().toString().trim();

        }
        else {
            fieldValue = stateInput.getText().toString().trim() + "-" + areaInput.getText().toString().trim() + "-" + uniqueIdInput.getText().toString().trim()
                    + "-" + uniqueNumberInput.getText().toString().trim();

        }

        ContentValues cvForResp = new ContentValues();
        cvForResp.put(DbSchema.responseMasterFieldId, caseRecord.getFieldId());
        cvForResp.put(DbSchema.responseMasterProposerId, tabRefNumber);
        cvForResp.put(DbSchema.responseMasterResponse, fieldValue);
        cvForResp.put(DbSchema.responseMasterFormId, caseRecord.getFormId());
        listResponseValues.add(cvForResp);
        boolean success = true;
        // "--" is what the three-part form gives when state, area and number are all empty, so
        // nothing is saved for an empty field.
        if (!fieldValue.equals("") && !fieldValue.equals("--")) {
            if (listResponseValues.size() > 0) {
                if (!saveResponse(listResponseValues, 0)) {
                    success = false;
                }
            }
        }

        // Header fields also write a case response row with a timestamp and the investigator code.
        if (caseRecord.isHeader()) {
            listResponseValues.clear();
            ContentValues contentCase = new ContentValues();
            contentCase.put(DbSchema.caseResponseFieldId, caseRecord.getFieldId());
            contentCase.put(DbSchema.caseResponseFieldValue, fieldValue);
            contentCase.put(DbSchema.caseResponseTabReference, tabRefNumber);
            contentCase.put(DbSchema.caseResponseLastUpdatedOn, lastUpdated);
            contentCase.put(DbSchema.caseResponseSurveyId, caseRecord.getFormId());
            contentCase.put(DbSchema.caseResponseStatus, 1);
            contentCase.put(DbSchema.caseResponseInvCode, database.getInvestigatorCode());
            contentCase.put(DbSchema.caseResponseUploadStatus, 0);
            listResponseValues.add(contentCase);
            if (!fieldValue.equals("") && !fieldValue.equals("--")) {
                if (listResponseValues.size() > 0) {
                    if (!saveCaseResponse(listResponseValues)) {
                        success = false;
                    }
                }
            }
        }

        // False if either save reported a failure.
        return success;
    }

    @Override
    public boolean hasValue() {
        boolean hasValue;
        if (caseRecord.isMandatory()) {
            hasValue = validateInput();
        } else {

            // An optional field with empty state, area and number counts as filled in; the
            // unique-ID is not checked here.
            if ((stateInput.getText().toString().length() <= 0) && (areaInput.getText().toString().length() <= 0) && (uniqueNumberInput.getText().toString().length() <= 0)) {
                hasValue = true;
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        titleText.setTextColor(ContextCompat.getColor(context, R.color.black));
                        errorText.setVisibility(View.GONE);
                    }
                });
            }
            else if (stateInput.getText().toString().length() == 2 &&
                    (areaInput.getText().toString().length() >= 2) &&
                    (uniqueIdInput.getText().toString().length() >= 0) &&
                    uniqueNumberInput.getText().toString().length() == 4) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        errorText.setVisibility(View.GONE);
                        titleText.setTextColor(ContextCompat.getColor(context, R.color.black));
                        clearErrors();
                    }
                });
                hasValue = true;
            } else {
                // Partly filled optional input fails and shows the error message, but unlike
                // validateInput it marks no single part.
                hasValue = false;
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        titleText.setTextColor(ContextCompat.getColor(context, R.color.error_red));
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText(caseRecord.getErrorMessage());
                    }
                });
            }
        }
        return hasValue;
    }

}
