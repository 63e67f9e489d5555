/*
 * Holds one option a cascading field may offer, combining the map row's ids with the option row's
 * id, text, code and sort order. The setters fill it one value at a time. Nothing here checks that
 * the map ids and option ids belong together.
 */
package com.example.model;

/**
 * One cascadingfield_valuemap row joined with its fielddatamaster option.
 */
public class FieldOption {

    private int cascadingFieldValueMapId;
    private int cascadedFieldMapId;
    private int cascadedFieldValueId;
    private int fieldDataMasterId;
    private int fieldDataFieldId;
    /**
     * The option text as shown, stored as given, so it reads null if its setter was never called.
     */
    private String fieldDataOptionValues;
    private String fieldDataCodes;
    /**
     * Sort order is only stored here; no ordering of options happens in this class.
     */
    private int fieldDataSortOrder;

    public void setCascadingFieldValueMapId(int cascadingFieldValueMapId) {
        this.cascadingFieldValueMapId = cascadingFieldValueMapId;
    }

    public void setCascadedFieldMapId(int cascadedFieldMapId) {
        this.cascadedFieldMapId = cascadedFieldMapId;
    }

    public void setCascadedFieldValueId(int cascadedFieldValueId) {
        this.cascadedFieldValueId = cascadedFieldValueId;
    }

    public int getFieldDataMasterId() {
        return fieldDataMasterId;
    }

    public void setFieldDataMasterId(int fieldDataMasterId) {
        this.fieldDataMasterId = fieldDataMasterId;
    }

    public void setFieldDataFieldId(int fieldDataFieldId) {
        this.fieldDataFieldId = fieldDataFieldId;
    }

    public String getFieldDataOptionValues() {
        return fieldDataOptionValues;
    }

    public void setFieldDataOptionValues(String fieldDataOptionValues) {
        this.fieldDataOptionValues = fieldDataOptionValues;
    }

    public void setFieldDataCodes(String fieldDataCodes) {
        this.fieldDataCodes = fieldDataCodes;
    }

    public void setFieldDataSortOrder(int fieldDataSortOrder) {
        this.fieldDataSortOrder = fieldDataSortOrder;
    }
}
