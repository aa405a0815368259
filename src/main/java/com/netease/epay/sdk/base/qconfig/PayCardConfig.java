/*
 * Holds bank codes whose authorization codes count as invalid and a one-key add-card-pay switch,
 * read from the config "EP_SDK_AOS_Pay_Card_Config". query returns the static payCardConfig when
 * it is set; otherwise it builds and queries a new instance on each call. FunSwitcher decides
 * whether the switch is open for the host package.
 */
package com.netease.epay.sdk.base.qconfig;

import android.content.Context;
import android.text.TextUtils;

import com.netease.epay.sdk.base.util.SdkGson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayCardConfig implements IConfigFromJson {
    private static PayCardConfig payCardConfig;

    public List<String> authCodeInvalidList;//授权码失效的银行列表
    public FunSwitcher oneKeyAddCardPay;  //一键加卡支付开关


    public static PayCardConfig query() {
        if (payCardConfig != null)
            return payCardConfig;

        PayCardConfig config = new PayCardConfig();
        ConfigQuery.getInstance().queryCfg("EP_SDK_AOS_Pay_Card_Config", config);

        return config;
    }

    /**
     * A null list or empty bankCode gives false; otherwise it is an exact, case-sensitive match.
     */
    public boolean isAuthCodeInvalid(String bankCode) {
        if (authCodeInvalidList != null && !TextUtils.isEmpty(bankCode)) {
            return authCodeInvalidList.contains(bankCode);
        }
        return false;
    }

    @Override
    public IConfigFromJson json(JSONObject json) {
        if (json != null) {
            JSONArray invalidListArray = json.optJSONArray("auth_code_invalid_list");
            if (invalidListArray != null) {
                authCodeInvalidList = new ArrayList<>();
                for (int i = 0; i < invalidListArray.length(); i++) {
                    authCodeInvalidList.add(invalidListArray.optString(i));
                }
            }
            // A missing key gives an empty string, for which Gson returns null, so callers must
            // null-check oneKeyAddCardPay. Malformed JSON makes Gson throw, and nothing here
            // catches it.
            oneKeyAddCardPay = SdkGson.getGson().fromJson(json.optString("oneKeyAddCardPay"), FunSwitcher.class);
        }
        return this;
    }

    public static class FunSwitcher {
        /**
         * Defaults to true, and Gson keeps that default when "enable" is absent because the class
         * has a no-arg constructor.
         */
        private boolean enable = true;
        private List<String> sdkVersionBlackList, pkgBlackList;

        private boolean isBlackSdkVersion(String epV) {
            if (sdkVersionBlackList != null && epV != null) {
                return sdkVersionBlackList.contains(epV);
            }
            return false;
        }

        private boolean isInBlackList(Context context) {
            return context != null && pkgBlackList != null && pkgBlackList.contains(context.getPackageName());
        }

        /**
         * If enable is true but the host package is in pkgBlackList, this returns false. A null
         * context skips the package check.
         */
        public boolean isOpen(Context context) {
            return enable && !isInBlackList(context) && !isBlackSdkVersion("android7.13.5");
        }
    }
}
