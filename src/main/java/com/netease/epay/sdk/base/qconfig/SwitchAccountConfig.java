/*
 * query fills a fresh instance through ConfigQuery and returns that instance itself, not
 * queryCfg's result. Until json runs, quick switch is off and mailUrl is null.
 */
package com.netease.epay.sdk.base.qconfig;

import org.json.JSONObject;

/**
 * The account-switch config ("NEP_SwitchAccount_Config"): whether the quick switch is on, and the
 * page where a mail account's password is retrieved.
 */
public class SwitchAccountConfig implements IConfigFromJson {
    private boolean enableQuickSwitch;
    private String mailUrl;

    public static SwitchAccountConfig query() {
        SwitchAccountConfig config = new SwitchAccountConfig();
        ConfigQuery.getInstance().queryCfg(ConfigConstants.KEY_NEP_SWITCHACCOUNT_CONFIG, config);
        return config;
    }

    public boolean isEnableQuickSwitch() {
        return enableQuickSwitch;
    }

    public String getMailUrl() {
        return mailUrl;
    }

    @Override
    public IConfigFromJson json(JSONObject json) {
        if (json != null) {
            // optBoolean without a default gives false for a missing or non-boolean value.
            enableQuickSwitch = json.optBoolean("enableQuickSwitch");
            // The null fallback keeps mailUrl null, not empty, when the key is absent.
            mailUrl = json.optString("ursEmailForgetPasswordUrl", null);
        }
        return this;
    }
}
