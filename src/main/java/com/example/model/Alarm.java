/*
 * Holds one joined row as plain mutable properties that are filled through setters and read back
 * through getters, with no checks or derived values.
 */
package com.example.model;

/**
 * One cascadingfieldmap row joined with its fieldsectionmap row (AlarmMapper).
 */
public class Alarm {

    /**
     * The first five fields have the same names and int types as the fields of CascadeNode. Each
     * setter stores its argument as given, zero and negative values included.
     */
    private int cascadingFieldMapId;
    private int cascadedFieldId;
    private int parentFieldId;
    private int parentFieldValueId;
    private int cascadingFieldSort;
    /**
     * These four int fields hold the fieldsectionmap side of the join. Like every int field here,
     * each reads 0 until its setter runs.
     */
    private int fieldSectionMapId;
    private int fieldSectionFieldId;
    private int fieldSectionSecId;
    private int fieldSectionSort;

    public int getCascadingFieldMapId() {
        return cascadingFieldMapId;
    }

    public void setCascadingFieldMapId(int cascadingFieldMapId) {
        this.cascadingFieldMapId = cascadingFieldMapId;
    }

    public int getCascadedFieldId() {
        return cascadedFieldId;
    }

    public void setCascadedFieldId(int cascadedFieldId) {
        this.cascadedFieldId = cascadedFieldId;
    }

    public int getParentFieldId() {
        return parentFieldId;
    }

    public void setParentFieldId(int parentFieldId) {
        this.parentFieldId = parentFieldId;
    }

    public void setParentFieldValueId(int parentFieldValueId) {
        this.parentFieldValueId = parentFieldValueId;
    }

    public void setCascadingFieldSort(int cascadingFieldSort) {
        this.cascadingFieldSort = cascadingFieldSort;
    }

    public void setFieldSectionMapId(int fieldSectionMapId) {
        this.fieldSectionMapId = fieldSectionMapId;
    }

    public void setFieldSectionFieldId(int fieldSectionFieldId) {
        this.fieldSectionFieldId = fieldSectionFieldId;
    }

    public int getFieldSectionSecId() {
        return fieldSectionSecId;
    }

    public void setFieldSectionSecId(int fieldSectionSecId) {
        this.fieldSectionSecId = fieldSectionSecId;
    }

    public void setFieldSectionSort(int fieldSectionSort) {
        this.fieldSectionSort = fieldSectionSort;
    }
}
