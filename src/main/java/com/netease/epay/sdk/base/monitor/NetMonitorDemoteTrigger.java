/*
 * Decides, from the shared demote config in BaseData.sCfgData, whether to run a network diagnostic
 * collection after an error, and if so reports the collected data to Sentry together with that
 * error. The WebViewNetworkException entry point first turns the query parameters of the
 * exception's init, current and request URLs into prefixed keys. It then hands off to the
 * three-argument overload, which both other public entry points end in. That overload copies the
 * remote monitor settings into a NetMonitorConfig, skips errors whose message matches the disabled
 * list, and starts NetMonitorManager with a callback that merges the collected and extra
 * diagnostics before uploading. Exceptions thrown while setting up the collection are swallowed,
 * so callers' own flow goes on.
 */
package com.netease.epay.sdk.base.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.monitor.api.NetMonitorManager;
import com.netease.epay.sdk.base.monitor.config.NetMonitorConfig;
import com.netease.epay.sdk.base.monitor.config.NetworkCapabilitiesConfigOpt;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ModuleUtils;
import com.netease.epay.sdk.base.util.SdkGson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 降级触发网络监控采集入口：根据配置采集并上报
 */
public final class NetMonitorDemoteTrigger {

    /**
     * Only static entry points are used; the private constructor keeps the class from being
     * instantiated.
     */
    private NetMonitorDemoteTrigger() {}

    /**
     * 为WebViewNetworkException构建详细的URL诊断信息
     */
    private static Map<String, String> buildUrlDiagnosticsFromException(WebViewNetworkException wvException) {
        Map<String, String> diagnostics = new HashMap<>();
        
        // 使用 tearApart 方法提取URL参数，然后以 前缀.参数名 格式记录
        // 1. 处理初始化URL参数
        String initUrl = wvException.getInitUrl();
        // Each of the three URLs is handled the same way: it is skipped when null or empty,
        // otherwise split by LogicUtil.tearApart, and each parameter is stored under its prefix,
        // e.g. a parameter k in the request URL becomes request.k, so same-named parameters from
        // different URLs don't overwrite each other.
        if (!TextUtils.isEmpty(initUrl)) {
            Map<String, String> initParams = LogicUtil.tearApart(initUrl);
            // A null or empty result from tearApart simply adds nothing for that URL.
            if (initParams != null && !initParams.isEmpty()) {
                for (Map.Entry<String, String> entry : initParams.entrySet()) {
                    diagnostics.put("init." + entry.getKey(), entry.getValue());
                }
            }
        }
        
        // 2. 处理当前URL参数
        String currentUrl = wvException.getCurrentUrl();
        if (!TextUtils.isEmpty(currentUrl)) {
            Map<String, String> currentParams = LogicUtil.tearApart(currentUrl);
            if (currentParams != null && !currentParams.isEmpty()) {
                for (Map.Entry<String, String> entry : currentParams.entrySet()) {
                    diagnostics.put("current." + entry.getKey(), entry.getValue());
                }
            }
        }
        
        // 3. 处理请求URL参数
        String requestUrl = wvException.getRequestUrl();
        if (!TextUtils.isEmpty(requestUrl)) {
            Map<String, String> requestParams = LogicUtil.tearApart(requestUrl);
            if (requestParams != null && !requestParams.isEmpty()) {
                for (Map.Entry<String, String> entry : requestParams.entrySet()) {
                    diagnostics.put("request." + entry.getKey(), entry.getValue());
                }
            }
        }
        
        // May be empty when no URL yields parameters; the caller forwards it anyway.
        return diagnostics;
    }
    
    /**
     * 将WebViewNetworkException的详细信息添加到诊断信息中
     */
    private static void enrichDiagnosticsWithWebViewException(Map<String, String> diagnostics, WebViewNetworkException wvException) {
        // 错误类型信息
        diagnostics.put("webview.error_type", wvException.getErrorType().getCode());
        
        // URL信息
        if (!TextUtils.isEmpty(wvException.getInitUrl())) {
            // The raw URLs are kept beside the per-parameter keys; because this runs in onSuccess
            // after the monitor result and extras are merged, these webview.* keys win over any
            // equal keys from those sources.
            diagnostics.put("webview.init_url", wvException.getInitUrl());
        }
        if (!TextUtils.isEmpty(wvException.getCurrentUrl())) {
            diagnostics.put("webview.current_url", wvException.getCurrentUrl());
        }
        if (!TextUtils.isEmpty(wvException.getRequestUrl())) {
            diagnostics.put("webview.request_url", wvException.getRequestUrl());
        }
        
        // 错误详情（可选）
        if (wvException.getErrorCode() != null) {
            // The error code is boxed, so null means it was not set and the key is left out; a
            // present value is stored as its decimal string.
            diagnostics.put("webview.error_code", String.valueOf(wvException.getErrorCode()));
        }
        if (!TextUtils.isEmpty(wvException.getErrorDescription())) {
            diagnostics.put("webview.error_description", wvException.getErrorDescription());
        }
    }

    /**
     * 降级/异常触发的网络采集并上报入口（上层调用）：
     * - 根据配置采集网络信息；
     * - 将采集到的诊断信息通过 {@link ExceptionUtil#uploadSentry} 上报。
     */
    @SuppressWarnings("unused")
    public static void maybeCollectNetworkInfo(Context context, WebViewNetworkException e) {
        // A null exception is logged and dropped before any URL parsing, so no collection or
        // upload happens for it.
        if (e == null) {
            LogUtil.w("NetMon", "WebViewNetworkException is null, skipping collection");
            return;
        }
        try {
            // 从WebViewNetworkException中提取URL参数作为诊断信息
            Map<String, String> urlDiagnostics = buildUrlDiagnosticsFromException(e);
            // The URL parameters become the extra diagnostics; since e is a
            // WebViewNetworkException, the callback will also add its webview.* fields.
            maybeCollectNetworkInfo(context, e, urlDiagnostics);
        } catch (Throwable ignore) {
            // 静默处理异常
        }
    }

    /**
     * Entry point for any Throwable: a fresh empty map means the upload carries only the monitor
     * result; a null e is accepted and reported with the default message.
     */
    @SuppressWarnings("unused")
    public static void maybeCollectNetworkInfo(Context context, Throwable e) {
        // 使用空的诊断信息
        maybeCollectNetworkInfo(context, e, new HashMap<>());
    }

    @SuppressWarnings("unused")
    public static void maybeCollectNetworkInfo(Context context, Throwable e, Map<String, String> extraDiagnostics) {
        try {
            // Falls back to the module-wide context when the caller passes null; with neither
            // available nothing is collected.
            final Context ctx = context != null ? context : ModuleUtils.getContext();
            if (ctx == null) {
                return;
            }

            // Collection only runs when the global config has been loaded and its
            // networkMonitorConfig exists with enable set; any other case returns without logging.
            DemoteCfgData cfg = BaseData.sCfgData;
            if (cfg == null) {
                return;
            }
            DemoteCfgData.NetworkMonitorConfigResult monCfg = cfg.networkMonitorConfig;
            if (monCfg == null || !monCfg.enable) {
                return;
            }

            // 构建 NetMonitorConfig
            NetMonitorConfig config = new NetMonitorConfig();
            config.setEnableNetworkInfo(monCfg.enableNetworkInfo);
            config.setEnableNsTools(monCfg.enableNsTools);
            config.setEnableNetworkCapabilities(monCfg.enableNetworkCapabilities);
            long timeout = monCfg.collectionTimeoutMs;
            // A non-positive configured timeout, e.g. 0 or -1, is replaced by 5000 ms, so the
            // manager is always given a positive timeout.
            if (timeout <= 0) {
                timeout = 5000L;
            }
            config.setCollectionTimeoutMs(timeout);
            // The disabled message list stored here is read back from the config just below to
            // filter the error before any collection starts.
            config.setDisabledMsgList(monCfg.disableMsgList);
            config.setEnableDns(monCfg.enableDns);
            config.setDnsDomains(monCfg.domainList);
            config.setPingConfigOpt(monCfg.pingConfigOpt);

            // Check disabledMsgList matching
            if (isInDisabledList(e, config.getDisabledMsgList())) {
                LogUtil.d("NetMon", "demote-triggered collect skipped due to disabledMsgList match.");
                return;
            }

            // 构建NetworkCapabilitiesConfig
            if (monCfg.enableNetworkCapabilities) {
                // The capability sub-config is only built and attached when capability collection
                // is enabled.
                NetworkCapabilitiesConfigOpt capConfig = new NetworkCapabilitiesConfigOpt();
                capConfig.setCollectSuspended(monCfg.collectNetworkSuspended);
                capConfig.setCollectValidated(monCfg.collectNetworkValidated);
                capConfig.setCollectInternetCapability(monCfg.collectNetworkInternetCapability);
                capConfig.setCollectMetered(monCfg.collectNetworkMetered);
                config.setNetworkCapabilitiesConfig(capConfig);
            }

            // Results arrive through this callback; it captures ctx-independent values e and
            // extraDiagnostics, which is why both must stay effectively final.
            NetMonitorManager.startWithConfig(ctx, config, new NetMonitorManager.NetMonitorCallback() {
                @Override
                public void onSuccess(NetMonitorManager.NetMonitorResult result) {
                    // 合并诊断信息：网络监控结果 + 额外诊断信息
                    Map<String, String> diagnostics = new HashMap<>();
                    // Merge order sets precedence: monitor result first, then extra diagnostics,
                    // then webview.* keys, so for an equal key the later source overwrites the
                    // earlier one.
                    if (result.diagnostics != null) {
                        diagnostics.putAll(result.diagnostics);
                    }
                    // 添加额外的诊断信息（如URL参数）
                    if (extraDiagnostics != null) {
                        diagnostics.putAll(extraDiagnostics);
                    }
                    
                    // 如果是WebViewNetworkException，提取详细的URL信息
                    if (e instanceof WebViewNetworkException) {
                        WebViewNetworkException wvException = (WebViewNetworkException) e;
                        enrichDiagnosticsWithWebViewException(diagnostics, wvException);
                    }
                    
                    // The Sentry message defaults to "NetworkMonitor" and is replaced by the
                    // exception message when there is one; a null e or a message-less exception
                    // keeps the default.
                    String sentryMsg = "NetworkMonitor";
                    if (e != null && e.getMessage() != null) {
                        sentryMsg = e.getMessage();
                    }
                    ExceptionUtil.uploadSentry(e, sentryMsg, diagnostics);
                    // The result is serialized with Gson only for this debug log, after the upload
                    // has been issued.
                    LogUtil.d("NetMon", "demote-triggered collect success: " + SdkGson.getGson().toJson(result));
                }

                @Override
                public void onFailure(int status, String message) {
                    // A failed collection is only logged; nothing is sent to Sentry, and a null
                    // message prints as an empty string.
                    LogUtil.w("NetMon", "demote-triggered collect failed: %d %s", status, message == null ? "" : message);
                }
            });
        } catch (Throwable ignore) {
            // 静默处理，不影响主流程
        }
    }

    /**
     * Case-sensitive substring match that returns on the first hit, e.g. message "read timeout"
     * with list ["timeout"] gives true; a null e, a null or empty list, or a null message always
     * gives false.
     */
    private static boolean isInDisabledList(Throwable e, List<String> msgList) {
        if (e == null || msgList == null || msgList.isEmpty()) {
            return false;
        }
        String msg = e.getMessage();
        if (msg == null) {
            return false;
        }
        for (String key : msgList) {
            if (msg.contains(key)) {
                return true;
            }
        }
        return false;
    }
}
