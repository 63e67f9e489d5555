package com.example.model;

/**
 * One fldMaster row as read by ItemMapper.
 */
public class CaseCategory {

    private int masterFieldId;
    private int fieldFormId;
    private boolean fieldHasRemarks;
    private String fieldHint;
    private boolean fieldIsActive;
    private boolean fieldIsDependent;
    private String fieldIsHeader;
    private String fieldShowHeader;
    private boolean fieldIsMandatory;
    private String fieldLabel;
    private int fieldSortOrder;
    private String fieldType;
    private String fieldLastUpdatedBy;
    private String fieldLastUpdatedOn;
    private String fieldValidationMsg;
    private boolean fieldIsReadOnly;

    public int getMasterFieldId() {
        return masterFieldId;
    }

    public void setMasterFieldId(int masterFieldId) {
        this.masterFieldId = masterFieldId;
    }

    public int getFieldFormId() {
        return fieldFormId;
    }

    public void setFieldFormId(int fieldFormId) {
        this.fieldFormId = fieldFormId;
    }

    public boolean isFieldHasRemarks() {
        return fieldHasRemarks;
    }

    public void setFieldHasRemarks(boolean fieldHasRemarks) {
        this.fieldHasRemarks = fieldHasRemarks;
    }

    public String getFieldHint() {
        return fieldHint;
    }

    public void setFieldHint(String fieldHint) {
        this.fieldHint = fieldHint;
    }

    public boolean isFieldIsActive() {
        return fieldIsActive;
    }

    public void setFieldIsActive(boolean fieldIsActive) {
        this.fieldIsActive = fieldIsActive;
    }

    public boolean isFieldIsDependent() {
        return fieldIsDependent;
    }

    public void setFieldIsDependent(boolean fieldIsDependent) {
        this.fieldIsDependent = fieldIsDependent;
    }

    public String getFieldIsHeader() {
        return fieldIsHeader;
    }

    public void setFieldIsHeader(String fieldIsHeader) {
        this.fieldIsHeader = fieldIsHeader;
    }

    public String getFieldShowHeader() {
        return fieldShowHeader;
    }

    public void setFieldShowHeader(String fieldShowHeader) {
        this.fieldShowHeader = fieldShowHeader;
    }

    public boolean isFieldIsMandatory() {
        return fieldIsMandatory;
    }

    public void setFieldIsMandatory(boolean fieldIsMandatory) {
        this.fieldIsMandatory = fieldIsMandatory;
    }

    public String getFieldLabel() {
        return fieldLabel;
    }

    public void setFieldLabel(String fieldLabel) {
        this.fieldLabel = fieldLabel;
    }

    public int getFieldSortOrder() {
        return fieldSortOrder;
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

    public String getFieldLastUpdatedBy() {
        return fieldLastUpdatedBy;
    }

    public void setFieldLastUpdatedBy(String fieldLastUpdatedBy) {
        this.fieldLastUpdatedBy = fieldLastUpdatedBy;
    }

    public String getFieldLastUpdatedOn() {
        return fieldLastUpdatedOn;
    }

    public void setFieldLastUpdatedOn(String fieldLastUpdatedOn) {
        this.fieldLastUpdatedOn = fieldLastUpdatedOn;
    }

    public String getFieldValidationMsg() {
        return fieldValidationMsg;
    }

    public void setFieldValidationMsg(String fieldValidationMsg) {
        this.fieldValidationMsg = fieldValidationMsg;
    }

    public boolean isFieldIsReadOnly() {
        return fieldIsReadOnly;
    }

    public void setFieldIsReadOnly(boolean fieldIsReadOnly) {
        this.fieldIsReadOnly = fieldIsReadOnly;
    }
}
