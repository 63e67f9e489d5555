/*
 * Holds one table cell answer as mutable properties that are set and read through accessors, with
 * no validation. Row and column indexes locate the cell within its field.
 */
package com.example.model;

/**
 * One tableresponsemaster row: the answer in one cell of a table field.
 */
public class Column {

    private int id;
    private int formId;
    private int fieldAttributeId;
    /**
     * Text, as in CheckboxAnswer, while the other ids here are ints.
     */
    private String proposerId;
    private int fieldId;
    /**
     * response and remarks are separate text values. Either may be null until set.
     */
    private String response;
    private String remarks;
    /**
     * rowIndex and columnIndex are plain ints. The setters accept any value, and both read 0 until
     * set, so an unset cell points at row 0, column 0.
     */
    private int rowIndex;
    private int columnIndex;
    /**
     * An int status that reads 0 until set.
     */
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFormId() {
        return formId;
    }

    public void setFormId(int formId) {
        this.formId = formId;
    }

    public void setFieldAttributeId(int fieldAttributeId) {
        this.fieldAttributeId = fieldAttributeId;
    }

    public String getProposerId() {
        return proposerId;
    }

    public void setProposerId(String proposerId) {
        this.proposerId = proposerId;
    }

    public int getFieldId() {
        return fieldId;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
