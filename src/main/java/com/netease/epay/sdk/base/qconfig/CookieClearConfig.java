/*
 * query builds an empty config, hands it to ConfigQuery under "NEP_SDK_AOS_Cookie_Clear_Config",
 * and returns that same instance. As a result, cookieNames holds only what json added to it.
 */
package com.netease.epay.sdk.base.qconfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The cookies that earlier SDK versions left on the web pages' domain, to be cleared once.
 */
public class CookieClearConfig implements IConfigFromJson {
    public final List<String> cookieNames = new ArrayList<>();

    public static CookieClearConfig query() {
        CookieClearConfig config = new CookieClearConfig();
        ConfigQuery.getInstance().queryCfg("NEP_SDK_AOS_Cookie_Clear_Config", config);
        return config;
    }

    @Override
    public IConfigFromJson json(JSONObject json) {
        // A null json or a missing cookieNames array leaves the list empty.
        JSONArray names = json != null ? json.optJSONArray("cookieNames") : null;
        if (names != null) {
            for (int i = 0; i < names.length(); i++) {
                cookieNames.add(names.optString(i));
            }
        }
        return this;
    }
}
