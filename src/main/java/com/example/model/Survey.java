/*
 * Holds one survey's id, name, code and last-change values as a plain bean, where getters return
 * exactly what setters stored. The three timestamp values are kept as strings, so no date parsing
 * or ordering between updated and published happens here.
 */
package com.example.model;

/**
 * One survey row.
 */
public class Survey {

    private int id;
    private String name;
    private String code;
    private String lastUpdatedBy;
    /**
     * Stored as text, so comparing it with lastPublishedOn orders correctly only if both share a
     * sortable format.
     */
    private String lastUpdatedOn;
    private String lastPublishedOn;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    public String getLastUpdatedOn() {
        return lastUpdatedOn;
    }

    public void setLastUpdatedOn(String lastUpdatedOn) {
        this.lastUpdatedOn = lastUpdatedOn;
    }

    public String getLastPublishedOn() {
        return lastPublishedOn;
    }

    public void setLastPublishedOn(String lastPublishedOn) {
        this.lastPublishedOn = lastPublishedOn;
    }
}
