/*
 * Parcelable snapshot of two strings, a count, a nested Parcelable, short flags and a
 * ColorStateList. The Parcel constructor must read fields in the same order that writeToParcel
 * writes them, and CREATOR lets the platform rebuild instances through that constructor.
 */
package com.dorridex.generali.utils;

import android.content.res.ColorStateList;
import android.os.Parcel;
import android.os.Parcelable;

class SavedState implements Parcelable {
    final String text;
    final String secondaryText;
    final int count;
    final Parcelable parcelable;
    final short flags;
    final ColorStateList colors;

    SavedState(Parcel parcel) {
        this.text = parcel.readString();
        this.secondaryText = parcel.readString();
        this.count = parcel.readInt();
        // The nested parcelable is read with this class's loader, so app-defined Parcelable types
        // can be resolved.
        this.parcelable = parcel.readParcelable(SavedState.class.getClassLoader());
        // Parcel has no short methods, so flags travels as an int; narrowing back is lossless
        // because the value began as a short.
        this.flags = (short) parcel.readInt();
        this.colors = (ColorStateList) parcel.readParcelable(parcel.getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeString(this.secondaryText);
        dest.writeInt(this.count);
        dest.writeParcelable(this.parcelable, 0);
        dest.writeInt(this.flags);
        dest.writeParcelable(this.colors, 0);
    }

    public static final Parcelable.Creator<SavedState> CREATOR
            = new Parcelable.Creator<SavedState>() {
        @Override
        public SavedState createFromParcel(Parcel in) {
            return new SavedState(in);
        }

        @Override
        public SavedState[] newArray(int size) {
            return new SavedState[size];
        }
    };
}
