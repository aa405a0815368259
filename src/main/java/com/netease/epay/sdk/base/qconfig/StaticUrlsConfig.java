/*
 * Stores the static-URL JSON as json receives it; queryUrl reads one key and substitutes the
 * caller's default.
 */
package com.netease.epay.sdk.base.qconfig;

import org.json.JSONObject;

/**
 * The SDK's fixed page addresses, from the config "epaysdk_static_urls".
 */
public class StaticUrlsConfig implements IConfigFromJson {
    private JSONObject urls;

    @Override
    public IConfigFromJson json(JSONObject json) {
        urls = json;
        return this;
    }

    /**
     * The address under the key; the given one when the config holds none.
     */
    public String queryUrl(String key, String defaultUrl) {
        String url = urls != null ? urls.optString(key) : null;
        // A null table and an absent or empty value (optString gives "" for a missing key) both
        // yield defaultUrl.
        return url == null || url.isEmpty() ? defaultUrl : url;
    }
}
