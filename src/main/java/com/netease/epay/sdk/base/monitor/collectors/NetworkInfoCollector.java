/*
 * Reads the active network from ConnectivityManager into a string map. Availability is always
 * written; type, subtype and roaming are written only when there is an active network.
 */
package com.netease.epay.sdk.base.monitor.collectors;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.epay.sdk.base.monitor.config.NetMonitorConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The active network as ConnectivityManager tells it.
 */
public class NetworkInfoCollector {

    public static Map<String, String> collect(NetMonitorConfig config, Context context) {
        Map<String, String> info = new HashMap<>();
        // Without a context nothing can be queried, so the map holds only "network.available" set
        // to "unknown".
        if (context == null) {
            info.put("network.available", "unknown");
            return info;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null; in that case active stays null and the network is
        // reported as unavailable.
        NetworkInfo active = cm != null ? cm.getActiveNetworkInfo() : null;
        // Available means active and connected. For example, an active but still-connecting
        // network writes "false" here yet still fills in type, subtype and roaming below.
        info.put("network.available", String.valueOf(active != null && active.isConnected()));
        if (active != null) {
            // Type and subtype are the raw ConnectivityManager int constants, written as decimal
            // strings.
            info.put("network.type", String.valueOf(active.getType()));
            info.put("network.subtype", String.valueOf(active.getSubtype()));
            info.put("network.roaming", String.valueOf(active.isRoaming()));
        }
        return info;
    }
}
