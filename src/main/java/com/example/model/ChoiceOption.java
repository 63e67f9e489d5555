/*
 * Holds one choice option as mutable properties that are set and read through accessors, with no
 * validation.
 */
package com.example.model;

/**
 * One fielddatamaster row: an option of a choice field.
 */
public class ChoiceOption {

    private int id;
    private int fieldId;
    /**
     * Text that can hold any string, null until set.
     */
    private String codes;
    private String value;
    /**
     * An int position that reads 0 when never set.
     */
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

    public void setCodes(String codes) {
        this.codes = codes;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
