/*
 * Carries one record that Gson fills from fifteen JSON keys such as MAKEMODELID and ZCAPCTY, with
 * the values readable through getters only. The default constructor leaves every field null. As a
 * Parcelable, writeToParcel writes each field in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order.
 */
package com.FensaLio.WebServices.Service1.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MakeModel implements Parcelable
{

    /**
     * Numeric fields use boxed types so that a missing or null JSON value stays null instead of
     * becoming 0.
     */
    @SerializedName("MAKEMODELID")
    @Expose
    private Integer makeModelId;
    @SerializedName("ITEMITEM")
    @Expose
    private String itemItem;
    @SerializedName("VALIDFLAG")
    @Expose
    private String validFlag;
    @SerializedName("SHORTDESC")
    @Expose
    private String shortDesc;
    @SerializedName("LONGDESC")
    @Expose
    private String longDesc;
    @SerializedName("MMDESC")
    @Expose
    private String mmDesc;
    @SerializedName("NOSEAT")
    @Expose
    private Integer noSeat;
    @SerializedName("VEHGRP")
    @Expose
    private String vehGroup;
    /**
     * A JSON number here becomes a Double, so a value of 12 comes back as 12.0 from getZCapacity.
     */
    @SerializedName("ZCAPCTY")
    @Expose
    private Double zCapacity;
    @SerializedName("ZVHBOD")
    @Expose
    private String zVehBody;
    @SerializedName("VHSUBM")
    @Expose
    private String vhSubmodel;
    @SerializedName("ZMAKEMODEL")
    @Expose
    private String zMakeModel;
    /**
     * Kept as the raw JSON text. No date parsing happens here, so callers get the string
     * unchanged.
     */
    @SerializedName("MODDATIME")
    @Expose
    private String modDateTime;
    @SerializedName("RSKTYPE")
    @Expose
    private String riskType;
    @SerializedName("ActionCode")
    @Expose
    private Integer actionCode;

    public MakeModel() {
    }

    /**
     * The fifteen reads must follow the order of writeToParcel exactly. Each cast matches the type
     * that writeValue recorded at that position, so moving one line either makes a cast throw
     * ClassCastException or silently swaps two String fields.
     */
    protected MakeModel(Parcel in) {
        this.makeModelId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.itemItem = (String) in.readValue(String.class.getClassLoader());
        this.validFlag = (String) in.readValue(String.class.getClassLoader());
        this.shortDesc = (String) in.readValue(String.class.getClassLoader());
        this.longDesc = (String) in.readValue(String.class.getClassLoader());
        this.mmDesc = (String) in.readValue(String.class.getClassLoader());
        this.noSeat = (Integer) in.readValue(Integer.class.getClassLoader());
        this.vehGroup = (String) in.readValue(String.class.getClassLoader());
        this.zCapacity = (Double) in.readValue(Double.class.getClassLoader());
        this.zVehBody = (String) in.readValue(String.class.getClassLoader());
        this.vhSubmodel = (String) in.readValue(String.class.getClassLoader());
        this.zMakeModel = (String) in.readValue(String.class.getClassLoader());
        this.modDateTime = (String) in.readValue(String.class.getClassLoader());
        this.riskType = (String) in.readValue(String.class.getClassLoader());
        this.actionCode = (Integer) in.readValue(Integer.class.getClassLoader());
    }
    /**
     * Android uses CREATOR to rebuild single instances and arrays from a Parcel. It delegates to
     * the Parcel constructor.
     */
    public final static Parcelable.Creator<MakeModel> CREATOR = new Creator<MakeModel>() {
        @SuppressWarnings({"unchecked"})
        public MakeModel createFromParcel(Parcel in) {
            return new MakeModel(in);
        }
        public MakeModel[] newArray(int size) {
            return (new MakeModel[size]);
        }
    };


    public Integer getMakeModelId ()
    {
        return makeModelId;
    }

    public String getItemItem ()
    {
        return itemItem;
    }

    public String getValidFlag ()
    {
        return validFlag;
    }

    public String getShortDesc ()
    {
        return shortDesc;
    }

    public String getLongDesc ()
    {
        return longDesc;
    }


    /**
     * Zero means the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public String getMmDesc ()
    {
        return mmDesc;
    }

    public Integer getNoSeat ()
    {
        return noSeat;
    }

    public String getVehGroup ()
    {
        return vehGroup;
    }

    public Double getZCapacity ()
    {
        return zCapacity;
    }

    public String getZVehBody ()
    {
        return zVehBody;
    }

    public String getVhSubmodel ()
    {
        return vhSubmodel;
    }

    public String getZMakeModel ()
    {
        return zMakeModel;
    }

    public String getModDateTime ()
    {
        return modDateTime;
    }

    public String getRiskType ()
    {
        return riskType;
    }

    public Integer getActionCode ()
    {
        return actionCode;
    }


  /**
   * Adding a field needs a write here and a matching read at the same position in the Parcel
   * constructor.
   */
  @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(makeModelId);
        dest.writeValue(itemItem);
        dest.writeValue(validFlag);
        dest.writeValue(shortDesc);
        dest.writeValue(longDesc);
        dest.writeValue(mmDesc);
        dest.writeValue(noSeat);
        dest.writeValue(vehGroup);
        dest.writeValue(zCapacity);
        dest.writeValue(zVehBody);
        dest.writeValue(vhSubmodel);
        dest.writeValue(zMakeModel);
        dest.writeValue(modDateTime);
        dest.writeValue(riskType);
        dest.writeValue(actionCode);
    }

}
