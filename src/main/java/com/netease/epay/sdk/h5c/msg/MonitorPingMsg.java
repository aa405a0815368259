/*
 * Carries a ping request made of a host, a timeout in milliseconds and a count, filled either by
 * Gson through the annotated fields or by the JSONObject constructor, which alone supplies
 * defaults.
 */
package com.netease.epay.sdk.h5c.msg;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

public class MonitorPingMsg extends BaseMsg {
    @SerializedName("host")
    public String host;

    @SerializedName("timeout_ms")
    public int timeoutMs;

    @SerializedName("count")
    public int count;

    public MonitorPingMsg() {
    }

    public int getCount() {
        return count;
    }

    public String getHost() {
        return host;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public MonitorPingMsg(JSONObject json) {
        super(json);
        // With a null object the fields keep their Java defaults (null, 0, 0), unlike the 5000 and
        // 4 used below when keys are absent.
        if (json == null) {
            return;
        }

        host = json.optString("host", null);
        timeoutMs = json.optInt("timeout_ms", 5000);
        count = json.optInt("count", 4);
    }
}
