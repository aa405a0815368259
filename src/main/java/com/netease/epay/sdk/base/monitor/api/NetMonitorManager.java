/*
 * Entry point for network diagnostics. startWithConfig passes the context, config and callback to
 * the NetMonitorOrchestrator singleton and returns the task id the orchestrator gives. Outcomes
 * reach the caller through NetMonitorCallback, either as a NetMonitorResult on success or as a
 * status and message on failure.
 */
package com.netease.epay.sdk.base.monitor.api;

import android.content.Context;

import com.netease.epay.sdk.base.monitor.config.NetMonitorConfig;
import com.netease.epay.sdk.base.monitor.impl.NetMonitorOrchestrator;

import java.util.Map;

/**
 * Collects the device's network diagnostics (network info, capabilities, DNS, ping) as the config
 * asks, and hands the merged result to the callback.
 */
public class NetMonitorManager {

    public static class NetMonitorResult {
        public String taskId;
        public String kind;
        /**
         * Measured in milliseconds, as the name states.
         */
        public long latencyMs;
        /**
         * Holds string keys and values only, so numbers and flags arrive as text.
         */
        public Map<String, String> diagnostics;
    }

    public interface NetMonitorCallback {
        void onSuccess(NetMonitorResult result);

        void onFailure(int status, String message);
    }

    /**
     * Starts a collection; its task id.
     */
    public static String startWithConfig(Context context, NetMonitorConfig config, NetMonitorCallback callback) {
        return NetMonitorOrchestrator.getInstance().orchestrate(context, config, callback);
    }
}
