/*
 * Holds the three values Gson maps to the keys TabIRno, UserName and TokenID, and lets the object
 * travel between Android components as a Parcelable. Values are set through setters, written to a
 * Parcel by writeToParcel and rebuilt by the Parcel constructor through CREATOR.
 */
package com.FensaLio.WebServices.Service1.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthInfo implements Parcelable
{

    @SerializedName("TabIRno")
    @Expose
    private String tabIrNo;
    @SerializedName("UserName")
    @Expose
    private String userName;
    @SerializedName("TokenID")
    @Expose
    private String tokenId;

    public AuthInfo() {
    }

    /**
     * Reads in the same order that writeToParcel writes (tabIrNo, userName, tokenId), so changing
     * one order without the other swaps the fields.
     */
    protected AuthInfo(Parcel in)
    {
        this.tabIrNo = (String)in.readValue(String.class.getClassLoader());
        this.userName = (String) in.readValue(String.class.getClassLoader());
        this.tokenId = (String) in.readValue(String.class.getClassLoader());
    }

    public final static Parcelable.Creator<AuthInfo> CREATOR = new Creator<AuthInfo>()
    {


        @SuppressWarnings({
                "unchecked"
        })
        public AuthInfo createFromParcel(Parcel in) {
            return new AuthInfo(in);
        }

        public AuthInfo[] newArray(int size) {
            return (new AuthInfo[size]);
        }

    }
            ;

    public void setTabIrNo(String tabIrNo) {
        this.tabIrNo = tabIrNo;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * writeValue tags each value with its type, so null fields are written too and come back as
     * null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(tabIrNo);
        dest.writeValue(userName);
        dest.writeValue(tokenId);
    }

}
