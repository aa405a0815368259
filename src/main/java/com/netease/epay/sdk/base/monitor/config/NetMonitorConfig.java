/*
 * Holds the Gson-mapped settings for one network-monitor pass: which collectors run, the ping and
 * capability sub-options, the DNS domains and the timing limits that NetMonitorOrchestrator reads.
 * Field initializers act as the defaults for keys missing from the JSON, because Gson builds the
 * object through its no-arg constructor.
 */
package com.netease.epay.sdk.base.monitor.config;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NetMonitorConfig {

    /**
     * A non-null value here is what turns ping on; see isEnablePing.
     */
    @SerializedName("ping_config")
    private PingConfigOpt pingConfigOpt;
    
    @SerializedName("enable_ping")
    private boolean enablePing = true;
    
    @SerializedName("enable_network_info")
    private boolean enableNetworkInfo = true;
    
    @SerializedName("enable_nstools")
    private boolean enableNsTools = true;

    /**
     * The orchestrator uses the larger of this value and 3000 ms, so values below 3000 have no
     * effect.
     */
    @SerializedName("min_collection_interval_ms")
    private long minCollectionIntervalMs = 10_000L;

    /**
     * The orchestrator replaces zero or negative values with 5000 ms. It bounds the wait on
     * network info and NS tools, and it is only a slow-execution threshold for capabilities and
     * DNS.
     */
    @SerializedName("collection_timeout_ms")
    private long collectionTimeoutMs = 5000L; // 5s

    @SerializedName("disabledMsgList")
    private List<String> disabledMsgList = new ArrayList<>();

    @SerializedName("enable_network_capabilities")
    private boolean enableNetworkCapabilities = true;


    @SerializedName("enable_dns")
    private boolean enableDns = true;

    /**
     * Null by default; when it is null or empty, the DNS task resolves nothing and records
     * dns_status instead.
     */
    @SerializedName("dns_domains")
    private List<String> dnsDomains;

    /**
     * May be null; it is passed unchanged to NetworkCapabilitiesCollector.
     */
    @SerializedName("network_capabilities_config")
    private NetworkCapabilitiesConfigOpt networkCapabilitiesConfig;

    public long getCollectionTimeoutMs() {
        return collectionTimeoutMs;
    }

    public List<String> getDisabledMsgList() {
        return disabledMsgList;
    }

    public List<String> getDnsDomains() {
        return dnsDomains;
    }


    public long getMinCollectionIntervalMs() {
        return minCollectionIntervalMs;
    }

    public NetworkCapabilitiesConfigOpt getNetworkCapabilitiesConfig() {
        return networkCapabilitiesConfig;
    }

    public PingConfigOpt getPingConfigOpt() {
        return pingConfigOpt;
    }

    public boolean isEnableDns() {
        return enableDns;
    }


    public boolean isEnableNetworkCapabilities() {
        return enableNetworkCapabilities;
    }


    public boolean isEnableNetworkInfo() {
        return enableNetworkInfo;
    }

    public boolean isEnableNsTools() {
        return enableNsTools;
    }

    /**
     * Returns true exactly when pingConfigOpt is non-null; the enablePing field is not consulted.
     */
    public boolean isEnablePing() {
        return (pingConfigOpt != null);
    }

    public void setCollectionTimeoutMs(long collectionTimeoutMs) {
        this.collectionTimeoutMs = collectionTimeoutMs;
    }

    public void setDisabledMsgList(List<String> disabledMsgList) {
        this.disabledMsgList = disabledMsgList;
    }

    public void setDnsDomains(List<String> dnsDomains) {
        this.dnsDomains = dnsDomains;
    }


    public void setEnableDns(boolean enableDns) {
        this.enableDns = enableDns;
    }


    public void setEnableNetworkCapabilities(boolean enableNetworkCapabilities) {
        this.enableNetworkCapabilities = enableNetworkCapabilities;
    }


    public void setEnableNetworkInfo(boolean enableNetworkInfo) {
        this.enableNetworkInfo = enableNetworkInfo;
    }


    public void setEnableNsTools(boolean enableNsTools) {
        this.enableNsTools = enableNsTools;
    }


    public void setMinCollectionIntervalMs(long minCollectionIntervalMs) {
        this.minCollectionIntervalMs = minCollectionIntervalMs;
    }

    public void setNetworkCapabilitiesConfig(NetworkCapabilitiesConfigOpt networkCapabilitiesConfig) {
        this.networkCapabilitiesConfig = networkCapabilitiesConfig;
    }

    public void setPingConfigOpt(PingConfigOpt pingConfigOpt) {
        this.pingConfigOpt = pingConfigOpt;
    }
}
