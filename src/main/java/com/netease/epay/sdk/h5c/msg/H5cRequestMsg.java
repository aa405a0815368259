/*
 * Parses the page's request JSON into a url, a method, a body and string maps of params and
 * headers, which are read back through getters; a null JSON returns early and leaves every field
 * null, method included.
 */
package com.netease.epay.sdk.h5c.msg;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A request an H5C page has the app send for it (h5cAjax).
 */
public class H5cRequestMsg extends BaseMsg {
    private String url;
    private String method;
    private String body;
    private Map<String, String> params;
    private Map<String, String> headers;

    public H5cRequestMsg(JSONObject json) {
        if (json == null) {
            return;
        }
        url = json.optString("url");
        // GET is only the fallback for an absent key; with a null JSON this line never runs and
        // method stays null.
        method = json.optString("method", "GET");
        // optString without a fallback gives an empty string, not null, for an absent url or body.
        body = json.optString("body");
        params = toMap(json.optJSONObject("params"));
        headers = toMap(json.optJSONObject("headers"));
    }

    /**
     * Each value is stored through optString, so a number or a nested object becomes its string
     * form; a null or missing object gives null rather than an empty map, so callers must check
     * for null.
     */
    private static Map<String, String> toMap(JSONObject json) {
        if (json == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String k = it.next();
            map.put(k, json.optString(k));
        }
        return map;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getBody() {
        return body;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
