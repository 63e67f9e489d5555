/*
 * Displays a table field from a template layout, fills its cells from stored responses, and
 * validates and saves those cells. The first FieldLink stored for the field sets the table shape:
 * both row and column headers, column headers only, or row headers only. For each cell position a
 * RecordStats is found by column index or row index, and its getRowCount value is used as the id
 * to load the cell's FieldDefinition. A TableWidgetCreator is then built per cell to persist or
 * validate it. createView must run before setIndex, populate, isRequired and hasValue, because
 * they use layout or tableLayout.
 */
package com.calsator.widgets;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.example.model.Column;
import com.example.model.FieldDefinition;
import com.example.model.FieldLink;
import com.example.model.RecordStats;
import com.calsator.base.FieldWidget;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.helper.FieldBinder;
import com.dorridex.generali.helper.TableWidgetCreator;

import java.util.ArrayList;
import java.util.List;

public class StaticTableWidget extends FieldWidget {

    private LinearLayout layout;
    private TextView questionText;
    private TableLayout tableLayout;
    /**
     * Set by populate to the stored responses for this field and the record held in tabRefNumber;
     * it is package-private, unlike the other fields.
     */
    List<Column> columns;
    private String tag = "StaticTableWidget";
    /**
     * Only populate writes this; it holds the formatted form of the most recent exception caught
     * there.
     */
    private String lastError = "";

    /**
     * tabRefNumber is read from the preference keyed by the uniqueIdentifier string and cast to
     * String; if that fails, the message is logged and tabRefNumber keeps its default, which later
     * queries and saves still use.
     */
    public StaticTableWidget(FieldDefinition field, Context context, int index) {
        this.caseRecord = field;
        this.context = context;
        this.index = index;
        this.database = new DatabaseQueries(context);

        try {
            this.tabRefNumber = (String) getPreference(
                    context.getString(R.string.uniqueIdentifier),
                    3);
        } catch (Exception e) {
            EvidensFramework.logger.logEvent(e.getMessage(), tag, e.getMessage(), "error");
        }
    }

    @Override
    public View createView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root leaves the layout without a parent; the caller attaches the
        // returned view.
        layout = (LinearLayout) inflater.inflate(R.layout.template_table, null);
        questionText = layout.findViewById(R.id.table_text);
        tableLayout = (TableLayout) layout.findViewById(R.id.table_layout);
        questionText.setText(caseRecord.getLabel());
        TextView mandatory = layout.findViewById(R.id.mandatory);
        // The marker is hidden by default and shown only for mandatory fields, so a reused layout
        // never keeps a stale marker.
        mandatory.setVisibility(View.INVISIBLE);
        if (caseRecord.isMandatory()) {
            mandatory.setVisibility(View.VISIBLE);
        }
        if (caseRecord.isHidden()) {
            // This must come after layout is assigned, because setIndex applies its argument to
            // layout as a visibility; GONE removes the field from the flow entirely.
            setIndex(View.GONE);
        }
        FieldBinder parameter = new FieldBinder(context, itemIndex);
        parameter.bindView(layout, caseRecord.getFieldId());

        return layout;
    }

    @Override
    public void setIndex(int index) {
        // Passes the value straight through as a View visibility constant; layout is null until
        // createView runs.
        layout.setVisibility(index);
    }

    @Override
    public void populate() {
        // This query sits outside the try block, so an exception thrown here reaches the caller
        // instead of being logged.
        columns = this.database.getTableResponseByFieldId(caseRecord.getFieldId(), tabRefNumber);
        FieldBinder boundParameter = new FieldBinder(context, itemIndex);

        try {
            List<FieldLink> links = this.database.getFieldsByFieldId(caseRecord.getFieldId());
            FieldLink link;
            // Only the first link is used; with no links the method returns and no column is
            // bound.
            if (links != null && links.size() > 0) {
                link = links.get(0);
            } else {
                return;
            }
            if (columns.size() > 0) {
                // recordStats is declared outside the loop, so a column whose lookup finds nothing
                // reuses the previous column's stats. If the first column finds nothing,
                // getRowCount on null throws, and the inner catch logs it and moves on.
                RecordStats recordStats = null;
                for (int i = 0; i < columns.size(); i++) {
                    try {
                        List<RecordStats> tableFieldDetails = null;
                        // Tables with row headers only are looked up by the column's row index;
                        // every other shape, including tables with both header kinds, is looked up
                        // by column index.
                        if (link.isRowHeader() && !link.isColumnHeader()) {
                            tableFieldDetails = this.database.getRowIndexes(link.getMasterId(), (columns.get(i).getRowIndex()));

                            if (tableFieldDetails != null && tableFieldDetails.size() > 0) {
                                recordStats = tableFieldDetails.get(0);
                            }
                        } else {
                            tableFieldDetails = this.database.getColumnIndexes(link.getMasterId(), (columns.get(i).getColumnIndex()));
                            if (tableFieldDetails != null && tableFieldDetails.size() > 0) {
                                recordStats = tableFieldDetails.get(0);
                            }
                        }

                        // The getRowCount value serves as the field id here. field is null when no
                        // definition matches, and it is still passed to bindColumn.
                        List<FieldDefinition> fieldDefinition = this.database.getFieldsById(recordStats.getRowCount());
                        FieldDefinition field = fieldDefinition != null && fieldDefinition.size() > 0 ?
                                fieldDefinition.get(0) :
                                null;

                        boundParameter.bindColumn(field, this.tableLayout, columns.get(i));
                    } catch (Exception e) {
                        lastError = ExceptionFormatter.format(e);
                        EvidensFramework.logger.logEvent(lastError, tag + " : fillResponse", null, "Error");
                    }
                }
            }
        } catch (Exception e) {
            lastError = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastError, tag + " : fillResponse", null, "Error");
        }
    }

    /**
     * Persists every cell through TableWidgetCreator and then writes one response-master row. The
     * returned value is false if any cell failed to persist.
     */
    @Override
    public boolean isRequired() {

        // Each call is written as persist(...) && success, so the call runs first and every cell
        // is persisted even after an earlier failure; only the combined result becomes false.
        boolean success = true;

        try {

            List<FieldLink> links = this.database.getFieldsByFieldId(caseRecord.getFieldId());
            if (links != null && links.size() > 0) {
                FieldLink link = links.get(0);

                // row wise and column wise
                if (link.isRowHeader() && link.isColumnHeader()) {
                    // Rows run from 1 and columns from 0, and the lookup depends only on the
                    // column. For example, 2 rows and 3 columns give six cells, (1,0) through
                    // (2,2), and both rows reuse the same three RecordStats.
                    int columnCount = link.getNoOfColumnHeaders();
                    int rowCount = link.getNoOfRowHeaders();

                    for (int j = 1; j <= rowCount; j++) { // row
                        for (int i = 0; i < columnCount; i++) { // column
                            List<RecordStats> tableFieldDetails = this.database.getColumnIndexes(link.getMasterId(), i);

                            if (tableFieldDetails != null && tableFieldDetails.size() > 0) {
                                RecordStats recordStats = tableFieldDetails.get(0);
                                List<FieldDefinition> fieldDefinition = this.database.getFieldsById(recordStats.getRowCount());
                                FieldDefinition field = fieldDefinition != null && fieldDefinition.size() > 0 ?
                                        fieldDefinition.get(0) :
                                        null;

                                success = new TableWidgetCreator(context, field, j, i, itemIndex)
                                        .persistFieldData(field, tableLayout, recordStats.getTotalCount(), link.getFieldId()) && success;
                            }
                        }
                    }
                }

                // column wise
                else if (link.isColumnHeader()) {
                    // Column-header tables take their row count from getNoOfFixedRows rather than
                    // from a row-header count; rows start at 1 and columns at 0.
                    int rowLimit = link.getNoOfFixedRows();
                    int columnCount = link.getNoOfColumnHeaders();

                    for (int i = 1; i <= rowLimit; i++) { // row
                        for (int j = 0; j < columnCount; j++) { // column
                            List<RecordStats> tableFieldDetails = this.database.getColumnIndexes(link.getMasterId(), j);

                            if (tableFieldDetails != null && tableFieldDetails.size() > 0) {
                                RecordStats recordStats = tableFieldDetails.get(0);
                                List<FieldDefinition> fieldDefinition = this.database.getFieldsById(recordStats.getRowCount());
                                FieldDefinition field = fieldDefinition != null && fieldDefinition.size() > 0 ?
                                        fieldDefinition.get(0) :
                                        null;

                                success = new TableWidgetCreator(context, field, i, j, itemIndex)
                                        .persistFieldData(field, tableLayout, recordStats.getTotalCount(), link.getFieldId()) && success;
                            }
                        }
                    }
                }

                // row wise
                else if (link.isRowHeader()) {
                    // Here both rows and columns start at 1, and the lookup uses only the row
                    // number j, so every column in a row gets the same RecordStats and field.
                    int columnLimit = link.getNoOfFixedColumns();
                    int totalRows = link.getNoOfRowHeaders();

                    for (int j = 1; j <= totalRows; j++) { // row
                        for (int i = 1; i <= columnLimit; i++) { // column
                            List<RecordStats> tableFieldDetails = this.database.getRowIndexes(link.getMasterId(), j);

                            if (tableFieldDetails != null && tableFieldDetails.size() > 0) {
                                RecordStats recordStats = tableFieldDetails.get(0);
                                List<FieldDefinition> fieldDefinition = this.database.getFieldsById(recordStats.getRowCount());
                                FieldDefinition field = fieldDefinition != null && fieldDefinition.size() > 0 ?
                                        fieldDefinition.get(0) :
                                        null;

                                success = new TableWidgetCreator(context, field, j, i, itemIndex)
                                        .persistFieldData(field, tableLayout, recordStats.getTotalCount(), link.getFieldId()) && success;
                            }
                        }
                    }
                }
            }

            // save immediately once the fields are validated - for save table
            List<ContentValues> contentValues = new ArrayList<>();
            // This response-master row is written even when no link exists or some cells failed;
            // it stores the field label as the response, with status 1.
            ContentValues values = new ContentValues();
            values.put(DbSchema.responseMasterFieldId, caseRecord.getFieldId());
            values.put(DbSchema.responseMasterProposerId, tabRefNumber);
            values.put(DbSchema.responseMasterResponse, caseRecord.getLabel());
            values.put(DbSchema.responseMasterStatus, 1);
            values.put(DbSchema.responseMasterFormId, this.database.getSurveyId());
            contentValues.add(values);

            if (contentValues.size() > 0) {
                // A failed master save returns false whatever the cell results were.
                if (!saveResponse(contentValues, 0)) {
                    return false;
                }
            }
            return success;
        } catch (Exception e) {
            //Log exception
            String formattedException = ExceptionFormatter.format(e);
            // After logging, control falls through to the final return false.
            EvidensFramework.logger.logEvent(formattedException, tag + " : persistData-WidgetParams.STATICTABLE", null, "Error");
        }
        // Reached only after an exception; the table was not fully saved.
        return false;
    }


    @Override
    public boolean hasValue() {

        try {
            List<FieldLink> links = this.database.getFieldsByFieldId(caseRecord.getFieldId());
            FieldLink link;
            if (links != null && links.size() > 0) {
                link = links.get(0);
            } else {
                // A field with no link counts as valid.
                return true;
            }

            // row wise and column wise
            if (link.isRowHeader() && link.isColumnHeader()) {
                // The combined case must be tested first, because a table with both headers would
                // also pass the column-only and row-only checks below.
                return validateRowwiseAndColumnwise(link);
            }

            // column wise
            if (link.isColumnHeader()) {
                return validateColumnWise(link);
            }

            // row wise
            if (link.isRowHeader()) {
                return validateRowWise(link);
            }
        } catch (Exception e) {
            //Log exception
            String formattedException = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(formattedException, tag + " : persistData-WidgetParams.STATICTABLE", null, "Error");
        }

        // Also reached when the link has neither header flag set, and after a logged exception, so
        // both cases count as valid.
        return true;
    }

    /**
     * Returns false as soon as a cell whose lookup yields data fails validation; an optional
     * table checks only the first such cell. Returns true when every such cell passes, no cell
     * has data or rowLimit is 0.
     */
    private boolean validateColumnWise(FieldLink link) {
        int columnCount = link.getNoOfColumnHeaders();
        int rowLimit = link.getNoOfFixedRows();

        for (int j = 1; j <= rowLimit; j++) { // row
            for (int i = 0; i < columnCount; i++) { // column
                List<RecordStats> tableFieldDetails = this.database.getColumnIndexes(link.getMasterId(), i);

                if (tableFieldDetails != null && tableFieldDetails.size() > 0) {
                    RecordStats recordStats = tableFieldDetails.get(0);
                    List<FieldDefinition> fieldDefinition = this.database.getFieldsById(recordStats.getRowCount());
                    FieldDefinition field = fieldDefinition != null && fieldDefinition.size() > 0 ?
                            fieldDefinition.get(0) :
                            null;

                    TableWidgetCreator tableWidgetCreator = new TableWidgetCreator(context, field, j, i, itemIndex);
                    boolean valid = tableWidgetCreator.validateField(field, tableLayout, recordStats.getTotalCount(), link.getFieldId());
                    // A mandatory table keeps checking until a cell fails; an optional one returns
                    // the first checked cell's result.
                    if (!valid || !caseRecord.isMandatory()) {
                        return valid;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Returns false on the first cell that fails validation; an optional table checks only its
     * first cell with data. Columns start at 1, and the column number never
     * changes the lookup.
     */
    private boolean validateRowWise(FieldLink link) {
        int columnLimit = link.getNoOfFixedColumns();
        int rowCount = link.getNoOfRowHeaders();

        for (int j = 1; j <= rowCount; j++) { // row
            for (int i = 1; i <= columnLimit; i++) { // column
                List<RecordStats> tableFieldDetails = this.database.getRowIndexes(link.getMasterId(), j);

                if (tableFieldDetails != null && tableFieldDetails.size() > 0) {
                    RecordStats recordStats = tableFieldDetails.get(0);
                    List<FieldDefinition> fieldDefinition = this.database.getFieldsById(recordStats.getRowCount());
                    FieldDefinition field = fieldDefinition != null && fieldDefinition.size() > 0 ?
                            fieldDefinition.get(0) :
                            null;

                    TableWidgetCreator tableWidgetCreator = new TableWidgetCreator(context, field, j, i, itemIndex);
                    boolean valid = tableWidgetCreator.validateField(field, tableLayout, recordStats.getTotalCount(), link.getFieldId());
                    if (!valid || !caseRecord.isMandatory()) {
                        return valid;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Validates tables with both row and column headers. Rows run from 1 to rowCount and columns
     * from 0 to columnCount - 1, with lookup by column index only. It stops at the first invalid
     * cell, and an optional table returns the first checked cell's result. It returns true when
     * nothing fails, when no lookup yields data, or when rowCount is 0.
     */
    private boolean validateRowwiseAndColumnwise(FieldLink link) {
        int columnCount = link.getNoOfColumnHeaders();
        int rowCount = link.getNoOfRowHeaders();

        for (int j = 1; j <= rowCount; j++) { // row
            for (int i = 0; i < columnCount; i++) { // column
                List<RecordStats> tableFieldDetails = this.database.getColumnIndexes(link.getMasterId(), i);

                if (tableFieldDetails != null && tableFieldDetails.size() > 0) {
                    RecordStats recordStats = tableFieldDetails.get(0);
                    List<FieldDefinition> fieldDefinition = this.database.getFieldsById(recordStats.getRowCount());
                    FieldDefinition field = fieldDefinition != null && fieldDefinition.size() > 0 ?
                            fieldDefinition.get(0) :
                            null;

                    TableWidgetCreator tableWidgetCreator = new TableWidgetCreator(context, field, j, i, itemIndex);
                    boolean valid = tableWidgetCreator.validateField(field, tableLayout, recordStats.getTotalCount(), link.getFieldId());
                    if (!valid || !caseRecord.isMandatory()) {
                        return valid;
                    }
                }
            }
        }

        return true;
    }
}
