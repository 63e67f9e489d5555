/*
 * Holds one case response row as mutable properties that are set and read through accessors, with
 * no validation. Identity, answer and status columns share one flat object.
 */
package com.example.model;

/**
 * One caseResponse row: a header field value of a case, with the case's status columns.
 */
public class CaseRecord {

    /**
     * A numeric id and two text references. Either reference may be null until its setter runs.
     */
    private int id;
    private int fieldId;
    /**
     * fieldValue and fieldType are both text. The value is not converted by its type here.
     */
    private String fieldValue;
    private String fieldType;
    private String webReference;
    private String tabReference;
    private String lastUpdatedBy;
    /**
     * A long, while investigatedDate below is text. The two date-like values are stored in
     * different forms and must be compared differently.
     */
    private long lastUpdatedOn;
    private String investigatedDate;
    private String investigatedPlace;
    /**
     * Status, tatStatus, rejected, mediaDownloaded and uploadStatus are ints, so any yes/no state
     * they carry is compared as a number. Each reads 0 until set.
     */
    private int status;
    private int tatStatus;
    private int rejected;
    /**
     * Text, not a number, so any ordering of versions is by string unless the caller parses it.
     */
    private String rejectedVersionNo;
    private int mediaDownloaded;
    private String investigatorCode;
    private int uploadStatus;
    /**
     * count and hasImages are ints that read 0 when not assigned.
     */
    private int count;
    private int hasImages;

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

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getWebReference() {
        return webReference;
    }

    public void setWebReference(String webReference) {
        this.webReference = webReference;
    }

    public String getTabReference() {
        return tabReference;
    }

    public void setTabReference(String tabReference) {
        this.tabReference = tabReference;
    }

    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    public long getLastUpdatedOn() {
        return lastUpdatedOn;
    }

    public void setLastUpdatedOn(long lastUpdatedOn) {
        this.lastUpdatedOn = lastUpdatedOn;
    }

    public String getInvestigatedDate() {
        return investigatedDate;
    }

    public void setInvestigatedDate(String investigatedDate) {
        this.investigatedDate = investigatedDate;
    }

    public void setInvestigatedPlace(String investigatedPlace) {
        this.investigatedPlace = investigatedPlace;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTatStatus() {
        return tatStatus;
    }

    public void setTatStatus(int tatStatus) {
        this.tatStatus = tatStatus;
    }

    public void setRejected(int rejected) {
        this.rejected = rejected;
    }

    public void setRejectedVersionNo(String rejectedVersionNo) {
        this.rejectedVersionNo = rejectedVersionNo;
    }

    public int getMediaDownloaded() {
        return mediaDownloaded;
    }

    public void setMediaDownloaded(int mediaDownloaded) {
        this.mediaDownloaded = mediaDownloaded;
    }

    public String getInvestigatorCode() {
        return investigatorCode;
    }

    public void setInvestigatorCode(String investigatorCode) {
        this.investigatorCode = investigatorCode;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public int getCount() {
        return count;
    }

    public int getHasImages() {
        return hasImages;
    }
}
