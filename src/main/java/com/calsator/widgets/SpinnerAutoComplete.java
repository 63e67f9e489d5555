/*
 * Presents a vehicle-type choice as a tappable text field that opens an autocomplete dialog, and
 * passes the choice on to a dependent cascading widget. createView builds the option list from the
 * distinct vehicle types in the database, keeping only the types that labelFor names. onResult
 * receives the chosen Record, whose count holds the type code. It then finds this field's section,
 * looks up the dependent SpinnerCascadingFg and reloads that widget's vehicle list for the chosen
 * type. populate restores a saved code as a label, and isRequired writes the code to the
 * case-response and response-master tables; the tab reference and drawer item read in the
 * constructor, together with index, steer enabling, the vehicle query and what is saved.
 */
package com.calsator.widgets;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.example.model.CascadeOption;
import com.example.model.EntryRef;
import com.example.model.FieldDefinition;
import com.calsator.base.FieldWidget;
import com.calsator.base.SectionResolver;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.fragments.AutoCompleteDialogFragment;
import com.dorridex.generali.gallery.OptionAdapter;
import com.dorridex.generali.helper.ResultCallback2;
import com.dorridex.generali.model.Record;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SpinnerAutoComplete extends FieldWidget implements View.OnClickListener, AdapterView.OnItemSelectedListener, ResultCallback2 {

    /**
     * Vehicle-type Records built by createView, each named by its label and counted by its type
     * code.
     */
    public OptionAdapter adapter;
    /**
     * Current choice, set by onResult (possibly to null) or rebuilt by populate; its count is the
     * value isRequired saves.
     */
    public Record selectedOption;
    private LinearLayout container;
    private TextView labelView;
    private TextView responseView;
    /**
     * Shared by every instance; holds the formatted text of the last constructor failure.
     */
    private static String lastError = "";

    /**
     * Each preference read has its own try, so a failure reading the tab reference still lets
     * itemIndex be read; a failed read leaves that field unset by this constructor.
     */
    public SpinnerAutoComplete(FieldDefinition caseRecord, Context context, int index) {
        this.caseRecord = caseRecord;
        this.context = context;
        this.index = index;
        this.database = new DatabaseQueries(context);
        try {
            this.tabRefNumber = (String) getPreference(context.getString(R.string.uniqueIdentifier), 3);
        } catch (Exception ex) {
            lastError = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(lastError,
                    "WidgetSpinnerAutoComplete : Constructor", null, "Error");
        }
        try {
            // An itemIndex of 2 later disables the widget and switches the vehicle query, unless
            // index is 1.
            this.itemIndex = (Integer) getPreference(context.getString(R.string.nav_drawer_selected_item), 1);
        } catch (Exception ex) {
            EvidensFramework.logger.logEvent(ex.getMessage(), "WidgetSpinnerAutoComplete", ex.getMessage(), "error");
        }
    }

    /**
     * Only six types get a label; every other type yields an empty string, which createView uses
     * to leave that type out of the list. populate keeps its own, longer mapping.
     */
    private String labelFor(FieldType vehicleType) {
        switch (vehicleType) {
            case FPC:
                return "Commercial Vehicle - Passenger";
            case FPV:
                return "Private Car";
            case FMV:
                return "Commercial Vehicle - MISC";
            case FGV:
                return "Commercial Vehicle - Goods";
            case FTW:
                return "Two Wheeler";
            case FTX:
                return "Commercial Vehicle - Taxi";
            default:
                return "";
        }
    }

    /**
     * Hands this widget to the dialog as its result callback; the cast requires the context to be
     * a FragmentActivity.
     */
    private void showDialog() {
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

        ArrayList<Record> records = new ArrayList<>();
        // Each distinct value must match a FieldType constant name, since valueOf throws
        // IllegalArgumentException otherwise and nothing here catches it; empty values are skipped
        // before the lookup. Example: "FPV" becomes a Record named "Private Car" with
        // FieldType.FPV's code as its count, while "FTL" gets an empty label and is dropped.
        List<CascadeOption> allVehicles = database.getDistinctVehicleTypes();
        if (allVehicles != null) {
            for (CascadeOption option : allVehicles) {
                Record r = new Record();
                if (!option.getValue().contentEquals("")) {
                    FieldType vType = FieldType.valueOf(option.getValue());
                    String vLabel = labelFor(vType);
                    if (!vLabel.isEmpty()) {
                        r.setName(vLabel);
                        r.setCount(vType.getCode());
                        records.add(r);
                    }
                }
            }
        } else {
            // A null list is only logged, and the adapter is then built from an empty list.
            EvidensFramework.logger.logEvent(context.getString(R.string.null_or_empty),
                    "WidgetSpinnerAutoComplete :getField", null, "Error");

        }


        adapter = new OptionAdapter(context, records);

        responseView.setOnClickListener(this);

        //Hiding widget if it is marked hidden
        if (caseRecord.isHidden()) {
            // setIndex is given a visibility constant here, not an index.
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

        return container;
    }

    @Override
    public void setIndex(int index) {
        container.setVisibility(index);
    }

    @Override
    public void onResult(Record option) {
        selectedOption = option;
        if (option != null) {
            responseView.setText(option.getName());
            responseView.setError(null);
        }

        if (option != null) {
            List<EntryRef> fieldSection = null, fieldSectionHeader = null;
            int sectionId = 0;
            // key of the dependent cascading widget within the section
            int fieldIndex = 22566;
            FieldWidget formWidget;

            // Index 0 reads the field-section map table and index 1 reads the header map table;
            // any other index finds no section, and nothing more happens. Only the first row's
            // section id is used.
            if (index == 0) {
                fieldSection = database.getSectionFieldMap(DbSchema.fieldSectionMapTable, caseRecord.getFieldId(),
                        DbSchema.fieldSectionMapFieldId);

                if (fieldSection != null && fieldSection.size() > 0) {
                    for (EntryRef section : fieldSection) {
                        sectionId = section.getSectionId();
                        break;
                    }

                }
            } else if (index == 1) {
                fieldSectionHeader = database.getSectionFieldMaps(DbSchema.headerFieldSectionMapTable, caseRecord.getFieldId(),
                        DbSchema.headerFieldSectionMapFieldId);

                if (fieldSectionHeader != null && fieldSectionHeader.size() > 0) {
                    for (EntryRef section : fieldSectionHeader) {
                        sectionId = section.getSectionId();
                        break;
                    }

                }
            }

            // A non-empty lookup is required, so that sectionId comes from a row rather than from
            // its starting value of 0.
            if ((fieldSection != null && fieldSection.size() > 0) || (fieldSectionHeader != null && fieldSectionHeader.size() > 0)) {
                // The widget under the fixed key is updated only if it is a SpinnerCascadingFg;
                // any other widget is left alone.
                formWidget = SectionResolver.getSection(context, sectionId).fields.get(fieldIndex);
                if (formWidget instanceof SpinnerCascadingFg) {
                    String vehicleType = "";

                    // Maps the type code back to its enum name, the form the vehicle queries take.
                    // Example: a count equal to FieldType.FTX's code gives "FTX", and a code that
                    // matches none of the fourteen leaves the empty string.
                    if (option.getCount() == FieldType.FPC.getCode())
                        vehicleType = "FPC";
                    else if (option.getCount() == FieldType.FPV.getCode())
                        vehicleType = "FPV";
                    else if (option.getCount() == FieldType.FMV.getCode())
                        vehicleType = "FMV";
                    else if (option.getCount() == FieldType.FGV.getCode())
                        vehicleType = "FGV";
                    else if (option.getCount() == FieldType.FTL.getCode())
                        vehicleType = "FTL";
                    else if (option.getCount() == FieldType.FTW.getCode())
                        vehicleType = "FTW";
                    else if (option.getCount() == FieldType.FLT.getCode())
                        vehicleType = "FLT";
                    else if (option.getCount() == FieldType.FCP.getCode())
                        vehicleType = "FCP";
                    else if (option.getCount() == FieldType.FPT.getCode())
                        vehicleType = "FPT";
                    else if (option.getCount() == FieldType.FRP.getCode())
                        vehicleType = "FRP";
                    else if (option.getCount() == FieldType.FTR.getCode())
                        vehicleType = "FTR";
                    else if (option.getCount() == FieldType.FTX.getCode())
                        vehicleType = "FTX";
                    else if (option.getCount() == FieldType.FWE.getCode())
                        vehicleType = "FWE";
                    else if (option.getCount() == FieldType.MTE.getCode())
                        vehicleType = "MTE";

                    // Read with operator precedence, this is index != 1 and (itemIndex == 2 or
                    // read-only), the same case in which createView disables this widget. In that
                    // case the list comes from getVehiclesByWhere, otherwise from
                    // getVehiclesByRiskType.
                    if ((itemIndex == 2 && (!(index == 1)) || ((index != 1) && caseRecord.isReadOnly()))) {
                        ((SpinnerCascadingFg) formWidget).cascadeItems = database.getVehiclesByWhere(vehicleType);
                    } else {
                        ((SpinnerCascadingFg) formWidget).cascadeItems = database.getVehiclesByRiskType(vehicleType);
                    }

                    ((SpinnerCascadingFg) formWidget).setupAdapter();

                    SpinnerCascadingFg formWidget2 = (SpinnerCascadingFg) formWidget;
                    // Clearing the dependent text and capacity inputs drops values that were
                    // chosen for the previous type.
                    formWidget2.responseView.setText("");
                    formWidget2.cubicCapacityInput.setText("");
                    formWidget2.seatingCapacityInput.setText("");
                }
            }
        }
    }

    /**
     * Only disabling changes the colour, to grey; enabling leaves the colour as it was.
     */
    public void setEnabledState(boolean state) {
        if (!state) {
            responseView.setTextColor(Color.parseColor("#AAAAAA"));
        }
        responseView.setEnabled(state);
    }

    @Override
    public void populate() {

        // Fills the inherited responses list; only its first entry is used.
        loadResponses();

        if (responses.size() > 0) {
            // The stored response must be an integer type code, or Integer.parseInt throws
            // NumberFormatException.
            int typeCode = Integer.parseInt(responses.get(0).getResponse());

            // This mapping covers fourteen types, more than labelFor does; a code with no match
            // leaves the label empty.
            String label = "";
            if (typeCode == FieldType.FPC.getCode()) {
                label = "Commercial Vehicle - Passenger";
            } else if (typeCode == FieldType.FPV.getCode()) {
                label = "Private Car";
            } else if (typeCode == FieldType.FMV.getCode()) {
                label = "Commercial Vehicle - MISC";
            } else if (typeCode == FieldType.FGV.getCode()) {
                label = "Commercial Vehicle - Goods";
            } else if (typeCode == FieldType.FTL.getCode()) {
                label = "Commercial Vehicle - TRL";
            } else if (typeCode == FieldType.FTW.getCode()) {
                label = "Two Wheeler";
            } else if (typeCode == FieldType.FLT.getCode()) {
                label = "Two Wheels Car";
            } else if (typeCode == FieldType.FCP.getCode()) {
                label = "Contractor Plant and Machinery";
            } else if (typeCode == FieldType.FPT.getCode()) {
                label = "Farmer Pkg Tractor Risk Type";
            } else if (typeCode == FieldType.FRP.getCode()) {
                label = "Farmer Package Policy";
            } else if (typeCode == FieldType.FTR.getCode()) {
                label = "Fire - Terrorism";
            } else if (typeCode == FieldType.FTX.getCode()) {
                label = "Commercial Vehicle - Taxi";
            } else if (typeCode == FieldType.FWE.getCode()) {
                label = "Extended Warranty Insurance";
            } else if (typeCode == FieldType.MTE.getCode()) {
                label = "Motor Class-E Trade Risk";
            }


            // Reuses any earlier selection object, so the restored code becomes the current choice
            // that isRequired later saves.
            if (selectedOption == null) {
                selectedOption = new Record();
            }
            selectedOption.setName(label);
            selectedOption.setCount(Integer.parseInt(responses.get(0).getResponse()));

            responseView.setText(label);
            responseView.setOnClickListener(this);
        } else {
            // With no saved response this is only logged, and the field stays empty.
            EvidensFramework.logger.logEvent(context.getString(R.string.null_or_empty),
                    "WidgetSpinnerAutoComplete :getField", null, "Error");

        }
    }

    @Override
    public boolean isRequired() {
        boolean response = true;
        boolean multiRecord = true;

        if (!responseView.getText().toString().contentEquals("")) {
            // selectedOption must be non-null whenever the text is non-empty, because its count is
            // read here.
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

            // Case responses are written only for header fields, and only for a positive code.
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

            // A code of 0 or less skips this save too, so both flags stay true. Example: reply 0
            // writes nothing and the method returns true.
            if (reply > 0) {
                if (responseContent.size() > 0) {
                    response = saveResponse(responseContent, 0);
                }
            }
        }

        // If either save returned false, the whole result is false.
        if (!multiRecord || !response)
            return false;
        else
            return true;
    }

    @Override
    public boolean hasValue() {
        // A widget that is not VISIBLE, such as a hidden one set to GONE, always passes.
        if (container.getVisibility() == View.VISIBLE) {
            if (responseView.getText().toString().trim().contentEquals("")) {
                if (caseRecord.isMandatory()) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            responseView.setError(caseRecord.getErrorMessage());
                        }
                    });
                    // Only an empty mandatory field fails; an empty optional field returns true
                    // without touching the error.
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


    @Override
    public void onClick(View v) {
        // Only the response view opens the dialog.
        switch (v.getId()) {
            case R.id.spinnerresponse:
                showDialog();
                break;
        }
    }

    /**
     * Spinner selection events are ignored; choices arrive through onResult.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
