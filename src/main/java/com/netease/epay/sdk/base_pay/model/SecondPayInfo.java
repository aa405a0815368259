/*
 * Carries the retry guide as a Parcelable, so it can travel in a page's arguments or an Intent.
 * The Parcel constructor and writeToParcel must move the same fields in the same order.
 */
package com.netease.epay.sdk.base_pay.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The guide to pay again after a failed payment: the way to pay the server recommends, its card,
 * why the payment failed and whether verification may be skipped.
 */
public class SecondPayInfo implements Parcelable {
    public String recommendSwitchPayMethod;
    public String secondPayGuideMsg;
    public boolean validateFree;
    public String quickPayId;
    public String bankStyleId;
    /**
     * A string in this class, so it is parcelled with writeString.
     */
    public String supportGateSign;
    public String failReason;
    public String bankId;

    public SecondPayInfo() {
    }

    protected SecondPayInfo(Parcel in) {
        recommendSwitchPayMethod = in.readString();
        secondPayGuideMsg = in.readString();
        // Reads follow the write order exactly. A new field must go at the same place in both
        // methods, or every later field is read from the wrong bytes.
        validateFree = in.readByte() != 0;
        quickPayId = in.readString();
        bankStyleId = in.readString();
        supportGateSign = in.readString();
        failReason = in.readString();
        bankId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(recommendSwitchPayMethod);
        dest.writeString(secondPayGuideMsg);
        // The boolean travels as one byte, true as 1 and false as 0; on reading, any non-zero byte
        // is true.
        dest.writeByte((byte) (validateFree ? 1 : 0));
        dest.writeString(quickPayId);
        dest.writeString(bankStyleId);
        dest.writeString(supportGateSign);
        dest.writeString(failReason);
        dest.writeString(bankId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SecondPayInfo> CREATOR = new Creator<SecondPayInfo>() {
        @Override
        public SecondPayInfo createFromParcel(Parcel in) {
            return new SecondPayInfo(in);
        }

        @Override
        public SecondPayInfo[] newArray(int size) {
            return new SecondPayInfo[size];
        }
    };
}
