/*
 * Gson-mapped probe request carrying the host and the timeout in milliseconds; an absent
 * timeout_ms leaves timeoutMs at 0.
 */
package com.netease.epay.sdk.base.monitor.msg;

import com.google.gson.annotations.SerializedName;

public class MonitorPingMsg {
    @SerializedName("host")
    private String host;
    @SerializedName("timeout_ms")
    private int timeoutMs;

    public String getHost() {
        return host;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public void setHost(String host) {
        this.host =host;
    }

    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs =timeoutMs;
    }
}
