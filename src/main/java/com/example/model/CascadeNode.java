/*
 * Holds one cascade mapping row as five mutable int properties set and read through accessors,
 * with no checks.
 */
package com.example.model;

/**
 * One cascadingfieldmap row.
 */
public class CascadeNode {

    private int cascadingFieldMapId;
    private int cascadedFieldId;
    /**
     * Each int field reads 0 until its setter runs, so a node that was never filled cannot be told
     * apart from one set to 0.
     */
    private int parentFieldId;
    private int parentFieldValueId;
    private int cascadingFieldSort;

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
}
