/*
 * Carries one form field's settings between the database reads and the widgets as a plain mutable
 * bean. Each getter returns exactly what its setter last stored, with no validation, copying,
 * derived value or link between properties. An instance made with the default constructor reads 0
 * for every int, false for every boolean and null for every string until set. Code that builds one
 * by hand must therefore set each property the widgets will read.
 */
package com.example.model;

/**
 * One fldMaster field as the widgets use it. header: the field belongs to the case header and is
 * also written to caseResponse. readOnly: only the first record may be edited. hidden: the field
 * depends on another field and starts hidden.
 */
public class FieldDefinition {

    /**
     * Field id, 0 until set, which a reader cannot tell apart from a stored id of 0.
     */
    private int fieldId;
    private int formId;
    private String label;
    /**
     * Kept as free text. Nothing here limits it to a known set of types, so any comparison against
     * it is up to the reader.
     */
    private String fieldType;
    private String errorMessage;
    private String hint;
    private String defaultValue;
    /**
     * A plain flag with no tie to defaultValue: a mandatory field may carry a null default, and an
     * optional one may carry a filled default.
     */
    private boolean mandatory;
    private boolean hidden;
    private boolean readOnly;
    private boolean header;
    private boolean active;
    private boolean hasRemarks;
    private boolean showHeader;
    /**
     * Stored as given, with no range or uniqueness check, so two fields of one section may share
     * an order value.
     */
    private int displayOrder;
    private int sectionId;
    private String identificationId;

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

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setHasRemarks(boolean hasRemarks) {
        this.hasRemarks = hasRemarks;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public String getIdentificationId() {
        return identificationId;
    }

    public void setIdentificationId(String identificationId) {
        this.identificationId = identificationId;
    }
}
