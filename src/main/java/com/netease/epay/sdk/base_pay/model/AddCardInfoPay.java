/*
 * Holds the add-card answer for paying by card: amount carries the order's figures and nests the
 * card's deduction in precardInfo. The inner Amount is Parcelable so it can be put into a page's
 * arguments.
 */
package com.netease.epay.sdk.base_pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.epay.sdk.base.model.AddCardInfo;

/**
 * The answer to the add-card SMS request when the card pays the order: the card's details and
 * the order's amount with what the card takes off it.
 */
public class AddCardInfoPay extends AddCardInfo {
    public Amount amount;

    public static class PrepayInfo {
        public String deductionAmount;
    }

    /**
     * The order's amount as the SMS page shows it; it travels in the page's arguments.
     */
    public static class Amount implements Parcelable {
        public PrepayInfo precardInfo;
        public String prepayAmount;

        public Amount() {
        }

        /**
         * Reads back what writeToParcel wrote, in the same order. The parcel carries prepayAmount
         * alone, so a copy built here has precardInfo null.
         */
        protected Amount(Parcel in) {
            prepayAmount = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(prepayAmount);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Amount> CREATOR = new Creator<Amount>() {
            @Override
            public Amount createFromParcel(Parcel in) {
                return new Amount(in);
            }

            @Override
            public Amount[] newArray(int size) {
                return new Amount[size];
            }
        };
    }
}
