/*
 * Holds one section's settings as a plain bean filled by its setters. Status, sequence and type
 * are kept as raw values with no decoding, and the two last-updated values are strings, not parsed
 * dates.
 */
package com.example.model;

/**
 * One sectionmaster row as read by MessageMapper.
 */
public class FormItem {

    /**
     * Section id, 0 until setId runs.
     */
    private int id;
    private String description;
    private int formId;
    private String title;
    private int status;
    /**
     * Stored as given, with no check for duplicates or gaps between sections of one form.
     */
    private int sequence;
    private String type;
    private String lastUpdatedBy;
    /**
     * Kept as text, so any date format is whatever the source row held.
     */
    private String lastUpdatedOn;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getFormId() {
        return formId;
    }

    public void setFormId(int formId) {
        this.formId = formId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    public void setLastUpdatedOn(String lastUpdatedOn) {
        this.lastUpdatedOn = lastUpdatedOn;
    }
}
