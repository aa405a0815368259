/*
 * Keeps the page's network-monitor config, which is null when the JSON or its "config" key is
 * absent or is not an object.
 */
package com.netease.epay.sdk.h5c.msg;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

public class NetworkMonitorMsg extends BaseMsg {
    public JSONObject config;

    public NetworkMonitorMsg(JSONObject json) {
        if (json != null) {
            config = json.optJSONObject("config");
        }
    }
}
