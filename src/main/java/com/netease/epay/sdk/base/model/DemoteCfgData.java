/*
 * Maps the server's degrade and feature configuration into Gson-bound objects, one field per
 * top-level key named in @SerializedName. Most switches are a RuleResult, whose type string picks
 * an action; the other classes add tuning values with defaults. The loaded instance is read
 * through BaseData.sCfgData. processRuleResult applies a rule to an activity: it checks account
 * and page lists, then, based on the type, opens a backup H5 page, shows a toast or tells the
 * caller to hide the feature.
 */
package com.netease.epay.sdk.base.model;

import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.api.IDemotePage;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.monitor.config.PingConfigOpt;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 降级数据实体类
 */
public class DemoteCfgData {

    /**
     * Values compared against RuleResult.type. HIDE has no isX helper but is handled in
     * processRuleResult.
     */
    public static final String RESULT_TYPE_BACKUP = "backup";
    public static final String RESULT_TYPE_PROTECT = "protect";
    public static final String RESULT_TYPE_GRAY = "gray";
    public static final String RESULT_TYPE_HIDE = "hide";


    //降级开关(上传次数统计):
    @SerializedName("SDK_PV_SAMPLE_RATE")
    public SimpleRateRuleResult pvSampleRate;

    //降级开关(支付):
    @SerializedName("SDK_CHARGE_DEGRADE")
    public RuleResult chargeDegrade;

    //降级开关(身份识别):
    @SerializedName("SDK_FACE_DEGRADE")
    public RuleResult faceDegrade;

    //降级开关:
    @SerializedName("SDK_SET_PWD_DEGRADE")
    public RuleResult setPwdDegrade;
    @SerializedName("SDK_MODIFY_PWD_DEGRADE")
    public RuleResult modifyPwdDegrade;
    @SerializedName("SDK_FORGET_PWD_DEGRADE")
    public RuleResult forgetPwdDegrade;
    @SerializedName("SDK_ADD_CARD_DEGRADE")
    public RuleResult addCardDegrade;
    @SerializedName("SDK_ADD_CARD_UPGRADE_DEGRADE")
    public RuleResult addCardUpgradeDegrade;
    @SerializedName("SDK_BIND_ACCOUNT_DEGRADE")
    public RuleResult bindAccountDegrade;
    @SerializedName("SDK_EBANK_PAY_DEGRADE")
    public RuleResult ebankPayDegrade;
    @SerializedName("SDK_SCREEN_ORIENTATION_DEGRADE")
    public RuleResult screenOrientationDegrade;
    @SerializedName("SDK_PAY_RETAIN_DEGRADE")
    public RuleResult payRetainDegrade;
    @SerializedName("SDK_PAY_FULLSCREEN_DEGRADE")
    public RuleResult payFullScreenDegrade;
    @SerializedName("SDK_SIGN_PAY_DEGRADE")
    public RuleResult signPayDegrade;
    @SerializedName("SDK_WITHDRAW_DEGRADE")
    public RuleResult withdrawDegrade;
    @SerializedName("SDK_AUTO_RENEWAL_DEGRADE")
    public RuleResult autoRenewalDegrade;
    @SerializedName("SDK_ABROAD_PAY_DEGRADE")
    public RuleResult abroadPayDegrade;
    @SerializedName("SDK_REPAYMENT_DEGRADE")
    public RuleResult repaymentDegrade;
    @SerializedName("SDK_HOST_CHECKER")
    public RuleResult hostChecker;

    // app sentry-track-events 上报
    @SerializedName("SDK_SENTRY_TRACK_EVENTS_CONFIG")
    public RuleResult sentryTrackEventsConfig;

    @SerializedName("SDK_SHAOBING_TRACK_EVENTS_CONFIG")
    public RuleResult shaobingTrackEventsConfig;

    // act_ready 空白页兜底配置
    @SerializedName("SDK_ACTIVITY_EMPTY_CONFIG")
    public ActivityEmptyConfigResult activityEmptyConfig;

    // 稳定性监控配置
    @SerializedName("SDK_STABILITY_MONITOR")
    public StabilityMonitorRuleResult stabilityMonitor;

    // launch event 监控配置
    @SerializedName("SDK_LAUNCH_EVENT_CONFIG")
    public LaunchEventConfig launchEventConfig;
    @SerializedName("SDK_NETWORK_MONITOR_CONFIG")
    public NetworkMonitorConfigResult networkMonitorConfig;
    // WebView 相关
    @SerializedName("SDK_WEBVIEW_CONFIG")
    public WebViewConfigsResult webViewConfigsResult;


    // h5c performanceHandler 配置项
    @SerializedName("SDK_H5C_PERFORMANCE_CONFIG")
    public H5CPerformanceConfigResult h5cPerformanceConfig;

    @SerializedName("SDK_H5C_DISABLE_CACHE_CONFIG")
    public RuleResult disableH5cWebViewCacheConfig;

    /**
     * 顶层 h5cNsToolConfig 业务相关配置
     */
    @SerializedName("SDK_H5C_NSTOOL")
    public H5CNsToolConfig h5CNsToolConfig;

    @SerializedName("SDK_H5C_OFFLINE_PKG_CONFIG")
    public H5cOfflinePkgConfigResult h5cOfflinePkgConfig;

    @SerializedName("SDK_H5C_HYBRID_CALL_CONFIG")
    public HybridRateLimeConfig hybridRateLimeConfig;

    /**
     * H5C 微信识别人脸网络判定开关
     */
    @SerializedName("SDK_H5C_WX_RECOG_FACAE")
    public RuleResult h5cH5CWxRecogFaceConfig;

    /**
     * 通用配置
     */
    @SerializedName("SDK_COMMON_CONFIG")
    public CommonConfigResult commonConfig;

    /**
     * type selects the action; backupUrl and orderId build the backup page URL; tips is the
     * protect toast text. blackList is matched against the user's accountType and blackPageList
     * against the host activity's simple class name.
     */
    public static class RuleResult {
        public String type;
        public String backupUrl;
        public String orderId;
        public String tips;
        public ArrayList<String> blackList;
        public ArrayList<String> blackPageList;
    }

    /**
     * 采样率
     */
    public static class SimpleRateRuleResult extends RuleResult {
        /**
         * Boxed Double, so a missing rate stays null instead of reading as 0.
         */
        public Double sampleRate;
    }

    public static class WebViewConfigsResult {
        /**
         * These initial values remain when the JSON omits a key, since the nested class has a
         * no-arg constructor for Gson to use.
         */
        public long whiteScreenDelayTime = 6000;
        public String whiteScreenJs;
        public int mixedContentMode;
    }

    public static class StabilityMonitorRuleResult {
        /**
         * 阻塞监听开关，默认 false
         */
        public boolean enableBlock;
        /**
         * 阻塞时间阈值
         */
        public long blockThreshold;
        /**
         * Java Crash 开关，默认 false
         */
        public boolean enableJavaCrash;
    }

    public static class NetworkMonitorConfigResult {
        public boolean enable = false;                                  // 总开关
        public boolean enableNetworkInfo = false;                       // 是否开启网络状态采集
        public boolean enableNsTools = false;                           // 是否开启 nstools 首屏网络诊断
        public boolean enableNetworkCapabilities = false;               // 是否开启网络能力检测
        /**
         * 5_000 ms is a five-second overall limit on gathering network capabilities.
         */
        public long collectionTimeoutMs = 5_000;                        // 网络能力收集总超时 (ms)
        public boolean collectNetworkSuspended = false;                 // 是否收集网络挂起状态
        public boolean collectNetworkValidated = false;                 // 是否收集网络验证状态
        public boolean collectNetworkInternetCapability = false;        // 是否收集网络互联网能力状态
        public boolean collectNetworkMetered = false;                   // 是否收集网络计费状态
        public boolean enableDns = false;                               // 是否开启 DNS 解析检测
        public List<String> domainList = new ArrayList<>();             // 域名列表
        public PingConfigOpt pingConfigOpt = new PingConfigOpt();       // TCP 连通检测
        public List<String> disableMsgList = new ArrayList<>();         // 停止上报的 msgType 列表
    }

    public static class ActivityEmptyConfigResult extends RuleResult {
        /**
         * Defaults to 2000 when the server sends no value.
         */
        public int delayTimes = 2 * 1000;
    }

    public static class H5cOfflinePkgConfigResult extends RuleResult {
        /**
         * 提前预加载 WebView 开关
         */
        public boolean enableWebViewPrepare = false;
        /**
         * 提前资源预加载开关
         */
        public boolean enableWebResourcePreload = false;
        /**
         * DNS 预解析开关
         */
        public boolean enableDnsPrefetch = false;
        /**
         * 离线资源包拦截开关
         */
        public boolean enableOfflinePkg = false;
        /**
         * 离线包相关的策略超时时间
         */
        public long htmlTimeout = 60L * 60 * 1000;
    }

    /**
     * @apiNote NSTOOL related configs
     */
    public static class H5CNsToolConfig extends RuleResult {
        /**
         * Defaults are 3 s to connect and 5 s to read when the server omits them.
         */
        public int connectTimeoutSeconds = 3;
        public int readTimeoutSeconds = 5;
        public String nsToolUrl;
        public String resultParseRegex;
    }

    /**
     * @apiNote sdk 的通用配置
     */
    public static class CommonConfigResult extends RuleResult {
        /**
         * 60 * 1_000 = 60000 ms, one minute.
         */
        public long dismissLoadingDelayMillis = 60 * 1_000;

        public String networkDiagnosticUrl;

        /**
         * 不同 loading 对应不同的检测耗时
         */
        public Map<String, Long> checkLoadingDelayConfig = new HashMap<>();
    }


    /**
     * @apiNote H5C performance 配置
     */
    public static class H5CPerformanceConfigResult extends RuleResult {
        /**
         * 注入 H5 的 performance 方法代码
         */
        public String performanceJsCode;
        /**
         * 获取 performance 结果的 JS 代码
         */
        public String performanceResultJsCode;
    }



    /**
     * Null-safe: a missing rule is never treated as backup.
     */
    public static boolean isBackup(RuleResult ruleResult) {
        return ruleResult != null && RESULT_TYPE_BACKUP.equals(ruleResult.type);
    }

    public static boolean isProtect(RuleResult ruleResult) {
        return ruleResult != null && RESULT_TYPE_PROTECT.equals(ruleResult.type);
    }

    public static boolean isGray(RuleResult ruleResult) {
        return ruleResult != null && RESULT_TYPE_GRAY.equals(ruleResult.type);
    }

    /**
     * 处理 ebankPayDegrade 降级配置。
     *
     * @param fragment 当前页面，为 null 时使用当前 Activity
     * @return 是否需要处理。如果配置为null，那就是还没有数据，不需要处理。
     * 如果对应的ruleResult.type为"backup"且有backupUrl，跳转H5并关闭当前页面，返回 true
     * 如果对应的ruleResult.type为"protect"，返回 false，同时显示Toast提示
     * 如果对应的ruleResult.type为"hide"，返回 true
     * 如果对应的ruleResult.type为"gray"，返回 false
     */
    public static boolean processEbankPayDegrade(FragmentActivity fragment) {
        // Returns false while no configuration is loaded yet; otherwise it delegates to
        // processRuleResult with the e-bank rule.
        return BaseData.sCfgData != null && DemoteCfgData.processRuleResult(fragment, BaseData.sCfgData.ebankPayDegrade);
    }

    /**
     * Applies one rule, checked in this order. A null rule gives false. An account whose type is
     * in blackList is exempt and gets false. A host listed in blackPageList gets true. backup with
     * a backupUrl opens the H5 page, reports it, finishes the host and returns true; backup
     * without a URL gives false. protect shows tips and returns false, hide returns true, and gray
     * or any other type returns false.
     */
    public static boolean processRuleResult(FragmentActivity host, RuleResult ruleResult) {
        if (ruleResult == null) {
            return false;
        } else {
            if (host == null) {
                // Falls back to the current activity; the cast assumes that activity is a
                // FragmentActivity.
                host = (FragmentActivity) FrameworkActivityManager.getInstance().currentActivity();
            }
            // Checked before blackPageList, so an exempt account wins even on a listed page.
            if (ruleResult.blackList != null && BaseData.getBus().userCredentials != null && ruleResult.blackList.contains(BaseData.getBus().userCredentials.accountType)) {
                return false;
            }
            // For example, a host class PayActivity with "PayActivity" in the list returns true
            // whatever the type.
            if (ruleResult.blackPageList != null && ruleResult.blackPageList.contains(host.getClass().getSimpleName())) {
                return true;
            }
            if (RESULT_TYPE_BACKUP.equals(ruleResult.type)) {
                if (!TextUtils.isEmpty(ruleResult.backupUrl)) {
                    String url = getTargetUrl(ruleResult);
                    // Hosts that implement IDemotePage navigate themselves; others get a plain
                    // WebViewActivity.
                    if (host instanceof IDemotePage) {
                        ((IDemotePage) host).gotoH5(url);
                    } else {
                        WebViewActivity.launch(host, url);
                    }
                    // Records the launched URL as a level-1 NEPDemoteLaunch event.
                    SWBuilder builder = new SWBuilder();
                    builder.action("NEPDemoteLaunch").extra("url", url);
                    builder.setLevel(1);
                    PacManHelper.eat(builder.build());
                    // Finishes the host so the degraded page does not stay on the stack behind the
                    // H5 page.
                    host.finish();
                    return true;
                } else {
                    return false;
                }
            } else if (RESULT_TYPE_PROTECT.equals(ruleResult.type)) {
                // No return here: the method falls through to false, so the caller keeps the
                // current flow after the toast.
                ToastUtil.show(host, ruleResult.tips);
            } else if (RESULT_TYPE_HIDE.equals(ruleResult.type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends orderId as a query parameter when it is set. A backupUrl with query a=1 and orderId
     * X gives the same URL with a=1&orderId=X.
     */
    private static String getTargetUrl(RuleResult ruleResult) {
        String backupUrl = ruleResult.backupUrl;
        if (TextUtils.isEmpty(ruleResult.orderId)) {
            return backupUrl;
        } else {
            try {
                // appendQueryParameter encodes the value. Any exception while building falls back
                // to the raw backupUrl.
                return Uri.parse(backupUrl).buildUpon().appendQueryParameter("orderId", ruleResult.orderId).build().toString();
            } catch (Exception e) {
                return backupUrl;
            }
        }
    }

}
