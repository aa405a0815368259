/*
 * Carries a suggested action, made up of title, way, content, sub content and two flags, and
 * implements Parcelable so it can travel in a Bundle or Intent. The Parcel constructor and
 * writeToParcel must keep the same field order, and each boolean is stored as the int 1 or 0.
 */
package com.netease.epay.sdk.base.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A way out the server suggests with an error: its button title and what it does (way, content).
 */
public class SuggestAction implements Parcelable {
    public String title;
    public String way;
    public String content;
    public String subContent;
    public boolean quitAfterClose;
    public boolean hideBackButton;

    public SuggestAction() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a new field must be added at
     * the same place in both, or later fields will shift.
     */
    protected SuggestAction(Parcel in) {
        title = in.readString();
        way = in.readString();
        content = in.readString();
        subContent = in.readString();
        // Any int other than 1 reads back as false.
        quitAfterClose = in.readInt() == 1;
        hideBackButton = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(way);
        dest.writeString(content);
        dest.writeString(subContent);
        dest.writeInt(quitAfterClose ? 1 : 0);
        dest.writeInt(hideBackButton ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Parcelable requires this field; Android uses it to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<SuggestAction> CREATOR = new Creator<SuggestAction>() {
        @Override
        public SuggestAction createFromParcel(Parcel in) {
            return new SuggestAction(in);
        }

        @Override
        public SuggestAction[] newArray(int size) {
            return new SuggestAction[size];
        }
    };
}
