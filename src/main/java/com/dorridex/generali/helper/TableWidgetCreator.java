/*
 * Builds the Android view for one cell of a form table from a field definition, then reads that
 * cell's input back to validate it or to save it into the response master table. Each instance
 * serves one field at one row and column. createView tags the cell's root view with a control
 * prefix plus the field id, row and column, and persistFieldData and validateField rebuild that
 * tag to find the view inside the view they are given. Choice option ids, loaded by field id,
 * travel through button tags, spinner records and check box tags to become the saved response.
 * Failures are logged through the framework logger, not thrown.
 */
package com.dorridex.generali.helper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.model.ChoiceOption;
import com.example.model.Column;
import com.example.model.FieldDefinition;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.gallery.OptionAdapter;
import com.dorridex.generali.model.Record;
import com.dorridex.generali.model.RecordInput;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one cell's field, position and shared lookups. createView must have built and tagged the
 * cell before persistFieldData or validateField runs for the same row and column, because both
 * find the cell only by the tag createView set.
 */
public class TableWidgetCreator {
    public Context context;
    public FieldDefinition field;
    /**
     * label is the text shown by label cells. header, when not null, makes createView draw a label
     * whatever the field type is; only the first constructor sets header, so instances made by the
     * others never take that path.
     */
    String label, header;
    /**
     * Row and column of this cell. Both go into every view tag and into the row and column index
     * columns of each saved response, so two cells of the same field stay apart only if these
     * differ.
     */
    int rowIndex, columnIndex;
    /**
     * Proposer id read from preferences in the constructor, or null if that read failed. It is
     * written as the proposer id of every saved row and scopes the delete done for check box
     * groups.
     */
    public String uniqueId;
    /**
     * Holds the last formatted exception text. Each catch overwrites it just before logging, and
     * within this class it is only ever passed on to the logger.
     */
    private String errorMessage = "";
    public LayoutInflater layoutInflater;
    /**
     * A value of 2 disables the edit text, radio buttons, spinner and check boxes built by
     * createView; any other value leaves them enabled unless the field is read-only.
     */
    private int viewMode = 0;

    /**
     * Form used for header cells: it keeps both label and header, so createView draws a label
     * instead of an input. The preference read is wrapped so that a failure only logs and leaves
     * uniqueId null.
     */
    public TableWidgetCreator(Context context, FieldDefinition field, int rowIndex, int columnIndex, String label, String header, int viewMode) {
        this.field = field;
        this.context = context;
        this.viewMode = viewMode;
        try {
            // The preference key comes from a string resource and the result is cast to String, so
            // a value of another type ends in the catch below.
            uniqueId = (String) EvidensFramework.preferences.getValue(context.getString(R.string.uniqueIdentifier), 3);

        } catch (Exception e) {
            errorMessage = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(errorMessage,
                    "TableWidgetCreator : Fileuploader", null, "Error");
        }
        // The inflater is fetched after the try, so it is set even when the preference read fails;
        // every createView branch except the default needs it.
        layoutInflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        this.rowIndex = rowIndex;
        this.columnIndex = columnIndex;
        this.label = label;
        this.header = header;
    }

    /**
     * Same as the first constructor but without a header, so createView always chooses by field
     * type; the label is used only when the field itself is a label cell.
     */
    public TableWidgetCreator(Context context, FieldDefinition field, int rowIndex, int columnIndex, String label, int viewMode) {
        this.field = field;
        this.context = context;
        this.viewMode = viewMode;
        try {
            uniqueId = (String) EvidensFramework.preferences.getValue(context.getString(R.string.uniqueIdentifier), 3);

        } catch (Exception e) {
            errorMessage = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(errorMessage,
                    "TableWidgetCreator : Fileuploader", null, "Error");
        }
        layoutInflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        this.rowIndex = rowIndex;
        this.columnIndex = columnIndex;
        this.label = label;
    }

    /**
     * Minimal form with neither label nor header, so a label cell built from it keeps whatever
     * text its template already has.
     */
    public TableWidgetCreator(Context context, FieldDefinition field, int rowIndex, int columnIndex, int viewMode)
    {
        this.field = field;
        this.context = context;
        this.viewMode = viewMode;
        try {
            uniqueId = (String) EvidensFramework.preferences.getValue(context.getString(R.string.uniqueIdentifier), 3);

        } catch (Exception e) {
            errorMessage = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(errorMessage,
                    "TableWidgetCreator : Fileuploader", null, "Error");
        }
        layoutInflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        this.rowIndex = rowIndex;
        this.columnIndex = columnIndex;
    }

    /**
     * Inflates the cell's template, fills it and tags it so the other methods can find it. A
     * non-null header wins over the field type and yields a label; otherwise the control-type
     * index picks the template, and indexes with no case get an empty untagged View. Hidden fields
     * become GONE but are still built. Each choice branch logs its own errors and returns its
     * partly filled view.
     */
    public View createView() {
        View view = null;
        try {
            if (header != null) {
                view = layoutInflater.inflate(R.layout.table_label_template, null);
                TextView textView = (TextView) view.findViewById(R.id.table_label);
                if (label != null)
                    textView.setText(label);
                // Example: field 12 at row 2, column 3 gives the tag TableLabel_12_2_3.
                view.setTag("TableLabel_" + field.getFieldId() + "_" + rowIndex + "_" + columnIndex);
                if (field.isHidden())
                    view.setVisibility(View.GONE);
                if (field.isReadOnly())
                    view.setEnabled(false);
                return view;
            }
            // The same index from ControlTypeRegistry drives persistFieldData and validateField,
            // so a new control kind needs matching cases, and matching tag prefixes, in all three
            // methods.
            switch (ControlTypeRegistry.indexOfControlType(field.getFieldType())) {
                case 0: {  //"Edit Text"
                    view = layoutInflater.inflate(R.layout.table_edittext_template, null);
                    EditText editText = (EditText) view.findViewById(R.id.table_editresponse);
                    // persistFieldData and validateField rebuild this tag to reach the edit text;
                    // for field 12 at row 2, column 3 it is TableET_12_2_3.
                    view.setTag("TableET_" + field.getFieldId() + "_" + rowIndex + "_" + columnIndex);
                    if (field.isHidden())
                        view.setVisibility(View.GONE);
                    if (field.isReadOnly())
                        editText.setEnabled(false);
                    // Read-only and view mode 2 each disable only the edit text itself, not its
                    // wrapper view.
                    if (viewMode == 2)
                        editText.setEnabled(false);
                    return view;
                }
                case 1: {  //"RadioButton"
                    view = layoutInflater.inflate(R.layout.table_radio_template, null);
                    view.setTag("TableRG_" + field.getFieldId() + "_" + rowIndex + "_" + columnIndex);

                    RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.table_radiogroup_response);
                    // Options are loaded from the database on every call, by field id. If loading
                    // fails, the failure is logged and the group is returned holding whatever
                    // buttons were added before it.
                    try {
                        DatabaseQueries databaseQueries = new DatabaseQueries(context);
                        List<ChoiceOption> list = databaseQueries.getFieldDataByFieldId(field.getFieldId());
                        radioGroup.setOrientation(RadioGroup.VERTICAL);

                        for (int i = 0; i < list.size(); ++i) {

                            RadioButton radioButton = new RadioButton(context);
                            radioButton.setText(list.get(i).getValue());
                            final String finalLabel = list.get(i).getValue();
                            RecordInput record1 = new RecordInput();
                            record1.setName(finalLabel);
                            record1.setCount(list.get(i).getId());
                            // Each button's tag carries its option id between TableRGB_ and the
                            // row and column. For example, option 45 at row 2, column 3 gives
                            // TableRGB_45_2_3, and persistFieldData splits this tag on underscores
                            // to recover 45.
                            radioButton.setTag("TableRGB_" + list.get(i).getId() + "_" + rowIndex + "_" + columnIndex);
                            radioGroup.addView(radioButton);
                            if (field.isReadOnly())
                                radioButton.setEnabled(false);
                            if (viewMode == 2)
                                radioButton.setEnabled(false);

                        }
                        // Hiding is applied to the wrapper after the buttons are added, so a
                        // hidden group still holds its options.
                        if (field.isHidden())
                            view.setVisibility(View.GONE);
                    } catch (Exception e) {
                        errorMessage = ExceptionFormatter.format(e);
                        EvidensFramework.logger.logEvent(errorMessage, "TableWidgetCreator : createViewFromFieldType",
                                null, "Error");
                    }
                    return view;
                }
                case 2: {  //Spinner
                    view = layoutInflater.inflate(R.layout.table_spinner_template, null);
                    view.setTag("TableSP_" + field.getFieldId() + "_" + rowIndex + "_" + columnIndex);

                    Spinner spinner = (Spinner) view.findViewById(R.id.table_spinnerresponse);
                    try {
                        DatabaseQueries databaseQueries = new DatabaseQueries(context);
                        // Each option becomes a Record whose count holds the option id.
                        // persistFieldData saves getCount of the selected item, so the adapter's
                        // items must stay Records.
                        ArrayList<Record> list1 = new ArrayList<Record>();
                        List<ChoiceOption> list = databaseQueries.getFieldDataByFieldId(field.getFieldId());
                        for (int i = 0; i < list.size(); ++i) {
                            Record record = new Record();
                            record.setName(list.get(i).getValue());
                            record.setCount(list.get(i).getId());
                            list1.add(record);
                        }
                        spinner.setAdapter(new OptionAdapter(context, list1));
                        if (field.isHidden())
                            view.setVisibility(View.GONE);
                        // Read-only and view mode 2 disable only the spinner; the wrapper view
                        // stays enabled.
                        if (field.isReadOnly())
                            spinner.setEnabled(false);
                        if (viewMode == 2)
                            spinner.setEnabled(false);
                    } catch (Exception e) {
                        errorMessage = ExceptionFormatter.format(e);
                        EvidensFramework.logger.logEvent(errorMessage, "TableWidgetCreator : createViewFromFieldType",
                                null, "Error");
                    }
                    return view;
                }
                // Same handling as the header path above, reached when the field type itself is a
                // label.
                case 8: { //"Label"
                    view = layoutInflater.inflate(R.layout.table_label_template, null);
                    TextView textView = (TextView) view.findViewById(R.id.table_label);
                    if (label != null)
                        textView.setText(label);
                    view.setTag("TableLabel_" + field.getFieldId() + "_" + rowIndex + "_" + columnIndex);
                    if (field.isHidden())
                        view.setVisibility(View.GONE);
                    if (field.isReadOnly())
                        view.setEnabled(false);
                    return view;
                }
                case 11: { //"Check Box Group"
                    view = layoutInflater.inflate(R.layout.table_checkbox_template, null);
                    view.setTag("TableCBG_" + field.getFieldId() + "_" + rowIndex + "_" + columnIndex);
                    LinearLayout linearLayoutMain = (LinearLayout) view.findViewById(R.id.table_checkbox_response);
                    linearLayoutMain.setOrientation(LinearLayout.HORIZONTAL);
                    try {
                        DatabaseQueries databaseQueries = new DatabaseQueries(context);
                        List<ChoiceOption> list = databaseQueries.getFieldDataByFieldId(field.getFieldId());
                        // The weight sum equals the option count so that, in a horizontal row,
                        // children with weight 1 each take an equal share: two options give each
                        // box half the width.
                        linearLayoutMain.setWeightSum(list.size());
                        //create checkboxes accordingly
                        if (list.size() > 2) {
                            // More than two options stack vertically. With one or two, the row
                            // stays horizontal and its own params are replaced below.
                            linearLayoutMain.setOrientation(LinearLayout.VERTICAL);
                        } else {
                            linearLayoutMain.setOrientation(LinearLayout.HORIZONTAL);
                            // The layout matches its parent's width so that the weighted children
                            // can split it; the weight on these params applies to this layout
                            // inside its own parent.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.weight = list.size();
                            linearLayoutMain.setLayoutParams(params);
                        }
                        for (int i = 0; i < list.size(); i++) {
                            CheckBox checkBox = new CheckBox(context);
                            checkBox.setText(list.get(i).getValue());
                            // Both tag and id are the option id. persistFieldData saves the tag's
                            // text, so a checked box for option 7 is stored as the response 7.
                            checkBox.setTag(list.get(i).getId());
                            checkBox.setId(list.get(i).getId());
                            checkBox.setTextSize(18);
                            // Only boxes in a horizontal row get zero width and weight 1; in a
                            // vertical stack each box keeps its default size.
                            if (linearLayoutMain.getOrientation() == LinearLayout.HORIZONTAL) {
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                                checkBox.setLayoutParams(params);

                            }
                            checkBox.setGravity(Gravity.LEFT);
                            linearLayoutMain.addView(checkBox);
                            // Each box is disabled on its own, because disabling the wrapper view
                            // further down does not pass down to its children.
                            if (viewMode == 2 || field.isReadOnly())
                                checkBox.setEnabled(false);
                        }
                        if (field.isHidden())
                            view.setVisibility(View.GONE);
                        if (field.isReadOnly())
                            view.setEnabled(false);
                    } catch (Exception e) {
                        errorMessage = ExceptionFormatter.format(e);
                        EvidensFramework.logger.logEvent(errorMessage, "TableWidgetCreator : createViewFromFieldType",
                                null, "Error");
                    }
                    return view;
                }
                default:
                    // Indexes with no case here get a blank View carrying no tag.
                    return new View(context);
            }
        } catch (Exception e) {
            errorMessage = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(errorMessage, "TableWidgetCreator : createViewFromFieldType",
                    null, "Error");
        }
        // Reached only after the outer catch has run; view is then null or a template that was
        // only partly built.
        return view;
    }

    /**
     * Reads this cell's input from the given view and inserts it into the response master table,
     * keyed by form, proposer, the fieldId argument, tableId as the table field attribute id, row
     * and column. The view itself is found through field.getFieldId(), so the two ids are passed
     * separately. Returns false only when an insert reports failure; exceptions are logged and do
     * not change the result.
     */
    public boolean persistFieldData(FieldDefinition field, View view, int tableId, int fieldId) {
        Column columnObj = new Column();
        try {
            DatabaseQueries databaseQueries = new DatabaseQueries(context);
            // -1 stands for no selection; the radio branch keeps it when no button is checked and
            // then skips the insert.
            int responseId = -1;
            switch (ControlTypeRegistry.indexOfControlType(field.getFieldType())) {

                case 0: {  //"Edit Text"
                    columnObj.setFieldId(fieldId);
                    columnObj.setFormId(field.getFormId());
                    columnObj.setProposerId(uniqueId);
                    // Rebuilds the tag createView set, so this instance's row and column must
                    // match those of the cell being saved.
                    LinearLayout linearLayout = (LinearLayout) view.findViewWithTag("TableET_" + field.getFieldId() + "_" + rowIndex + "_" + columnIndex);
                    EditText editText = (EditText) linearLayout.findViewById(R.id.table_editresponse);
                    columnObj.setResponse(editText.getText().toString());
                    try {
                        ContentValues cv = new ContentValues();
                        cv.put(DbSchema.tableResponseMasterFormId, columnObj.getFormId());
                        cv.put(DbSchema.tableResponseMasterProposerId, columnObj.getProposerId());
                        cv.put(DbSchema.tableResponseMasterFieldId, columnObj.getFieldId());
                        cv.put(DbSchema.tableResponseMasterResponse, columnObj.getResponse());
                        cv.put(DbSchema.tableResponseMasterRemarks, columnObj.getRemarks());
                        cv.put(DbSchema.tableResponseMasterTableFieldAttributeId, tableId);
                        cv.put(DbSchema.tableResponseMasterRowIndex, rowIndex);
                        cv.put(DbSchema.tableResponseMasterColumnIndex, columnIndex);
                        cv.put(DbSchema.tableResponseMasterStatus, 1);
                        // Empty text is not saved, so a blank cell leaves no row; any other text
                        // is inserted exactly as typed.
                        if (!columnObj.getResponse().contentEquals("")) {
                            // A false result from the insert ends the method with false at once,
                            // before any later step runs.
                            if (!databaseQueries.insertDataForRadio(DbSchema.tableResponseMasterTable, cv)) {
                                return false;
                            }
                        }
                    } catch (Exception e) {
                        errorMessage = ExceptionFormatter.format(e);
                        EvidensFramework.logger.logEvent(errorMessage,
                                "TableWidgetCreator : persistTableFieldsData",
                                null, "Error");
                    }
                    break;
                }
                // Control type indexes 1 and 33 share this handling.
                case 1:
                case 33: {  //"RadioButton"
                    columnObj.setFieldId(fieldId);
                    columnObj.setFormId(field.getFormId());
                    columnObj.setProposerId(uniqueId);
                    LinearLayout linearLayoutMain = (LinearLayout) view.findViewWithTag("TableRG_" + field.getFieldId() + "_" + rowIndex + "_" + columnIndex);
                    RadioGroup radioGroup = (RadioGroup) linearLayoutMain.findViewById(R.id.table_radiogroup_response);
                    // Walks the buttons in order and stops at the first checked one; if none is
                    // checked, responseId ends at -1.
                    for (int i = 0; i < radioGroup.getChildCount(); ++i) {
                        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
                        if (radioButton.isChecked()) {
                            // the option id is the second part of the tag "TableRGB_<id>_<row>_<column>"
                            String[] tag = ((String) radioButton.getTag()).split("_");
                            responseId = Integer.parseInt(tag[1]);
                            break;
                        } else
                            responseId = -1;

                    }

                    // Example: a checked button tagged TableRGB_45_2_3 gives the response 45; with
                    // nothing checked it is -1.
                    columnObj.setResponse("" + responseId);
                    try {
                        DatabaseQueries databaseQueries1 = new DatabaseQueries(context);
                        // Looks the chosen id up among the field's stored options; a match writes
                        // that option's id back as the response, which is the same number.
                        List<ChoiceOption> list = databaseQueries1.getFieldDataByFieldId(field.getFieldId());
                        for (int i = 0; i < list.size(); ++i) {
                            if (list.get(i).getId() == responseId) {
                                columnObj.setResponse("" + list.get(i).getId());
                                break;

                            }
                        }
                        ContentValues cv = new ContentValues();
                        cv.put(DbSchema.tableResponseMasterFormId, columnObj.getFormId());
                        cv.put(DbSchema.tableResponseMasterProposerId, columnObj.getProposerId());
                        cv.put(DbSchema.tableResponseMasterFieldId, columnObj.getFieldId());
                        cv.put(DbSchema.tableResponseMasterResponse, columnObj.getResponse());
                        cv.put(DbSchema.tableResponseMasterRemarks, columnObj.getRemarks());
                        cv.put(DbSchema.tableResponseMasterTableFieldAttributeId, tableId);
                        cv.put(DbSchema.tableResponseMasterRowIndex, rowIndex);
                        cv.put(DbSchema.tableResponseMasterColumnIndex, columnIndex);
                        cv.put(DbSchema.tableResponseMasterStatus, 1);
                        // A response of -1 means no button was checked, so nothing is inserted and
                        // the method goes on to return true.
                        if (Integer.parseInt(columnObj.getResponse()) != -1) {
                            if (!databaseQueries1.insertDataForRadio(DbSchema.tableResponseMasterTable, cv)) {
                                return false;
                            }
                        }
                    } catch (Exception e) {
                        errorMessage = ExceptionFormatter.format(e);
                        EvidensFramework.logger.logEvent(errorMessage,
                                "TableWidgetCreator : persistTableFieldsData",
                                null, "Error");
                    }
                    break;
                }
                case 2: {  //Spinner
                    columnObj.setFieldId(fieldId);
                    columnObj.setFormId(field.getFormId());
                    columnObj.setProposerId(uniqueId);
                    LinearLayout linearLayout = (LinearLayout) view.findViewWithTag("TableSP_" + field.getFieldId() + "_" + rowIndex + "_" + columnIndex);
                    Spinner spinner = (Spinner) linearLayout.findViewById(R.id.table_spinnerresponse);
                    columnObj.setResponse(spinner.getSelectedItemPosition() + "");
                    // The saved response is the selected Record's count, which createView set to
                    // the option id; a selected option with id 9 is saved as 9.
                    columnObj.setResponse(((Record) spinner.getSelectedItem()).getCount() + "");
                    try {
                        DatabaseQueries databaseQueries1 = new DatabaseQueries(context);
                        ContentValues cv = new ContentValues();
                        cv.put(DbSchema.tableResponseMasterFormId, columnObj.getFormId());
                        cv.put(DbSchema.tableResponseMasterProposerId, columnObj.getProposerId());
                        cv.put(DbSchema.tableResponseMasterFieldId, columnObj.getFieldId());
                        cv.put(DbSchema.tableResponseMasterResponse, columnObj.getResponse());
                        cv.put(DbSchema.tableResponseMasterRemarks, columnObj.getRemarks());
                        cv.put(DbSchema.tableResponseMasterTableFieldAttributeId, tableId);
                        cv.put(DbSchema.tableResponseMasterRowIndex, rowIndex);
                        cv.put(DbSchema.tableResponseMasterColumnIndex, columnIndex);
                        cv.put(DbSchema.tableResponseMasterStatus, 1);
                        // Only a spinner whose own visibility is VISIBLE is saved; for it, the
                        // option id is inserted for this row and column.
                        if (spinner.getVisibility() == View.VISIBLE) {
                            if (!databaseQueries1.insertDataForRadio(DbSchema.tableResponseMasterTable, cv)) {
                                return false;
                            }
                        }
                    } catch (Exception e) {
                        errorMessage = ExceptionFormatter.format(e);
                        EvidensFramework.logger.logEvent(errorMessage,
                                "TableWidgetCreator : persistTableFieldsData",
                                null, "Error");
                    }
                    break;
                }
                // Check box groups replace the field's earlier answers: existing rows are deleted
                // first, then one row is inserted for each checked box.
                case 11: { //"Check Box Group"
                    LinearLayout linearLayoutMain;
                    List<Column> columnsToInsert = new ArrayList<>();
                    linearLayoutMain = (LinearLayout) view.findViewWithTag("TableCBG_" + field.getFieldId() + "_" + rowIndex + "_" + columnIndex);
                    try {
                        LinearLayout linearLayout = (LinearLayout) linearLayoutMain.findViewById(R.id.table_checkbox_response);
                        for (int i = 0; i < linearLayout.getChildCount(); i++) {
                            CheckBox checkBox = (CheckBox) linearLayout.getChildAt(i);
                            // Each checked box becomes one pending row whose response is the box's
                            // tag, its option id.
                            if (checkBox.isChecked()) {
                                Column columnObj1 = new Column();
                                columnObj1.setFieldId(fieldId);
                                columnObj1.setFormId(field.getFormId());
                                columnObj1.setResponse(checkBox.getTag().toString());
                                columnObj1.setProposerId(uniqueId);
                                columnObj1.setStatus(1);
                                columnsToInsert.add(columnObj1);
                            }
                        }
                    } catch (Exception e) {
                        errorMessage = ExceptionFormatter.format(e);
                        EvidensFramework.logger.logEvent(errorMessage, "TableWidgetCreator : persistTableFieldsData",
                                null, "Error");
                        // If the boxes cannot be read, nothing is deleted or inserted and the
                        // method returns true.
                        return true;
                    }
                    boolean allInserted = true;
                    try {
                        DatabaseQueries databaseQueries1 = new DatabaseQueries(context);
                        // The delete is scoped by form, proposer and field id, not by row or
                        // column. It runs even when no box is checked, so a group with no box
                        // checked leaves no rows for the field.
                        databaseQueries1.deleteFieldInResponseMaster(field.getFormId(), uniqueId, field.getFieldId());
                        List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
                        for (int j = 0; j < columnsToInsert.size(); j++) {
                            ContentValues cv = new ContentValues();
                            cv.put(DbSchema.tableResponseMasterFieldId, columnsToInsert.get(j).getFieldId());
                            cv.put(DbSchema.tableResponseMasterFormId, columnsToInsert.get(j).getFormId());
                            cv.put(DbSchema.tableResponseMasterProposerId, columnsToInsert.get(j).getProposerId());
                            cv.put(DbSchema.tableResponseMasterResponse, columnsToInsert.get(j).getResponse());
                            cv.put(DbSchema.tableResponseMasterTableFieldAttributeId, tableId);
                            cv.put(DbSchema.tableResponseMasterRowIndex, rowIndex);
                            cv.put(DbSchema.tableResponseMasterColumnIndex, columnIndex);
                            cv.put(DbSchema.tableResponseMasterStatus, columnsToInsert.get(j).getStatus());
                            contentValuesList.add(cv);
                        }
                        // Inserts go on after a failure so the remaining boxes are still saved;
                        // any failed insert makes the result false.
                        if (contentValuesList.size() > 0) {
                            for (ContentValues cv : contentValuesList) {
                                if (!databaseQueries1.insertDataForRadio(DbSchema.tableResponseMasterTable, cv)) {
                                    allInserted = false;
                                }
                            }
                        }
                    } catch (Exception e) {
                        errorMessage = ExceptionFormatter.format(e);
                        EvidensFramework.logger.logEvent(errorMessage, "TableWidgetCreator : persistTableFieldsData",
                                null, "Error");
                    }
                    return allInserted;
                }
            }

            // Reached after the edit text, radio and spinner branches finish and for control kinds
            // with no case here; all of these count as success.
            return true;
        } catch (Exception e) {
            errorMessage = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(errorMessage, "TableWidgetCreator : persistTableFieldsData",
                    null, "Error");
        }
        return true;
    }

    /**
     * Checks that the cell has an answer and marks the view when it has none. An empty edit text
     * gets the field's error message, and an unanswered radio or check box group shows its
     * template's error image. Returns true when the cell has an answer or its kind has no rule
     * here; an exception is logged and leaves the result as it stood.
     */
    public boolean validateField(FieldDefinition field, View view, int tableId, int fieldId) {
        boolean flag = true;
        Column columnObj = new Column();
        try {
            DatabaseQueries databaseQueries = new DatabaseQueries(context);
            switch (ControlTypeRegistry.indexOfControlType(field.getFieldType())) {
                case 0: {  //"Edit Text"
                    // Finds the edit text through the tag createView set. context must be an
                    // Activity here, because the error is posted with runOnUiThread.
                    LinearLayout linearLayout = (LinearLayout) view.findViewWithTag("TableET_" + field.getFieldId() + "_" + rowIndex + "_" + columnIndex);
                    final EditText editText = (EditText) linearLayout.findViewById(R.id.table_editresponse);
                    // An empty text shows the field's validation message on the edit text; a
                    // non-empty one clears any earlier error. Validation runs off the UI thread,
                    // so both are posted to it.
                    if (editText.getText().toString().isEmpty()) {

                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                editText.setError(field.getErrorMessage());
                            }
                        });
                        flag = false;
                    } else {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                editText.setError(null);
                            }
                        });
                        flag = true;
                    }

                    break;
                }
                case 1: {  //"RadioButton"
                    try {
                        LinearLayout linearLayoutMain = (LinearLayout) view.findViewWithTag("TableRG_" + field.getFieldId() + "_" + rowIndex + "_" + columnIndex);
                        RadioGroup radioGroup = (RadioGroup) linearLayoutMain.findViewById(R.id.table_radiogroup_response);
                        // The radio and check box templates must contain a view with the id error;
                        // it is shown while the group has no answer and hidden once it has one.
                        ImageView imageView = (ImageView) linearLayoutMain.findViewById(R.id.error);
                        // getCheckedRadioButtonId returns -1 when no button in the group is
                        // checked.
                        if (radioGroup.getCheckedRadioButtonId() == -1) {
                            imageView.setVisibility(View.VISIBLE);
                            flag = false;
                        } else {
                            imageView.setVisibility(View.GONE);
                            flag = true;
                        }
                    } catch (Exception e) {
                        errorMessage = ExceptionFormatter.format(e);
                        EvidensFramework.logger.logEvent(errorMessage, "TableWidgetCreator : persistTableFieldsData",
                                null, "Error");
                    }
                    break;
                }
                case 2: {  //Spinner
                    try {
                        LinearLayout linearLayout = (LinearLayout) view.findViewWithTag("TableSP_" + field.getFieldId() + "_" + rowIndex + "_" + columnIndex);
                        Spinner spinner = (Spinner) linearLayout.findViewById(R.id.table_spinnerresponse);
                        // A spinner cell counts as valid as soon as its view is found; no rule is
                        // applied to its selection.
                        flag = true;
                    } catch (Exception e) {
                        errorMessage = ExceptionFormatter.format(e);
                        EvidensFramework.logger.logEvent(errorMessage, "TableWidgetCreator : persistTableFieldsData",
                                null, "Error");
                    }
                    break;
                }
                case 11: { //"Check Box Group"
                    boolean ischecked = false;
                    LinearLayout linearLayoutMain;
                    List<Column> columnsToInsert = new ArrayList<>();
                    linearLayoutMain = (LinearLayout) view.findViewWithTag("TableCBG_" + field.getFieldId() + "_" + rowIndex + "_" + columnIndex);
                    try {
                        LinearLayout linearLayout = (LinearLayout) linearLayoutMain.findViewById(R.id.table_checkbox_response);
                        ImageView imageView = (ImageView) linearLayoutMain.findViewById(R.id.error);
                        // One checked box is enough. The loop keeps scanning the remaining boxes,
                        // but the result stays the same.
                        for (int i = 0; i < linearLayout.getChildCount(); i++) {
                            CheckBox checkBox = (CheckBox) linearLayout.getChildAt(i);
                            if (checkBox.isChecked()) {
                                ischecked = true;
                            }
                        }
                        if (ischecked == false) {
                            imageView.setVisibility(View.VISIBLE);
                            flag = false;
                        } else {
                            imageView.setVisibility(View.GONE);
                            flag = true;
                        }

                    } catch (Exception e) {
                        errorMessage = ExceptionFormatter.format(e);
                        EvidensFramework.logger.logEvent(errorMessage, "TableWidgetCreator : persistTableFieldsData",
                                null, "Error");
                    }
                }
            }

        } catch (Exception e) {
            errorMessage = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(errorMessage, "TableWidgetCreator : persistTableFieldsData",
                    null, "Error");
        }
        // flag starts true, so control kinds with no case here always pass.
        return flag;
    }
}
