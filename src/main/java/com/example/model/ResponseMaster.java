/*
 * Holds one stored answer together with the type and identification id of the field it answers, as
 * a plain bean. Its values are set one by one, and nothing here ties fieldType or
 * fieldIdentificationId to fieldId.
 */
package com.example.model;

/**
 * One responsemaster row joined with its fldMaster field, as sent on upload.
 */
public class ResponseMaster {

    private int fieldId;
    /**
     * A string with no format check, stored and returned exactly as set.
     */
    private String tabReference;
    /**
     * The answer is always text here, whatever the field type; any conversion is left to the
     * reader.
     */
    private String response;
    private String remarks;
    private String fieldType;
    private String fieldIdentificationId;

    public int getFieldId() {
        return fieldId;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public String getTabReference() {
        return tabReference;
    }

    public void setTabReference(String tabReference) {
        this.tabReference = tabReference;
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

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getFieldIdentificationId() {
        return fieldIdentificationId;
    }

    public void setFieldIdentificationId(String fieldIdentificationId) {
        this.fieldIdentificationId = fieldIdentificationId;
    }
}
