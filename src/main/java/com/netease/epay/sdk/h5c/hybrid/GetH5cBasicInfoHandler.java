/*
 * Answers the page's request for a snapshot of the native environment. The snapshot covers device
 * and app info, SDK capabilities, the controller's calling parameters and stored biz result, page
 * init data, tracking and user data, and performance figures. handleRequest first runs validate,
 * which needs an H5cWebView, an H5CWebViewActivity context and a registered "h5c" controller; the
 * first failure goes back as code 6 with its text. Only then does populateResult fill one
 * JSONObject from the helper methods and static BaseData state, and that object is sent with code
 * 0. Apart from the account id, the helpers read shared global state rather than the message.
 */
package com.netease.epay.sdk.h5c.hybrid;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.speed.SpeedManager;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.H5CController;
import com.netease.epay.sdk.h5c.msg.H5CBaseMsg;
import com.netease.epay.sdk.h5c.msg.H5cBizResultMsg;
import com.netease.epay.sdk.h5c.ui.H5CWebViewActivity;
import com.netease.epay.sdk.h5c.ui.H5CWebViewDelegate;
import com.netease.epay.sdk.h5c.view.H5cWebView;

import org.json.JSONObject;

public class GetH5cBasicInfoHandler extends FinanceHandler<H5CBaseMsg> {

    @Override
    protected H5CBaseMsg buildMsgFromJson(JSONObject jsonObject) {
        return new H5CBaseMsg(jsonObject);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, H5CBaseMsg jsMsg, JsCallback jsCallback) {
        String msg = validate(webView, context);
        if (!TextUtils.isEmpty(msg)) {
            // validate returns null when every check passes, and TextUtils.isEmpty treats null as
            // empty, so only a reason string stops the request here.
            jsCallback.confirm(FinanceRep.createRep(6, msg, "getH5cBasicInfo"));
            return;
        }

        JSONObject result = new JSONObject();
        // populateResult catches its own exceptions, so a partly filled result can still be sent
        // with code 0.
        populateResult(webView, result, context, jsMsg);

        jsCallback.confirm(createRep(0, result));
    }

    private String validate(WebView webView, Context context) {
        if (!(webView instanceof H5cWebView)) {
            return "webView is not H5cWebView";
        }

        if (!(context instanceof H5CWebViewActivity)) {
            return "context is not H5CWebViewActivity";
        }

        // populateResult repeats this lookup; this null check is what lets that later cast and the
        // getCallingParams call go ahead.
        H5CController controller = (H5CController) ControllerRouter.getController("h5c");
        if (controller == null) {
            return "H5CController is null";
        }

        return null;
    }

    private void populateResult(WebView webView, JSONObject result, Context context, H5CBaseMsg jsMsg) {
        try {
            H5CController controller = (H5CController) ControllerRouter.getController("h5c");

            // Entries are added in this order. If a later step throws, the keys already added stay
            // and the remaining ones are missing.
            LogicUtil.jsonPut(result, "localAbilities", getLocalAbilities(context));
            LogicUtil.jsonPut(result, "localCallingParam", controller.getCallingParams());
            LogicUtil.jsonPut(result, "containerInfo", getH5cContainerInfo(webView, context, jsMsg));

            LogicUtil.jsonPut(result, "appConfig", getAppConfig());
            LogicUtil.jsonPut(result, "bizResult", H5cBizResultMsg.toJson(controller.getH5cBizResult()));
            LogicUtil.jsonPut(result, "pageInitData", ((H5CWebViewActivity) context).getPageInitData());
            // eventTrackingMap is copied into a new JSONObject only when it is set; otherwise the
            // key is left out.
            if (BaseData.eventTrackingMap != null) {
                LogicUtil.jsonPut(result, "eventTrackingMap", new JSONObject(BaseData.eventTrackingMap));
            }
            // userInfo is sent only when a core account id is set, and crosId goes with it as it
            // is.
            if (!TextUtils.isEmpty(BaseData.getBus().coreAccountId)) {
                JSONObject userInfo = new JSONObject();
                userInfo.put("coreAccountId", BaseData.getBus().coreAccountId);
                userInfo.put("crosId", BaseData.getBus().crosId);
                LogicUtil.jsonPut(result, "userInfo", userInfo);
            }
            LogicUtil.jsonPut(result, "performance", SpeedManager.getInstance().getH5cPerformanceInfo());
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP01G0");
        }
    }

    /**
     * 获取本地能力
     */
    private JSONObject getLocalAbilities(Context context) {
        JSONObject jsonObject = new JSONObject();

        // OCR is reported as available only when the router supports bank OCR and the stored
        // scan-state preference is true. The preference reads false when it was never written.
        LogicUtil.jsonPut(jsonObject, "ocr", ControllerRouter.isSupportBankOcr() && SharedPreferencesUtil.readBoolean(context, "epaysdk_tencent_bankcard_scan_state", false));
        LogicUtil.jsonPut(jsonObject, "ocrChannel", "tencentCloud");
        LogicUtil.jsonPut(jsonObject, "cphone", ControllerRouter.isSupportCphone(context));

        LogicUtil.jsonPut(jsonObject, "isSupportWXPay", isSupportWxPay());
        LogicUtil.jsonPut(jsonObject, "isSupportUPPay", isSupportUPPay());
        LogicUtil.jsonPut(jsonObject, "isSupportSDKFaceDetect", ControllerRouter.isSupportFaceSdk());

        return jsonObject;
    }

    /**
     * A payment channel counts as supported only when both the aggregate policy class and the
     * matching external SDK class can be loaded.
     */
    private boolean isSupportWxPay() {
        return hasClass("com.netease.nepaggregate.sdk.wxpay.WePayPolicy") && hasClass("com.tencent.mm.opensdk.openapi.IWXAPI");
    }

    private boolean isSupportUPPay() {
        return hasClass("com.netease.nepaggregate.sdk.unionpay.UPPayPolicy") && hasClass("com.unionpay.UPPayAssistEx");
    }

    /**
     * Class.forName also initializes the class when it finds it. Only ClassNotFoundException is
     * caught, so linkage or initializer errors propagate.
     */
    private static boolean hasClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private JSONObject getH5cContainerInfo(WebView webView, Context context, H5CBaseMsg jsMsg) {
        JSONObject jsonObject = new JSONObject();
        LogicUtil.jsonPut(jsonObject, "appId", BaseData.appId);
        LogicUtil.jsonPut(jsonObject, "appVersion", BaseData.appVersionFromSelf);
        LogicUtil.jsonPut(jsonObject, "appBuildVersion", BaseData.appVersionCodeFromSelf);
        LogicUtil.jsonPut(jsonObject, "appName", BaseData.appNameFromSelf);
        LogicUtil.jsonPut(jsonObject, "deviceModel", android.os.Build.MODEL);
        LogicUtil.jsonPut(jsonObject, "deviceModelDesc", BaseConstants.PHONE_MODEL_NAME);
        LogicUtil.jsonPut(jsonObject, "deviceSysVersion", String.valueOf(Build.VERSION.SDK_INT));
        // The "android" prefix is removed from the build string, so only the version number is
        // sent.
        LogicUtil.jsonPut(jsonObject, "sdkVersion", "android7.13.5".replace("android", ""));
        if (context instanceof H5CWebViewActivity) {
            LogicUtil.jsonPut(jsonObject, "titleBarVisible", ((H5CWebViewActivity) context).isTitleBarVisible());
        }
        LogicUtil.jsonPut(jsonObject, "userAuthType", "FINGERPRINT");
        LogicUtil.jsonPut(jsonObject, "localFingerPrintUsable", LogicUtil.isSupportFingerPrint(context));

        // A page-supplied accountId is used first; a null or empty one falls back to BaseData's
        // current account.
        String accountId = jsMsg.accountId;
        if (TextUtils.isEmpty(accountId)) {
            accountId = BaseData.getCurrentAccountId();
        }
        // The pay-token lookup runs only on API 23 or higher with a non-null account id; every
        // other case reports hasPayToken false.
        if (Build.VERSION.SDK_INT >= 23 && accountId != null) {
            LogicUtil.jsonPut(jsonObject, "hasPayToken", new FingerPrintHelper(context.getApplicationContext()).containsToken(accountId));
        } else {
            LogicUtil.jsonPut(jsonObject, "hasPayToken", false);
        }
        LogicUtil.jsonPut(jsonObject, "invokeByH5", BaseData.invokeByEpay);
        if (webView instanceof H5cWebView) {
            H5CWebViewDelegate webViewDelegate = ((H5cWebView) webView).h5CWebViewDelegate;
            if (webViewDelegate != null) {
                // ofpHitCount sums the delegate's old and current offline-source hit counters, so
                // 2 and 3 give 5. Both keys are skipped when the view has no delegate.
                LogicUtil.jsonPut(jsonObject, "ofpHitCount", webViewDelegate.offlineOldSourceHitTimes + webViewDelegate.offlineSourceHitTimes);
                LogicUtil.jsonPut(jsonObject, "ofpHitEntry", webViewDelegate.offlineSourceEntryHit);
            }
        }
        return jsonObject;
    }

    private JSONObject getAppConfig() {
        JSONObject jsonObject = new JSONObject();
        // Without an appConfig the method returns an empty object, so dataEventInfo is omitted
        // too, even though it is held in BaseData.
        if (BaseData.appConfig != null) {
            LogicUtil.jsonPut(jsonObject, "showFailToast", BaseData.appConfig.isShowFailToast());
            LogicUtil.jsonPut(jsonObject, "showPayResult", BaseData.appConfig.isShowPayResult());
            LogicUtil.jsonPut(jsonObject, "dataEventInfo", BaseData.dataEventInfo);
            LogicUtil.jsonPut(jsonObject, "showPayBackgroundImage", BaseData.appConfig.isShowPayFullScreen()); // 是否显示支付背景图
        }
        return jsonObject;
    }
}
