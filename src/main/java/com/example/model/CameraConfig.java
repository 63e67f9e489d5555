/*
 * Holds one configuration row as mutable properties that are set and read through accessors, with
 * no validation.
 */
package com.example.model;

/**
 * One masterfielddataattribute row: the caption and time limit of a camera or video field.
 */
public class CameraConfig {

    private int fieldId;
    private String headerName;
    /**
     * A plain int: the setter keeps any value, zero and negative included, and the field reads 0
     * if never set.
     */
    private int timeout;
    /**
     * These three text fields stay null until their setters run.
     */
    private String comments;
    private String lastUpdatedBy;
    private String lastUpdatedDate;

    public int getFieldId() {
        return fieldId;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public String getHeaderName() {
        return headerName;
    }

    public void setHeaderName(String headerName) {
        this.headerName = headerName;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    public void setLastUpdatedDate(String lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }
}
