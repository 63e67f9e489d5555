/*
 * Collects ten values, set through setters, that Gson writes under the JSON keys named in each
 * annotation (caseId, ftpPath, DeviceIMEI and so on). It also lets the object cross Android
 * components as a Parcelable, whose writeToParcel and Parcel constructor handle the fields in one
 * shared order.
 */
package com.FensaLio.WebServices.Service1.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MediaUpload implements Parcelable
{

    @SerializedName("caseId")
    @Expose
    private String caseId;
    /**
     * The JSON key is irNno as written, not the field name, so renaming the field leaves the key
     * unchanged.
     */
    @SerializedName("irNno")
    @Expose
    private String irNo;
    @SerializedName("tabIrnNo")
    @Expose
    private String tabIrnNo;
    @SerializedName("mediaType")
    @Expose
    private String mediaType;
    @SerializedName("ftpPath")
    @Expose
    private String ftpPath;
    /**
     * This is a boxed Boolean, so an unset flag stays null. By default Gson leaves null fields out
     * of the JSON instead of sending false.
     */
    @SerializedName("imagesUploaded")
    @Expose
    private Boolean imagesUploaded;
    @SerializedName("DeviceIMEI")
    @Expose
    private String deviceImei;
    @SerializedName("videoUploaded")
    @Expose
    private Boolean videoUploaded;
    @SerializedName("TokenID")
    @Expose
    private String tokenId;
    @SerializedName("UserName")
    @Expose
    private String userName;

    public MediaUpload() {
    }

    /**
     * Reads the ten values in the order that writeToParcel writes them. The two Boolean casts sit
     * at positions six and eight, so shifting any line breaks them.
     */
    protected MediaUpload(Parcel in)
    {
        this.caseId = (String)in.readValue(String.class.getClassLoader());
        this.irNo = (String) in.readValue(String.class.getClassLoader());
        this.tabIrnNo = (String) in.readValue(String.class.getClassLoader());
        this.mediaType = (String) in.readValue(String.class.getClassLoader());
        this.ftpPath = (String) in.readValue(String.class.getClassLoader());
        this.imagesUploaded = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.deviceImei = (String) in.readValue(String.class.getClassLoader());
        this.videoUploaded = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.tokenId = (String) in.readValue(String.class.getClassLoader());
        this.userName = (String) in.readValue(String.class.getClassLoader());
    }

    public final static Parcelable.Creator<MediaUpload> CREATOR = new Creator<MediaUpload>()
    {
        @SuppressWarnings({"unchecked"})
        public MediaUpload createFromParcel(Parcel in) {
            return new MediaUpload(in);
        }
        public MediaUpload[] newArray(int size) {
            return (new MediaUpload[size]);
        }
    };

    public void setImagesUploaded(Boolean imagesUploaded) {
        this.imagesUploaded = imagesUploaded;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    public void setVideoUploaded(Boolean videoUploaded) {
        this.videoUploaded = videoUploaded;
    }

    public void setIrNo(String irNo) {
        this.irNo = irNo;
    }

    public void setTabIrnNo(String tabIrnNo) {
        this.tabIrnNo = tabIrnNo;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public int describeContents() {
        return 0;
    }

    public void setFtpPath(String ftpPath) {
        this.ftpPath = ftpPath;
    }

    public void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Nulls are written as tagged nulls. A request built with only some setters called therefore
     * round-trips with the rest null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(caseId);
        dest.writeValue(irNo);
        dest.writeValue(tabIrnNo);
        dest.writeValue(mediaType);
        dest.writeValue(ftpPath);
        dest.writeValue(imagesUploaded);
        dest.writeValue(deviceImei);
        dest.writeValue(videoUploaded);
        dest.writeValue(tokenId);
        dest.writeValue(userName);
    }

}
