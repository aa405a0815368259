/*
 * Reads a storage entry's key, value and persistence flag from the page's JSON; the key sits
 * behind a getter while the value and the flag are public fields.
 */
package com.netease.epay.sdk.h5c.msg;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

/**
 * A value an H5C page keeps: in memory for the flow, or persisted.
 */
public class H5cStorageMsg extends BaseMsg {
    private String key;
    public String value;
    public boolean isPersistence;

    public H5cStorageMsg(JSONObject json) {
        if (json == null) {
            return;
        }
        key = json.optString("key");
        // The null fallback tells an absent value apart from an empty one, unlike the key, which
        // falls back to an empty string.
        value = json.optString("value", null);
        isPersistence = json.optBoolean("isPersistence");
    }

    public String getKey() {
        return key;
    }
}
