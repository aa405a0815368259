/*
 * Holds one of three kinds of login data, each tagged with a LoginType: a token triple (loginId,
 * loginToken, loginKey), a cookie pair, or an outer account id. Instances come from the builder
 * subclasses or the deprecated static factories. They are passed between Android components as a
 * Parcelable, and intern() turns them into a UserCredentialsInternal for the rest of the SDK. The
 * Build constructor picks the type from the builder's runtime class. The Parcel constructor and
 * writeToParcel must stay in the same field order.
 */
package com.netease.epay.sdk.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.epay.sdk.base.core.UserCredentialsInternal;

/**
 *  用户身份凭证,旧的init方法已经废弃，请使用Build方式创建:
 *  UserCredentials userCredentials = new UserCredentials.BuildLoginId().loginId().loginToken().loginKey().build()
 *  或 UserCredentials userCredentials = new UserCredentials.BuildCookie().cookie().cookieType().build()
 *  或 UserCredentials userCredentials = new UserCredentials.BuildAccount().outerAccountId().build()
 */

public class UserCredentials implements Parcelable {

    private String loginId;
    private String loginToken;
    private String loginKey;

    private String cookie;
    private String cookieType;

    private String outerAccountId;

    /**
     * Set by the Build constructor or the private type constructor; the other fields only hold
     * values for the kind this tag names. It stays null for a plain Build, whose runtime class
     * matches none of the three branches.
     */
    private UserCredentialsInternal.LoginType loginType;

    /**
     * Fields are read in exactly the order writeToParcel writes them, so any change to one method
     * must be mirrored in the other. loginType is read last, by its enum name, and may be null.
     */
    protected UserCredentials(Parcel in) {
        loginId = in.readString();
        loginToken = in.readString();
        loginKey = in.readString();
        cookie = in.readString();
        cookieType = in.readString();
        outerAccountId = in.readString();
        String type = in.readString();
        // The string must match a constant name exactly, since valueOf throws
        // IllegalArgumentException for any other non-null name.
        loginType = type == null ? null : UserCredentialsInternal.LoginType.valueOf(type);
    }

    /**
     * @deprecated  已经废弃
     * @param accountId 外部账号Id
     * @return userCredentials
     */
    @Deprecated
    public static UserCredentials initWithAccountId(String accountId) {
        // Goes through the private type constructor, so every field other than loginType and
        // outerAccountId stays null.
        UserCredentials userCredentials = new UserCredentials(UserCredentialsInternal.LoginType.ACCOUNT);
        userCredentials.outerAccountId = accountId;
        return userCredentials;
    }

    /**
     * @deprecated  已经废弃
     */
    @Deprecated
    public static UserCredentials initWithCookie(String cookieType, String cookie) {
        UserCredentials userCredentials = new UserCredentials(UserCredentialsInternal.LoginType.COOKIE);
        userCredentials.cookieType = cookieType;
        userCredentials.cookie = cookie;
        return userCredentials;
    }

    /**
     * @deprecated 已经废弃
     */
    @Deprecated
    public static UserCredentials initWithToken(String token, String loginId, String loginKey) {
        UserCredentials userCredentials = new UserCredentials(UserCredentialsInternal.LoginType.TOKEN);
        userCredentials.loginToken = token;
        userCredentials.loginId = loginId;
        userCredentials.loginKey = loginKey;
        return userCredentials;
    }

    /**
     * Copies all six fields whatever the loginType is, so fields that don't belong to the tagged
     * kind arrive as they are, normally null.
     */
    public UserCredentialsInternal intern(){
        UserCredentialsInternal internal = new UserCredentialsInternal(this.loginType);
        internal.loginId = this.loginId;
        internal.loginToken = this.loginToken;
        internal.loginKey = this.loginKey;
        internal.cookie = this.cookie;
        internal.cookieType = this.cookieType;
        internal.outerAccountId = this.outerAccountId;
        return internal;
    }

    @Override
    public String toString() {
        // Prints the six string fields, including token and key values, but leaves loginType out.
        return "UserCredentials{" +
                "loginId='" + loginId + '\'' +
                ", loginToken='" + loginToken + '\'' +
                ", loginKey='" + loginKey + '\'' +
                ", cookie='" + cookie + '\'' +
                ", cookieType='" + cookieType + '\'' +
                ", outerAccountId='" + outerAccountId + '\'' +
                '}';
    }

    /**
     * Seven strings, the last being the loginType name, are written in a fixed order that the
     * Parcel constructor reads back one by one.
     * Adding a field means appending it in both places at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(loginId);
        dest.writeString(loginToken);
        dest.writeString(loginKey);
        dest.writeString(cookie);
        dest.writeString(cookieType);
        dest.writeString(outerAccountId);
        // A null loginType is written as a null string, which the Parcel constructor maps back to
        // null instead of calling valueOf.
        dest.writeString(loginType == null ? null : loginType.name());
    }

    /**
     * Setters return this so calls can be chained; build() is inherited from Build and hands this
     * builder to UserCredentials(Build), which tags the result TOKEN.
     */
    public static class BuildLoginId extends Build {
        private String loginId;
        private String loginToken;
        private String loginKey;

        public BuildLoginId loginId(String loginId) {
            this.loginId = loginId;
            return this;
        }

        public BuildLoginId loginKey(String loginKey) {
            this.loginKey = loginKey;
            return this;
        }

        public BuildLoginId loginToken(String loginToken) {
            this.loginToken = loginToken;
            return this;
        }
    }

    /**
     * Its build() yields a COOKIE credential; a setter that is never called leaves that field
     * null.
     */
    public static class BuildCookie extends Build {
        private String cookie;
        private String cookieType;

        /**
         * 设置cookie
         */
        public BuildCookie cookie(String cookie) {
            this.cookie = cookie;
            return this;
        }

        /**
         * 设置cookieType
         */
        public BuildCookie cookieType(String cookieType) {
            this.cookieType = cookieType;
            return this;
        }
    }

    /**
     * Its build() yields an ACCOUNT credential carrying only outerAccountId.
     */
    public static class BuildAccount extends Build {
        private String outerAccountId;

        /**
         * 设置outerAccountId
         */
        public BuildAccount outerAccountId(String outerAccountId) {
            this.outerAccountId = outerAccountId;
            return this;
        }
    }

    /**
     * Base of the three builders; new Build().build() gives credentials with a null loginType and
     * every field null.
     */
    public static class Build {
        public UserCredentials build() {
            return new UserCredentials(this);
        }
    }

    public UserCredentials(Build build) {
        // The three builders are sibling subclasses of Build, so at most one branch matches.
        // Example: new BuildCookie().cookie("c").build() takes the second branch, giving COOKIE
        // with cookie "c" and cookieType null.
        if (build instanceof BuildLoginId) {
            this.loginType = UserCredentialsInternal.LoginType.TOKEN;
            this.loginToken = ((BuildLoginId) build).loginToken;
            this.loginId = ((BuildLoginId) build).loginId;
            this.loginKey = ((BuildLoginId) build).loginKey;
        } else if (build instanceof BuildCookie) {
            this.loginType = UserCredentialsInternal.LoginType.COOKIE;
            this.cookie = ((BuildCookie) build).cookie;
            this.cookieType = ((BuildCookie) build).cookieType;
        } else if (build instanceof BuildAccount) {
            this.loginType = UserCredentialsInternal.LoginType.ACCOUNT;
            this.outerAccountId = ((BuildAccount) build).outerAccountId;
        }
    }

    /**
     * Private, and used only by the three deprecated factories, which then fill in their own
     * fields.
     */
    private UserCredentials(UserCredentialsInternal.LoginType type) {
        this.loginType = type;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel, so it must
     * stay public, static and final under this name.
     */
    public static final Creator<UserCredentials> CREATOR = new Creator<UserCredentials>() {
        @Override
        public UserCredentials createFromParcel(Parcel in) {
            return new UserCredentials(in);
        }

        @Override
        public UserCredentials[] newArray(int size) {
            return new UserCredentials[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written, with no file descriptors.
        return 0;
    }
}
