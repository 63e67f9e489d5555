/*
 * Server user record of seventeen string fields that Gson maps from the JSON key in each
 * SerializedName. The fields cover phone, email, password, app version, three is* flags, OTP
 * result, error code and message, result, device IMEI, user ID and name, IR number, updated date
 * and token ID. Only nine fields have getters and none have setters, so the rest are reached only
 * through Gson and the Parcel code, which carries the record between Android components.
 */
package com.dorridex.generali.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserDetails implements Parcelable{

    @SerializedName("PhoneNo")
    @Expose
    private String phoneNo;

    @SerializedName("Email")
    @Expose
    private String email;

    @SerializedName("Password")
    @Expose
    private String password;

    @SerializedName("AppVersion")
    @Expose
    private String appVersion;

    /**
     * The is* flags arrive as strings, not booleans, and the getters return them unparsed, so
     * callers compare text.
     */
    @SerializedName("isSelfInsp")
    @Expose
    private String selfInspection;

    @SerializedName("isRaiseInsp")
    @Expose
    private String raiseInspection;

    @SerializedName("isRecommend")
    @Expose
    private String recommend;

    @SerializedName("OTPResult")
    @Expose
    private String otpResult;

    /**
     * Error code, error message and result are plain strings; only the message and the result have
     * getters.
     */
    @SerializedName("ErrorCode")
    @Expose
    private String errorCode;

    @SerializedName("ErrorMessage")
    @Expose
    private String errorMessage;

    @SerializedName("Result")
    @Expose
    private String result;

    @SerializedName("DeviceIMEI")
    @Expose
    private String deviceImei;

    @SerializedName("UserId")
    @Expose
    private String userId;

    @SerializedName("UserName")
    @Expose
    private String userName;

    @SerializedName("IRNumber")
    @Expose
    private String irNumber;

    @SerializedName("UpdatedDate")
    @Expose
    private String updatedDate;

    @SerializedName("TokenID")
    @Expose
    private String tokenId;



    /**
     * No-arg constructor for Gson, which then sets each field by reflection under its
     * SerializedName key.
     */
    public UserDetails() {
    }

    /**
     *
     * @return
     * The phoneNo
     */
    public String getPhoneNo() {
        return phoneNo;
    }

    /**
     *
     * @return
     * The selfInspection
     */
    public String getSelfInspection() {
        return selfInspection;
    }

    /**
     *
     * @return
     * The raiseInspection
     */
    public String getRaiseInspection() {
        return raiseInspection;
    }

    /**
     *
     * @return
     * The recommend
     */
    public String getRecommend() {
        return recommend;
    }


    @Override
    public int describeContents() {
        return 0;
    }



    /**
     * Reads all seventeen fields in the exact order writeToParcel writes them. Adding, removing or
     * moving a field means changing both methods together, or every later value lands in the wrong
     * field. readValue gives back null for any null that writeValue wrote.
     */
    protected UserDetails(Parcel in) {
        phoneNo = (String) in.readValue(String.class.getClassLoader());
        email = (String) in.readValue(String.class.getClassLoader());
        password = (String) in.readValue(String.class.getClassLoader());
        appVersion = (String) in.readValue(String.class.getClassLoader());
        selfInspection = (String) in.readValue(String.class.getClassLoader());
        raiseInspection = (String) in.readValue(String.class.getClassLoader());
        recommend = (String) in.readValue(String.class.getClassLoader());
        otpResult = (String) in.readValue(String.class.getClassLoader());
        errorCode = (String) in.readValue(String.class.getClassLoader());
        errorMessage = (String) in.readValue(String.class.getClassLoader());
        result = (String) in.readValue(String.class.getClassLoader());
        deviceImei = (String) in.readValue(String.class.getClassLoader());
        userId = (String) in.readValue(String.class.getClassLoader());
        userName = (String) in.readValue(String.class.getClassLoader());
        irNumber = (String) in.readValue(String.class.getClassLoader());
        updatedDate = (String) in.readValue(String.class.getClassLoader());
        tokenId = (String) in.readValue(String.class.getClassLoader());
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getResult() {
        return result;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getTokenId() {
        return tokenId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must mirror the Parcel constructor field for field.
        dest.writeValue(phoneNo);
        dest.writeValue(email);
        dest.writeValue(password);
        dest.writeValue(appVersion);
        dest.writeValue(selfInspection);
        dest.writeValue(raiseInspection);
        dest.writeValue(recommend);
        dest.writeValue(otpResult);
        dest.writeValue(errorCode);
        dest.writeValue(errorMessage);
        dest.writeValue(result);
        dest.writeValue(deviceImei);
        dest.writeValue(userId);
        dest.writeValue(userName);
        dest.writeValue(irNumber);
        dest.writeValue(updatedDate);
        dest.writeValue(tokenId);
    }

    /**
     * Android uses CREATOR to rebuild a UserDetails or an array of them from a Parcel.
     */
    public static final Creator<UserDetails> CREATOR = new Creator<UserDetails>() {
        @Override
        public UserDetails createFromParcel(Parcel in) {
            return new UserDetails(in);
        }

        @Override
        public UserDetails[] newArray(int size) {
            return new UserDetails[size];
        }
    };
}
