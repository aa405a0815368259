/*
 * Carries a known phone between Android components as a Parcelable. writeToParcel writes the mask
 * and then the encrypted form, and the Parcel constructor reads them back in that same order.
 */
package com.netease.epay.sdk.bindurs.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A phone the server already knows (the card's): shown masked, sent encrypted.
 */
public class MobileAccountInfo implements Parcelable {
    public String mobileMask;
    public String mobileEncrypt;

    public MobileAccountInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; swapping either side would put the
     * mask into mobileEncrypt.
     */
    protected MobileAccountInfo(Parcel in) {
        mobileMask = in.readString();
        mobileEncrypt = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mobileMask);
        dest.writeString(mobileEncrypt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds instances from a Parcel through this field, so it must stay public static
     * final and keep the name CREATOR.
     */
    public static final Creator<MobileAccountInfo> CREATOR = new Creator<MobileAccountInfo>() {
        @Override
        public MobileAccountInfo createFromParcel(Parcel in) {
            return new MobileAccountInfo(in);
        }

        @Override
        public MobileAccountInfo[] newArray(int size) {
            return new MobileAccountInfo[size];
        }
    };
}
