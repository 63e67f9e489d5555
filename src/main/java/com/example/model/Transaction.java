/*
 * Holds the investigator's profile as a plain bean filled by its setters. Dates are kept as long
 * numbers, and the case limit and turnaround time as strings. All are stored as given, with no
 * parsing or checks.
 */
package com.example.model;

/**
 * One investigatorAtr row: the logged-in investigator.
 */
public class Transaction {

    private int investigatorId;
    private String investigatorCode;
    /**
     * The from and to dates are independent longs. Nothing checks that the from date is not after
     * the to date, and 0 cannot be told apart from an unset date.
     */
    private long investigatorFromDate;
    /**
     * Kept as text, so a limit like "10" must be parsed by any code that compares it with a case
     * count.
     */
    private String investigatorMaxCase;
    private long investigatorToDate;
    private String investigatorTurnAroundTime;
    private String investigatorName;
    /**
     * A long keeps the number by value only, so leading zeros are not retained: 0981 and 981 are
     * stored alike.
     */
    private long investigatorContact;
    private int investigatorIsActive;

    public int getInvestigatorId() {
        return investigatorId;
    }

    public void setInvestigatorId(int investigatorId) {
        this.investigatorId = investigatorId;
    }

    public String getInvestigatorCode() {
        return investigatorCode;
    }

    public void setInvestigatorCode(String investigatorCode) {
        this.investigatorCode = investigatorCode;
    }

    public long getInvestigatorFromDate() {
        return investigatorFromDate;
    }

    public void setInvestigatorFromDate(long investigatorFromDate) {
        this.investigatorFromDate = investigatorFromDate;
    }

    public void setInvestigatorMaxCase(String investigatorMaxCase) {
        this.investigatorMaxCase = investigatorMaxCase;
    }

    public long getInvestigatorToDate() {
        return investigatorToDate;
    }

    public void setInvestigatorToDate(long investigatorToDate) {
        this.investigatorToDate = investigatorToDate;
    }

    public String getInvestigatorTurnAroundTime() {
        return investigatorTurnAroundTime;
    }

    public void setInvestigatorTurnAroundTime(String investigatorTurnAroundTime) {
        this.investigatorTurnAroundTime = investigatorTurnAroundTime;
    }

    public String getInvestigatorName() {
        return investigatorName;
    }

    public void setInvestigatorName(String investigatorName) {
        this.investigatorName = investigatorName;
    }

    public void setInvestigatorContact(long investigatorContact) {
        this.investigatorContact = investigatorContact;
    }

    public void setInvestigatorIsActive(int investigatorIsActive) {
        this.investigatorIsActive = investigatorIsActive;
    }
}
