// Stand-in for the payment SDK's error and performance reporting library (com.netease.epay.lib.sentry),
// which no registry serves: events and transactions are kept in memory and logged, nothing is sent.
package com.netease.epay.lib.sentry;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class SentryTags extends HashMap<String, String> {

    public static SentryTags from(JSONObject json) {
        SentryTags tags = new SentryTags();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                tags.put(key, json.optString(key));
            }
        }
        return tags;
    }
}
