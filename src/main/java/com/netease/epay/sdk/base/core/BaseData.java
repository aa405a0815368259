/*
 * Process-wide static store through which the SDK's modules share app, device, account and session
 * data without holding references to one another. resetCache clears the session values it names,
 * while app and device fields persist. getAppMeta and getDeviceInfo refill request JSON from those
 * fields on each call. Nothing here is synchronised.
 */
package com.netease.epay.sdk.base.core;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.model.IdentityInfo;
import com.netease.epay.sdk.base.model.QueryIdentityInfo;
import com.netease.epay.sdk.base.simpleimpl.EpayPermissionCallBack;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.AbsWebTurbo;
import com.netease.epay.sdk.h5c.WebTurboConfig;
import com.netease.epay.sdk.model.EmulatorInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's shared state: what the app passed in, what the server answered and the session's caches.
 */
public class BaseData {
    /**
     * Created at class load and reachable only through getBus; it is never reassigned here, so it
     * is never null.
     */
    private static CustomerDataBus bus = new CustomerDataBus();

    public static DemoteCfgData sCfgData;
    public static AppConfig appConfig;
    public static EmulatorInfo emulatorInfo;
    public static IdentityInfo identityInfo;
    public static QueryIdentityInfo queryIdentityInfo;
    public static ArrayList<Card> cardInfos;
    public static FrontConfigMap frontConfigMap;
    public static AbsWebTurbo h5cWebTurbo;
    public static WebTurboConfig h5cWebTurboConfig;

    // the app
    public static String appId;
    public static String appNameFromSelf;
    public static String appVersionFromSelf;
    public static String appVersionCodeFromSelf;
    public static String appChannel;
    public static String appType;
    public static String language;
    public static String privacyPermissions;
    public static String firstLaunchSdkTime;
    public static String networkType;
    public static String deviceId;
    public static String uuid_HABO;
    public static String traceId;
    public static boolean isEpayAppSetTrace;
    public static String crosId;
    public static String currentAccountId;
    public static String accountMobile;
    public static String accountState;
    public static String userName;
    public static int screenOrientation;
    public static String screenMode;
    public static double lon1;
    public static double lat1;
    public static String coun;
    public static String prov;
    public static String ct;

    // the session
    public static String payType;
    public static String subBizType;
    public static String bizScene;
    public static String couponScene;
    public static String couponType;
    public static List<String> couponIdList;
    public static String dataEventInfo;
    public static String extraH5Data;
    public static String suggestAttach;
    public static boolean invokeByH5;
    public static boolean invokeByEpay;
    public static boolean hasShortPwd;
    public static boolean needValidateFree;
    public static boolean disableSinglePasswdFreePay;
    public static boolean hasRejectFreePay;
    public static boolean queryRetentionCouponFlag;
    /**
     * Starts true and resetCache does not touch it, so it keeps whatever value the last run left.
     */
    public static boolean firstQueryCombinationEpayOrder = true;
    public static boolean isPreviousEPayCookieUnset;
    /**
     * Boxed, so it is null until assigned: a third state besides true and false.
     */
    public static Boolean pvSampled;
    /**
     * A two-decimal zero at start and after resetCache; BigDecimal keeps scale, so 0.00 and 0
     * differ under equals.
     */
    public static BigDecimal orderAmount = new BigDecimal("0.00");
    public static BigDecimal originalAmount;
    public static String amountDesc;
    public static String orderCouponDesc;
    public static String payReturnCouponDesc;
    public static String retentionCouponAmount;
    public static String retentionCouponDesc;
    public static Long orderCloseTime;
    public static Long serverTimestampWhenGetPayMethods;
    public static long localTimestampWhenGetPayMethods;
    public static String faceRoutingBizType;
    public static String certificateProvider;
    public static String cacheInputName;
    public static String cacheInputCertNo;
    public static String supportBanksJsonEnCodes;
    public static String queryCardGuideUrl;
    public static String helpMainUrl;
    public static String onlineCustomerServiceUrl;
    public static String epayAppDownloadURL;
    public static String servicePhone;
    public static String pk;
    public static JSONObject payAdditionalInfo;
    public static JSONObject riskInfo;
    public static JSONArray riskTouchArray;
    public static JSONObject newFp;
    public static JSONObject appMeta;
    public static JSONObject deviceInfo;
    /**
     * resetCache swaps in a new empty map rather than clearing this one, so code still holding the
     * old map keeps its entries.
     */
    public static Map<String, String> secretMap = new HashMap<>();
    public static Map<String, String> hostAppCookieMap = new HashMap<>();
    public static Map<String, Object> eventTrackingMap;

    private static EpayPermissionCallBack permissionCallBack;

    public static CustomerDataBus getBus() {
        return bus;
    }

    public static String getCrosId() {
        return crosId;
    }

    public static String getCurrentAccountId() {
        // An empty string counts as unset, like null. E.g. currentAccountId "" with a top bus
        // whose accountId is "A1" gives "A1"; with no top bus it gives null.
        if (!TextUtils.isEmpty(currentAccountId)) {
            return currentAccountId;
        }
        CustomerDataBus topBus = ControllerRouter.getTopBus();
        return topBus != null ? topBus.accountId : null;
    }

    public static String getPK() {
        return pk;
    }

    public static String getSerivcePhone() {
        return servicePhone;
    }

    public static String getCertificateProvider() {
        return certificateProvider;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static boolean isRealName() {
        // A null identityInfo reads as not real-named.
        return identityInfo != null && identityInfo.identified;
    }

    public static boolean hasCacheIdentify() {
        // Both cached inputs must be non-empty; a name alone does not count.
        return !TextUtils.isEmpty(cacheInputName) && !TextUtils.isEmpty(cacheInputCertNo);
    }

    public static JSONObject getAppMeta() {
        // The same JSONObject is reused: each call rewrites these keys from the current fields,
        // and any other keys that callers added stay in it.
        if (appMeta == null) {
            appMeta = new JSONObject();
        }
        LogicUtil.jsonPut(appMeta, "appId", appId);
        LogicUtil.jsonPut(appMeta, "appName", appNameFromSelf);
        LogicUtil.jsonPut(appMeta, "appVersion", appVersionFromSelf);
        LogicUtil.jsonPut(appMeta, "appBuildVersion", appVersionCodeFromSelf);
        LogicUtil.jsonPut(appMeta, "appChannel", appChannel);
        LogicUtil.jsonPut(appMeta, "sdkVersion", "android7.13.5");
        return appMeta;
    }

    public static JSONObject getDeviceInfo() {
        // Reused like appMeta and rewritten on every call, so a changed networkType also shows in
        // objects already handed out.
        if (deviceInfo == null) {
            deviceInfo = new JSONObject();
        }
        LogicUtil.jsonPut(deviceInfo, "deviceUUID", uuid_HABO);
        LogicUtil.jsonPut(deviceInfo, "networkType", networkType);
        LogicUtil.jsonPut(deviceInfo, "systemName", "android");
        LogicUtil.jsonPut(deviceInfo, "systemVersion", android.os.Build.VERSION.RELEASE);
        LogicUtil.jsonPut(deviceInfo, "deviceModel", android.os.Build.MODEL);
        return deviceInfo;
    }

    public static void getNewFp(Activity activity, boolean force) {
        // newFp becomes the very deviceInfo object, not a copy, so later getDeviceInfo calls also
        // update newFp. Without force it is set only the first time.
        if (newFp == null || force) {
            newFp = getDeviceInfo();
        }
    }

    public static void observeRequestPermissions(boolean observe, EpayPermissionCallBack callBack) {
        // Passing observe false drops any stored callback, whatever callBack is.
        permissionCallBack = observe ? callBack : null;
    }

    /**
     * Ends the running business with this result.
     */
    public static void callExit(String code, String desc) {
        // Always reports a failure with no data; if SdkExitKeeper has no callback, the call does
        // nothing.
        SdkExitKeeper.callExitFailed(code, desc);
    }

    /**
     * Drops what an earlier session left behind.
     */
    public static void resetCache() {
        // Only the fields named here are cleared; app, device and account data, couponType,
        // couponIdList, hasRejectFreePay and the other unlisted session fields keep their values.
        payType = null;
        subBizType = null;
        bizScene = null;
        couponScene = null;
        dataEventInfo = null;
        extraH5Data = null;
        suggestAttach = null;
        invokeByH5 = false;
        hasShortPwd = false;
        needValidateFree = false;
        disableSinglePasswdFreePay = false;
        // The same two-decimal zero as the initial value, so a reset amount compares under equals
        // just as at start.
        orderAmount = new BigDecimal("0.00");
        originalAmount = null;
        payAdditionalInfo = null;
        eventTrackingMap = null;
        secretMap = new HashMap<>();
    }
}
