/*
 * Reads the whitelisted urls from remote config and answers membership by exact string match.
 */
package com.netease.epay.sdk.base.qconfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The requests whose results are tracked ("EP_SDK_AOS_Callresult_Whitelist": its "urls").
 */
public class CallresultWhitelist implements IConfigFromJson {
    private final List<String> urls = new ArrayList<>();

    public static boolean isUrlInWhitelist(String url) {
        // A fresh instance is passed on each call, and the returned object is cast to
        // CallresultWhitelist before its urls are read.
        CallresultWhitelist config = (CallresultWhitelist) ConfigQuery.getInstance()
                .queryCfg("EP_SDK_AOS_Callresult_Whitelist", new CallresultWhitelist());
        // The match is exact and case-sensitive; for example, a url with extra query text does not
        // match. A null url gives false.
        return url != null && config.urls.contains(url);
    }

    @Override
    public IConfigFromJson json(JSONObject json) {
        JSONArray array = json.optJSONArray("urls");
        if (array != null) {
            // Entries are appended, never replaced, so json fills the list it is called on.
            for (int i = 0; i < array.length(); i++) {
                urls.add(array.optString(i));
            }
        }
        return this;
    }
}
