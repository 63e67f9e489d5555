/*
 * Pairs a sub section id with its parent section id as a plain bean. Nothing here checks that the
 * two ids differ, so a section may be recorded as its own parent.
 */
package com.example.model;

/**
 * One secsubsecmap row: a sub section inside a parent section.
 */
public class SectionRecord {

    private int id;
    /**
     * Stored as given, with no existence check.
     */
    private int subSectionId;
    private int parentSectionId;
    private int sortId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSubSectionId() {
        return subSectionId;
    }

    public void setSubSectionId(int subSectionId) {
        this.subSectionId = subSectionId;
    }

    public int getParentSectionId() {
        return parentSectionId;
    }

    public void setParentSectionId(int parentSectionId) {
        this.parentSectionId = parentSectionId;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }
}
