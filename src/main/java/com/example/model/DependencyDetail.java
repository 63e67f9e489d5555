package com.example.model;

/**
 * A field hidden or shown by the value of another field, with its section.
 */
public class DependencyDetail {

    private int fieldId;
    private int sectionId;
    private int valuesId;

    public int getFieldId() {
        return fieldId;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public void setValuesId(int valuesId) {
        this.valuesId = valuesId;
    }
}
