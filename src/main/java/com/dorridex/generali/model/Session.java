/*
 * Session payload of user name, device IMEI and token ID, which Gson serializes under UserName,
 * DeviceIMEI and TokenID. Setters fill it and nothing here reads it back. The Parcel constructor
 * and writeToParcel let it pass between Android components.
 */
package com.dorridex.generali.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Session implements Parcelable{

    @SerializedName("UserName")
    @Expose
    private String userName;

    @SerializedName("DeviceIMEI")
    @Expose
    private String deviceImei;

    @SerializedName("TokenID")
    @Expose
    private String tokenId;

    public Session() {
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }


    public void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    /**
     * Reads in the same order writeToParcel writes, because Parcel values are matched by position
     * only.
     */
    protected Session(Parcel in) {
        userName = (String) in.readValue(String.class.getClassLoader());
        deviceImei = (String) in.readValue(String.class.getClassLoader());
        tokenId = (String) in.readValue(String.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(userName);
        dest.writeValue(deviceImei);
        dest.writeValue(tokenId);
    }

    /**
     * Android uses CREATOR to rebuild a Session or an array of them from a Parcel.
     */
    public static final Creator<Session> CREATOR = new Creator<Session>() {
        @Override
        public Session createFromParcel(Parcel in) {
            return new Session(in);
        }

        @Override
        public Session[] newArray(int size) {
            return new Session[size];
        }
    };
}
