package com.dorridex.generali.model;

/**
 * Lazily created process-wide holder for four flags, a message and an error code. message starts
 * as "Not Found" and errorCode as 0. Values last until a setter changes them, because the instance
 * is never cleared.
 */
public class AppStatus {

    private static AppStatus instance = null;

    private AppStatus() {

    }

    private boolean flagOne = false;
    private boolean flagTwo = false;
    private boolean flagThree = false;
    private boolean flagFour = false;
    private String message = "Not Found";
    private int errorCode = 0;


    public static AppStatus getInstance(){
        if (instance == null) {
            instance = new AppStatus();
        }
        return instance;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public void setFlagOne(boolean state){this.flagOne = state;}

    public void setFlagTwo(boolean state) {this.flagTwo = state;}

    public boolean isFlagOne(){return this.flagOne;}

    public void setFlagThree(boolean flag) {
        this.flagThree = flag;
    }

    public boolean isFlagTwo(){
        return this.flagTwo;
    }

    public void setFlagFour(boolean flagFour) {
        this.flagFour = flagFour;
    }

    public boolean isFlagThree() {
        return flagThree;
    }

    public boolean isFlagFour() {
        return flagFour;
    }


    public String getMessage() { return this.message; }

    public int getErrorCode() { return this.errorCode; }


}
