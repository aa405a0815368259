/*
 * Reads the "AOS" object of the remote config "NEPDependencyGovernConfig" into six ProtectedConfig
 * entries, and answers whether each protection or demotion is on for this SDK build. query passes
 * a fresh instance to ConfigQuery.queryCfg. It caches that instance in the static field only if
 * json ran on non-null input without throwing. Otherwise it returns the uncached object, where
 * every switch reads false, and the next call queries again. isProtectedOpen is the shared test
 * behind every *Open method. The desc and url accessors fall back to built-in defaults.
 */
package com.netease.epay.sdk.base.qconfig;

import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.util.ExceptionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 依赖治理相关的保护及降级配置
 */

public class DependencyGovernConfig implements IConfigFromJson {
    private static DependencyGovernConfig instance;
    private static final String KEY_AOS = "AOS";
    private static final String KEY_HKE_VERIFY_PROTECTED = "hke_verify_protected";
    private static final String KEY_URS_LOGIN_PROTECTED = "urs_login_protected";
    private static final String KEY_URS_LOGIN_DEMOTION = "urs_login_demotion";
    private static final String KEY_UNION_PAY_PROTECTED = "union_pay_protected";
    private static final String KEY_WEIXIN_PAY_PROTECTED = "weixin_pay_protected";
    private static final String KEY_YIDUN_QUICKPASS_PROTECTED = "yidun_quickpass_protected";
    private ProtectedConfig ursLoginProtectedConfig;
    private ProtectedConfig ursLoginDemotionConfig;
    private ProtectedConfig hkeVerifyProtectedConfig;
    private ProtectedConfig unionPayProtectedConfig;
    private ProtectedConfig weixinPayProtectedConfig;
    private ProtectedConfig yidunQuickpassProtectedConfig;
    /**
     * Becomes true only at the end of a json call that got a non-null object, even if "AOS" or its
     * entries were absent.
     */
    private boolean initFlag;

    public static DependencyGovernConfig query() {
        // Once cached, the config is never queried again for the life of the class.
        if (instance != null) return instance;
        DependencyGovernConfig config = new DependencyGovernConfig();
        ConfigQuery.getInstance().queryCfg("NEPDependencyGovernConfig", config);
        if (config.initFlag) instance = config;
        return config;
    }

    public String hkeVerifyProtectedDesc() {
        if (hkeVerifyProtectedConfig != null && !TextUtils.isEmpty(hkeVerifyProtectedConfig.desc))
            return hkeVerifyProtectedConfig.desc;
        // Built-in text used when the entry is absent or its desc is empty.
        return "当日额度超限";
    }

    public boolean hkeVerifyProtectedOpen() {
        return isProtectedOpen(hkeVerifyProtectedConfig);
    }

    /**
     * Requires status exactly 1 and a version list holding "*" or the literal "android7.13.5".
     * With status 1 and ["*"] it returns true. With status 1 and ["android7.13.4"] it returns
     * false. With a missing list it returns false.
     */
    public boolean isProtectedOpen(ProtectedConfig protectedConfig) {
        return protectedConfig != null && protectedConfig.status == 1
                && protectedConfig.sdkVersionList != null
                && (protectedConfig.sdkVersionList.contains("*") || protectedConfig.sdkVersionList.contains("android7.13.5"));
    }

    @Override
    public IConfigFromJson json(JSONObject json) {
        try {
            if (json != null) {
                // If "AOS" is missing, every field stays null and each *Open returns false, yet
                // initFlag is still set, so that empty result gets cached.
                JSONObject aosJson = json.optJSONObject(KEY_AOS);
                if (aosJson != null) {
                    // A missing key gives a null JSON object, which ProtectedConfig turns into
                    // status 0 with a null list, so the switch reads as off.
                    ursLoginProtectedConfig = new ProtectedConfig(aosJson.optJSONObject(KEY_URS_LOGIN_PROTECTED));
                    ursLoginDemotionConfig = new ProtectedConfig(aosJson.optJSONObject(KEY_URS_LOGIN_DEMOTION));
                    hkeVerifyProtectedConfig = new ProtectedConfig(aosJson.optJSONObject(KEY_HKE_VERIFY_PROTECTED));
                    unionPayProtectedConfig = new ProtectedConfig(aosJson.optJSONObject(KEY_UNION_PAY_PROTECTED));
                    weixinPayProtectedConfig = new ProtectedConfig(aosJson.optJSONObject(KEY_WEIXIN_PAY_PROTECTED));
                    yidunQuickpassProtectedConfig = new ProtectedConfig(aosJson.optJSONObject(KEY_YIDUN_QUICKPASS_PROTECTED));
                }
                initFlag = true;
            }
        } catch (Exception e) {
            // An exception skips setting initFlag, so this partly filled object is returned but
            // not cached.
            ExceptionUtil.handleException(e, "EP01F2");
        }
        return this;
    }

    public boolean unionPayProtectedOpen() {
        return isProtectedOpen(unionPayProtectedConfig);
    }

    public boolean ursLoginDemotionOpen() {
        return isProtectedOpen(ursLoginDemotionConfig);
    }

    public String ursLoginDemotionUrl() {
        if (ursLoginDemotionConfig != null && !TextUtils.isEmpty(ursLoginDemotionConfig.url))
            return ursLoginDemotionConfig.url;
        // Default login URL used when the entry is absent or its url is empty.
        return BaseConstants.EPAY_H5_LOGIN_URL;
    }

    public boolean ursLoginProtectedOpen() {
        return isProtectedOpen(ursLoginProtectedConfig);
    }

    public boolean weixinPayProtectedOpen() {
        return isProtectedOpen(weixinPayProtectedConfig);
    }

    public boolean yidunQuickpassProtectedOpen() {
        return isProtectedOpen(yidunQuickpassProtectedConfig);
    }

    /**
     * Holds one switch entry; its fields are read directly by the outer class.
     */
    public class ProtectedConfig {
        private int status;
        private List<String> sdkVersionList;
        private String url;
        private String desc;

        public ProtectedConfig(JSONObject json) {
            if (json != null) {
                // optInt yields 0 when "status" is missing or not numeric, which counts as closed.
                status = json.optInt("status");
                JSONArray sdkVersionListJson = json.optJSONArray("sdkVersionList");
                if (sdkVersionListJson != null) {
                    sdkVersionList = new ArrayList<>();
                    for (int i = 0; i < sdkVersionListJson.length(); i++) {
                        sdkVersionList.add(sdkVersionListJson.optString(i));
                    }
                }
                // optString yields an empty string for a missing key, which TextUtils.isEmpty
                // treats as empty, so the outer defaults apply.
                url = json.optString("url");
                desc = json.optString("desc");
            }
        }
    }
}
