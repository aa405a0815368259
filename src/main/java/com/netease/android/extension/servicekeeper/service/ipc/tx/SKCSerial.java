/*
 * Identifies one IPC client by an immutable string id that parcels as a single string and compares
 * by value, so it can key maps and still match after a parcel round trip.
 */
package com.netease.android.extension.servicekeeper.service.ipc.tx;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Names one IPC client (one process's connection).
 */
public class SKCSerial implements Parcelable {
    private final String id;

    public SKCSerial(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals counts two null ids as equal, so two serials with null ids are equal.
        return o instanceof SKCSerial && TextUtils.equals(((SKCSerial) o).id, id);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: every serial with a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "SKCSerial(" + id + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    public static final Creator<SKCSerial> CREATOR = new Creator<SKCSerial>() {
        @Override
        public SKCSerial createFromParcel(Parcel in) {
            return new SKCSerial(in.readString());
        }

        @Override
        public SKCSerial[] newArray(int size) {
            return new SKCSerial[size];
        }
    };
}
