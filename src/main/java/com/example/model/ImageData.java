/*
 * Carries one captured media item, with its file paths, location and selection state, and lets it
 * be written to and rebuilt from an Android Parcel. writeToParcel writes all sixteen fields in a
 * fixed order, and the Parcel constructor reads them back in that same order. That shared order is
 * the only thing tying the two together, and CREATOR hands the framework that constructor. The
 * nine-argument constructor sets only the storage columns, leaving proposerId, remarks, listId,
 * status, selectedFlag and index at their defaults and selected false.
 */
package com.example.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One fieldimagenamemap row: a photo or video of a field, with its marked copies. Passed between
 * screens as a Parcelable ("imagedatalist").
 */
public class ImageData implements Parcelable {

    private int id;
    private int fieldId;
    private String proposerId;
    private String imagePath;
    private String markedImagePath;
    private String tempMarkedImagePath;
    /**
     * Coordinates are floats, which hold about seven significant digits: 72.8777 keeps its digits,
     * while a longer reading loses its tail.
     */
    private float latitude;
    private float longitude;
    private int imageCount;
    private int mediaExists;
    private int listId;
    private int status;
    private boolean selected;
    private int selectedFlag;
    private String remarks;
    private int index;

    public ImageData() {
    }

    /**
     * Argument order differs from field order: imageCount comes before latitude and longitude
     * here, so callers must pass it sixth.
     */
    public ImageData(int id, int fieldId, String imagePath, String markedImagePath, String tempMarkedImagePath,
                     int imageCount, float latitude, float longitude, int mediaExists) {
        this.id = id;
        this.fieldId = fieldId;
        this.imagePath = imagePath;
        this.markedImagePath = markedImagePath;
        this.tempMarkedImagePath = tempMarkedImagePath;
        this.imageCount = imageCount;
        this.latitude = latitude;
        this.longitude = longitude;
        this.mediaExists = mediaExists;
    }

    /**
     * Must read in exactly the order writeToParcel writes. A field added to one and not the other,
     * or moved in only one, shifts every later read onto the wrong value.
     */
    protected ImageData(Parcel in) {
        id = in.readInt();
        fieldId = in.readInt();
        proposerId = in.readString();
        imagePath = in.readString();
        markedImagePath = in.readString();
        tempMarkedImagePath = in.readString();
        latitude = in.readFloat();
        longitude = in.readFloat();
        imageCount = in.readInt();
        mediaExists = in.readInt();
        listId = in.readInt();
        status = in.readInt();
        // selected travels as one byte: true is written as 1, and any non-zero byte reads back as
        // true.
        selected = in.readByte() != 0;
        selectedFlag = in.readInt();
        remarks = in.readString();
        index = in.readInt();
    }

    /**
     * The Parcelable contract looks up this static field to rebuild instances. newArray only
     * allocates, leaving each slot null.
     */
    public static final Creator<ImageData> CREATOR = new Creator<ImageData>() {
        @Override
        public ImageData createFromParcel(Parcel in) {
            return new ImageData(in);
        }

        @Override
        public ImageData[] newArray(int size) {
            return new ImageData[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor needing special handling.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(fieldId);
        // writeString accepts null and readString returns it, so unset paths and remarks survive
        // the round trip as null.
        dest.writeString(proposerId);
        dest.writeString(imagePath);
        dest.writeString(markedImagePath);
        dest.writeString(tempMarkedImagePath);
        dest.writeFloat(latitude);
        dest.writeFloat(longitude);
        dest.writeInt(imageCount);
        dest.writeInt(mediaExists);
        dest.writeInt(listId);
        dest.writeInt(status);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(selectedFlag);
        dest.writeString(remarks);
        dest.writeInt(index);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFieldId() {
        return fieldId;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public String getProposerId() {
        return proposerId;
    }

    public void setProposerId(String proposerId) {
        this.proposerId = proposerId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getMarkedImagePath() {
        return markedImagePath;
    }

    public void setMarkedImagePath(String markedImagePath) {
        this.markedImagePath = markedImagePath;
    }

    public String getTempMarkedImagePath() {
        return tempMarkedImagePath;
    }

    public void setTempMarkedImagePath(String tempMarkedImagePath) {
        this.tempMarkedImagePath = tempMarkedImagePath;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public int getListId() {
        return listId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getSelectedFlag() {
        return selectedFlag;
    }

    public void setSelectedFlag(int selectedFlag) {
        this.selectedFlag = selectedFlag;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
