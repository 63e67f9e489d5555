/*
 * Shows one single-choice question whose options are loaded from the database by field id, and
 * stores the id of the chosen option. createView adds one RadioButton per option, using the option
 * id as the view id and inside an "RGB_"-prefixed tag; populate, isRequired and onCheckedChanged
 * get the id back by stripping that prefix. Selection changes reach onCheckedChanged, which passes
 * the id to CheckedChangeHelper.applySelection; populate also calls it directly after restoring a
 * saved answer. createView must run first, since it assigns the views all other methods use.
 */
package com.calsator.widgets;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.model.ChoiceOption;
import com.example.model.FieldDefinition;
import com.calsator.base.FieldWidget;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.helper.CheckedChangeHelper;
import com.dorridex.generali.model.RecordInput;
import com.dorridex.generali.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/*******************************************************************************

 Description : User interface of radiobutton fields. It renders the options,
               validates the selection and saves the response data of user.

// ******************************************************************************/
public class RadioButtonField extends FieldWidget implements RadioGroup.OnCheckedChangeListener {
    TextView questionText;
    RadioGroup radioGroup;
    /**
     * Shown by hasValue when a mandatory question has no choice, and hidden again on any selection
     * change.
     */
    ImageView errorIcon;
    /**
     * Replaced with a new CheckedChangeHelper on every selection change and on each restore in
     * populate.
     */
    CheckedChangeHelper helper;
    private LinearLayout layout;
    /**
     * Static, so it is shared by all RadioButtonField instances and holds the last error formatted
     * by any of them.
     */
    private static String lastError = "";

    /**
     * @param database : field definition
     * @param context  : context of current page
     * @param index    : field index
     */

    public RadioButtonField(FieldDefinition database, Context context, int index) {
        this.caseRecord = database;
        this.context = context;
        this.index = index;
        this.database = new DatabaseQueries(context);

        try {
            // The preference value is cast to String; on failure tabRefNumber keeps its previous
            // value and the error is logged.
            tabRefNumber = (String) getPreference(this.context.getString(R.string.uniqueIdentifier), 3);
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "RadioButton : Text", null, "Error");
        }
        try {
            // itemIndex of 2 makes createView disable the options unless index is 1.
            itemIndex = (Integer) getPreference(context.getString(R.string.nav_drawer_selected_item), 1);
        } catch (Exception e) {
            EvidensFramework.logger.logEvent(e.getMessage(), "RadioButton", e.getMessage(), "error");
        }
    }

    /**
     * override method from super class, This method create the view
     */
    @Override
    public View createView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = (LinearLayout) inflater.inflate(R.layout.template_radiobutton, null);

        questionText = (TextView) layout.findViewById(R.id.text_radio);
        radioGroup = (RadioGroup) layout.findViewById(R.id.radiogroup_response);
        questionText.setText(caseRecord.getLabel());

        errorIcon = layout.findViewById(R.id.error);
        // The listener is attached before the options are added, so the default check made in the
        // loop below already triggers onCheckedChanged.
        radioGroup.setOnCheckedChangeListener(RadioButtonField.this);

        TextView mandatory = (TextView) layout.findViewById(R.id.mandatory);
        mandatory.setVisibility(View.INVISIBLE);

        if (caseRecord.isMandatory())
            mandatory.setVisibility(View.VISIBLE);

        try {
            database = new DatabaseQueries(context);
            List<ChoiceOption> choiceOptions = database.getFieldDataByFieldId(caseRecord.getFieldId());

            // More than two options are stacked vertically; one or two are laid out side by side.
            if (choiceOptions.size() > 2)
                radioGroup.setOrientation(LinearLayout.VERTICAL);
            else
                radioGroup.setOrientation(LinearLayout.HORIZONTAL);

            for (int i = 0; i < choiceOptions.size(); i++) {
                RadioButton radioButton = new RadioButton(context);
                radioButton.setText(choiceOptions.get(i).getValue());
                String radioName = choiceOptions.get(i).getValue();
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.radio_button_text_size));

                RecordInput recordType = new RecordInput();
                recordType.setName(radioName);
                recordType.setCount(choiceOptions.get(i).getId());
                // The option id is both the view id and the numeric part of the tag; for example
                // id 15 gives tag RGB_15, and isRequired later saves "15".
                radioButton.setId(choiceOptions.get(i).getId());
                radioButton.setTag("RGB_" + choiceOptions.get(i).getId());
                radioButton.setPadding(0, 0, 25, 0);
                radioGroup.addView(radioButton);

                // An option whose text is "no", ignoring case, is checked by default, so a new
                // question with such an option already has an answer; if several match, the last
                // one stays checked, since a RadioGroup keeps only one.
                if (!radioName.equalsIgnoreCase("") && radioName.equalsIgnoreCase("no")) {
                    radioGroup.check(radioButton.getId());
                }

                // Read-only fields disable each button as it is added, so the default check still
                // applies.
                if (caseRecord.isReadOnly()) {
                    radioButton.setEnabled(false);
                }

            }
            if (caseRecord.isHidden()) {
                layout.setVisibility(View.GONE);
            }

            // A stored drawer item of 2 disables the options at every index except 1.
            if (itemIndex == 2 && index != 1) {
                setOptionsEnabled(false);
            }

            // For these three field ids, the question is hidden when the isRecommendRequired
            // preference is false.
            if (caseRecord.getFieldId() == 174564 || caseRecord.getFieldId() == 22556 || caseRecord.getFieldId() == 763556) {
                if (!(boolean) EvidensFramework.preferences.getValue(context.getString(R.string.isRecommendRequired), 2)) {
                    setIndex(View.GONE);
                }
            }
        } catch (Exception e) {
            // A failure while loading options keeps the buttons added so far, and the layout is
            // still returned.
            Logger.logException(e);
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
     * This method disables all radio buttons of the group
     */
    public void setOptionsEnabled(boolean state) {
        // Every child is cast to RadioButton, so the group must hold only radio buttons.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            ((RadioButton) radioGroup.getChildAt(i)).setEnabled(false);
        }
    }

    /**
     * override method from super class, This method use to fill the response of user
     */

    @Override
    public void populate() {

        // responses.size() below is read without a null check, so loadResponses must leave
        // responses non-null.
        loadResponses();

        // Re-attaching the listener makes the restored check below fire onCheckedChanged.
        radioGroup.setOnCheckedChangeListener(this);

        if (responses.size() > 0) {
            try {
                // The stored response is parsed as an option id; a non-numeric value, or an id
                // with no button carrying that tag, throws, and the exception is logged, leaving
                // the current selection.
                RadioButton rbField = ((RadioButton) radioGroup.findViewWithTag("RGB_" + Integer.parseInt(responses.get(0).getResponse().trim())));
                rbField.setChecked(true);

                helper = new CheckedChangeHelper(context, caseRecord);
                helper.applySelection(Integer.parseInt(responses.get(0).getResponse().trim()));

            } catch (Exception e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "RadioButton : fillResponse", null, "Error");
            }
        }
    }

    /**
     * override method from super class, This method saves the selected option of the field
     */

    @Override
    public boolean isRequired() {
        // response stays -1 when no button is checked; in that case no response row is written and
        // saved stays true.
        boolean saved = true;
        int response = -1;

        try {
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                RadioButton rdbtn = (RadioButton) radioGroup.getChildAt(i);

                if (rdbtn.isChecked()) {
                    response = Integer.parseInt(((String) rdbtn.getTag()).replace("RGB_", ""));
                    break;
                }
            }

            try {
                // save response data
                new DatabaseQueries(context);
                ContentValues contentValuesResponse = new ContentValues();
                contentValuesResponse.put(DbSchema.responseMasterFormId, caseRecord.getFormId());
                contentValuesResponse.put(DbSchema.responseMasterProposerId, tabRefNumber);
                contentValuesResponse.put(DbSchema.responseMasterFieldId, caseRecord.getFieldId());
                contentValuesResponse.put(DbSchema.responseMasterResponse, "" + response);
                contentValuesResponse.put(DbSchema.responseMasterRemarks, "0");
                contentValuesResponse.put(DbSchema.responseMasterListId, "0");
                contentValuesResponse.put(DbSchema.responseMasterStatus, 1);
                List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
                contentValuesList.add(contentValuesResponse);
                if (response != -1 && contentValuesList.size() > 0) {
                    // saved takes the result of saveResponse, so a failed write turns the result
                    // false.
                    saved = saveResponse(contentValuesList, 0);
                }
            } catch (Exception e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "RadioButton : saveFieldData() ", null, "Error");
            }
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, "RadioButton: saveFieldData() ", null, "Error");
        }


        // The case-response row is written only for header fields whose layout is shown on screen;
        // the loop scans the buttons again to get the selected code as text.
        if (caseRecord.isHeader() == true && layout.isShown()) {
            String selectedCode = "";

            try {
                for (int i = 0; i < radioGroup.getChildCount(); i++) {

                    RadioButton rdbtn = (RadioButton) radioGroup.getChildAt(i);
                    if (rdbtn.isChecked()) {
                        selectedCode = ((String) rdbtn.getTag()).replace("RGB_", "");
                        break;


                    }
                }


            } catch (Exception e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "RadioButton : WidgetParams.RADIOBUTTON", null, "Error");
            }

            try {
                long time = Calendar.getInstance().getTimeInMillis();


                ContentValues contentValue = new ContentValues();
                contentValue.put(DbSchema.caseResponseFieldId, caseRecord.getFieldId());
                contentValue.put(DbSchema.caseResponseFieldValue, selectedCode);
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

                // An empty code skips the write; only a failed case-response save sets saved to
                // false.
                if (!selectedCode.contentEquals("") && contentValues.size() > 0 && !saveCaseResponse(contentValues)) //Save Cases and Case Response
                {
                    saved = false;
                }
            } catch (Exception e) {
                lastError = ExceptionFormatter.format(e);
                EvidensFramework.logger.logEvent(lastError, "RadioButton : saveFieldData() ", null, "Error");
            }
        }


        return saved;
    }

    /**
     * A question that is not VISIBLE passes. A mandatory question passes only with a checked
     * button and shows errorIcon otherwise; an optional one always passes and hides errorIcon.
     */
    @Override
    public boolean hasValue() {
        // Validate only the visible views
        if (layout.getVisibility() == View.VISIBLE) {
            if (caseRecord.isMandatory()) {
                int value = radioGroup.getCheckedRadioButtonId();
                if (value != -1) {
                    return true;
                } else {
                    // We currently do not have a selection for this given question with mandatory type.
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (errorIcon != null)
                                errorIcon.setVisibility(View.VISIBLE);
                        }
                    });
                    return false;
                }
            } else {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (errorIcon != null)
                            errorIcon.setVisibility(View.GONE);
                    }
                });
            }
        }
        return true;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Hidden with INVISIBLE, which keeps its space, while hasValue uses GONE.
        errorIcon.setVisibility(View.INVISIBLE);

        // Stays 0 when no child is checked, so applySelection then receives 0.
        int selectedItem = 0;

        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton btn = (RadioButton) group.getChildAt(i);

            if (btn.isChecked()) {
                selectedItem = Integer.parseInt(((String) btn.getTag()).replace("RGB_", ""));
                break;
            }
        }
        // A new helper is built for each change and given the selected option id, for example 15
        // for tag RGB_15.
        helper = new CheckedChangeHelper(context, caseRecord);
        helper.applySelection(selectedItem);
    }
}
