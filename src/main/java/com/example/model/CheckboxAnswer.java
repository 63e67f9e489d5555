/*
 * Holds one selected option of a check box answer as mutable properties, with no validation.
 */
package com.example.model;

/**
 * One checked option of a check box field, before it is written to responsemaster.
 */
public class CheckboxAnswer {

    private int fieldId;
    private String proposerId;
    /**
     * A boxed Integer, unlike the other numeric fields, so it can hold null as well as 0. Unboxing
     * a null into an int throws NullPointerException.
     */
    private Integer optionId;
    private String value;
    /**
     * An int status that reads 0 until setStatus runs.
     */
    private int status;

    public int getFieldId() {
        return fieldId;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public String getProposerId() {
        return proposerId;
    }

    public void setProposerId(String proposerId) {
        this.proposerId = proposerId;
    }

    public void setOptionId(Integer optionId) {
        this.optionId = optionId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
