/*
 * Parcelable login credentials whose fixed login type decides which string fields must be set.
 * validateData checks those fields, and the parcel methods copy every field so the object can
 * travel between components.
 */
package com.netease.epay.sdk.base.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * The user's credentials as the SDK keeps them (made by UserCredentials.intern() or from the app's
 * outer account).
 */
public class UserCredentialsInternal implements Parcelable {

    public enum LoginType {
        NULL, TOKEN, COOKIE, ACCOUNT, CHANNELWALLET, THIRD_PARTY, MARKET, POPO;

        /**
         * The login type an outer account type names; an unknown one is a plain outer account.
         */
        public static LoginType getOutAccountType(String accountType) {
            // Compares names case-insensitively: "cookie" gives COOKIE and "popo" gives POPO,
            // while null or an unknown name such as "wx" falls back to ACCOUNT. The text "null"
            // matches NULL.
            for (LoginType type : values()) {
                if (type.name().equalsIgnoreCase(accountType)) {
                    return type;
                }
            }
            return ACCOUNT;
        }
    }

    private final LoginType loginType;
    public String loginId;
    public String loginToken;
    public String loginKey;
    public String cookie;
    public String cookieType;
    public String outerAccountId;
    public String accountType;
    /**
     * The login account's name (the URS account a login through the switch-account module gives).
     */
    public String ssn;

    public UserCredentialsInternal(LoginType loginType) {
        // A null type is stored as NULL, so the switch in validateData and name() in writeToParcel
        // never see null.
        this.loginType = loginType == null ? LoginType.NULL : loginType;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    /**
     * Whether the fields the login type needs are all given.
     */
    public boolean validateData() {
        // TOKEN needs id and token, COOKIE needs cookie and type, and NULL never passes. Every
        // other type, such as ACCOUNT or POPO, needs only outerAccountId; loginKey and ssn are
        // never checked.
        switch (loginType) {
            case TOKEN:
                return !TextUtils.isEmpty(loginId) && !TextUtils.isEmpty(loginToken);
            case COOKIE:
                return !TextUtils.isEmpty(cookie) && !TextUtils.isEmpty(cookieType);
            case NULL:
                return false;
            default:
                return !TextUtils.isEmpty(outerAccountId);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor; a new field goes in
        // the same position in both.
        dest.writeString(loginType.name());
        dest.writeString(loginId);
        dest.writeString(loginToken);
        dest.writeString(loginKey);
        dest.writeString(cookie);
        dest.writeString(cookieType);
        dest.writeString(outerAccountId);
        dest.writeString(accountType);
        dest.writeString(ssn);
    }

    protected UserCredentialsInternal(Parcel in) {
        // valueOf throws for a name that no constant has, so the enum names must match what
        // writeToParcel wrote.
        loginType = LoginType.valueOf(in.readString());
        loginId = in.readString();
        loginToken = in.readString();
        loginKey = in.readString();
        cookie = in.readString();
        cookieType = in.readString();
        outerAccountId = in.readString();
        accountType = in.readString();
        ssn = in.readString();
    }

    public static final Creator<UserCredentialsInternal> CREATOR = new Creator<UserCredentialsInternal>() {
        @Override
        public UserCredentialsInternal createFromParcel(Parcel in) {
            return new UserCredentialsInternal(in);
        }

        @Override
        public UserCredentialsInternal[] newArray(int size) {
            return new UserCredentialsInternal[size];
        }
    };
}
