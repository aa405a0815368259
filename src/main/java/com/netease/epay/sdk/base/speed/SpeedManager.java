/*
 * Measures the time to launch one SDK flow and reports it to Sentry as a performance transaction.
 * Callbacks record wall-clock timestamps for SDK start, device registration, the first biz type
 * with page config, page creation, configured API requests, first and final draws, and an H5
 * web-vitals report. All of this lives in one shared singleton. The final draw, or a later H5
 * report for H5 routes, triggers finish. finish reports a sampled transaction only when the router
 * steps are exactly device registration followed by the H5 or card controller. It then resets the
 * per-flow state. Separately, it collects npm entries that match configured focus APIs for
 * getH5cPerformanceInfo.
 */
package com.netease.epay.sdk.base.speed;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.epay.lib.sentry.EpaySentry;
import com.netease.epay.lib.sentry.SentrySpan;
import com.netease.epay.lib.sentry.SentryTags;
import com.netease.epay.lib.sentry.SentryTransaction;
import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.epay.sdk.base.npm.NpmInfo;
import com.netease.epay.sdk.base.qconfig.SentrySampleRateConfig;
import com.netease.epay.sdk.base.qconfig.SpeedManagerConfig;
import com.netease.epay.sdk.base.util.BackgroundDispatcher;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.SentryUploadUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.ExpandWatch;

import epay.diagnostic.PerfMonitorConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 页面测速工具
 */
public class SpeedManager {
    protected static final String TAG = "epaySdkSpeed";
    /**
     * Key for the device registration step. onBizStart with this key resets the flow, and its
     * timestamp marks the start of the register span.
     */
    private static final String REGISTER = "register";
    /**
     * Created lazily by getInstance. Every field below is shared by all callbacks of the current
     * flow.
     */
    private static SpeedManager INSTANCE;
    /**
     * Filled only by resetPageApiRequestStatus when the created page matches the configured page.
     * An empty map therefore means no API rules apply to this page.
     */
    private final Map<String, PageApiInfo> pageApiStatusMap = new HashMap<>();
    /**
     * Start time in ms of each biz type passed to onBizStart. A repeated type overwrites its
     * earlier time.
     */
    private final Map<String, Long> bizStartTimeMap = new HashMap<>();
    private String currentBizType; // 当前测速的业务类型（设备注册后首个有测速配置的业务类型）
    /**
     * Null until onPageCreate. Together with currentBizType it gates every page and API callback
     * through intercept.
     */
    private String pageObjectKey; // 页面创建的标识

    /**
     * 页面创建时间戳
     */
    private long pageCreateTime;
    /**
     * 首屏绘制完成时间戳
     */
    private long initialDrawEndTime;
    /**
     * 最终绘制完成时间戳
     */
    private long finalDrawEndTime;
    /**
     * The start is set by the first accepted onApiLoadStart of a page and never moves. The end is
     * overwritten by each counted finish, so it ends at the latest one.
     */
    private long allApiLoadStartTime;
    private long allApiLoadEndTime;
    /**
     * Null until initSpeedManagerConfig runs. Without it hasPageSpeedConfig returns null, so no
     * biz type is ever selected.
     */
    private SpeedManagerConfig speedManagerConfig;
    private String hostPkg;
    /**
     * Set by onSdkAPIStart and kept across clean. It is the origin for the transaction start,
     * app_start_warm, deviceRegisterCost and the H5 metric offsets.
     */
    private long sdkApiStartTime;
    private String offlinePkgName; // 离线包的名称
    private String h5Url;
    /**
     * Set by onH5PerformanceLoaded. While false, a route ending in H5CController defers finish
     * until the H5 report arrives.
     */
    private boolean isH5PerformanceLoaded = false;
    private int offlineSourceHitTimes = 0; // 该离线包命中的次数
    private boolean offlineSourceEntryHit = false; // 该离线包的入口是否命中
    /**
     * Web vitals from the H5 report, where zero means absent. The timing values are treated as
     * offsets from webViewReadyTime and shifted in addPerformanceMeasures.
     */
    private double lcp;
    private double fcp;
    private double fp;
    private double cls;
    private double fid;
    /**
     * Supplied by markWebViewCreate. Both values must be positive for the webview_create span to
     * be added.
     */
    private long webViewCreateTime;
    private long webViewReadyTime;

    /**
     * Set when onBizStart receives h5c, as ms elapsed since sdkApiStartTime. It survives clean and
     * is exposed through getH5cPerformanceInfo.
     */
    private long deviceRegisterCost;
    /**
     * Cleared only when a register biz starts, so entries collected before registration in the
     * same flow are kept.
     */
    List<NpmInfo> h5cFocusNpmInfos = new ArrayList<>();

    private SpeedManager() {
    }

    /**
     * The span named after the current biz type covers page creation through final draw. The
     * WebView span is nested inside it, while the web vitals go onto the transaction itself.
     */
    private void addBizSpan(SentryTransaction transaction) {
        SentrySpan bizSpan = transaction.startChild("ui.render", currentBizType, null);
        bizSpan.setStartTimestamp(pageCreateTime);
        bizSpan.setTimestamp(finalDrawEndTime);

        // WebView 创建耗时 Span
        if (webViewCreateTime > 0 && webViewReadyTime > 0) {
            SentrySpan webViewCreateSpan = bizSpan.startChild(transaction, "ui.render", "webview_create", null);
            webViewCreateSpan.setStartTimestamp(webViewCreateTime);
            webViewCreateSpan.setTimestamp(webViewReadyTime);
        }
        addPerformanceMeasures(transaction);
    }

    /**
     * Example: three hits with the entry missed yields ofp.hit Y, ofp.hitTimes 3, ofp.hitEntry N.
     * Nothing is tagged without a package name.
     */
    private void addOfflinePkgTags(SentryTags transactionTags) {
        if (transactionTags == null) {
            return;
        }

        if (TextUtils.isEmpty(offlinePkgName)) {
            return;
        }

        transactionTags.put("ofp.name", offlinePkgName);
        transactionTags.put("ofp.hit", offlineSourceHitTimes > 0 ? "Y" : "N");
        transactionTags.put("ofp.hitTimes", String.valueOf(offlineSourceHitTimes));
        transactionTags.put("ofp.hitEntry", offlineSourceEntryHit ? "Y" : "N");
    }

    /**
     * Shifts H5 timings onto the SDK timeline. With sdkApiStartTime 1000 and webViewReadyTime 1800
     * the offset is 800, so an LCP of 1200 is reported as 2000. CLS is a score, not a time, so it
     * is not shifted.
     */
    private void addPerformanceMeasures(SentryTransaction transaction) {
        long webViewReadyOffset = webViewReadyTime - sdkApiStartTime;
        if (lcp > 0) {
            transaction.addMeasurement("lcp", lcp + webViewReadyOffset);
        }
        if (fcp > 0) {
            transaction.addMeasurement("fcp", fcp + webViewReadyOffset);
        }
        if (fp > 0) {
            transaction.addMeasurement("fp", fp + webViewReadyOffset);
        }
        if (cls > 0) {
            transaction.addMeasurement("cls", cls);
        }
        if (fid > 0) {
            transaction.addMeasurement("fid", fid + webViewReadyOffset);
        }
    }

    /** 添加 register span */
    private void addRegisterSpan(SentryTransaction transaction) {
        // The span ends at the selected biz start, since that biz begins when registration is
        // done. If either time was never recorded, no span is added.
        Long registerStartTime = bizStartTimeMap.get(REGISTER);
        Long registerEndTime = bizStartTimeMap.get(currentBizType);
        if (registerStartTime == null || registerEndTime == null) {
            return;
        }
        SentrySpan registerSpan
                = transaction.startChild("http.client", "device_register", null);
        registerSpan.setStartTimestamp(registerStartTime);
        registerSpan.setTimestamp(registerEndTime);
    }

    /**
     * 是否已加载所有的api
     */
    private boolean allApiLoaded() {
        // A page without API rules never waits on requests. Optional APIs are ignored, and a
        // required API counts as pending while its cost time is negative.
        if (!hasApiConfig()) {
            return true;
        }
        for (Map.Entry<String, PageApiInfo> map : pageApiStatusMap.entrySet()) {
            PageApiInfo pageApiInfo = map.getValue();
            if (pageApiInfo != null && !pageApiInfo.isOpt() && pageApiInfo.getCostTime() < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a readable breakdown and, when a builder is given, writes the same values as s0 to s2
     * and t0 to t7. t0 runs from SDK start to register, t1 from register to the biz start, and t3
     * from the biz start to page creation. s2 is the total in whole seconds, so 4350 ms gives 4.
     */
    private String aquireInfos(ExpandWatch.ExpandBuilder expandBuilder) {
        long t0 = bizStartTimeMap.get(REGISTER) - sdkApiStartTime;
        long t1 = bizStartTimeMap.get(currentBizType) - bizStartTimeMap.get(REGISTER);
        long t2 = getBizTotalTime();
        long t3 = pageCreateTime - bizStartTimeMap.get(currentBizType);
        long t4 = getInitialDrawTime();
        long t5 = getApiLoadTime();
        long t6 = getFinalDrawTime();
        long t7 = getTotalTime();

        StringBuffer buffer = new StringBuffer();
        buffer.append("\nbizType:").append(currentBizType);
        buffer.append("\nSDK API:").append(t0);
        buffer.append("\nregister:").append(t1);
        buffer.append("\n").append(currentBizType).append(" bizTotal:").append(t2);
        buffer.append("\n").append(currentBizType).append(":").append(t3);
        buffer.append("\n------------------");
        PageSpeedConfig pageSpeedConfig = hasPageSpeedConfig(currentBizType);
        if (pageSpeedConfig != null) {
            buffer.append("\npageName:").append(pageSpeedConfig.page);
        }
        buffer.append("\nsdkUrl:").append(SdkConfig.getUrl());
        buffer.append("\ninitialDraw:").append(t4);
        buffer.append("\nallApiLoad:").append(t5);
        for (Map.Entry<String, PageApiInfo> info : pageApiStatusMap.entrySet()) {
            PageApiInfo pageApiInfo = info.getValue();
            if (pageApiInfo == null) {
                continue;
            }
            buffer.append("\n    " + pageApiInfo.getApi() + ":" + pageApiInfo.getCostTime());
        }
        buffer.append("\nfinalDraw:").append(t6);
        buffer.append("\ntotal:").append(t7);

        if (expandBuilder != null) {
            expandBuilder.expand("s0", currentBizType);
            expandBuilder.expand("s1", SdkConfig.getUrl());
            expandBuilder.expand("s2", String.valueOf(t7 / 1000L));
            expandBuilder.expand("t0", t0);
            expandBuilder.expand("t1", t1);
            expandBuilder.expand("t2", t2);
            expandBuilder.expand("t3", t3);
            expandBuilder.expand("t4", t4);
            expandBuilder.expand("t5", t5);
            expandBuilder.expand("t6", t6);
            expandBuilder.expand("t7", t7);
        }

        return buffer.toString();
    }

    /**
     * Resets only the per-flow timing state. SDK start time, config, H5 url, offline package data,
     * deviceRegisterCost and the focus npm list are kept.
     */
    private void clean() {
        bizStartTimeMap.clear();
        pageApiStatusMap.clear();
        currentBizType = null;
        pageObjectKey = null;
        pageCreateTime = 0;
        initialDrawEndTime = 0;
        finalDrawEndTime = 0;
        allApiLoadStartTime = 0;
        allApiLoadEndTime = 0;
        cls = 0;
        fcp = 0;
        fp = 0;
        lcp = 0;
        fid = 0;
        webViewCreateTime = 0;
        webViewReadyTime = 0;
        isH5PerformanceLoaded = false;
    }

    /**
     * Reporting needs one of the two exact step strings. Any other route still clears the state,
     * so later page callbacks are ignored until a new biz type is selected.
     */
    private void finish() {
        String controllerSteps = ControllerRouter.getControllerSteps();
        LogUtil.d(TAG, "finish: " + controllerSteps);
        // 设备注册后首个路由为 H5CController 时，上报启动性能数据
        if (isFirstH5cRoute(controllerSteps)) {
            reportIfNeed();
        }
        // 设备注册后首个路由为 AddOrVerifyCardController 时，上报启动性能数据
        else if (isFirstNativeRoute(controllerSteps)) {
            reportIfNeed();
        }
        clean();
    }

    /**
     * -1 stands for unknown: either there are no API rules, or no API has both started and
     * finished.
     */
    private long getApiLoadTime() {
        if (!hasApiConfig()) {
            return -1;
        }
        if (allApiLoadEndTime > 0 && allApiLoadStartTime > 0) {
            return allApiLoadEndTime - allApiLoadStartTime;
        }
        return -1;
    }

    /**
     * Measured from the selected biz start to the final draw, or to the first draw when no final
     * draw exists. For example, biz start 2000 and final draw 3500 give 1500.
     */
    private long getBizTotalTime() {
        if (finalDrawEndTime > 0) {
            return finalDrawEndTime - bizStartTimeMap.get(currentBizType);
        } else if (initialDrawEndTime > 0) {
            return initialDrawEndTime - bizStartTimeMap.get(currentBizType);
        }
        return -1;
    }

    /**
     * Time from the latest counted API finish to the final draw, or -1 if either is missing.
     */
    private long getFinalDrawTime() {
        if (finalDrawEndTime <= 0 || allApiLoadEndTime <= 0) {
            return -1;
        }
        return finalDrawEndTime - allApiLoadEndTime;
    }

    private long getInitialDrawTime() {
        if (pageCreateTime <= 0 || initialDrawEndTime <= 0) {
            return -1;
        }
        return initialDrawEndTime - pageCreateTime;
    }

    public static SpeedManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SpeedManager();
        }
        return INSTANCE;
    }

    /**
     * The fallback term reduces to initialDrawEndTime minus sdkApiStartTime. For example, start
     * 1000, page created 2500 and first draw 3100 give 2500 + 600 - 1000 = 2100.
     */
    private long getTotalTime() {
        if (sdkApiStartTime <= 0 || pageCreateTime <= 0) {
            return -1;
        }
        if (finalDrawEndTime > 0) {
            return finalDrawEndTime - sdkApiStartTime;
        }
        return pageCreateTime + getInitialDrawTime() - sdkApiStartTime;
    }

    private boolean hasApiConfig() {
        return !pageApiStatusMap.isEmpty();
    }

    /**
     * Returns the page config only when config is loaded, enabled for the host package and lists
     * this biz type. Otherwise it returns null.
     */
    private PageSpeedConfig hasPageSpeedConfig(String bizType) {
        if (speedManagerConfig == null || !speedManagerConfig.isEnable(hostPkg) || !speedManagerConfig.containsBizType(bizType)) {
            return null;
        }
        return speedManagerConfig.getPageSpeedConfig(bizType);
    }

    private boolean hasUrl(String url) {
        return pageApiStatusMap.containsKey(url);
    }

    /**
     * Page and API callbacks are dropped until a biz type has been selected and a page has been
     * created.
     */
    private boolean intercept() {
        return TextUtils.isEmpty(currentBizType) || TextUtils.isEmpty(pageObjectKey);
    }

    /**
     * This is an exact match on the router's step string, so any extra step disables reporting.
     */
    private boolean isFirstH5cRoute(String controllerSteps) {
        return "DeviceRegisterController,H5CController".equals(controllerSteps);
    }

    private boolean isFirstNativeRoute(String controllerSteps) {
        return "DeviceRegisterController,AddOrVerifyCardController".equals(controllerSteps);
    }

    /**
     * Flows without a positive total are skipped. Math.random returns values in [0,1), so a rate
     * of 0.2 reports about one flow in five and a rate of 1 reports every flow.
     */
    private void reportIfNeed() {
        long totalTime = getTotalTime();
        if (totalTime <= 0) {
            return;
        }
        SentrySampleRateConfig config = SentrySampleRateConfig.query();
        if (Math.random() > config.getLaunchPerfSampleRate()) {
            return;
        }
        reportToSentryPerformance();
    }

    /**
     * The transaction is built and finished on the calling thread, and only the capture runs on
     * the background dispatcher. If no transaction can be started, nothing is sent.
     */
    private void reportToSentryPerformance() {
        String transactionName = "sdk_performance_" + currentBizType;
        LogUtil.d(TAG, "report performance: " + transactionName);
        // 如果SentryUser 不存在，则设置sentry User
        SentryUploadUtil.addUserIfNeed();
        SentryTransaction transaction = EpaySentry.startTransaction(transactionName, "ui.action");
        if (transaction == null) {
            return;
        }
        setupTransaction(transaction);
        transaction.finish("ok");
        BackgroundDispatcher.getInstance().execute(() -> {
            EpaySentry.captureTransaction(transaction);
        });
    }

    /**
     * Only when the page key equals the configured page name are its APIs added. Otherwise the map
     * stays empty and no API waits apply. An API listed as both required and optional ends up
     * optional, because optional entries are put last.
     */
    private void resetPageApiRequestStatus(String pageName) {
        if (pageApiStatusMap != null) {
            pageApiStatusMap.clear();
        }
        if (TextUtils.isEmpty(pageName)) {
            return;
        }
        PageSpeedConfig configPerformance = hasPageSpeedConfig(currentBizType);
        if (configPerformance == null) {
            return;
        }
        if (pageName.equals(configPerformance.page)) {
            List<String> apiList = configPerformance.apiList;
            for (String api : apiList) {
                pageApiStatusMap.put(api, new PageApiInfo(api, false));
            }
            List<String> optApiList = configPerformance.optApiList;
            for (String api : optApiList) {
                pageApiStatusMap.put(api, new PageApiInfo(api, true));
            }
        }
    }

    /**
     * URL tags appear only when an H5 report supplied a URL. If the selected biz type has no
     * recorded start, measurements, spans and the end timestamp are all skipped.
     */
    private void setupTransaction(SentryTransaction transaction) {
        // 性能全程开始时间
        transaction.setStartTimestamp(sdkApiStartTime);
        if (!TextUtils.isEmpty(h5Url)) {
            Uri uri = Uri.parse(h5Url);
            SentryTags transactionTags = transaction.getTags();
            // H5路由参数
            transactionTags.put("host", uri.getHost());
            transactionTags.put("path", uri.getPath());
            transactionTags.put("query", uri.getQuery());
            transactionTags.put("fragment", uri.getFragment());
            // 添加离线包相关标签
            addOfflinePkgTags(transactionTags);
        }
        Long businessStartTime = bizStartTimeMap.get(currentBizType);
        if (businessStartTime == null) {
            return;
        }
        // 业务开始前（初始化、设备注册）的耗时，作为应用启动指标
        transaction.addMeasurement("app_start_warm", businessStartTime - sdkApiStartTime);
        // 首屏绘制完成耗时
        long timeToInitialDisplay = initialDrawEndTime - sdkApiStartTime;
        // An unset draw time makes this difference negative, so that measurement is left out.
        if (timeToInitialDisplay > 0) {
            transaction.addMeasurement("time_to_initial_display", timeToInitialDisplay);
        }
        // 最终绘制完成耗时
        long timeToFullDisplay = finalDrawEndTime - sdkApiStartTime;
        if (timeToFullDisplay > 0) {
            transaction.addMeasurement("time_to_full_display", timeToFullDisplay);
        }
        addRegisterSpan(transaction);
        addBizSpan(transaction);

        // finalDrawEndTime equals the first-screen time when the page was complete at first paint;
        // the end timestamp is taken as it stands.
        transaction.setTimestamp(finalDrawEndTime);
    }

    /**
     * True while the current route ends in the H5 controller and its performance report has not
     * yet arrived.
     */
    private boolean shouldWaitH5Performance() {
        return ControllerRouter.getControllerSteps().endsWith("H5CController")
                && !isH5PerformanceLoaded;
    }

    /**
     * Called after the final draw. For H5 routes, finish is left to onH5PerformanceLoaded.
     */
    private void waitOfFinish() {
        if (!shouldWaitH5Performance()) {
            finish();
        }
    }

    /**
     * Returns an empty object when nothing was collected. deviceRegisterCost is written only
     * together with the npmInfos array, and entries without a url are skipped.
     */
    public JSONObject getH5cPerformanceInfo() {
        JSONObject res = new JSONObject();
        try {
            if (h5cFocusNpmInfos.isEmpty()) {
                return res;
            }
            JSONArray infos = new JSONArray();
            for (NpmInfo npmInfo : h5cFocusNpmInfos) {
                if (npmInfo == null || TextUtils.isEmpty(npmInfo.url)) {
                    continue;
                }
                infos.put(npmInfo.toJSONObject());
            }
            res.put("npmInfos", infos);
            res.put("deviceRegisterCost", deviceRegisterCost);
        } catch (Exception e) {
            LogUtil.e(TAG, "getH5cPerformanceInfo error: ", e);
        }
        return res;
    }

    /**
     * Needs to run before biz types start, because onBizStart selects currentBizType from this
     * config.
     */
    public void initSpeedManagerConfig(String hostPkg) {
        this.hostPkg = hostPkg;
        speedManagerConfig = SpeedManagerConfig.query();
    }

    /**
     * True only for the key stored by onPageCreate. It returns false before any page has been
     * created.
     */
    public boolean isPageCreated(String pageObjectKey) {
        if (this.pageObjectKey == null) {
            return false;
        }
        return this.pageObjectKey.equals(pageObjectKey);
    }

    /**
     * Stored as given. They feed the webview_create span and the offset applied to the H5 timings.
     */
    public void markWebViewCreate(long createTime, long readyTime) {
        webViewCreateTime = createTime;
        webViewReadyTime = readyTime;
    }

    /**
     * Only the first finish of a configured API counts, while its cost time is not yet positive.
     * Each counted finish moves allApiLoadEndTime forward, so it ends at the slowest API.
     */
    public boolean onApiLoadEnd(String url) {
        if (intercept()) {
            return false;
        }
        if (!hasApiConfig()) {
            return false;
        }

        if (!hasUrl(url)) {
            return false;
        }
        if (pageApiStatusMap.get(url) == null) {
            return false;
        }
        if (pageApiStatusMap.get(url).getCostTime() <= 0) {
            pageApiStatusMap.get(url).markRequestFinish();
            allApiLoadEndTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * An API that is already loading is refused. The first accepted start on the page fixes
     * allApiLoadStartTime.
     */
    public boolean onApiLoadStart(String url) {
        if (intercept()) {
            return false;
        }
        if (!hasApiConfig()) {
            return false;
        }
        if (!hasUrl(url)) {
            return false;
        }
        if (pageApiStatusMap.get(url) == null) {
            return false;
        }
        if (pageApiStatusMap.get(url).isLoading()) {
            return false;
        }
        if (allApiLoadStartTime <= 0) {
            allApiLoadStartTime = System.currentTimeMillis();
        }
        pageApiStatusMap.get(url).markRequestStart();
        return true;
    }

    /**
     * register wipes the old flow. The first later biz type with page config becomes
     * currentBizType, and subsequent types are only timed. register itself is never selected,
     * because clean removed its key before the check.
     */
    public void onBizStart(String bizType) {
        if (REGISTER.equals(bizType)) {
            clean();
            h5cFocusNpmInfos.clear();
        }
        if (TextUtils.equals("h5c", bizType)) {
            deviceRegisterCost = System.currentTimeMillis() - sdkApiStartTime;
        }
        if (bizStartTimeMap.containsKey(REGISTER) && currentBizType == null) {
            PageSpeedConfig configPerformance = hasPageSpeedConfig(bizType);
            if (configPerformance != null) {
                currentBizType = bizType;
            }
        }
        bizStartTimeMap.put(bizType, System.currentTimeMillis());
    }

    /**
     * A null report is ignored and leaves finish waiting. Missing keys default to zero or empty,
     * and finish runs at once, even if the final draw has not happened yet.
     */
    public void onH5PerformanceLoaded(String h5Url, JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        isH5PerformanceLoaded = true;
        this.h5Url = h5Url;
        lcp = jsonObject.optDouble("LCP", 0);
        fcp = jsonObject.optDouble("FCP", 0);
        fp = jsonObject.optDouble("FP", 0);
        cls = jsonObject.optDouble("CLS", 0);
        fid = jsonObject.optDouble("FID", 0);
        offlinePkgName = jsonObject.optString("offlinePkgName", "");
        offlineSourceHitTimes = jsonObject.optInt("offlineSourceHitTimes", 0);
        offlineSourceEntryHit = jsonObject.optBoolean("offlineSourceEntryHit", false);
        finish();
    }

    /**
     * Ignored until a biz type is selected. A second call replaces the key and creation time and
     * rebuilds the API table.
     */
    public void onPageCreate(String pageObjectKey) {
        if (TextUtils.isEmpty(currentBizType)) {
            return;
        }
        this.pageObjectKey = pageObjectKey;
        pageCreateTime = System.currentTimeMillis();
        resetPageApiRequestStatus(pageObjectKey);
    }

    /**
     * Sets the final draw for the created page unconditionally, overriding any value from
     * onPageDrawEnd, then either finishes or waits for H5 data.
     */
    public void onPageCreated(String pageObjectKey) {
        if (intercept()) {
            return;
        }
        if (!isPageCreated(pageObjectKey)) {
            return;
        }
        finalDrawEndTime = System.currentTimeMillis();
        waitOfFinish();
    }

    public void onPageDrawEnd(String pageObjectKey) {
        if (intercept()) {
            return;
        }
        if (!isPageCreated(pageObjectKey)) {
            return;
        }
        // The first draw callback only records the first-screen time. When there are no API rules,
        // or all required APIs have already loaded, finalDrawEndTime becomes the first-screen time:
        // the page counts as fully drawn at first paint, and later draws never set it again.
        if (initialDrawEndTime <= 0) {
            initialDrawEndTime = System.currentTimeMillis();
            if (!hasApiConfig()) {
                finalDrawEndTime = initialDrawEndTime;
                return;
            }
            if (allApiLoaded()) {
                finalDrawEndTime = initialDrawEndTime;
            }
            return;
        }
        // A later draw completes the page once every required API has finished. For example, with
        // a first draw at 1200 and an API still pending, the API finishing at 1500 and the next
        // draw at 1600 set the final draw to 1600.
        if (finalDrawEndTime <= 0) {
            if (!hasApiConfig() || allApiLoaded()) {
                finalDrawEndTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Later durations subtract this value, so it needs to be called before the flow's other
     * callbacks.
     */
    public void onSdkAPIStart() {
        sdkApiStartTime = System.currentTimeMillis();
    }

    /**
     * Keeps an npm entry whose url contains any configured focus API as a substring. The break
     * stops one call from adding the same entry twice.
     */
    public void tryFocusH5c(NpmInfo npmInfo) {
        if (npmInfo == null || TextUtils.isEmpty(npmInfo.url)) {
            return;
        }
        PerfMonitorConfig monitorConfig = PerfMonitorConfig.getInstance();
        if (monitorConfig == null) {
            return;
        }
        List<String> h5cFocusApiList = monitorConfig.h5cFocusApiList;
        if (h5cFocusApiList == null || h5cFocusApiList.isEmpty()) {
            return;
        }
        for (String h5cFocusApi : h5cFocusApiList) {
            if (npmInfo.url.contains(h5cFocusApi)) {
                LogUtil.d("SpeedManager", "tryFocusH5c: h5cFocusApi = " + h5cFocusApi);
                h5cFocusNpmInfos.add(npmInfo);
                break;
            }
        }
    }
}
