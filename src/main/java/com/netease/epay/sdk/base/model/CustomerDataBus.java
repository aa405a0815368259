/*
 * Carries the parameters that the host app passes in to the SDK: user credentials, platform
 * signature, order and account IDs, and merchant and extra JSON strings. It also carries crypto
 * values inherited from CryptoFactor. Helper methods read flags out of the JSON strings, or strip
 * the wallet pay strategy from appParam. Parcelable support lets the bus cross Android components,
 * and deepCopy reuses it by writing and reading a Parcel. coreAccountId, crosId, ssid, epayCookie,
 * epayCookieExpTimeStamp and originEpayCookie are left out of the parcel and out of updateParams,
 * so copies hold their defaults for them.
 */
package com.netease.epay.sdk.base.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.epay.brick.crypto.CryptoFactor;
import com.netease.epay.sdk.base.core.UserCredentialsInternal;
import com.netease.epay.sdk.base.util.ExceptionUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各参数传递用类。客户端接入时传入，SDK内部使用。
 */

public class CustomerDataBus extends CryptoFactor implements Parcelable {
    public String coreAccountId;

    public String crosId;

    public String ssid;

    public String epayCookie;

    public long epayCookieExpTimeStamp;

    // 服务端返回的原始cookie
    public String originEpayCookie;
    public String orderPlatformId;

    /**
     * 平台信息
     */
    public String appPlatformId;

    /**
     * App端传下来的timestamp
     */
    public String timeStamp;

    /**
     * 商户参数（JSON），可包含 merchantWalletPayStrategy
     */
    public String appParam;

    public String bizParamInfo;

    /**
     * 订单id
     */
    public String orderId;

    /**
     * 原始订单id
     */
    public String originOrderId;

    public String accountId;

    public String displayAccountId;

    /**
     * 额外信息（JSON），包含 risk_biz_type 时走风控流程
     */
    public String extraJsonData;

    public UserCredentialsInternal userCredentials;

    public String platformSign;

    /**
     * platformSign的有效期
     */
    public String platformSignExpireTime;

    /**
     * 是否使用lite版参数
     */
    public boolean useLiteParam = false;

    public CustomerDataBus() {
    }

    /**
     * Parses appParam and removes merchantWalletPayStrategy; appParam is rewritten only when that
     * key was present, otherwise the original string is kept unchanged. For example,
     * {"a":1,"merchantWalletPayStrategy":{}} becomes {"a":1}. Malformed JSON prints a stack trace
     * and leaves appParam as it was.
     */
    public void clearAppParamPayStrategy() {
        if (appParam != null) {
            try {
                JSONObject json = new JSONObject(appParam);
                if (json.has("merchantWalletPayStrategy")) {
                    json.remove("merchantWalletPayStrategy");
                    appParam = json.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies by round trip: writeParcelable stores the class name and the writeToParcel output.
     * Rewinding to position 0 is needed, or the read would start past the written data.
     */
    public CustomerDataBus deepCopy() {
        Parcel p = null;
        try {
            p = Parcel.obtain();
            p.writeParcelable(this, 0);
            p.setDataPosition(0);
            return p.readParcelable(getClass().getClassLoader());
        } finally {
            if (p != null) {
                // Recycling in finally returns the Parcel to the pool even if reading throws.
                p.recycle();
            }
        }
    }

    public UserCredentialsInternal.LoginType getUserLoginType() {
        // Returns the NULL constant rather than a null reference when no credentials are set.
        return userCredentials != null ? userCredentials.getLoginType() : UserCredentialsInternal.LoginType.NULL;
    }

    /**
     * True only when appParam parses and merchantWalletPayStrategy is a JSON object. A string or
     * number under that key gives false, and malformed JSON is reported with its code and also
     * gives false.
     */
    public boolean isMerChantEwallet() {
        if (!TextUtils.isEmpty(appParam)) {
            try {
                JSONObject appParamJson = new JSONObject(appParam);
                JSONObject merWallet = appParamJson.optJSONObject("merchantWalletPayStrategy");
                if (merWallet != null) return true;
            } catch (JSONException e) {
                ExceptionUtil.handleException(e, "EP1952_P");
            }
        }
        return false;
    }

    public boolean shouldGoWithRisk() {
        // Plain substring test, so risk_biz_type found anywhere in the text counts, even inside a
        // value.
        return !TextUtils.isEmpty(extraJsonData) && extraJsonData.contains("risk_biz_type");
    }

    /**
     * Copies the same fields that the parcel carries. The copy is by reference, so userCredentials
     * ends up shared with src.
     */
    public void updateParams(CustomerDataBus src) {
        userCredentials = src.userCredentials;
        platformSign = src.platformSign;
        platformSignExpireTime = src.platformSignExpireTime;
        appPlatformId = src.appPlatformId;
        orderPlatformId = src.orderPlatformId;
        timeStamp = src.timeStamp;
        appParam = src.appParam;
        bizParamInfo = src.bizParamInfo;
        orderId = src.orderId;
        sessionId = src.sessionId;
        wordStart = src.wordStart;
        wordEnd = src.wordEnd;
        mStart = src.mStart;
        mEnd = src.mEnd;
        nStart = src.nStart;
        nEnd = src.nEnd;
        originOrderId = src.originOrderId;
        accountId = src.accountId;
        displayAccountId = src.displayAccountId;
        extraJsonData = src.extraJsonData;
        this.useLiteParam = src.useLiteParam;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly, because a Parcel stores
        // no field names. A boolean is written as 1 or 0.
        dest.writeParcelable(this.userCredentials, flags);
        dest.writeString(this.platformSign);
        dest.writeString(this.platformSignExpireTime);
        dest.writeString(this.appPlatformId);
        dest.writeString(this.orderPlatformId);
        dest.writeString(this.timeStamp);
        dest.writeString(this.appParam);
        dest.writeString(this.bizParamInfo);
        dest.writeString(this.orderId);
        dest.writeString(this.sessionId);
        dest.writeInt(this.wordStart);
        dest.writeInt(this.wordEnd);
        dest.writeInt(this.mStart);
        dest.writeInt(this.mEnd);
        dest.writeInt(this.nStart);
        dest.writeInt(this.nEnd);
        dest.writeString(this.originOrderId);
        dest.writeString(this.accountId);
        dest.writeString(this.displayAccountId);
        dest.writeString(this.extraJsonData);
        dest.writeInt(this.useLiteParam ? 1 : 0);
    }

    /**
     * Reads in the same order that writeToParcel wrote; useLiteParam is true only for 1.
     */
    protected CustomerDataBus(Parcel in) {
        this.userCredentials = in.readParcelable(UserCredentialsInternal.class.getClassLoader());
        this.platformSign = in.readString();
        this.platformSignExpireTime = in.readString();
        this.appPlatformId = in.readString();
        this.orderPlatformId = in.readString();
        this.timeStamp = in.readString();
        this.appParam = in.readString();
        this.bizParamInfo = in.readString();
        this.orderId = in.readString();
        this.sessionId = in.readString();
        this.wordStart = in.readInt();
        this.wordEnd = in.readInt();
        this.mStart = in.readInt();
        this.mEnd = in.readInt();
        this.nStart = in.readInt();
        this.nEnd = in.readInt();
        this.originOrderId = in.readString();
        this.accountId = in.readString();
        this.displayAccountId = in.readString();
        this.extraJsonData = in.readString();
        this.useLiteParam = in.readInt() == 1;
    }

    /**
     * Android looks up CREATOR by name when readParcelable rebuilds this class, deepCopy included.
     */
    public static final Parcelable.Creator<CustomerDataBus> CREATOR = new Parcelable.Creator<CustomerDataBus>() {
        @Override
        public CustomerDataBus createFromParcel(Parcel source) {
            return new CustomerDataBus(source);
        }

        @Override
        public CustomerDataBus[] newArray(int size) {
            return new CustomerDataBus[size];
        }
    };
}
