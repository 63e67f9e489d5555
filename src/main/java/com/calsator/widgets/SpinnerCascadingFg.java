/*
 * Shows a labelled picker of vehicles filtered by a risk-type prefix, which it derives from a
 * stored response, and fills the seating and cubic capacity inputs from the chosen vehicle.
 * createView inflates the layout, loads the vehicle list and builds the adapter. Tapping the
 * response text opens an autocomplete dialog, which hands the picked Record back to onResult.
 * onResult fills the capacity inputs and pushes new options into the dependent field named by the
 * cascade map. populate restores a saved answer, hasValue validates visibility and mandatory
 * state, and isRequired persists the selection.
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
import com.example.model.CascadeOption;
import com.example.model.FieldDefinition;
import com.example.model.FieldOption;
import com.example.model.ResponseValue;
import com.calsator.base.FieldWidget;
import com.calsator.base.SectionResolver;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.gallery.OptionAdapter;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.fragments.AutoCompleteDialogFragment;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.helper.ResultCallback2;
import com.dorridex.generali.model.Record;
import com.dorridex.generali.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SpinnerCascadingFg extends FieldWidget implements View.OnClickListener, ResultCallback2 {

    /**
     * Static, so every instance shares it; holds the formatted text of the last exception caught
     * while reading preferences.
     */
    private static String lastError = "";

    public TextView responseView;
    /**
     * Public so the onResult of a parent widget can assign it before it rebuilds this widget's
     * adapter.
     */
    public List<FieldOption> options;
    public OptionAdapter adapter;
    public EditText cubicCapacityInput;
    public EditText seatingCapacityInput;
    /**
     * Vehicles for the current risk type, set by loadCascadeItems; stays null when no risk-type
     * response is stored.
     */
    List<CascadeOption> cascadeItems;
    private LinearLayout rootLayout;
    private TextView labelView;
    /**
     * The current pick; getCount carries the vehicle id that isRequired saves and that the
     * capacity lookups use.
     */
    private Record selectedValue;

    /**
     * Each preference read has its own try, so a failure reading the tab reference still lets the
     * navigation item be read; a failed read leaves that field unchanged.
     */
    public SpinnerCascadingFg(FieldDefinition record, Context ctx, int sectionIndex) {
        super();
        caseRecord = record;
        context = ctx;
        index = sectionIndex;
        database = new DatabaseQueries(ctx);

        try {
            tabRefNumber = (String) getPreference(context.getString(R.string.uniqueIdentifier), 3);
        } catch (Exception ex) {
            lastError = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(lastError, "WidgetSpinnerCascadingFG : WidgetSpinnerCascadingFG", null, "Error");
        }
        try {
            itemIndex = (Integer) getPreference(ctx.getString(R.string.nav_drawer_selected_item), 1);
        } catch (Exception e) {
            EvidensFramework.logger.logEvent(e.getMessage(), "WidgetSpinnerCascadingFG", e.getMessage(), "error");
        }
    }

    /**
     * Only the first stored response of field 22565 for this tab counts; it is parsed as an int
     * and compared with each FieldType code to choose a three-letter prefix, and the vehicles for
     * that prefix are then loaded.
     */
    private void loadCascadeItems() {
        List<ResponseValue> values = database.getResponseByFieldId(22565, tabRefNumber);
        // With no stored response, cascadeItems keeps its previous value, which is null on the
        // first call, and setupAdapter then logs and builds an empty adapter.
        if (values != null && values.size() > 0) {
            // A non-numeric response makes parseInt throw NumberFormatException, which is not
            // caught here and propagates out of createView.
            int resVal = Integer.parseInt(values.get(0).getResponse());
            String startWith = "";
            if (resVal == FieldType.FPC.getCode()) startWith = "FPC";
            else if (resVal == FieldType.FPV.getCode()) startWith = "FPV";
            else if (resVal == FieldType.FMV.getCode()) startWith = "FMV";
            else if (resVal == FieldType.FGV.getCode()) startWith = "FGV";
            else if (resVal == FieldType.FTL.getCode()) startWith = "FTL";
            else if (resVal == FieldType.FTW.getCode()) startWith = "FTW";
            else if (resVal == FieldType.FLT.getCode()) startWith = "FLT";
            else if (resVal == FieldType.FCP.getCode()) startWith = "FCP";
            else if (resVal == FieldType.FPT.getCode()) startWith = "FPT";
            else if (resVal == FieldType.FRP.getCode()) startWith = "FRP";
            else if (resVal == FieldType.FTR.getCode()) startWith = "FTR";
            else if (resVal == FieldType.FTX.getCode()) startWith = "FTX";
            else if (resVal == FieldType.FWE.getCode()) startWith = "FWE";
            else if (resVal == FieldType.MTE.getCode()) startWith = "MTE";
            // If no code matched, startWith is still the empty string and is passed to the query
            // as is.
            cascadeItems = database.getVehiclesByRiskType(startWith);
        }
    }

    /**
     * Passing this as the callback routes the dialog's choice to onResult; context must be a
     * FragmentActivity, or the cast throws ClassCastException.
     */
    private void showDialog() {
        AutoCompleteDialogFragment newFragment = AutoCompleteDialogFragment.newInstance(this);
        FragmentManager ft = ((FragmentActivity) context).getSupportFragmentManager();
        newFragment.show(ft, "dialog");
    }

    @Override
    public View createView() {
        // Inflated with a null parent, so the layout's own root layout params are not applied; the
        // caller attaches rootLayout.
        rootLayout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.template_spinner_autocomplete_vm, null);
        labelView = rootLayout.findViewById(R.id.spinnertv);
        responseView = rootLayout.findViewById(R.id.spinnerresponse);
        cubicCapacityInput = rootLayout.findViewById(R.id.cubicCapacityResponse);
        seatingCapacityInput = rootLayout.findViewById(R.id.seatingCapacityResponse);

        labelView.setText(caseRecord.getLabel());
        responseView.setHint("Select " + caseRecord.getLabel());
        final TextView mandatoryStar = rootLayout.findViewById(R.id.mandatory);
        // The star starts hidden and becomes visible only for mandatory fields.
        mandatoryStar.setVisibility(View.INVISIBLE);
        if (caseRecord.isMandatory()) {
            // check mandatory
            mandatoryStar.setVisibility(View.VISIBLE);
        }

        // The order matters: setupAdapter builds from cascadeItems, so loadCascadeItems must run
        // first, and both need responseView, which is looked up above.
        loadCascadeItems();
        setupAdapter();
        return rootLayout;
    }

    /**
     * Takes a View visibility constant and applies it to the root; setupAdapter passes View.GONE
     * for hidden fields, and hasValue validates only while the root is VISIBLE.
     */
    @Override
    public void setIndex(int i) {
        rootLayout.setVisibility(i);
    }

    /**
     * Works in two phases: show the pick and its capacities, then reload the options of the
     * dependent field mapped to this field and choice.
     */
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
                // The record's count is the vehicle id stored by setupAdapter; an empty result
                // makes get(0) throw, and the exception is logged, so the name is shown but the
                // capacity inputs keep their old text.
                List<CascadeOption> cascadeField = database.getVehiclesByParent(record.getCount());
                seatingCapacityInput.setText("" + cascadeField.get(0).getSeatingCapacity());
                cubicCapacityInput.setText("" + cascadeField.get(0).getCubicCapacity());
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        if (record != null) {

            FieldWidget fwidget = null;
            // index picks the map: 0 queries the section cascade map, 1 queries the survey header
            // map; any other value leaves both lists null, so no dependent field changes.
            if (index == 0) {
                alarmDataList = database.getCascadeSectionMap(caseRecord.getFieldId(), record.getCount());
                if (alarmDataList != null && alarmDataList.size() > 0) {
                    // Only the first mapping row is read; the break stops after it.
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
            // Both lists are tested because only one of them was queried.
            if ((alarmDataList != null && alarmDataList.size() > 0) || (headerSectionMaps != null && headerSectionMaps.size() > 0)) {
                // The dependent widget is found by section number, then by cascaded field id
                // within that section's fields.
                fwidget = SectionResolver.getSection(context, sectionNo).fields.get(tfId);
                // Only SpinnerCascading and SpinnerCascadingFg targets are refreshed, and each has
                // its text cleared so a choice that no longer fits the new parent is not shown;
                // other widget types are left untouched.
                if (fwidget instanceof SpinnerCascading) {
                    SpinnerCascading sar = (SpinnerCascading) fwidget;
                    sar.options = database.getCascadeFieldValues(fieldNo);
                    sar.populateAdapter();
                    sar.responseView.setText("");
                } else if (fwidget instanceof SpinnerCascadingFg) {
                    SpinnerCascadingFg sar = (SpinnerCascadingFg) fwidget;
                    sar.options = database.getCascadeFieldValues(fieldNo);
                    sar.setupAdapter();
                    sar.responseView.setText("");
                }
            }
        }
    }

    /**
     * Only disabling changes the text colour; enabling leaves the colour as it is.
     */
    public void setFieldEnabled(boolean enabled) {
        responseView.setEnabled(enabled);
        if (!enabled) {
            responseView.setTextColor(Color.parseColor("#AAAAAA"));
        }
    }

    /**
     * loadResponses fills responses; the first entry is read as the saved vehicle id and looked up
     * for name and capacities; e.g. a stored "57" queries getVehiclesByParent(57) and sets the
     * count to 57.
     */
    @Override
    public void populate() {
        loadResponses();
        if (responses.size() > 0) {
            if (selectedValue == null) {
                selectedValue = new Record();
            }
            List<CascadeOption> vehicleDetails = database.getVehiclesByParent(Integer.parseInt(responses.get(0).getResponse()));
            // With no vehicle rows, the name keeps its prior value, which is null on a new Record,
            // and the capacity block below throws and logs.
            if (vehicleDetails != null && vehicleDetails.size() > 0) {
                selectedValue.setName(vehicleDetails.get(0).getName());
            }
            selectedValue.setCount(Integer.parseInt(responses.get(0).getResponse()));
            responseView.setText(selectedValue.getName());
            try {
                seatingCapacityInput.setText("" + vehicleDetails.get(0).getSeatingCapacity());
                cubicCapacityInput.setText("" + vehicleDetails.get(0).getCubicCapacity());
            } catch (Exception ex) {
                Logger.logException(ex);
            }
            // Reattached so a restored field still opens the dialog on tap.
            responseView.setOnClickListener(this);


        } else {
            // With no saved response, it only logs; the field keeps its view state.
            EvidensFramework.logger.logEvent(context.getString(R.string.null_or_empty), "WidgetSpinnerCascadingFG :getField", null, "Error");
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
            // Empty text skips every write, and the method returns true.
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
                // The rejection columns are added only when getResponseCount() reports zero.
                if (getResponseCount() == 0) {
                    vals.put(DbSchema.caseResponseIsRejected, 0);
                    vals.put(DbSchema.caseResponseRejectedVersionNo, "V1");
                    vals.put(DbSchema.caseResponseIsMediaDownloadedForRejected, 0);
                }
                caseResponse.add(vals);

                // The case-response row is written only for header fields, and only for a positive
                // id.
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
                // The list is reused: clearing it first means saveResponse receives only the
                // master row.
                caseResponse.clear();
                caseResponse.add(masterResponse);
                // Any positive id writes the master row, whether or not the field is a header.
                if (selectedOption > 0 && caseResponse.size() > 0) {
                    if (!saveResponse(caseResponse, 0)) {
                        response = false;
                    }
                }
            }
        } catch (Exception exeption) {
            EvidensFramework.logger.logEvent(exeption.getMessage(), "WidgetSpinnerCascadingFG", "saveFieldData", "error");
            response = false;
        }
        return response;
    }

    /**
     * Hidden or gone fields always pass; error updates are posted with runOnUiThread, so the
     * return value comes back before the runnable may have run.
     */
    @Override
    public boolean hasValue() {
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
                // An empty optional field returns true without touching the error.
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
     * Each vehicle becomes a Record holding its name and its id in count; onResult and isRequired
     * rely on that id.
     */
    public void setupAdapter() {
        ArrayList<Record> optionsList = new ArrayList<Record>();
        if (cascadeItems != null) {
            for (CascadeOption o : cascadeItems) {
                Record option = new Record();
                option.setName(o.getName());
                option.setCount(o.getId());
                optionsList.add(option);
            }
        } else {
            EvidensFramework.logger.logEvent(context.getString(R.string.null_or_empty), "WidgetSpinnerCascadingFG :getField", null, "Error");
        }
        adapter = new OptionAdapter(context, optionsList);
        responseView.setOnClickListener(this);

        if (caseRecord.isHidden())
            setIndex(View.GONE);

        // Editable unless read-only, but a read-only field is still editable at index 1; e.g.
        // readOnly with index 0 gives disabled, and readOnly with index 1 gives enabled.
        if (!caseRecord.isReadOnly() || (caseRecord.isReadOnly() && index == 1)) {
            setFieldEnabled(true);

        } else {
            setFieldEnabled(false);
        }
        // When itemIndex is 2, the field is disabled at every index except 1, even if the rule
        // above enabled it.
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
