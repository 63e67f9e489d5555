/*
 * Holds one field definition row as mutable properties that are set and read through accessors,
 * with no validation. Flags are a mix of booleans and text.
 */
package com.example.model;

/**
 * One fldMaster row as read by ItemMapper.
 */
public class CaseCategory {

    private int masterFieldId;
    private int fieldFormId;
    /**
     * The boolean flags read false until their setters run.
     */
    private boolean fieldHasRemarks;
    private String fieldHint;
    private boolean fieldIsActive;
    private boolean fieldIsDependent;
    /**
     * fieldIsHeader and fieldShowHeader are Strings, not booleans, so they must be tested by text
     * comparison and can be null.
     */
    private String fieldIsHeader;
    private String fieldShowHeader;
    private boolean fieldIsMandatory;
    private String fieldLabel;
    /**
     * An int. It reads 0 when never set, which equals a real sort value of 0.
     */
    private int fieldSortOrder;
    private String fieldType;
    private String fieldLastUpdatedBy;
    /**
     * Held as text like fieldLastUpdatedBy. It is not parsed into a date type.
     */
    private String fieldLastUpdatedOn;
    private String fieldValidationMsg;
    private boolean fieldIsReadOnly;

    public int getMasterFieldId() {
        return masterFieldId;
    }

    public void setMasterFieldId(int masterFieldId) {
        this.masterFieldId = masterFieldId;
    }

    public void setFieldFormId(int fieldFormId) {
        this.fieldFormId = fieldFormId;
    }

    public void setFieldHasRemarks(boolean fieldHasRemarks) {
        this.fieldHasRemarks = fieldHasRemarks;
    }

    public void setFieldHint(String fieldHint) {
        this.fieldHint = fieldHint;
    }

    public void setFieldIsActive(boolean fieldIsActive) {
        this.fieldIsActive = fieldIsActive;
    }

    public void setFieldIsDependent(boolean fieldIsDependent) {
        this.fieldIsDependent = fieldIsDependent;
    }

    public void setFieldIsHeader(String fieldIsHeader) {
        this.fieldIsHeader = fieldIsHeader;
    }

    public void setFieldShowHeader(String fieldShowHeader) {
        this.fieldShowHeader = fieldShowHeader;
    }

    public void setFieldIsMandatory(boolean fieldIsMandatory) {
        this.fieldIsMandatory = fieldIsMandatory;
    }

    public void setFieldLabel(String fieldLabel) {
        this.fieldLabel = fieldLabel;
    }

    public void setFieldSortOrder(int fieldSortOrder) {
        this.fieldSortOrder = fieldSortOrder;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public void setFieldLastUpdatedBy(String fieldLastUpdatedBy) {
        this.fieldLastUpdatedBy = fieldLastUpdatedBy;
    }

    public void setFieldLastUpdatedOn(String fieldLastUpdatedOn) {
        this.fieldLastUpdatedOn = fieldLastUpdatedOn;
    }

    public void setFieldValidationMsg(String fieldValidationMsg) {
        this.fieldValidationMsg = fieldValidationMsg;
    }

    public void setFieldIsReadOnly(boolean fieldIsReadOnly) {
        this.fieldIsReadOnly = fieldIsReadOnly;
    }
}
