/*
 * Holds the layout numbers of one table field as a plain bean. Each getter returns what its setter
 * stored, with nothing computed. The link to its field and form is by the fieldId and formId ints
 * only, and nothing here checks that they match a FieldDefinition.
 */
package com.example.model;

/**
 * One tablefieldmaster row: the shape of a table field.
 */
public class FieldLink {

    private int masterId;
    private int fieldId;
    private int formId;
    /**
     * The two header flags and the header counts below are independent: columnHeader false with
     * noOfColumnHeaders 2 is stored without complaint.
     */
    private boolean columnHeader;
    private boolean rowHeader;
    /**
     * Counts are plain ints with no range check, so a negative or zero count is kept as given.
     */
    private int noOfColumnHeaders;
    private int noOfFixedColumns;
    private int noOfFixedRows;
    private int noOfRowHeaders;

    public int getMasterId() {
        return masterId;
    }

    public void setMasterId(int masterId) {
        this.masterId = masterId;
    }

    public int getFieldId() {
        return fieldId;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public int getFormId() {
        return formId;
    }

    public void setFormId(int formId) {
        this.formId = formId;
    }

    public boolean isColumnHeader() {
        return columnHeader;
    }

    public void setColumnHeader(boolean columnHeader) {
        this.columnHeader = columnHeader;
    }

    public boolean isRowHeader() {
        return rowHeader;
    }

    public void setRowHeader(boolean rowHeader) {
        this.rowHeader = rowHeader;
    }

    public int getNoOfColumnHeaders() {
        return noOfColumnHeaders;
    }

    public void setNoOfColumnHeaders(int noOfColumnHeaders) {
        this.noOfColumnHeaders = noOfColumnHeaders;
    }

    public int getNoOfFixedColumns() {
        return noOfFixedColumns;
    }

    public void setNoOfFixedColumns(int noOfFixedColumns) {
        this.noOfFixedColumns = noOfFixedColumns;
    }

    public int getNoOfFixedRows() {
        return noOfFixedRows;
    }

    public void setNoOfFixedRows(int noOfFixedRows) {
        this.noOfFixedRows = noOfFixedRows;
    }

    public int getNoOfRowHeaders() {
        return noOfRowHeaders;
    }

    public void setNoOfRowHeaders(int noOfRowHeaders) {
        this.noOfRowHeaders = noOfRowHeaders;
    }
}
