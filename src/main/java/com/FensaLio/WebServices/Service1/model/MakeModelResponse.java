/*
 * Holds the make/model list response, which Gson fills from the JSON keys in SerializedName and
 * Android can pass between components as a Parcel. writeToParcel writes the list first and then
 * nine envelope values. The Parcel constructor reads them back in that same order, so both methods
 * must change together. Getters expose only the list, error message, result and updated date; the
 * other fields travel only through JSON and the Parcel.
 */
package com.FensaLio.WebServices.Service1.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Response carrying the make/model list plus the common envelope fields.
 */
public class MakeModelResponse implements Parcelable
{

    /**
     * Stays null when the JSON has no lstMakeModels key, but after a Parcel round trip it becomes
     * an empty list instead.
     */
    @SerializedName("lstMakeModels")
    @Expose
    private List<MakeModel> makeModels = null;
    /**
     * Object fields hold whatever Gson built for the JSON value, such as null, a String or a
     * Double, so callers must check the type before using one.
     */
    @SerializedName("ErrorCode")
    @Expose
    private Object errorCode;
    @SerializedName("ErrorMessage")
    @Expose
    private Object errorMessage;
    @SerializedName("Result")
    @Expose
    private String result;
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
    private Object irNumber;
    @SerializedName("UpdatedDate")
    @Expose
    private String updatedDate;
    @SerializedName("TokenID")
    @Expose
    private Object tokenId;

    public MakeModelResponse() {
    }

    protected MakeModelResponse(Parcel in)
    {
        // readList fills an existing list, so one must be present
        this.makeModels = new ArrayList<MakeModel>();
        // The MakeModel class loader lets readList recreate MakeModel elements. The list must be
        // read first because it was written first.
        in.readList(this.makeModels, MakeModel.class.getClassLoader());
        this.errorCode = in.readValue(Object.class.getClassLoader());
        this.errorMessage = in.readValue(Object.class.getClassLoader());
        // The cast holds only while the read order matches the write order; one step off, and a
        // non-String value here throws ClassCastException.
        this.result = (String) in.readValue(String.class.getClassLoader());
        this.deviceImei = in.readValue(Object.class.getClassLoader());
        this.userId = in.readValue(Object.class.getClassLoader());
        this.userName = in.readValue(Object.class.getClassLoader());
        this.irNumber = in.readValue(Object.class.getClassLoader());
        this.updatedDate = (String) in.readValue(String.class.getClassLoader());
        this.tokenId = in.readValue(Object.class.getClassLoader());
    }

    public final static Parcelable.Creator<MakeModelResponse> CREATOR = new Creator<MakeModelResponse>()
    {
        @SuppressWarnings({"unchecked"})

        public MakeModelResponse createFromParcel(Parcel in) {
            return new MakeModelResponse(in);
        }

        public MakeModelResponse[] newArray(int size) {
            return (new MakeModelResponse[size]);
        }
    };


    /**
     * Returns the field itself, so edits to the returned list change this response.
     */
    public List<MakeModel> getMakeModels() {
        return makeModels;
    }

    public Object  getErrorMessage ()
    {
        return errorMessage;
    }

    public String getResult()
    {
        return result;
    }

    public String getUpdatedDate()
    {
        return updatedDate;
    }


    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as length -1, and readList then adds nothing. So null comes back
        // as an empty list, not as null.
        dest.writeList(makeModels);
        // The envelope values follow the list in exactly the order the constructor reads them
        // after readList.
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
