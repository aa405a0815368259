/*
 * Reads three password-free payment demotion switches from the config
 * "EP_SDK_AOS_Passwd_Free_Pay_Demotion_Config" and answers whether each applies to this SDK build
 * or device. query caches the instance only after json ran on non-null input without throwing;
 * otherwise it returns an uncached object whose switches read false. isDemotionOpen is the shared
 * test behind freePayDemotion, openDemotion and openWhenPayDemotion. The tips accessors return
 * each entry's text.
 */
package com.netease.epay.sdk.base.qconfig;

import android.os.Build;

import com.netease.epay.sdk.base.util.ExceptionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 免密支付相关的降级开关,包括3个：
 * // 1.密码的展示更改为免密支付
 * // 2.免密支付入口
 * // 3.付款时的免密支付开启设置入口
 */
public class PasswdFreePayDemotionConfig implements IConfigFromJson {
    private static PasswdFreePayDemotionConfig instance;
    private DemotionConfig freePayConfig;
    private DemotionConfig openConfig;
    private DemotionConfig openWhenPayConfig;
    /**
     * Set only by a json call with non-null input that did not throw before its last step.
     */
    private boolean initFlag;
    private static final String KEY_FREE_PAY_DEMOTION = "passwdFreePay";
    private static final String KEY_OPEN_DEMOTION = "openPasswdFreePay";
    private static final String KEY_OPEN_WHE_PAY_DEMOTION = "openPasswdFreePayWhenPay";

    public static PasswdFreePayDemotionConfig query() {
        if (instance != null) {
            return instance;
        }
        PasswdFreePayDemotionConfig config = new PasswdFreePayDemotionConfig();
        ConfigQuery.getInstance().queryCfg("EP_SDK_AOS_Passwd_Free_Pay_Demotion_Config", config);
        if (config.initFlag)
            instance = config;
        return config;
    }


    public boolean freePayDemotion() {
        return isDemotionOpen(freePayConfig);
    }

    /**
     * Returns an empty string only if json never built the entry. After a successful parse the
     * entry exists, and its tips is empty when the key was missing.
     */
    public String getFreePayDemotionTips() {
        if (freePayConfig != null) {
            return freePayConfig.tips;
        }
        return "";
    }

    public String getOpenDemotionTips() {
        if (openConfig != null) {
            return openConfig.tips;
        }
        return "";
    }

    /**
     * The switch must be on, and either list may match. With downgradeSwitch true, sdkVersion
     * ["android7.13.4"] and systemVersion ["30"] on a device with SDK_INT 30, it returns true.
     * With the switch false, it returns false whatever the lists hold.
     */
    public boolean isDemotionOpen(DemotionConfig demotionConfig) {
        //是否打开开关，且sdk版本或系统版本在控制范围内
        return demotionConfig != null && demotionConfig.downgradeSwitch
                && (isInBlockList(demotionConfig.sdkVersionList, "android7.13.5")
                || isInBlockList(demotionConfig.systemVersionList, String.valueOf(Build.VERSION.SDK_INT)));
    }

    /**
     * A null list never matches, and "*" matches any value; otherwise the match is exact.
     */
    public boolean isInBlockList(List<String> blockList, String str) {
        return blockList != null && (blockList.contains("*") || blockList.contains(str));
    }

    @Override
    public IConfigFromJson json(JSONObject json) {
        try {
            if (json != null) {
                // Each entry is built even when its key is absent, so a missing key gives
                // downgradeSwitch false rather than a null field.
                openWhenPayConfig = new DemotionConfig(json.optJSONObject(KEY_OPEN_WHE_PAY_DEMOTION));
                openConfig = new DemotionConfig(json.optJSONObject(KEY_OPEN_DEMOTION));
                freePayConfig = new DemotionConfig(json.optJSONObject(KEY_FREE_PAY_DEMOTION));
                initFlag = true;
            }
        } catch (Exception e) {
            // An exception leaves initFlag false, so this object is returned but not cached.
            ExceptionUtil.handleException(e, "EP01F2");
        }
        return this;
    }

    public boolean openDemotion() {
        return isDemotionOpen(openConfig);
    }


    public boolean openWhenPayDemotion() {
        return isDemotionOpen(openWhenPayConfig);
    }

    public class DemotionConfig {
        private boolean downgradeSwitch;
        private List<String> sdkVersionList;
        private List<String> systemVersionList;
        private String tips;

        public DemotionConfig(JSONObject demotionJson) {
            if (demotionJson != null) {
                // optBoolean yields false when the key is missing.
                downgradeSwitch = demotionJson.optBoolean("downgradeSwitch");
                JSONArray sdkVersionJson = demotionJson.optJSONArray("sdkVersion");
                if (sdkVersionJson != null) {
                    sdkVersionList = new ArrayList<>();
                    for (int i = 0; i < sdkVersionJson.length(); i++) {
                        sdkVersionList.add(sdkVersionJson.optString(i));
                    }
                }
                JSONArray systemVersionJson = demotionJson.optJSONArray("systemVersion");
                if (systemVersionJson != null) {
                    systemVersionList = new ArrayList<>();
                    for (int i = 0; i < systemVersionJson.length(); i++) {
                        systemVersionList.add(systemVersionJson.optString(i));
                    }
                }
                // Tips become an empty string when the key is missing.
                tips = demotionJson.optString("tips");
            }
        }
    }
}
