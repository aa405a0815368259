/*
 * Carries one payment account between Android components as a Parcelable. Its three strings are
 * written and read back in one fixed order: id, shown id, then the encrypted phone.
 */
package com.netease.epay.sdk.bindurs.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A payment account the user may bind: its id, how it is shown, and its phone encrypted.
 */
public class PayAccount implements Parcelable {
    public String accountId;
    public String displayAccountId;
    public String mobileEncrypt;

    public PayAccount() {
    }

    /**
     * Reads in the order writeToParcel writes; adding a field means adding it at the same position
     * on both sides.
     */
    protected PayAccount(Parcel in) {
        accountId = in.readString();
        displayAccountId = in.readString();
        mobileEncrypt = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountId);
        dest.writeString(displayAccountId);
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
    public static final Creator<PayAccount> CREATOR = new Creator<PayAccount>() {
        @Override
        public PayAccount createFromParcel(Parcel in) {
            return new PayAccount(in);
        }

        @Override
        public PayAccount[] newArray(int size) {
            return new PayAccount[size];
        }
    };
}
