/*
 * Gson-mapped switches that choose which network-capability properties
 * NetworkCapabilitiesCollector records. The orchestrator passes this object, or null, straight
 * through from NetMonitorConfig.
 */
package com.netease.epay.sdk.base.monitor.config;

import com.google.gson.annotations.SerializedName;

public class NetworkCapabilitiesConfigOpt {
    /**
     * Every flag defaults to false, so a property is collected only when its key is set to true in
     * the JSON.
     */
    @SerializedName("collect_suspended")
    private boolean collectSuspended = false;
    @SerializedName("collect_validated")
    private boolean collectValidated = false;
    @SerializedName("collect_internet_capability")
    private boolean collectInternetCapability = false;
    @SerializedName("collect_metered")
    private boolean collectMetered = false;

    public boolean isCollectInternetCapability() {
        return collectInternetCapability;
    }

    public boolean isCollectMetered() {
        return collectMetered;
    }

    public boolean isCollectSuspended() {
        return collectSuspended;
    }

    public boolean isCollectValidated() {
        return collectValidated;
    }

    public void setCollectInternetCapability(boolean collectInternetCapability) {
        this.collectInternetCapability = collectInternetCapability;
    }

    public void setCollectMetered(boolean collectMetered) {
        this.collectMetered = collectMetered;
    }

    public void setCollectSuspended(boolean collectSuspended) {
        this.collectSuspended = collectSuspended;
    }

    public void setCollectValidated(boolean collectValidated) {
        this.collectValidated = collectValidated;
    }
}
