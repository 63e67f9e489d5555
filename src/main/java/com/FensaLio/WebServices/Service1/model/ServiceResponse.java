/*
 * Receives a reply parsed by Gson. Only Result, IRNumber and UpdatedDate are readable through
 * getters, but the other fields are kept so the whole reply survives being parcelled.
 * writeToParcel and the Parcel constructor process the nine fields in the same fixed order.
 */
package com.FensaLio.WebServices.Service1.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServiceResponse implements Parcelable
{

    @SerializedName("ErrorCode")
    @Expose
    private String errorCode;
    @SerializedName("ErrorMessage")
    @Expose
    private String errorMessage;
    @SerializedName("Result")
    @Expose
    private String result;
    /**
     * This field is declared as Object, so Gson stores whatever the JSON holds here, for example a
     * String for a string value or a Double for a number. The same applies to userId, userName and
     * tokenId.
     */
    @SerializedName("DeviceIMEI")
    @Expose
    private Object deviceImei;
    @SerializedName("UserId")
    @Expose
    private Object userId;
    @SerializedName("UserName")
    @Expose
    private Object userName;
    @SerializedName("IRNumber")
    @Expose
    private String irNumber;
    @SerializedName("UpdatedDate")
    @Expose
    private String updatedDate;
    @SerializedName("TokenID")
    @Expose
    private Object tokenId;

    public ServiceResponse() {
    }

    protected ServiceResponse(Parcel in)
    {
        this.errorCode = (String)in.readValue(String.class.getClassLoader());
        this.errorMessage = (String) in.readValue(String.class.getClassLoader());
        this.result = (String) in.readValue(String.class.getClassLoader());
        // Object fields are read without a cast, so they come back with whatever type
        // Parcel.readValue restores for the value that was written.
        this.deviceImei = in.readValue(Object.class.getClassLoader());
        this.userId = in.readValue(Object.class.getClassLoader());
        this.userName = in.readValue(Object.class.getClassLoader());
        this.irNumber = (String) in.readValue(String.class.getClassLoader());
        this.updatedDate = (String) in.readValue(String.class.getClassLoader());
        this.tokenId = in.readValue(Object.class.getClassLoader());
    }

    public final static Parcelable.Creator<ServiceResponse> CREATOR = new Creator<ServiceResponse>()
    {


        @SuppressWarnings({
                "unchecked"
        })
        public ServiceResponse createFromParcel(Parcel in) {
            return new ServiceResponse(in);
        }

        public ServiceResponse[] newArray(int size) {
            return (new ServiceResponse[size]);
        }

    }
            ;

    /**
     *
     * @return
     * The result
     */
    public String getResult() {
        return result;
    }

    public String getIrNumber ()
    {
        return irNumber;
    }

    public String getUpdatedDate()
    {
        return updatedDate;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor, with errorCode first and tokenId last.
     */
    public void writeToParcel(Parcel dest, int flags) {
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

}
