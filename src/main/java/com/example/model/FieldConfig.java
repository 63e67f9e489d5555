/*
 * Holds one joined field definition as mutable properties that are set and read through accessors,
 * with no validation or derived values.
 */
package com.example.model;

/**
 * One fldMaster row joined with its (header)fieldsectionmap row.
 */
public class FieldConfig {

    private int fieldId;
    private String label;
    private String fieldType;
    /**
     * The boolean flags (mandatory, hidden, readOnly, header, active) read false until set. A new
     * instance is therefore optional, visible, editable, non-header and inactive.
     */
    private boolean mandatory;
    /**
     * hint, errorMessage, defaultValue and identificationId are text that stays null until set, so
     * callers must allow for null.
     */
    private String hint;
    private boolean hidden;
    private String errorMessage;
    /**
     * formId and sectionId are ints that read 0 until set.
     */
    private int formId;
    private boolean readOnly;
    private int sectionId;
    private boolean header;
    private String defaultValue;
    private boolean active;
    /**
     * An int order that reads 0 when never set, equal to a real order of 0.
     */
    private int displayOrder;
    /**
     * Text, while fieldId is an int. The two are set independently.
     */
    private String identificationId;

    public int getFieldId() {
        return fieldId;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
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

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getFormId() {
        return formId;
    }

    public void setFormId(int formId) {
        this.formId = formId;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getIdentificationId() {
        return identificationId;
    }

    public void setIdentificationId(String identificationId) {
        this.identificationId = identificationId;
    }
}
