/*
 * Mirrors Survey's six values under survey-prefixed names as a plain bean. Nothing here converts
 * it to or from Survey, and every value is stored as given.
 */
package com.example.model;

/**
 * A survey as the SOAP survey list returns it.
 */
public class SurveyItem {

    /**
     * 0 until set, so an entry whose id was never filled reads as survey 0.
     */
    private int surveyId;
    private String surveyName;
    private String surveyCode;
    private String lastUpdatedBy;
    private String lastUpdatedOn;
    private String lastPublishedOn;

    public int getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(int surveyId) {
        this.surveyId = surveyId;
    }

    public String getSurveyName() {
        return surveyName;
    }

    public void setSurveyName(String surveyName) {
        this.surveyName = surveyName;
    }

    public String getSurveyCode() {
        return surveyCode;
    }

    public void setSurveyCode(String surveyCode) {
        this.surveyCode = surveyCode;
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
