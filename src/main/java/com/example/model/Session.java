/*
 * Carries one dependency row and the section mapping of its field in a single flat bean, filled
 * one setter at a time. Both halves are plain ints copied from the joined row. Nothing here checks
 * that the mapping's field matches the dependency's field, or gives a value id any meaning.
 */
package com.example.model;

/**
 * One tableFieldDependency row joined with the section map row of its field.
 */
public class Session {

    private int fieldDependencyId;
    private int fieldDependencyFieldId;
    private int fieldDependencyDependentFieldId;
    /**
     * An int id, not a value's text.
     */
    private int fieldDependencyValuesId;
    private int sectionMapId;
    private int sectionFieldId;
    /**
     * 0 until its setter runs, the same as a real id of 0.
     */
    private int sectionSecId;
    private int sortOrder;

    public void setFieldDependencyId(int fieldDependencyId) {
        this.fieldDependencyId = fieldDependencyId;
    }

    public int getFieldDependencyFieldId() {
        return fieldDependencyFieldId;
    }

    public void setFieldDependencyFieldId(int fieldDependencyFieldId) {
        this.fieldDependencyFieldId = fieldDependencyFieldId;
    }

    public void setFieldDependencyDependentFieldId(int fieldDependencyDependentFieldId) {
        this.fieldDependencyDependentFieldId = fieldDependencyDependentFieldId;
    }

    public int getFieldDependencyValuesId() {
        return fieldDependencyValuesId;
    }

    public void setFieldDependencyValuesId(int fieldDependencyValuesId) {
        this.fieldDependencyValuesId = fieldDependencyValuesId;
    }

    public void setSectionMapId(int sectionMapId) {
        this.sectionMapId = sectionMapId;
    }

    public void setSectionFieldId(int sectionFieldId) {
        this.sectionFieldId = sectionFieldId;
    }

    public int getSectionSecId() {
        return sectionSecId;
    }

    public void setSectionSecId(int sectionSecId) {
        this.sectionSecId = sectionSecId;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
