/*
 * Id/value pair that Gson maps from the JSON keys "ID" and "Value" and that Android can pass
 * between components in a Parcel.
 */
package com.dorridex.generali.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IdValue implements Parcelable {

    @SerializedName("ID")
    @Expose
    private Integer itemId;

    @SerializedName("Value")
    @Expose
    private String itemValue;

    public IdValue() {
    }

    public Integer getItemId() {
        return itemId;
    }

    public String getItemValue() {
        return itemValue;
    }

    /**
     * Reads in the order writeToParcel writes; readValue restores a null written by writeValue, so
     * an absent id stays null rather than becoming 0.
     */
    protected IdValue(Parcel in) {
        itemId = (Integer) in.readValue(Integer.class.getClassLoader());
        itemValue = (String) in.readValue(String.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(itemId);
        dest.writeValue(itemValue);
    }

    /**
     * Android calls CREATOR to rebuild single instances and typed arrays from a Parcel.
     */
    public static final Creator<IdValue> CREATOR = new Creator<IdValue>() {
        @Override
        public IdValue createFromParcel(Parcel in) {
            return new IdValue(in);
        }

        @Override
        public IdValue[] newArray(int size) {
            return new IdValue[size];
        }
    };
}
