/*
 * Shows a labelled picker whose options depend on the selection in a parent field, fills seating
 * and cubic capacity from the chosen entry, and persists the choice. createView inflates the
 * layout, then loadCascadedFieldData reads the parent widget's current selection through
 * SectionResolver, and setupAdapter builds the list from options. Tapping the response text opens
 * an autocomplete dialog whose choice reaches onResult, which fills the capacities and reloads the
 * options of the next field in the cascade. populate restores a saved answer by matching its id
 * against fieldData, hasValue validates, and isRequired writes the selection.
 */
package com.calsator.widgets;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.example.model.Alarm;
import com.example.model.AlarmSummary;
import com.example.model.CascadeDetail;
import com.example.model.CascadeNode;
import com.example.model.ChoiceOption;
import com.example.model.FieldOption;
import com.calsator.base.FieldWidget;
import com.calsator.base.SectionResolver;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.gallery.OptionAdapter;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.fragments.AutoCompleteDialogFragment;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.helper.ResultCallback2;
import com.dorridex.generali.model.Record;
import com.dorridex.generali.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SpinnerCascadingVm extends FieldWidget implements View.OnClickListener, ResultCallback2 {

    /**
     * Static and shared by every instance; holds the formatted text of the last exception from
     * loadCascadedFieldData.
     */
    private static String lastError = "";

    public TextView responseView;
    /**
     * Public so a parent widget's onResult can assign it before calling setupAdapter, which builds
     * the list from it.
     */
    public List<FieldOption> options;
    public OptionAdapter adapter;
    public EditText cubicCapacityInput;
    public EditText seatingCapacityInput;
    private LinearLayout rootLayout;
    private TextView labelView;
    /**
     * The current pick; its count is the id saved by isRequired and read by child widgets in their
     * loadCascadedFieldData.
     */
    private Record selectedValue;
    /**
     * Cascade map rows for the parent's current selection; only the first row's map id is used.
     */
    private List<CascadeNode> cascadeItems;

    /**
     * The path runs from this field's cascade rows (first row gives parent field id and section),
     * to the parent widget, to its selection, to the map rows for that selection, to the first map
     * id, and finally to the option values for that map id.
     */
    private void loadCascadedFieldData() {
        if (database != null) {
            try {
                int sectionNo = 0, fieldNo = 0;
                List<Alarm> cascadeField1 = database.getCascadeFields(caseRecord.getFieldId());
                if (cascadeField1 != null && cascadeField1.size() > 0) {
                    for (Alarm field1 : cascadeField1) {
                        fieldNo = field1.getParentFieldId();
                        sectionNo = field1.getFieldSectionSecId();
                        break;
                    }
                    FieldWidget fwidget2 = SectionResolver.getSection(context, sectionNo).fields.get(fieldNo);
                    Record selectedValueField1 = null;
                    // Selections are read only from SpinnerAutoCompleteWidget and
                    // SpinnerCascadingVm parents; any other widget type leaves selectedValueField1
                    // null.
                    if (fwidget2 instanceof SpinnerAutoCompleteWidget) {
                        SpinnerAutoCompleteWidget sar = (SpinnerAutoCompleteWidget) fwidget2;
                        selectedValueField1 = sar.selectedOption;
                    } else if (fwidget2 instanceof SpinnerCascadingVm) {
                        SpinnerCascadingVm sar = (SpinnerCascadingVm) fwidget2;
                        selectedValueField1 = sar.selectedValue;
                    }
                    // Without a parent selection, options keep their previous value, which is null
                    // on the first load, so setupAdapter logs and builds an empty adapter.
                    if (selectedValueField1 != null) {
                        cascadeItems = database.getCascadeMapsByParent(fieldNo, selectedValueField1.getCount());
                        if (cascadeItems != null && cascadeItems.size() > 0) {
                            int optionId = 0;
                            for (CascadeNode field : cascadeItems) {
                                optionId = field.getCascadingFieldMapId();
                                break;
                            }
                            this.options = database.getCascadeFieldValues(optionId);
                        }
                    }
                }
            } catch (Exception ex) {
                lastError = ExceptionFormatter.format(ex);
                EvidensFramework.logger.logEvent(lastError, "WidgetSpinnerCascadingVM : getCascadedFieldData", null, "Error");
            }
        } else {
            EvidensFramework.logger.logEvent(context.getString(R.string.null_or_empty), "WidgetSpinnerCascadingVM : getCascadedFieldData", null, "Error");
        }
    }

    /**
     * Passing this routes the dialog's choice to onResult; context must be a FragmentActivity, or
     * the cast throws ClassCastException.
     */
    private void showDialog() {
        AutoCompleteDialogFragment newFragment = AutoCompleteDialogFragment.newInstance(this);
        FragmentManager ft = ((FragmentActivity) context).getSupportFragmentManager();
        newFragment.show(ft, "dialog");
    }

    @Override
    public View createView() {
        // Inflated with a null parent, so the caller must attach rootLayout to its container.
        rootLayout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.template_spinner_autocomplete_vm, null);
        labelView = rootLayout.findViewById(R.id.spinnertv);
        responseView = rootLayout.findViewById(R.id.spinnerresponse);
        cubicCapacityInput = rootLayout.findViewById(R.id.cubicCapacityResponse);
        seatingCapacityInput = rootLayout.findViewById(R.id.seatingCapacityResponse);
        labelView.setText(caseRecord.getLabel());
        responseView.setHint("Select " + caseRecord.getLabel());
        final TextView mandatoryStar = rootLayout.findViewById(R.id.mandatory);
        // The star starts hidden and is shown only for mandatory fields.
        mandatoryStar.setVisibility(View.INVISIBLE);
        if (caseRecord.isMandatory()) {
            // check mandatory
            mandatoryStar.setVisibility(View.VISIBLE);
        }

        // Options load here only if the parent widget already holds a selection; setupAdapter must
        // follow, since it reads options and configures responseView.
        loadCascadedFieldData();
        setupAdapter();
        return rootLayout;
    }

    @Override
    public void setIndex(int i) {
        rootLayout.setVisibility(i);
    }

    @Override
    public void onResult(Record record) {
        List<Alarm> alarmDataList = null;
        List<AlarmSummary> headerSectionMaps = null;
        selectedValue = record;
        int sectionNo = 0, fieldNo = 0, tfId = 0;
        if (record != null) {
            try {
                responseView.setText(record.getName());
                responseView.setError(null);
                // The record's count is the option id; an empty result makes get(0) throw, and the
                // exception is logged, leaving the capacity inputs with their old text.
                List<CascadeDetail> cascadeField = database.getVehicleFieldData(record.getCount());
                seatingCapacityInput.setText("" + cascadeField.get(0).getSeatingCapacity());
                cubicCapacityInput.setText("" + cascadeField.get(0).getCubicCapacity());
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        if (record != null) {

            FieldWidget fwidget = null;
            // index 0 reads the section cascade map and index 1 reads the survey header map; other
            // values query nothing, so no child is refreshed.
            if (index == 0) {
                alarmDataList = database.getCascadeSectionMap(caseRecord.getFieldId(), record.getCount());
                if (alarmDataList != null && alarmDataList.size() > 0) {
                    // Only the first row is read; the break ends the loop.
                    for (Alarm alarm : alarmDataList) {
                        fieldNo = alarm.getCascadingFieldMapId();
                        tfId = alarm.getCascadedFieldId();
                        sectionNo = alarm.getFieldSectionSecId();
                        break;
                    }
                }
            } else if (index == 1) {
                headerSectionMaps = database.getCascadeSurveyMap(caseRecord.getFieldId(), record.getCount());
                if (headerSectionMaps != null && headerSectionMaps.size() > 0) {
                    for (AlarmSummary alarm : headerSectionMaps) {
                        fieldNo = alarm.getCascadingFieldMapId();
                        tfId = alarm.getCascadedFieldId();
                        sectionNo = alarm.getHeaderFieldSecSecId();
                        break;
                    }
                }
            }
            // e.g. picking a record with count 12 at index 0 reads the first row of
            // getCascadeSectionMap(fieldId, 12), finds the child by section and cascaded field id,
            // and loads the values for its map id.
            if ((alarmDataList != null && alarmDataList.size() > 0) || (headerSectionMaps != null && headerSectionMaps.size() > 0)) {
                fwidget = SectionResolver.getSection(context, sectionNo).fields.get(tfId);
                // SpinnerCascading children rebuild with populateAdapter and SpinnerCascadingVm
                // children with setupAdapter; both get empty text so a choice that no longer fits
                // is not shown.
                if (fwidget instanceof SpinnerCascading) {
                    SpinnerCascading sar = (SpinnerCascading) fwidget;
                    sar.options = database.getCascadeFieldValues(fieldNo);
                    sar.populateAdapter();
                    sar.responseView.setText("");
                } else if (fwidget instanceof SpinnerCascadingVm) {
                    SpinnerCascadingVm sar = (SpinnerCascadingVm) fwidget;
                    sar.options = database.getCascadeFieldValues(fieldNo);
                    sar.setupAdapter();
                    sar.responseView.setText("");
                }
            }
        }
    }

    /**
     * Only disabling greys the text; enabling does not restore the colour.
     */
    public void setFieldEnabled(boolean enabled) {
        responseView.setEnabled(enabled);
        if (!enabled) {
            responseView.setTextColor(Color.parseColor("#AAAAAA"));
        }
    }

    /**
     * Does nothing when no response is saved; otherwise it loads fieldData and finds the choice
     * whose id equals the trimmed saved value, e.g. a saved " 34 " matches the option with id 34.
     */
    @Override
    public void populate() {
        loadResponses();
        if (responses.size() > 0) {
            loadFieldData();
            if (fieldData != null) {
                for (ChoiceOption opts : fieldData) {
                    // The saved value is parsed again for each option; a non-numeric value throws
                    // NumberFormatException, which is not caught here.
                    if (opts.getId() == Integer.parseInt(responses.get(0).getResponse().trim())) {
                        if (selectedValue == null) {
                            selectedValue = new Record();
                        }
                        selectedValue.setName(opts.getValue());
                        selectedValue.setCount(opts.getId());
                        // The first match wins and sets both the name and the id of selectedValue.
                        break;
                    }
                }
                responseView.setText(selectedValue.getName());
                try {
                    // Capacities are looked up by the restored id; an empty result is caught and
                    // logged.
                    List<CascadeDetail> cascadeField = database.getVehicleFieldData(selectedValue.getCount());
                    seatingCapacityInput.setText("" + cascadeField.get(0).getSeatingCapacity());
                    cubicCapacityInput.setText("" + cascadeField.get(0).getCubicCapacity());
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
                // Reattached so a restored field still opens the dialog on tap.
                responseView.setOnClickListener(this);


            } else {
                // Logged only when fieldData is null; the view is left unchanged.
                EvidensFramework.logger.logEvent(context.getString(R.string.null_or_empty), "WidgetSpinnerCascadingVM :populateField", null, "Error");
            }
        }
    }

    /**
     * Writes the selection rather than only checking it. Returns false when either save reports
     * failure. An exception, such as non-empty text with no selected record behind it, is logged
     * and makes the result false.
     */
    @Override
    public boolean isRequired() {
        boolean response = true;
        try {
            // Empty text means nothing is written, and the method returns true.
            if (!responseView.getText().toString().contentEquals("")) {
                int selectedOption = selectedValue.getCount();
                List<ContentValues> caseResponse = new ArrayList<ContentValues>();
                long now = Calendar.getInstance().getTimeInMillis();
                ContentValues vals = new ContentValues();
                vals.put(DbSchema.caseResponseFieldValue, selectedOption);
                vals.put(DbSchema.caseResponseLastUpdatedOn, now);
                vals.put(DbSchema.caseResponseTabReference, tabRefNumber);
                vals.put(DbSchema.caseResponseFieldId, caseRecord.getFieldId());
                vals.put(DbSchema.caseResponseSurveyId, database.getSurveyId());
                vals.put(DbSchema.caseResponseStatus, 1);
                vals.put(DbSchema.caseResponseInvCode, database.getInvestigatorCode());
                vals.put(DbSchema.caseResponseUploadStatus, 0);
                // The rejection columns are included only when getResponseCount() reports zero.
                if (getResponseCount() == 0) {
                    vals.put(DbSchema.caseResponseIsRejected, 0);
                    vals.put(DbSchema.caseResponseRejectedVersionNo, "V1");
                    vals.put(DbSchema.caseResponseIsMediaDownloadedForRejected, 0);
                }
                caseResponse.add(vals);

                // The case-response row is saved only for header fields with a positive option id.
                if (caseRecord.isHeader() && (selectedOption > 0 && caseResponse.size() > 0)) {
                    if (!saveCaseResponse(caseResponse)) {
                        response = false;
                    }
                }

                ContentValues masterResponse = new ContentValues();
                masterResponse.put(DbSchema.responseMasterFormId, caseRecord.getFormId());
                masterResponse.put(DbSchema.responseMasterProposerId, tabRefNumber);
                masterResponse.put(DbSchema.responseMasterFieldId, caseRecord.getFieldId());
                masterResponse.put(DbSchema.responseMasterResponse, selectedOption);
                masterResponse.put(DbSchema.responseMasterStatus, 1);
                masterResponse.put(DbSchema.responseMasterListId, 0);
                // Clearing the list before reuse means saveResponse receives only the master row.
                caseResponse.clear();
                caseResponse.add(masterResponse);
                // The master row is saved for any positive id, header or not.
                if (selectedOption > 0 && caseResponse.size() > 0) {
                    if (!saveResponse(caseResponse, 0)) {
                        response = false;
                    }
                }
            }
        } catch (Exception exeption) {
            // Any exception, including one from a save call, is logged here and turns the result
            // false.
            EvidensFramework.logger.logEvent(exeption.getMessage(), "WidgetSpinnerCascadingVM", "saveFieldData", "error");
            response = false;
        }
        return response;
    }

    @Override
    public boolean hasValue() {
        // Fields that are not visible always pass; error changes are posted with runOnUiThread, so
        // this can return before they are applied.
        if (rootLayout.getVisibility() == View.VISIBLE) {
            String value = responseView.getText().toString().trim();
            if (!value.contentEquals("")) {

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        responseView.setError(null);
                    }
                });
                return true;
            } else {
                // An empty optional field passes without setting an error.
                if (caseRecord.isMandatory()) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            responseView.setError(caseRecord.getErrorMessage());
                        }
                    });
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Each FieldOption becomes a Record whose name is its option text and whose count is its
     * master id; onResult and isRequired rely on that id.
     */
    public void setupAdapter() {
        ArrayList<Record> optionsList = new ArrayList<Record>();
        // Null options, e.g. when the parent has no selection yet, only log and leave the adapter
        // empty.
        if (options != null) {
            for (FieldOption o : options) {
                Record option = new Record();
                option.setName(o.getFieldDataOptionValues());
                option.setCount(o.getFieldDataMasterId());
                optionsList.add(option);
            }
        } else {
            EvidensFramework.logger.logEvent(context.getString(R.string.null_or_empty), "WidgetSpinnerCascadingVM :getField", null, "Error");
        }
        adapter = new OptionAdapter(context, optionsList);
        responseView.setOnClickListener(this);

        if (caseRecord.isHidden())
            setIndex(View.GONE);

        // A read-only field is editable only at index 1; any other field is editable everywhere.
        if (!caseRecord.isReadOnly() || (caseRecord.isReadOnly() && index == 1)) {
            setFieldEnabled(true);
        } else {
            setFieldEnabled(false);
        }
        // itemIndex 2 disables the field everywhere except index 1, overriding the enabling above.
        if (itemIndex == 2 && index != 1) {
            setFieldEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Only taps on the response view open the dialog.
        if (view.getId() == R.id.spinnerresponse) {
            showDialog();
        }
    }

}
