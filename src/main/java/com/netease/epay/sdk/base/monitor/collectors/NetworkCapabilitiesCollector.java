/*
 * Reads flags of the active network from ConnectivityManager and reports each one the config asks
 * for as "true", "false" or "unknown". collect checks its inputs and switches, gathers a
 * NetworkInfoBundle with only the system queries needed, and then populateResults turns the bundle
 * into map entries. When no ConnectivityManager is available or collection throws, every requested
 * key is set to "unknown". The validated and internet capability ids are read by reflection once
 * and kept in static volatile fields guarded by a lock, shared by all calls. Transport names are
 * added as network_capabilities_raw only while the validated or internet capabilities are being
 * evaluated.
 */
package com.netease.epay.sdk.base.monitor.collectors;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.netease.epay.sdk.base.monitor.config.NetworkCapabilitiesConfigOpt;
import com.netease.epay.sdk.base.util.LogUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络能力收集器。
 *
 * <p>该类负责收集设备的网络能力信息，包括网络是否计费、是否暂停、是否通过
 * Android 验证、是否具备互联网能力等。收集结果通过 {@link Map} 返回。
 *
 * <p>主要功能：
 * <ul>
 *   <li>收集 Android 6.0+ 的网络能力信息
 *   <li>通过反射读取能力常量并缓存
 *   <li>提供网络传输类型信息（WiFi、移动数据等）
 *   <li>单次查询收集所需的连接信息
 * </ul>
 *
 * <p>注意事项：
 * <ul>
 *   <li>某些方法需要 Android 6.0+ 才能使用
 *   <li>会自动处理网络不可用的情况
 *   <li>所有操作都有异常处理以确保稳定性
 * </ul>
 *
 * @see NetworkCapabilitiesConfigOpt
 */
public final class NetworkCapabilitiesCollector {

    // 线程安全的反射方法初始化
    private static final Object REFLECTION_LOCK = new Object();
    /**
     * Cached capability ids: null means not read yet and -1 means the reflective read failed; once
     * set they are not read again.
     */
    private static volatile Integer CACHED_CAP_VALIDATED = null;
    private static volatile Integer CACHED_CAP_INTERNET = null;

    /**
     * 收集网络能力信息。
     *
     * <p>此方法会根据配置中指定的开关决定收集哪些网络特性。
     *
     * @param ctx 应用上下文，为 null 时返回空 Map
     * @param cfg 网络能力配置，包含哪些网络特性需要收集，为 null 时返回空 Map
     * @return 包含网络能力信息的 Map，包含以下可能的键：
     *         <ul>
     *           <li>network_suspended: "true"/"false"/"unknown"
     *           <li>network_validated: "true"/"false"/"unknown"
     *           <li>network_has_internet: "true"/"false"/"unknown"
     *           <li>network_metered: "true"/"false"/"unknown"
     *           <li>network_capabilities_raw: 原始网络传输类型信息（如 "WIFI,ETHERNET"）
     *         </ul>
     *
     * <p>各键的含义：
     * <ul>
     *   <li>network_suspended 网络连接是否被暂停（如挂起状态）
     *   <li>network_validated 网络是否通过互联网验证
     *   <li>network_has_internet 网络是否具备互联网能力
     *   <li>network_metered 当前网络是否为计费网络
     * </ul>
     */
    public static Map<String, String> collect(Context ctx, NetworkCapabilitiesConfigOpt cfg) {
        // The map is returned in every case; an empty map means null inputs or that no switch is
        // on.
        Map<String, String> results = new HashMap<>();
        if (ctx == null || cfg == null) {
            LogUtil.d("NetMon", "NetworkCapabilitiesCollector: ctx or cfg is null");
            return results;
        }

        // With all four switches off nothing is queried, so not even network_capabilities_raw
        // appears.
        if (!hasAnyCollectionEnabled(cfg)) {
            LogUtil.d("NetMon", "NetworkCapabilitiesCollector: no collection enabled");
            return results;
        }

        // Timing covers the system queries and result building; a run over 1000 ms, e.g. 1200 ms,
        // logs both the debug line and a warning.
        final long startMs = System.currentTimeMillis();
        try {
            ConnectivityManager cm = getConnectivityManagerSafely(ctx);
            if (cm == null) {
                // Without a ConnectivityManager every requested key becomes "unknown" and no
                // transport list is written.
                populateUnknownValues(results, cfg);
                return results;
            }

            // 通过单次查询收集所有网络信息
            NetworkInfoBundle bundle = gatherNetworkInfoBundle(cm, cfg);
            populateResults(results, cfg, bundle);

            final long durationMs = System.currentTimeMillis() - startMs;
            LogUtil.d("NetMon", String.format("NetworkCapabilitiesCollector completed in %dms", durationMs));
            if (durationMs > 1000) {
                LogUtil.w("NetMon", String.format("NetworkCapabilitiesCollector took %dms (>1s)", durationMs));
            }
        } catch (Exception ex) {
            LogUtil.w("NetMon", ex, "NetworkCapabilitiesCollector failed");
            // Requested keys are overwritten with "unknown", while a network_capabilities_raw
            // value already put into results stays in the map.
            populateUnknownValues(results, cfg);
        }

        return results;
    }

    /**
     * 存储连接信息的数据类，用于减少重复的网络查询。
     */
    private static class NetworkInfoBundle {
        /**
         * Filled by gatherNetworkInfoBundle; each Known flag separates a real false from a value
         * that was never read, which populateResults reports as "unknown".
         */
        Network activeNetwork;
        NetworkCapabilities networkCapabilities;
        boolean isMetered = false;
        boolean meteredKnown = false;
        boolean isSuspended = false;
        boolean suspendedKnown = false;
        final StringBuilder rawTransports = new StringBuilder();

        /**
         * Prefers the NetworkInfo of activeNetwork, which is only set on M and above, and falls
         * back to getActiveNetworkInfo; when both are null suspendedKnown stays false and the key
         * reads "unknown".
         */
        void gatherSuspendedInfo(ConnectivityManager cm) {
            try {
                if (activeNetwork != null) {
                    NetworkInfo info = cm.getNetworkInfo(activeNetwork);
                    if (info != null) {
                        suspendedKnown = true;
                        isSuspended = (info.getState() == NetworkInfo.State.SUSPENDED);
                        return;
                    }
                }
                NetworkInfo active = cm.getActiveNetworkInfo();
                if (active != null) {
                    suspendedKnown = true;
                    isSuspended = (active.getState() == NetworkInfo.State.SUSPENDED);
                }
            } catch (Exception e) {
                LogUtil.w("NetMon", e, "Error gathering suspended info");
            }
        }
    }

    /**
     * 检查是否启用了任何收集项。
     *
     * @param cfg 配置对象
     * @return 如果启用了任何收集项则返回 true
     */
    private static boolean hasAnyCollectionEnabled(NetworkCapabilitiesConfigOpt cfg) {
        // Only the four switches count; transport names alone never trigger a collection.
        return cfg.isCollectSuspended() || cfg.isCollectValidated() 
                || cfg.isCollectInternetCapability() || cfg.isCollectMetered();
    }

    /**
     * 通过反射初始化并缓存能力常量，读取失败时记为 -1。
     */
    private static void initializeReflectionConstants() {
        // Fast path without locking once both ids are cached; the inner null checks make each
        // field be read at most once even when threads race, and a failed read stores -1 so it is
        // not retried.
        if (CACHED_CAP_VALIDATED != null && CACHED_CAP_INTERNET != null) {
            return;
        }
        
        synchronized (REFLECTION_LOCK) {
            if (CACHED_CAP_VALIDATED == null) {
                try {
                    // getField finds only public fields, and getInt(null) reads the static
                    // constant without an instance.
                    Field f = NetworkCapabilities.class.getField("NET_CAPABILITY_VALIDATED");
                    CACHED_CAP_VALIDATED = f.getInt(null);
                } catch (Exception e) {
                    LogUtil.w("NetMon", e, "Failed to get NET_CAPABILITY_VALIDATED");
                    CACHED_CAP_VALIDATED = -1; // 标记为失败
                }
            }
            if (CACHED_CAP_INTERNET == null) {
                try {
                    Field f = NetworkCapabilities.class.getField("NET_CAPABILITY_INTERNET");
                    CACHED_CAP_INTERNET = f.getInt(null);
                } catch (Exception e) {
                    LogUtil.w("NetMon", e, "Failed to get NET_CAPABILITY_INTERNET");
                    CACHED_CAP_INTERNET = -1; // 标记为失败
                }
            }
        }
    }

    /**
     * 一次查询获取所有连接信息。
     */
    private static NetworkInfoBundle gatherNetworkInfoBundle(ConnectivityManager cm, NetworkCapabilitiesConfigOpt cfg) {
        // The bundle is returned even after a failure; an exception stops the later steps, e.g. if
        // isActiveNetworkMetered throws, meteredKnown stays false and suspended info is never
        // gathered, so both read "unknown".
        NetworkInfoBundle bundle = new NetworkInfoBundle();
        try {
            // 获取活跃网络（Android M+）
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Below M activeNetwork stays null, so capabilities are never queried and
                // validated and internet become "unknown", while suspended still uses the
                // getActiveNetworkInfo fallback.
                bundle.activeNetwork = cm.getActiveNetwork();
            }

            // 采集网络能力信息（保护条件仍保持为 M+）
            if (cfg.isCollectValidated() || cfg.isCollectInternetCapability()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && bundle.activeNetwork != null) {
                    bundle.networkCapabilities = cm.getNetworkCapabilities(bundle.activeNetwork);
                }
            }

            // 计费网络检查
            if (cfg.isCollectMetered()) {
                // The metered query has no version gate, unlike the capability queries above.
                bundle.isMetered = cm.isActiveNetworkMetered();
                bundle.meteredKnown = true;
            }

            // 暂停状态检查
            if (cfg.isCollectSuspended()) {
                bundle.gatherSuspendedInfo(cm);
            }
        } catch (Exception e) {
            LogUtil.w("NetMon", e, "Error gathering network info bundle");
        }
        return bundle;
    }

    /**
     * 安全地获取连接管理器。
     */
    private static ConnectivityManager getConnectivityManagerSafely(Context ctx) {
        try {
            return (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            LogUtil.w("NetMon", e, "Failed to get ConnectivityManager");
            return null;
        }
    }

    /**
     * 处理网络能力信息。
     */
    private static void processNetworkCapabilities(Map<String, String> results, NetworkCapabilitiesConfigOpt cfg, NetworkInfoBundle bundle) {
        // Without capabilities (below M, no active network, or the query returned null) the
        // requested keys are "unknown" and no transports are gathered.
        if (bundle.networkCapabilities == null) {
            if (cfg.isCollectValidated()) {
                results.put("network_validated", "unknown");
            }
            if (cfg.isCollectInternetCapability()) {
                results.put("network_has_internet", "unknown");
            }
            return;
        }

        try {
            // 初始化反射常量
            initializeReflectionConstants();

            boolean validated = false;
            boolean hasInternet = false;

            // 检查验证能力（使用缓存值）
            if (cfg.isCollectValidated() && CACHED_CAP_VALIDATED != null) {
                validated = bundle.networkCapabilities.hasCapability(CACHED_CAP_VALIDATED);
            }

            // 检查互联网能力（使用缓存值）
            if (cfg.isCollectInternetCapability() && CACHED_CAP_INTERNET != null) {
                hasInternet = bundle.networkCapabilities.hasCapability(CACHED_CAP_INTERNET);
            }

            // 处理传输类型信息（Android M+）
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Transport names are gathered here, so the raw list exists only when validated or
                // internet was requested and capabilities were available.
                collectTransportInfo(bundle);
            }

            // 将结果写入结果 Map
            if (cfg.isCollectValidated()) {
                // The value is the hasCapability result printed as "true" or "false".
                results.put("network_validated", CACHED_CAP_VALIDATED != null ? String.valueOf(validated) : "unknown");
            }
            if (cfg.isCollectInternetCapability()) {
                results.put("network_has_internet", CACHED_CAP_INTERNET != null ? String.valueOf(hasInternet) : "unknown");
            }

        } catch (Exception e) {
            // Both requested capability keys fall back to "unknown"; transport names appended to
            // the bundle before the failure are still output by populateResults.
            LogUtil.w("NetMon", e, "Error processing NetworkCapabilities");
            if (cfg.isCollectValidated()) {
                results.put("network_validated", "unknown");
            }
            if (cfg.isCollectInternetCapability()) {
                results.put("network_has_internet", "unknown");
            }
        }
    }

    /**
     * 收集传输类型信息。
     */
    private static void collectTransportInfo(NetworkInfoBundle bundle) {
        // Both guards are repeated so the method leaves the bundle unchanged when called without
        // capabilities or below M.
        if (bundle.networkCapabilities == null) {
            return;
        }
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        
        try {
            StringBuilder rawTypes = bundle.rawTransports;
            // Names are checked in the order WIFI, CELLULAR, ETHERNET, VPN with commas only
            // between them, e.g. Wi-Fi plus VPN gives "WIFI,VPN"; other transports are not listed,
            // so the text can stay empty.
            if (bundle.networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                rawTypes.append("WIFI");
            }
            if (bundle.networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                if (rawTypes.length() > 0) rawTypes.append(",");
                rawTypes.append("CELLULAR");
            }
            if (bundle.networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                if (rawTypes.length() > 0) rawTypes.append(",");
                rawTypes.append("ETHERNET");
            }
            if (bundle.networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                if (rawTypes.length() > 0) rawTypes.append(",");
                rawTypes.append("VPN");
            }
        } catch (Exception e) {
            LogUtil.w("NetMon", e, "Error collecting transport info");
        }
    }

    /**
     * 填充结果Map并输出原始传输类型信息。
     */
    private static void populateResults(Map<String, String> results, NetworkCapabilitiesConfigOpt cfg, NetworkInfoBundle bundle) {
        // 处理网络能力信息
        if (cfg.isCollectValidated() || cfg.isCollectInternetCapability()) {
            processNetworkCapabilities(results, cfg, bundle);
        }

        // 计费信息
        if (cfg.isCollectMetered()) {
            // meteredKnown is only set after isActiveNetworkMetered returned, so a thrown query
            // reports "unknown".
            results.put("network_metered", bundle.meteredKnown ? String.valueOf(bundle.isMetered) : "unknown");
        }

        // 暂停信息
        if (cfg.isCollectSuspended()) {
            results.put("network_suspended", bundle.suspendedKnown ? String.valueOf(bundle.isSuspended) : "unknown");
        }

        // 输出原始传输类型信息
        if (bundle.rawTransports.length() > 0) {
            // An empty transport list is left out instead of writing an empty value.
            results.put("network_capabilities_raw", bundle.rawTransports.toString());
        }
    }

    /**
     * 填充 unknown 值。
     */
    private static void populateUnknownValues(Map<String, String> results, NetworkCapabilitiesConfigOpt cfg) {
        // Used for whole-collection failures: each requested key gets "unknown" and
        // network_capabilities_raw is never added here.
        if (cfg.isCollectSuspended()) {
            results.put("network_suspended", "unknown");
        }
        if (cfg.isCollectValidated()) {
            results.put("network_validated", "unknown");
        }
        if (cfg.isCollectInternetCapability()) {
            results.put("network_has_internet", "unknown");
        }
        if (cfg.isCollectMetered()) {
            results.put("network_metered", "unknown");
        }
    }
}
