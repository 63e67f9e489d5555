/*
 * OTP request payload of user name, phone number and OTP result, which Gson serializes under
 * UserName, PhoneNo and OTPResult. Setters fill it and nothing here reads it back. The Parcel
 * constructor and writeToParcel carry it between Android components.
 */
package com.dorridex.generali.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OtpRequest implements Parcelable {


    @SerializedName("UserName")
    @Expose
    private String userName;

    @SerializedName("PhoneNo")
    @Expose
    private String phoneNo;

    @SerializedName("OTPResult")
    @Expose
    private String otpResult;



    public OtpRequest() {
    }

    /**
     * Reads the three fields in the order writeToParcel writes them; a Parcel holds no field
     * names, so both methods must change together.
     */
    protected OtpRequest(Parcel in) {
        userName = (String) in.readValue(String.class.getClassLoader());
        phoneNo = (String) in.readValue(String.class.getClassLoader());
        otpResult = (String) in.readValue(String.class.getClassLoader());
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setOtpResult(String otpResult) {
        this.otpResult = otpResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(userName);
        dest.writeValue(phoneNo);
        dest.writeValue(otpResult);
    }

    /**
     * Android's entry point for rebuilding requests from a Parcel.
     */
    public static final Creator<OtpRequest> CREATOR = new Creator<OtpRequest>() {
        @Override
        public OtpRequest createFromParcel(Parcel in) {
            return new OtpRequest(in);
        }

        @Override
        public OtpRequest[] newArray(int size) {
            return new OtpRequest[size];
        }
    };
}
