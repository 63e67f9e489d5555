/*
 * Holds one joined row as plain mutable int properties that are filled through setters and read
 * back through getters, with no checks or derived values.
 */
package com.example.model;

/**
 * One cascadingfieldmap row joined with its headerfieldsectionmap row (AlarmSummaryMapper).
 */
public class AlarmSummary {

    /**
     * The first five fields have the same names and int types as the fields of CascadeNode and
     * Alarm, so the same cascade values can be copied across field by field.
     */
    private int cascadingFieldMapId;
    private int cascadedFieldId;
    private int parentFieldId;
    private int parentFieldValueId;
    private int cascadingFieldSort;
    /**
     * These four fields hold the headerfieldsectionmap side of the join, in place of Alarm's
     * fieldSection fields. Each reads 0 until its setter runs.
     */
    private int headerFieldSecId;
    private int headerFieldSecFieldId;
    private int headerFieldSecSecId;
    private int headerFieldSecSort;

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

    public void setHeaderFieldSecId(int headerFieldSecId) {
        this.headerFieldSecId = headerFieldSecId;
    }

    public void setHeaderFieldSecFieldId(int headerFieldSecFieldId) {
        this.headerFieldSecFieldId = headerFieldSecFieldId;
    }

    public int getHeaderFieldSecSecId() {
        return headerFieldSecSecId;
    }

    public void setHeaderFieldSecSecId(int headerFieldSecSecId) {
        this.headerFieldSecSecId = headerFieldSecSecId;
    }

    public void setHeaderFieldSecSort(int headerFieldSecSort) {
        this.headerFieldSecSort = headerFieldSecSort;
    }
}
