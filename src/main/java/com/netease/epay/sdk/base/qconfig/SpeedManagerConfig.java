/*
 * Parses the speed-manager config into three parts: an on/off flag, an optional package blacklist
 * decoded with Gson, and a map from business type to PageSpeedConfig. isEnable combines the flag
 * with the blacklist for the host app. containsBizType and getPageSpeedConfig read the map that
 * json fills.
 */
package com.netease.epay.sdk.base.qconfig;

import com.google.gson.reflect.TypeToken;
import com.netease.epay.sdk.base.speed.PageSpeedConfig;
import com.netease.epay.sdk.base.util.SdkGson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Which businesses' pages are speed-measured ("EP_SDK_AOS_Speed_Manager_Config"): on or off, the
 * app packages left out, and each business's page config.
 */
public class SpeedManagerConfig implements IConfigFromJson {
    private boolean enable;
    private List<String> pkgBlackList;
    private final Map<String, PageSpeedConfig> pages = new HashMap<>();

    public static SpeedManagerConfig query() {
        return (SpeedManagerConfig) ConfigQuery.getInstance().queryCfg("EP_SDK_AOS_Speed_Manager_Config", new SpeedManagerConfig());
    }

    @Override
    public IConfigFromJson json(JSONObject json) {
        // A missing "enable" key turns measuring off.
        enable = json.optBoolean("enable", false);
        JSONArray black = json.optJSONArray("pkgBlackList");
        // Without the array, pkgBlackList stays null, which isEnable treats as no package
        // excluded.
        if (black != null) {
            pkgBlackList = SdkGson.getGson().fromJson(black.toString(), new TypeToken<List<String>>() {
            }.getType());
        }
        JSONObject bizTypes = json.optJSONObject("bizTypes");
        if (bizTypes != null) {
            java.util.Iterator<String> keys = bizTypes.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each value is read as a string and decoded with Gson; an entry whose decode
                // gives null is skipped, so that business counts as unmeasured.
                PageSpeedConfig page = SdkGson.toObject(bizTypes.optString(key), PageSpeedConfig.class);
                if (page != null) {
                    // pages is never cleared, so a second json call merges entries, and later
                    // values replace earlier ones with the same key.
                    pages.put(key, page);
                }
            }
        }
        return this;
    }

    public boolean isEnable(String hostPkg) {
        return enable && (pkgBlackList == null || !pkgBlackList.contains(hostPkg));
    }

    public boolean containsBizType(String bizType) {
        // A null bizType is rejected before the map lookup.
        return bizType != null && pages.containsKey(bizType);
    }

    public PageSpeedConfig getPageSpeedConfig(String bizType) {
        return pages.get(bizType);
    }
}
