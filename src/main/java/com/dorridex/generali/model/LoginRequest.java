/*
 * Login payload of four strings that Gson serializes under the keys UserName, Password, DeviceIMEI
 * and AppVersion. Callers fill it through setters, and only the user name can be read back. The
 * full set travels between Android components through the Parcel constructor and writeToParcel.
 */
package com.dorridex.generali.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginRequest implements Parcelable {

    @SerializedName("UserName")
    @Expose
    private String userName;

    @SerializedName("Password")
    @Expose
    private String password;

    @SerializedName("DeviceIMEI")
    @Expose
    private String deviceImei;

    @SerializedName("AppVersion")
    @Expose
    private String appVersion;



    public LoginRequest() {
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }



    public void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }



    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }



    /**
     * Field order must match writeToParcel exactly, because a Parcel is read back by position, not
     * by name.
     */
    protected LoginRequest(Parcel in) {
        userName = (String) in.readValue(String.class.getClassLoader());
        password = (String) in.readValue(String.class.getClassLoader());
        deviceImei = (String) in.readValue(String.class.getClassLoader());
        appVersion = (String) in.readValue(String.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here needs a matching read at the same position in the Parcel
        // constructor.
        dest.writeValue(userName);
        dest.writeValue(password);
        dest.writeValue(deviceImei);
        dest.writeValue(appVersion);
    }

    /**
     * Used by Android to recreate requests and arrays of them from a Parcel.
     */
    public static final Creator<LoginRequest> CREATOR = new Creator<LoginRequest>() {
        @Override
        public LoginRequest createFromParcel(Parcel in) {
            return new LoginRequest(in);
        }

        @Override
        public LoginRequest[] newArray(int size) {
            return new LoginRequest[size];
        }
    };
}
