/*
 * Target host and timeout for the ping collector, with timeout_ms defaulting to 5000 when absent;
 * setting this object on NetMonitorConfig is what enables ping.
 */
package com.netease.epay.sdk.base.monitor.config;

import com.google.gson.annotations.SerializedName;

public class PingConfigOpt {

    @SerializedName("host")
    private String host;
    
    @SerializedName("timeout_ms")
    private int timeoutMs = 5000;

    public String getHost() {
        return host;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }


    public void setHost(String host) {
        this.host = host;
    }

    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }
}
