/*
 * Holds one joined option row as mutable properties that are set and read through accessors, with
 * no validation.
 */
package com.example.model;

/**
 * One fielddatamaster option joined with the vehicle_master row of its code.
 */
public class CascadeDetail {

    private int id;
    private int fieldId;
    private String optionValue;
    /**
     * Text, unlike the int id. It stays null until setCode runs.
     */
    private String code;
    /**
     * Both capacities are ints, the same type as the capacity fields of CascadeOption, and read 0
     * until set.
     */
    private int seatingCapacity;
    private int cubicCapacity;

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

    public void setOptionValue(String optionValue) {
        this.optionValue = optionValue;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getSeatingCapacity() {
        return seatingCapacity;
    }

    public void setSeatingCapacity(int seatingCapacity) {
        this.seatingCapacity = seatingCapacity;
    }

    public int getCubicCapacity() {
        return cubicCapacity;
    }

    public void setCubicCapacity(int cubicCapacity) {
        this.cubicCapacity = cubicCapacity;
    }
}
