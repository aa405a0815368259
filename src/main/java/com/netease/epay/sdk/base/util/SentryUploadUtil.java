/*
 * Reports SDK telemetry to Sentry. init builds the shared sentryOptions and the global tags, then
 * starts the client. HzSentryInterceptor, handed out by interceptor(), adds business context to
 * each watch's main pairs. It drops watches below warning level or matched by remote config; the
 * rest are sampled and turned into Sentry events on a background dispatcher, or queued in
 * InitDelayedTaskQueue while sentryOptions or BaseData.sCfgData is still null. send2Sentry posts a
 * warning event built from a JSON response, and trackPageEnter emits sampled page-enter watches at
 * info level.
 */
package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.netease.epay.brick.shareid.DevIdWrap;
import com.netease.epay.lib.sentry.EpaySentry;
import com.netease.epay.lib.sentry.IDeviceInfoPopulate;
import com.netease.epay.lib.sentry.SentryEvent;
import com.netease.epay.lib.sentry.SentryLevel;
import com.netease.epay.lib.sentry.SentryOptions;
import com.netease.epay.lib.sentry.SentryTags;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.qconfig.ConfigQuery;
import com.netease.epay.sdk.base.qconfig.SentrySampleRateConfig;
import com.netease.epay.sdk.base.ui.INamedPage;
import com.netease.epay.sdk.base.ui.LoadingFragment;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.ExpandWatch;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SentryUploadUtil {

    public static final String INTERCEPTOR_COMMON = "common";

    private static final String SENTRY_DSN = "https://SENTRY_PUBLIC_KEY@sentry.payments.example/4";
    /**
     * Key under which inject stores the caller-given interceptor type.
     */
    private static final String INTERCEPTOR_KEY = "hz_sentry_interceptor_type";

    /**
     * Stays null until init runs. isEpaySentryInited and addUserIfNeed read it to decide whether
     * events go out now, wait in the init queue, or are skipped.
     */
    static SentryOptions sentryOptions;

    private static void addPayMethodData(Map<String, String> map) {
        try {
            // Calls a static getter of PayData by reflection. If the class or method is missing or
            // the call throws, the exception is swallowed and map is left unchanged; a non-String
            // result is ignored too.
            Object value = Class.forName("com.netease.epay.sdk.base_pay.PayData")
                    .getMethod("getNowPayChooser", (Class<?>[]) null)
                    .invoke(null, (Object[]) null);
            if (value instanceof String) {
                map.put("epayPayMethod", (String) value);
            }
        } catch (Exception ignore) {
        }
    }


    private static void addPaySubBizType(Map<String, String> map) {
        try {
            // Same reflective lookup as addPayMethodData, but a failure is logged as a warning
            // rather than silently ignored.
            Object value = Class.forName("com.netease.epay.sdk.base_pay.PayData")
                    .getMethod("getPaySubBizType", (Class<?>[]) null)
                    .invoke(null, (Object[]) null);
            if (value instanceof String) {
                map.put("subBizType", (String) value);
            }
        } catch (Exception e) {
            LogUtil.w("SentryUploadUtil", "addPaySubBizType error: " + Log.getStackTraceString(e));
        }
    }

    private static void addSubBizType(Map<String, String> map) {
        // Caller must ensure CoreData.biz is non-null; intercept checks this before calling.
        // subBizType is chosen in priority order: PayData's value (only for biz "epay"), then a
        // non-empty BaseData.subBizType, then "openAutoRenewalNoPay" for scene "renewal.pureOpen",
        // else the biz description. Example: biz "epay", PayData returns null, BaseData.subBizType
        // empty, another scene, so subBizType becomes "epay".
        if ("epay".equals(CoreData.biz.getBizDesc())) {
            addPayMethodData(map);
            addPaySubBizType(map);
        }

        // subController is the simple class name of the top controller and is left out when there
        // is none.
        BaseController topCtrl = ControllerRouter.getTopCtrl();
        if (topCtrl != null) {
            map.put("subController", topCtrl.getClass().getSimpleName());
        }

        if (!map.containsKey("subBizType") && !TextUtils.isEmpty(BaseData.subBizType)) {
            map.put("subBizType", BaseData.subBizType);
        }

        if (!map.containsKey("subBizType")) {
            if ("renewal.pureOpen".equals(CoreData.biz.getApiScene())) {
                map.put("subBizType", "openAutoRenewalNoPay");
            } else {
                map.put("subBizType", CoreData.biz.getBizDesc());
            }
        }
    }


    /**
     * Returns quietly before init. It only touches user info that already has entries (init puts
     * ip_address) and only when a customer bus exists. A non-empty coreAccountId is stored as
     * "id", and the map is written back to the options.
     */
    public static void addUserIfNeed() {
        if (sentryOptions == null) {
            return;
        }

        HashMap<String, String> userInfo = sentryOptions.getUserInfo();
        CustomerDataBus theBus = ControllerRouter.getTheBus();
        if (!userInfo.isEmpty() && theBus != null) {
            if (!TextUtils.isEmpty(theBus.coreAccountId)) {
                userInfo.put("id", theBus.coreAccountId);
            }
            sentryOptions.setUserInfo(userInfo);
        }

    }

    /**
     * Suffixes action, errorCode and name with the host app name and the SDK version into
     * hostAction, hostErrorCode and hostName. Example: action "pay" with app "demo" gives
     * "pay-demo-" plus the version. It then defaults exception_name, epayBizType and errorDes to
     * "unknown" and returns the same, mutated tags.
     */
    private static SentryTags fillAppInfo(SentryTags tags) {
        if (tags.containsKey("action")) {
            String action = (String) tags.get("action");
            String hostAction = action + "-" + BaseData.appNameFromSelf + "-7.13.5.0";
            tags.put("hostAction", hostAction);
        }
        if (tags.containsKey("errorCode")) {
            String errorCode = (String) tags.get("errorCode");
            String hostErrorCode = errorCode + "-" + BaseData.appNameFromSelf + "-7.13.5.0";
            tags.put("hostErrorCode", hostErrorCode);
        }

        if (tags.containsKey("name")) {
            String name = (String) tags.get("name");
            String hostName = name + "-" + BaseData.appNameFromSelf + "-7.13.5.0";
            tags.put("hostName", hostName);
        }
        if (!tags.containsKey("exception_name")) {
            tags.put("exception_name", "unknown");
        }
        if (!tags.containsKey("epayBizType")) {
            tags.put("epayBizType", "unknown");
        }
        if (!tags.containsKey("errorDes")) {
            tags.put("errorDes", "unknown");
        }

        return tags;
    }

    /**
     * Fills sentryOptions with an auto-detected IP for the user, the DSN, and debug mode when
     * SdkConfig points at the test URL. Watches intercepted before this point (or before
     * BaseData.sCfgData is set) wait in InitDelayedTaskQueue.
     */
    public static void init(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("ip_address", "{{auto}}");
        sentryOptions = new SentryOptions()
                .setDeviceInfoPopulate(IDeviceInfoPopulate.AndroidDevicePopulate.INSTANCE)
                .setDsn(SENTRY_DSN)
                .setUserInfo(map)
                .setDebug(SdkConfig.isTestUrl());

        // Routes the Sentry client's own log output into LogUtil at the matching level.
        EpaySentry.ILogger logger = new EpaySentry.ILogger() {
            @Override
            public void d(String tag, String msg) {
                LogUtil.d(tag, msg);
            }

            @Override
            public void i(String tag, String msg) {
                LogUtil.i(tag, msg);
            }

            @Override
            public void e(String tag, String msg) {
                LogUtil.e(tag, msg);
            }

            @Override
            public void w(String tag, String msg) {
                LogUtil.w(tag, msg);
            }
        };

        SentryTags globalTags = new SentryTags();
        // crossId is added only when a customer bus exists at init time.
        if (ControllerRouter.getTheBus() != null) {
            globalTags.put("crossId", BaseData.getCrosId());
        }
        globalTags.put("deviceId", DevIdWrap.getUuidMd5V2(context));
        globalTags.put("hostAppName", BaseData.appNameFromSelf);
        globalTags.put("hostAppId", BaseData.appId);
        globalTags.put("hostAppVersion", BaseData.appVersionFromSelf);
        // An empty or null channel is reported as "default".
        if (TextUtils.isEmpty(BaseData.appChannel)) {
            globalTags.put("channel", "default");
        } else {
            globalTags.put("channel", BaseData.appChannel);
        }

        globalTags.put("sdkVersion", "7.13.5.0");
        globalTags.put("commitVersion", "6d462938d1cf391373fd33c4ff075da55f46b6bc");

        String traceId = BaseData.traceId;
        // A null trace id is left out at init; intercept also adds epayTraceId per event when it
        // is non-empty.
        if (traceId != null) {
            globalTags.put("epayTraceId", traceId);
        }

        globalTags.put("epaySdkUrl", SdkConfig.getUrl());
        EpaySentry.init(sentryOptions, logger, globalTags);
    }

    /**
     * build an interceptor flag map
     *
     * @param type  interceptor type
     * @param level event level
     * @return interceptor flag map
     */
    public static HashMap<String, Object> inject(String type, int level) {
        // The level is stored as a boxed Integer so getEventLevel's int cast reads it back. Use 0
        // to 4 (debug to fatal); intercept does not upload levels 0 and 1.
        HashMap<String, Object> map = new HashMap<>();
        map.put(INTERCEPTOR_KEY, type);
        map.put("hz_sentry_interceptor_level", level);
        return map;
    }


    /**
     * get the use interceptor
     */
    public static Watch.Interceptor interceptor() {
        // Returns the single shared instance, so every registration uses the same interceptor.
        return HzSentryInterceptor.INTERCEPTOR;
    }

    private static boolean isEpaySentryEnabled() {
        // Once both sentryOptions and BaseData.sCfgData exist, upload happens only when
        // sentryTrackEventsConfig is present and its type is "gray"; a null rule disables upload.
        if (sentryOptions == null || BaseData.sCfgData == null) {
            return true;
        }
        if (!isEpaySentryInited()) {
            return false;
        }
        DemoteCfgData.RuleResult ruleResult = BaseData.sCfgData.sentryTrackEventsConfig;
        return ruleResult != null && "gray".equals(ruleResult.type);
    }

    private static boolean isEpaySentryInited() {
        return sentryOptions != null && BaseData.sCfgData != null;
    }

    /**
     * Reports true only when shaobingTrackEventsConfig exists with type "protect"; a missing
     * config or rule gives false.
     */
    private static boolean isHzSentryDisabled() {
        DemoteCfgData cfgData = BaseData.sCfgData;
        if (cfgData != null) {
            DemoteCfgData.RuleResult ruleResult = cfgData.shaobingTrackEventsConfig;
            if (ruleResult != null && "protect".equals(ruleResult.type)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Watch interceptor that enriches each watch and, when allowed, forwards it to Sentry as an
     * event.
     */
    public static class HzSentryInterceptor implements Watch.Interceptor {
        public static final HzSentryInterceptor INTERCEPTOR = new HzSentryInterceptor();

        /**
         * Candidate order matters: the first key found in the tags becomes the event message.
         * Example: tags with name and action but no errorCode give the name's value as the title.
         */
        private static final String[] TITLE_MESSAGE_CANDIDATE = {
                "errorCode",
                "name",
                "errorDes",
                "action",
                "message",
                "actionUrl",
        };

        /**
         * 配置的field 与对应的配置名
         */
        private static final Map<String, String> FIELD_CONFIG_MAPPING = new HashMap<String, String>() {
            {
                put("errorCode", "EP_SDK_Sentry_Info_ErrorCodes");
                put("name", "EP_SDK_Sentry_Info_Names");
            }
        };

        /**
         * Returns false on every path, so uploading is only a side effect of the call.
         */
        @Override
        public boolean intercept(Watch watch) {

            // Enrichment writes into the map returned by getMainPairs, overwriting any entries
            // with the same key such as epayBizType, epayTraceId, orderPlatformId or
            // appPlatformId.
            Map<String, String> map = watch.getMainPairs();
            if (map != null) {
                if (CoreData.biz != null) {
                    map.put("epayBizType", CoreData.biz.getBizDesc());
                    addSubBizType(map);
                }
                if (!TextUtils.isEmpty(BaseData.traceId)) {
                    map.put("epayTraceId", BaseData.traceId);
                }
                CustomerDataBus theBus = ControllerRouter.getTheBus();
                if (theBus != null) {
                    map.put("orderPlatformId", theBus.orderPlatformId);
                    map.put("appPlatformId", theBus.appPlatformId);
                }
                try {
                    // Tracking entries are copied with an "epayDA." prefix and stringified values.
                    // A failure while copying is logged, and the rest of intercept still runs.
                    if (BaseData.eventTrackingMap != null && BaseData.eventTrackingMap.size() > 0) {
                        for (Map.Entry<String, Object> entry : BaseData.eventTrackingMap.entrySet()) {
                            map.put("epayDA." + entry.getKey(), String.valueOf(entry.getValue()));
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e("sentry append eventTrackingMap error:" + e.getMessage());
                }
            }

            HashMap<String, Object> interceptParams = watch.getInterceptParams();
            final int eventLevel = getEventLevel(interceptParams);
            // Debug and info watches, and watches matched by remote config, are only labelled with
            // eventLevel and are not uploaded. A missing level counts as 3 (error), so it passes.
            // Example: level 1 stores "info" and returns.
            if (eventLevel <= 1 || isInterceptByConfig(map)) {
                if (map != null) {
                    map.put("eventLevel", getEventLevelDesc(eventLevel));
                }
                return false;
            }

            // Before init and remote config are both present, upload is deferred. The queued task
            // reaches delegateToSentry, which checks enabling and sampling again at run time.
            if (!isEpaySentryInited()) {
                InitDelayedTaskQueue.get().addTask(() -> delegateAfterInit(watch));
            } else {
                delegateToSentry(watch);
            }
            return false;
        }

        private static String getEventLevelDesc(int eventLevel) {
            switch (eventLevel) {
                case 0:
                    return "debug";
                case 1:
                    return "info";
                case 2:
                    return "warning";
                case 3:
                    return "error";
                case 4:
                    return "fatal";
                default:
                    return "";
            }
        }


        private void delegateToSentry(Watch watch) {
            // Sampling draws a value in [0,1) and drops the event when it exceeds the configured
            // rate. Example: rate 0.2 keeps draws up to 0.2, so about one event in five is sent.
            // Building and capturing the event then runs on the background dispatcher.
            if (!isEpaySentryEnabled()) {
                return;
            }

            final SentrySampleRateConfig sampleRateConfig = SentrySampleRateConfig.query();
            final double randomValue = Math.random();
            final double eventSampleRate = sampleRateConfig.getEventSampleRate();
            if (randomValue > eventSampleRate) {
                return;
            }
            BackgroundDispatcher.getInstance().execute(() -> {

                HashMap<String, Object> interceptParams = watch.getInterceptParams();
                addUserIfNeed();
                SentryEvent event = new SentryEvent();
                event.setLevel(getLevel(interceptParams));
                watchToSentryEvent(watch, event);
                EpaySentry.captureEvent(event);
            });
        }


        /**
         * 决定且生产相对应的sentry event level
         *
         * @param interceptParams 各级sentry event level
         */
        private static SentryLevel getLevel(HashMap<String, Object> interceptParams) {
            // Uses the same numeric scale as getEventLevelDesc; numbers outside 0 to 4 keep the
            // ERROR default.
            SentryLevel level = SentryLevel.ERROR; // default error level
            if (interceptParams == null) {
                return level;
            }
            try {
                switch (getEventLevel(interceptParams)) {
                    case 0:
                        level = SentryLevel.DEBUG;
                        break;
                    case 1:
                        level = SentryLevel.INFO;
                        break;
                    case 2:
                        level = SentryLevel.WARNING;
                        break;
                    case 3: // keeps the error level
                        break;
                    case 4:
                        level = SentryLevel.FATAL;
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return level;
        }

        private static int getEventLevel(HashMap<String, Object> interceptParams) {
            // Falls back to 3 when the params or the level key are missing, or when the value
            // cannot be cast to int. For example, a Long value throws ClassCastException, which is
            // caught.
            if (interceptParams == null) {
                return 3;
            }
            try {
                final Object o = interceptParams.get("hz_sentry_interceptor_level");
                if (o == null) {
                    return 3;
                }
                return (int) o;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 3;
        }

        /**
         * delegate after sentry init
         */
        private void delegateAfterInit(Watch watch) {
            delegateToSentry(watch);
        }

        private static String getTitleMessage(SentryTags tag) {
            // When no candidate key is present, the title stays "<sdk-unknown>".
            String title = "<sdk-unknown>";
            for (String s : TITLE_MESSAGE_CANDIDATE) {
                if (tag.containsKey(s)) {
                    title = tag.get(s);
                    break;
                }
            }
            return title;
        }

        private static void watchToSentryEvent(Watch watch, SentryEvent event) {

            // Tags and extras are filled in order: main pairs, then extras, then expand data; a
            // later tag with the same key overwrites an earlier one. The title is taken before
            // fillAppInfo so its "unknown" defaults never become the message.
            HashMap<String, Object> hzExtra = new HashMap<>();
            SentryTags tag = new SentryTags();

            event.setRelease("7.13.5.0")
                    .setDist("12408")
                    .setExtra(hzExtra);

            fillMainPairData(watch, hzExtra, tag);
            fillExtraData(watch, hzExtra, tag);
            fillFromExpandData(watch, hzExtra, tag);
            fillExceptionInfo(watch, event);

            String title = getTitleMessage(tag);

            event.setTags(fillAppInfo(tag))
                    .setMessage(new SentryEvent.Message().setMessage(title));
        }

        private static void fillExceptionInfo(Watch watch, SentryEvent event) {
            HashMap<String, Object> interceptParams = watch.getInterceptParams();
            if (interceptParams == null || interceptParams.isEmpty()) {
                return;
            }
            // An Exception is attached as is. Other throwables, such as Errors, are wrapped with
            // the original as cause and its stack trace copied, so the event shows the original
            // frames.
            Throwable e = (Throwable) interceptParams.get("hz_sentry_interceptor_exception");
            if (e == null) {
                return;
            }
            if (e instanceof Exception) {
                event.setException((Exception) e);
                return;
            }
            try {
                Exception exception = new Exception(e);
                exception.setStackTrace(e.getStackTrace());
                event.setException(exception);
            } catch (Exception ee) {
                LogUtil.e("SentryUploadUtil", ee);
            }


        }

        private static void fillFromExpandData(Watch watch, HashMap<String, Object> hzExtra, SentryTags tag) {
            // Only ExpandWatch carries this data. Values are stringified, and a null stays null
            // and goes to extra. Keys are not prefixed, so they can overwrite main-pair tags.
            if (watch instanceof ExpandWatch) {
                final Map<String, Object> map = ((ExpandWatch) watch).getExpandMap();
                if (map != null) {
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        final String key = entry.getKey();
                        final String value = entry.getValue() == null ? null : entry.getValue().toString();
                        if (validateKeyForTag(key) && validateValueForTag(value)) {
                            tag.put(key, value);
                        } else {
                            hzExtra.put(key, value);
                        }
                    }
                }
            }
        }

        private static void fillExtraData(Watch watch, HashMap<String, Object> hzExtra, SentryTags tag) {
            final Watch.Extra extraData = watch.getExtraInfo();
            if (extraData != null) {
                Map<String, String> extraDataMap = extraData.extraPairs;
                if (extraDataMap != null) {
                    for (Map.Entry<String, String> entry : extraDataMap.entrySet()) {
                        final String key = entry.getKey();
                        final String value = entry.getValue();
                        // Tag checks run on the raw key before the "extra." prefix is added, so a
                        // 32-character key yields a 38-character tag key.
                        final String extraKey = "extra." + key;
                        if (validateKeyForTag(key) && validateValueForTag(value)) {
                            tag.put(extraKey, value);
                        } else {
                            hzExtra.put(extraKey, value);
                        }
                    }
                }
            }
        }

        private static boolean validateKeyForTag(final String key) {
            // A tag key must be non-empty and at most 32 characters; otherwise the pair goes to
            // extra.
            if (TextUtils.isEmpty(key)) {
                return false;
            }
            return key.length() <= 32;
        }

        private static boolean validateValueForTag(final String value) {
            // A tag value must be non-empty, a single line and at most 200 characters. Longer or
            // multi-line values are kept in extra rather than dropped.
            if (TextUtils.isEmpty(value)) {
                return false;
            }
            if (value.contains("\n")) {
                return false;
            }
            return value.length() <= 200;
        }

        private static void fillMainPairData(Watch watch, HashMap<String, Object> hzExtra, SentryTags tag) {
            Map<String, String> mainPairsMap = watch.getMainPairs();
            if (mainPairsMap != null) {
                for (Map.Entry<String, String> entry : mainPairsMap.entrySet()) {
                    final String key = entry.getKey();
                    final String value = entry.getValue();
                    if (validateKeyForTag(key) && validateValueForTag(value)) {
                        tag.put(key, value);
                    } else {
                        hzExtra.put(key, value);
                    }
                }
            }
        }


        private static boolean isInterceptByConfig(final Map<String, String> field2ValueMap) {
            // Any failure during matching is logged and treated as no match, so the event is not
            // dropped.
            if (field2ValueMap == null || field2ValueMap.isEmpty()) {
                return false;
            }
            try {
                for (Map.Entry<String, String> entry : FIELD_CONFIG_MAPPING.entrySet()) {
                    final String field = entry.getKey();
                    final String configName = entry.getValue();
                    if (isFieldMatched(field2ValueMap, field, configName)) {
                        return true;
                    }
                }
            } catch (Throwable t) {
                LogUtil.w("SentryUploadUtil", "isInterceptByConfig error: " + t.getMessage());
            }
            return false;
        }


        private static boolean isFieldMatched(Map<String, String> field2ValueMap, String field, String config) {
            // Needs a non-empty field value and a non-empty config string; if either is missing,
            // the field is not matched.
            if (!field2ValueMap.containsKey(field)) {
                return false;
            }
            String fieldValue = field2ValueMap.get(field);
            if (TextUtils.isEmpty(fieldValue)) {
                return false;
            }
            String configValue = ConfigQuery.getInstance().query(config);
            if (TextUtils.isEmpty(configValue)) {
                return false;
            }
            return isValueInConfig(fieldValue, configValue);

        }

        private static boolean isValueInConfig(String value, String config) {
            // Plain substring test on the raw config string. Example: value "100" matches config
            // "1001,2002", since no list parsing is done.
            return config.contains(value);
        }
    }


    public static void send2Sentry(String msg, JSONObject errResponse) {
        // Runs syncSend2Sentry on the background dispatcher so the caller's thread is not blocked.
        BackgroundDispatcher.getInstance().execute(() -> SentryUploadUtil.syncSend2Sentry(msg, errResponse));
    }

    public static void syncSend2Sentry(String msg, JSONObject errResponse) {

        // Tags come from the JSON response, with app info and "unknown" defaults added. No level
        // filter, remote-config check, sampling or init check is applied on this path.
        SentryEvent event = new SentryEvent()
                .setLevel(SentryLevel.WARNING)
                .setTags(fillAppInfo(SentryTags.from(errResponse)));
        event.setMessage(new SentryEvent.Message().setMessage(msg));
        EpaySentry.captureEvent(event);
    }

    /**
     * The page name comes from INamedPage when implemented, otherwise from the class's simple
     * name. Empty names, names containing "RegisterActivity" and LoadingFragment instances are
     * skipped.
     */
    public static void trackPageEnter(Object o) {
        if (o == null) {
            return;
        }

        String pageName = o.getClass().getSimpleName();
        if (o instanceof INamedPage) {
            pageName = ((INamedPage) o).getPageName();
        }
        if (TextUtils.isEmpty(pageName)) {
            return;
        }

        if (pageName.contains("RegisterActivity")) {
            return;
        }

        if (o instanceof LoadingFragment) {
            return;
        }

        if (!isPageEnterSampled()) {
            return;
        }

        SWBuilder builder = new SWBuilder();
        // Level 1 (info) is below the level HzSentryInterceptor uploads to Sentry.
        builder.setLevel(1);
        PacManHelper.eat(
                builder.action("pageEnter").actionURL(pageName).build()
        );
    }

    private static boolean isPageEnterSampled() {
        // The first draw made with usable config is cached in BaseData.pvSampled and reused for
        // all later calls. Missing config, a non-gray rule or a null rate return false without
        // caching, so a later call can still sample.
        if (BaseData.pvSampled != null) {
            return BaseData.pvSampled;
        }

        if (BaseData.sCfgData == null) {
            return false;
        }

        final DemoteCfgData.SimpleRateRuleResult pvSampleRate = BaseData.sCfgData.pvSampleRate;
        if (pvSampleRate == null) {
            return false;
        }

        boolean gray = DemoteCfgData.isGray(pvSampleRate);
        if (!gray) {
            return false;
        }

        if (BaseData.sCfgData.pvSampleRate.sampleRate == null) {
            return false;
        }

        final double randomValue = Math.random();
        final double eventSampleRate = BaseData.sCfgData.pvSampleRate.sampleRate.doubleValue();
        // Example: with rate 0.1, a draw of 0.05 caches true and a draw of 0.3 caches false.
        return BaseData.pvSampled = randomValue <= eventSampleRate;
    }
}
