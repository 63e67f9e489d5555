/*
 * Holds one case history row as three mutable properties, with no validation.
 */
package com.example.model;

/**
 * One caseHistory row: the section a case was last left on.
 */
public class CaseHistory {

    private String tabReference;
    private int sectionId;
    /**
     * A long, unlike the text dates in other model classes, so it holds a numeric stamp and reads
     * 0 until set.
     */
    private long lastUpdatedOn;

    public String getTabReference() {
        return tabReference;
    }

    public void setTabReference(String tabReference) {
        this.tabReference = tabReference;
    }

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public void setLastUpdatedOn(long lastUpdatedOn) {
        this.lastUpdatedOn = lastUpdatedOn;
    }
}
