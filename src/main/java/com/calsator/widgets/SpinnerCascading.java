/*
 * Presents one level of a cascading choice list as a tappable field that opens an autocomplete
 * dialog, with its options filtered by a parent widget's selection. createView calls
 * loadCascadeOptions, which finds this field's parent through the cascade tables, reads the
 * parent's selectedOption and loads the matching option values. populateAdapter then turns those
 * values into Records, each named by the option text and counted by its master id. When a value is
 * picked, onResult finds the child field mapped to it and pushes a fresh option list into that
 * child, clearing its text; populate restores a saved id from the field's full data, and
 * isRequired writes the id to the case-response and response-master tables.
 */
package com.calsator.widgets;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.example.model.Alarm;
import com.example.model.AlarmSummary;
import com.example.model.CascadeNode;
import com.example.model.ChoiceOption;
import com.example.model.FieldOption;
import com.calsator.base.FieldWidget;
import com.calsator.base.SectionResolver;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.fragments.AutoCompleteDialogFragment;
import com.dorridex.generali.gallery.OptionAdapter;
import com.dorridex.generali.helper.ResultCallback2;
import com.dorridex.generali.model.Record;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SpinnerCascading extends FieldWidget implements View.OnClickListener, ResultCallback2 {

    /**
     * Public so that a parent SpinnerCascading can clear this text in its onResult after reloading
     * the options.
     */
    public TextView responseView;
    public OptionAdapter adapter;
    /**
     * Options for the current parent choice, replaced by loadCascadeOptions or by a parent's
     * onResult and turned into the adapter by populateAdapter; null leaves the adapter empty.
     */
    public List<FieldOption> options;
    private List<CascadeNode> cascadeNodes;
    private LinearLayout container;
    private TextView labelView;
    /**
     * Read by other SpinnerCascading instances in loadCascadeOptions; its count is the option id
     * that isRequired saves.
     */
    private Record selectedOption;
    private static String lastError = "";

    /**
     * Each lookup uses only the first row it gets back. When the parent has no selection yet,
     * nothing is loaded and options keeps its previous value, which may be null.
     */
    private void loadCascadeOptions() {
        List<Alarm> sectionFields = null;
        int sectionId = 0, fieldIndex = 0;
        FieldWidget formWidget;
        Record selectedValue = null;

        if (database != null) {
            try {

                sectionFields = database.getCascadeFields(caseRecord.getFieldId());
                if (sectionFields != null && sectionFields.size() > 0) {
                    for (Alarm fqMap : sectionFields) {
                        // fieldIndex holds the parent's field id, which is also the parent's key
                        // in the section's fields.
                        fieldIndex = fqMap.getParentFieldId();
                        sectionId = fqMap.getFieldSectionSecId();
                        break;
                    }
                    //Look up the parent widget's selected value
                    formWidget = SectionResolver.getSection(context, sectionId).fields.get(fieldIndex);


                    // Only these two widget types give a selection here; any other parent type
                    // leaves selectedValue null, and no options are loaded.
                    if (formWidget instanceof SpinnerAutoCompleteWidget) {
                        selectedValue = ((SpinnerAutoCompleteWidget) formWidget).selectedOption;
                    } else if (formWidget instanceof SpinnerCascading) {
                        selectedValue = ((SpinnerCascading) formWidget).selectedOption;
                    }

                    if (selectedValue != null) {
                        // Cascade maps are keyed by the parent field id and the count of the
                        // parent's choice. Example: a parent Record with count 5 under field 12
                        // leads to getCascadeMapsByParent(12, 5), and the first map id found
                        // selects the option values.
                        cascadeNodes = database.getCascadeMapsByParent(fieldIndex, selectedValue.getCount());

                        if (cascadeNodes != null && cascadeNodes.size() > 0) {
                            int fValueId = 0;
                            for (CascadeNode node : cascadeNodes) {
                                fValueId = node.getCascadingFieldMapId();
                                break;
                            }

                            //Resetting the field data
                            this.options = database.getCascadeFieldValues(fValueId);
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure in the lookups is logged, and options stays as it was.
                lastError = ExceptionFormatter.format(ex);
                EvidensFramework.logger.logEvent(lastError,
                        "WidgetSpinnerCascading : getFieldData", null, "Error");
            }
        } else {
            // Without a database nothing is loaded, and the field is built from whatever options
            // already holds.
            EvidensFramework.logger.logEvent(context.getString(R.string.null_or_empty),
                    "WidgetSpinnerCascading : getResponseForField", null, "Error");
        }
    }

    private void showDialog() {
        // Hands this widget to the dialog as its result callback; the cast requires the context to
        // be a FragmentActivity.
        AutoCompleteDialogFragment.newInstance(this).show(((FragmentActivity) context).getSupportFragmentManager(), "dialog");
    }

    @Override
    public View createView() {
        container = (LinearLayout) ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.template_spinner_autocomplete, null);
        labelView = (TextView) container.findViewById(R.id.spinnertv);
        responseView = (TextView) container.findViewById(R.id.spinnerresponse);
        labelView.setText(caseRecord.getLabel());
        responseView.setHint("Select " + caseRecord.getLabel());
        TextView mandatory = (TextView) container.findViewById(R.id.mandatory);
        mandatory.setVisibility(View.INVISIBLE);
        if (caseRecord.isMandatory()) {
            mandatory.setVisibility(View.VISIBLE);
        }


        // Must run after the views are found, because populateAdapter writes to responseView and
        // applies the visibility and enabled state.
        loadCascadeOptions();

        populateAdapter();

        return container;
    }

    @Override
    public void setIndex(int index) {
        // The parameter is a visibility constant applied to the whole container, not the index
        // field.
        container.setVisibility(index);
    }

    @Override
    public void onResult(Record option) {


        // Stored before the null check, so a null result clears the selection but keeps the shown
        // text.
        this.selectedOption = option;
        if (option != null) {
            responseView.setText(option.getName());
            responseView.setError(null);
        }

        if (option != null) {
            List<Alarm> fieldSection = null;
            List<AlarmSummary> fieldSectionHeader = null;
            int sectionId = 0;
            int fieldIndex = 0;
            FieldWidget formWidget;
            int fieldValueId = 0;

            // The child lookup depends on index: 0 reads the section cascade map and 1 the survey
            // map, each queried by this field id and the chosen count. Any other index updates no
            // child.
            if (index == 0) {
                fieldSection = database.getCascadeSectionMap(caseRecord.getFieldId(),
                        option.getCount());

                if (fieldSection != null && fieldSection.size() > 0) {
                    for (Alarm section : fieldSection) {
                        fieldValueId = section.getCascadingFieldMapId();
                        fieldIndex = section.getCascadedFieldId();
                        sectionId = section.getFieldSectionSecId();
                        break;
                    }

                }
            } else if (index == 1) {
                fieldSectionHeader = database.getCascadeSurveyMap(caseRecord.getFieldId(),
                        option.getCount());

                if (fieldSectionHeader != null && fieldSectionHeader.size() > 0) {
                    for (AlarmSummary section : fieldSectionHeader) {
                        fieldValueId = section.getCascadingFieldMapId();
                        fieldIndex = section.getCascadedFieldId();
                        sectionId = section.getHeaderFieldSecSecId();
                        break;
                    }

                }
            }

            if ((fieldSection != null && fieldSection.size() > 0) || (fieldSectionHeader != null && fieldSectionHeader.size() > 0)) {

                // The child is updated only when it is a SpinnerCascading or a SpinnerCascadingVm.
                // Either type gets the option values for the first map id and loses its shown
                // text, so its isRequired saves nothing until a new choice is made; its
                // selectedOption is not reset here.
                formWidget = SectionResolver.getSection(context, sectionId).fields.get(fieldIndex);
                if (formWidget instanceof SpinnerCascading) {
                    ((SpinnerCascading) formWidget).options = database.getCascadeFieldValues(fieldValueId);
                    ((SpinnerCascading) formWidget).populateAdapter();
                    ((SpinnerCascading) formWidget).responseView.setText("");
                } else if (formWidget instanceof SpinnerCascadingVm) {
                    ((SpinnerCascadingVm) formWidget).options = database.getCascadeFieldValues(fieldValueId);
                    ((SpinnerCascadingVm) formWidget).setupAdapter();
                    ((SpinnerCascadingVm) formWidget).responseView.setText("");
                }
            }

        }
    }

    /**
     * Only disabling changes the colour, to grey; enabling leaves the colour as it was.
     */
    public void setEnabledState(boolean state) {
        responseView.setEnabled(state);

        if (!state) {
            responseView.setTextColor(Color.parseColor("#AAAAAA"));
        }
    }

    @Override
    public void populate() {

        loadResponses();

        // With no saved response nothing happens, not even a log entry.
        if (responses.size() > 0) {
            // The saved id is matched against the field's full data from loadFieldData, not
            // against the cascade-filtered options.
            loadFieldData();
            if (fieldData != null) {
                for (ChoiceOption data : fieldData) {
                    // The first response is trimmed and parsed on every pass, and a non-numeric
                    // value throws NumberFormatException. Example: a response of " 42" matches the
                    // entry whose id is 42.
                    if (data.getId() == Integer.parseInt(responses.get(0).getResponse().trim())) {
                        if (selectedOption == null) {
                            selectedOption = new Record();
                        }
                        selectedOption.setName(data.getValue());
                        selectedOption.setCount(data.getId());
                        break;
                    }
                }

                // If no id matched and there was no earlier selection, the text stays empty.
                if (selectedOption != null) {
                    responseView.setText(selectedOption.getName());
                }
                responseView.setOnClickListener(this);
            } else {
                EvidensFramework.logger.logEvent(context.getString(R.string.null_or_empty),
                        "WidgetSpinnerCascading :getField", null, "Error");
            }
        }
    }

    @Override
    public boolean isRequired() {
        boolean response = true;
        boolean multiRecord = true;

        if (!responseView.getText().toString().contentEquals("")) {
            int reply = selectedOption.getCount();
            ContentValues cvFormResponse;
            List<ContentValues> formResponseContent = new ArrayList<>();


            long datestamp = Calendar.getInstance().getTimeInMillis();


            cvFormResponse = new ContentValues();
            cvFormResponse.put(DbSchema.caseResponseFieldValue, reply);
            cvFormResponse.put(DbSchema.caseResponseLastUpdatedOn, datestamp);
            cvFormResponse.put(DbSchema.caseResponseTabReference, tabRefNumber);//uid
            cvFormResponse.put(DbSchema.caseResponseFieldId, caseRecord.getFieldId());
            cvFormResponse.put(DbSchema.caseResponseSurveyId, database.getSurveyId());
            cvFormResponse.put(DbSchema.caseResponseStatus, 1);
            cvFormResponse.put(DbSchema.caseResponseInvCode, database.getInvestigatorCode());
            cvFormResponse.put(DbSchema.caseResponseWebReference, 0);
            // The rejection fields are set only on a first save, when getResponseCount reports no
            // earlier response.
            if (getResponseCount() == 0) {
                cvFormResponse.put(DbSchema.caseResponseIsRejected, 0);
                cvFormResponse.put(DbSchema.caseResponseRejectedVersionNo, "V1");
                cvFormResponse.put(DbSchema.caseResponseIsMediaDownloadedForRejected, 0);
            }

            formResponseContent.add(cvFormResponse);

            // Case responses are written only for header fields, and only for a positive id.
            if (caseRecord.isHeader()) {
                if (reply > 0) {
                    if (formResponseContent.size() > 0) {
                        multiRecord = saveCaseResponse(formResponseContent);
                    }
                }
            }

            ContentValues cvResponse = null;
            List<ContentValues> responseContent = new ArrayList<>();

            cvResponse = new ContentValues();
            cvResponse.put(DbSchema.responseMasterFormId, caseRecord.getFormId());
            cvResponse.put(DbSchema.responseMasterProposerId, tabRefNumber);//uid
            cvResponse.put(DbSchema.responseMasterFieldId, caseRecord.getFieldId());
            cvResponse.put(DbSchema.responseMasterResponse, reply);
            cvResponse.put(DbSchema.responseMasterStatus, 1);
            cvResponse.put(DbSchema.responseMasterListId, 0);

            responseContent.clear();
            responseContent.add(cvResponse);

            // An id of 0 or less skips this save, so the result stays true.
            if (reply > 0) {
                if (responseContent.size() > 0) {
                    response = saveResponse(responseContent, 0);
                }
            }
        }

        // If either save returned false, the whole result is false.
        if (!multiRecord || response == false)
            return false;
        else
            return true;
    }

    @Override
    public boolean hasValue() {
        // A widget that is not VISIBLE always passes; an empty mandatory field fails, and its
        // error is posted through runOnUiThread.
        if (container.getVisibility() == View.VISIBLE) {
            if (responseView.getText().toString().trim().contentEquals("")) {
                if (caseRecord.isMandatory()) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            responseView.setError(caseRecord.getErrorMessage());
                        }
                    });
                    return false;
                }
            } else {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        responseView.setError(null);
                    }
                });
            }
        }
        return true;
    }

    /**
     * Public so that a parent's onResult can rebuild this list after changing options. Each call
     * also re-applies the hidden and enabled rules, so those rules hold after every reload.
     */
    public void populateAdapter() {
        ArrayList<Record> records = new ArrayList<>();
        if (options != null) {

            for (FieldOption option : options) {
                Record r = new Record();
                r.setName(option.getFieldDataOptionValues());
                r.setCount(option.getFieldDataMasterId());
                records.add(r);
            }

        } else {
            // Null options are only logged, and the adapter is built from an empty list.
            EvidensFramework.logger.logEvent(context.getString(R.string.null_or_empty),
                    "WidgetSpinnerCascading :getField", null, "Error");
        }

        adapter = new OptionAdapter(context, records);
        responseView.setOnClickListener(this);

        //Hiding widget if it is marked hidden
        if (caseRecord.isHidden()) {
            setIndex(View.GONE);
        }
        //Disabling widget if that widget is read only
        if ((caseRecord.isReadOnly() && index == 1) || !caseRecord.isReadOnly()) {
            setEnabledState(true);
        } else {
            setEnabledState(false);
        }
        //Disabling widget for drawer item 2 unless index is 1
        if (itemIndex == 2) {
            if (!(index == 1)) {
                setEnabledState(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the response view opens the dialog.
        switch (v.getId()) {
            case R.id.spinnerresponse:
                showDialog();
                break;
        }
    }
}
