/*
 * Builds the grid of a static table field from database metadata and refills its cells from saved
 * responses. bindView picks a layout from the field's first link. With row headers but no column
 * headers, the table runs by row and each row starts with its title; otherwise a row of column
 * titles comes first. TableWidgetCreator makes each cell from its field, row and column index.
 * bindColumn finds a cell again by a tag made of a type prefix, field id, row and column.
 */
package com.dorridex.generali.helper;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.example.model.Column;
import com.example.model.FieldDefinition;
import com.example.model.FieldLink;
import com.example.model.RecordStats;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.model.Record;

import java.util.List;

/**
 * Lays out the cells of a static table (one TableWidgetCreator cell per row and column, laid out
 * as StaticTableWidget saves and validates them) and puts saved cell responses back.
 */
public class FieldBinder {
    Context context;
    /**
     * Passed unchanged to every TableWidgetCreator.
     */
    int viewMode;
    DatabaseQueries database;

    public FieldBinder(Context context, int viewMode) {
        this.context = context;
        this.viewMode = viewMode;
        this.database = new DatabaseQueries(context);
    }

    /**
     * Fills the layout's table_layout with the cells of the table field.
     */
    public void bindView(View layout, int fieldId) {
        TableLayout tableLayout = (TableLayout) layout.findViewById(R.id.table_layout);
        try {
            // Only the first link is read; with no links the layout is left untouched.
            List<FieldLink> links = database.getFieldsByFieldId(fieldId);
            if (links == null || links.size() == 0) {
                return;
            }
            FieldLink link = links.get(0);
            boolean byRow = link.isRowHeader() && !link.isColumnHeader();
            int firstRow = 1;
            // Row headers only gives rows 1 to noOfRowHeaders and columns 1 to noOfFixedColumns.
            // Column headers only gives rows 1 to noOfFixedRows and columns 0 to noOfColumnHeaders
            // - 1. Both flags or neither gives no by-row layout, with rows up to noOfRowHeaders.
            // For example, column headers only with 3 fixed rows and 4 column headers gives a
            // title row for columns 0 to 3, then rows 1 to 3.
            int lastRow = link.isColumnHeader() && !link.isRowHeader() ? link.getNoOfFixedRows() : link.getNoOfRowHeaders();
            int firstColumn = byRow ? 1 : 0;
            int lastColumn = byRow ? link.getNoOfFixedColumns() : link.getNoOfColumnHeaders() - 1;

            // Column headers come from each column's first attribute row.
            if (!byRow) {
                TableRow header = new TableRow(context);
                for (int i = firstColumn; i <= lastColumn; i++) {
                    // Each title comes from the first index row for that column; a missing one
                    // gives an empty label so the columns stay aligned.
                    RecordStats stats = first(database.getColumnIndexes(link.getMasterId(), i));
                    header.addView(label(stats != null ? stats.getTitle() : ""));
                }
                tableLayout.addView(header);
            }
            for (int j = firstRow; j <= lastRow; j++) {
                TableRow row = new TableRow(context);
                if (byRow) {
                    // In by-row mode the row's first index entry gives both its leading title and,
                    // below, the field of every cell in that row.
                    RecordStats stats = first(database.getRowIndexes(link.getMasterId(), j));
                    row.addView(label(stats != null ? stats.getTitle() : ""));
                }
                for (int i = firstColumn; i <= lastColumn; i++) {
                    // A cell's field is therefore fixed per row in by-row mode and per column
                    // otherwise; only the row and column indexes passed to the creator tell cells
                    // apart.
                    RecordStats stats = first(byRow ? database.getRowIndexes(link.getMasterId(), j)
                            : database.getColumnIndexes(link.getMasterId(), i));
                    // The index entry carries the cell field's id in its row-count value.
                    FieldDefinition cellField = stats != null ? first(database.getFieldsById(stats.getRowCount())) : null;
                    // A missing field or a null view skips the cell, so later cells in that row
                    // move one place left.
                    if (cellField != null) {
                        View cell = new TableWidgetCreator(context, cellField, j, i, viewMode).createView();
                        if (cell != null) {
                            row.addView(cell);
                        }
                    }
                }
                tableLayout.addView(row);
            }
        } catch (Exception e) {
            // An error leaves the rows added so far in place and is logged.
            EvidensFramework.logger.logEvent(ExceptionFormatter.format(e), "FieldBinder : bindView", null, "Error");
        }
    }

    /**
     * Puts one saved cell response back into the cell of the given cell field.
     */
    public void bindColumn(FieldDefinition field, TableLayout tableLayout, Column column) {
        if (field == null || column == null) {
            return;
        }
        // For example, field 7, row 2 and column 3 give "_7_2_3", so a cell with the TableET
        // prefix is found under "TableET_7_2_3".
        String cell = "_" + field.getFieldId() + "_" + column.getRowIndex() + "_" + column.getColumnIndex();
        String response = column.getResponse();
        // The index from ControlTypeRegistry picks the tag prefix and the child view that holds
        // the value; indexes not listed leave the table unchanged.
        switch (ControlTypeRegistry.indexOfControlType(field.getFieldType())) {
            case 0: {
                View view = tableLayout.findViewWithTag("TableET" + cell);
                if (view != null) {
                    ((EditText) view.findViewById(R.id.table_editresponse)).setText(response);
                }
                break;
            }
            case 1:
            case 33: {
                View view = tableLayout.findViewWithTag("TableRG" + cell);
                // The radio button's tag holds the response itself, so response 5 at row 2, column
                // 3 selects the button tagged "TableRGB_5_2_3".
                RadioButton button = view != null ? (RadioButton) view.findViewWithTag("TableRGB_" + response + "_" + column.getRowIndex() + "_" + column.getColumnIndex()) : null;
                if (button != null) {
                    button.setChecked(true);
                }
                break;
            }
            case 2: {
                View view = tableLayout.findViewWithTag("TableSP" + cell);
                if (view != null) {
                    Spinner spinner = (Spinner) view.findViewById(R.id.table_spinnerresponse);
                    for (int i = 0; i < spinner.getCount(); i++) {
                        // The response is compared with each item's count as text. The first match
                        // is selected, and nothing changes when no item matches.
                        if (String.valueOf(((Record) spinner.getItemAtPosition(i)).getCount()).equals(response)) {
                            spinner.setSelection(i);
                            break;
                        }
                    }
                }
                break;
            }
            case 11: {
                View view = tableLayout.findViewWithTag("TableCBG" + cell);
                if (view != null) {
                    LinearLayout boxes = (LinearLayout) view.findViewById(R.id.table_checkbox_response);
                    for (int i = 0; i < boxes.getChildCount(); i++) {
                        CheckBox box = (CheckBox) boxes.getChildAt(i);
                        // Each saved response ticks one box, and boxes are never cleared here, so
                        // several calls for the same cell tick several boxes.
                        if (box.getTag().toString().equals(response)) {
                            box.setChecked(true);
                        }
                    }
                }
                break;
            }
        }
    }

    private TextView label(String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setPadding(8, 8, 8, 8);
        return textView;
    }

    /**
     * Null for a null or empty list, so callers test one value instead of two cases.
     */
    private static <T> T first(List<T> list) {
        return list != null && list.size() > 0 ? list.get(0) : null;
    }
}
