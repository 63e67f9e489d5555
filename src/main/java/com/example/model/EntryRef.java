/*
 * Holds one field-to-section mapping row as four mutable int properties, with no validation.
 */
package com.example.model;

/**
 * One fieldsectionmap or headerfieldsectionmap row.
 */
public class EntryRef {

    private int id;
    private int fieldId;
    /**
     * Each int reads 0 until its setter runs. The setters accept duplicates and negative values as
     * given.
     */
    private int sectionId;
    private int order;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public void setOrder(int order) {
        this.order = order;
    }
}
