/*
 * Carries one string through a Parcel, such as the lock name part that
 * IPCCommunicationAndroidService reads from a pack's data.
 */
package com.netease.android.extension.servicekeeper.service.ipc.parceltype;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A string as a Parcelable.
 */
public class StringParcel implements Parcelable {
    private final String value;

    public StringParcel(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Returns the raw value, which may be null.
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString and readString keep null, so a null value survives the round trip.
        dest.writeString(value);
    }

    public static final Creator<StringParcel> CREATOR = new Creator<StringParcel>() {
        @Override
        public StringParcel createFromParcel(Parcel in) {
            return new StringParcel(in.readString());
        }

        @Override
        public StringParcel[] newArray(int size) {
            return new StringParcel[size];
        }
    };
}
