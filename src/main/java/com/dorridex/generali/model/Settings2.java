/*
 * Mutable settings record with an int code, a label, int flags, a link, a note and a min/max pair.
 * Code and label can only be set, not read here, and nothing checks that minValue stays at or
 * below maxValue.
 */
package com.dorridex.generali.model;

public class Settings2 {
    private int code;
    private String label;
    private int flags;
    private String link;
    /**
     * Starts as an empty string, so getNote returns non-null until setNote passes null.
     */
    private String note="";
    
    private int minValue;
    private int maxValue;

    public int getFlags() {
        return flags;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLink() {
        return link;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getMinValue() {
        return this.minValue;
    }
    
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public int getMaxValue() {
        return this.maxValue;
    }
}
