/*
 * Holds one section row as mutable properties that are set and read through accessors, with no
 * validation.
 */
package com.example.model;

/**
 * One sectionmaster row: a page or sub section of the form. active is the section's isHeader flag
 * (header sections are filled once per case).
 */
public class CaseEntry {

    private int id;
    private String title;
    private String description;
    /**
     * Text, so any check on it is a string comparison. It is null until set.
     */
    private String type;
    private int formId;
    /**
     * sequence and status are plain ints that read 0 until set. The setters accept any value.
     */
    private int sequence;
    private int status;
    /**
     * A boolean that reads false until setActive runs.
     */
    private boolean active;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getFormId() {
        return formId;
    }

    public void setFormId(int formId) {
        this.formId = formId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
