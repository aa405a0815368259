/*
 * Runs one H5C web flow. It reads the start url, the scene and the calling parameters from the
 * incoming JSON, registers the JavaScript bridge handlers, runs the mapped route's pre-page action
 * if one exists, and opens H5CWebViewActivity tagged with a random id for this instance. Static
 * entry points look up the live controller under the "h5c" key and forward page results, interim
 * business results and error-page redirects into it. Every exit goes through deal. Without a
 * callback it exits the SDK; with one it finishes this flow's pages and returns a
 * ControllerResult. forceExitMode marks that an exit has already started, so a later normal page
 * finish reports nothing more.
 */
package com.netease.epay.sdk.h5c;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.h5c.hybrid.ApplyAuthHandler;
import com.netease.epay.sdk.h5c.hybrid.BankCardOCRHandler;
import com.netease.epay.sdk.h5c.hybrid.BiometricAuthHandler;
import com.netease.epay.sdk.h5c.hybrid.CanGoBackOrForwardHandler;
import com.netease.epay.sdk.h5c.hybrid.CanIUseHandler;
import com.netease.epay.sdk.h5c.hybrid.CertificateHandler;
import com.netease.epay.sdk.h5c.hybrid.CloudPayHandler;
import com.netease.epay.sdk.h5c.hybrid.CphoneHandler;
import com.netease.epay.sdk.h5c.hybrid.FaceDetectHandler;
import com.netease.epay.sdk.h5c.hybrid.GetBackForwardListHandler;
import com.netease.epay.sdk.h5c.hybrid.GetH5CStorageHandler;
import com.netease.epay.sdk.h5c.hybrid.GetH5cBasicInfoHandler;
import com.netease.epay.sdk.h5c.hybrid.GetPerformanceInfoHandler;
import com.netease.epay.sdk.h5c.hybrid.H5cAjaxHandler;
import com.netease.epay.sdk.h5c.hybrid.HideLoadingHandler;
import com.netease.epay.sdk.h5c.hybrid.IsAppInstalledHandler;
import com.netease.epay.sdk.h5c.hybrid.NetworkMonitorHandler;
import com.netease.epay.sdk.h5c.hybrid.OpenH5CSchemeHandler;
import com.netease.epay.sdk.h5c.hybrid.OpenH5cWebViewHandler;
import com.netease.epay.sdk.h5c.hybrid.SentryHandler;
import com.netease.epay.sdk.h5c.hybrid.SetDataFromH5CHandler;
import com.netease.epay.sdk.h5c.hybrid.SetH5CBackInterceptorHandler;
import com.netease.epay.sdk.h5c.hybrid.SetH5CStorageHandler;
import com.netease.epay.sdk.h5c.hybrid.SetH5cBizResultHandler;
import com.netease.epay.sdk.h5c.hybrid.SetH5cWebViewOptionHandler;
import com.netease.epay.sdk.h5c.hybrid.SetNativeWindowFlagsHandler;
import com.netease.epay.sdk.h5c.hybrid.SetPageResultHandler;
import com.netease.epay.sdk.h5c.hybrid.SetWindowHandler;
import com.netease.epay.sdk.h5c.hybrid.ShowLoadingHandler;
import com.netease.epay.sdk.h5c.hybrid.WxPayHandler;
import com.netease.epay.sdk.h5c.mapper.AddCardControllerUrlMapper;
import com.netease.epay.sdk.h5c.mapper.ChangePasswordUrlMapper;
import com.netease.epay.sdk.h5c.mapper.DepositWithdrawControllerUrlMapper;
import com.netease.epay.sdk.h5c.mapper.PasswordFreePayUrlMapper;
import com.netease.epay.sdk.h5c.mapper.PayControllerUrlMapper;
import com.netease.epay.sdk.h5c.mapper.ResetPwdUrlMapper;
import com.netease.epay.sdk.h5c.mapper.RiskControllerUrlMapper;
import com.netease.epay.sdk.h5c.mapper.UniversalPayControllerUrlMapper;
import com.netease.epay.sdk.h5c.mapper.UpdateLimitPasswordFreePayControllerUrlMapper;
import com.netease.epay.sdk.h5c.mapper.UpdatePaySequencePasswordFreePayControllerUrlMapper;
import com.netease.epay.sdk.h5c.mapper.VerifyIdentityFingerControllerMapper;
import com.netease.epay.sdk.h5c.mapper.VerifyIdentityPwdControllerMapper;
import com.netease.epay.sdk.h5c.mapper.VerifySmsControllerMapper;
import com.netease.epay.sdk.h5c.msg.H5cBizResultMsg;
import com.netease.epay.sdk.h5c.storage.H5cStorage;
import com.netease.epay.sdk.h5c.ui.H5CWebViewActivity;
import com.netease.epay.sdk.h5c.ui.H5cPageConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

@Keep
public class H5CController extends BaseController {

    static {
        // Runs once, on first class initialization (ControllerUrlMappingFactory.create forces
        // this), and fills the shared factory map with scene key to mapper class entries.
        ControllerUrlMappingFactory.register("card", AddCardControllerUrlMapper.class);
        //提现，充值
        ControllerUrlMappingFactory.register("dw", DepositWithdrawControllerUrlMapper.class);
        //支付
        ControllerUrlMappingFactory.register("pay", PayControllerUrlMapper.class);
        //风控
        ControllerUrlMappingFactory.register("risk", RiskControllerUrlMapper.class);
        //免密支付
        ControllerUrlMappingFactory.register("passwdFreePay", PasswordFreePayUrlMapper.class);
        //免密支付额度管理
        ControllerUrlMappingFactory.register("setPasswdFreePayLimit", UpdateLimitPasswordFreePayControllerUrlMapper.class);
        //免密支付顺序管理
        ControllerUrlMappingFactory.register("setPasswdFreePaySequence", UpdatePaySequencePasswordFreePayControllerUrlMapper.class);
        ControllerUrlMappingFactory.register("universalPay", UniversalPayControllerUrlMapper.class);
        //重置支付密码
        ControllerUrlMappingFactory.register("resetPwd", ResetPwdUrlMapper.class);
        //验证短信验证码
        ControllerUrlMappingFactory.register("verifySms", VerifySmsControllerMapper.class);
        //校验支付密码
        ControllerUrlMappingFactory.register("verifyPwd", VerifyIdentityPwdControllerMapper.class);
        //校验指纹
        ControllerUrlMappingFactory.register("finger", VerifyIdentityFingerControllerMapper.class);
        //修改支付密码
        ControllerUrlMappingFactory.register("modifyPwd", ChangePasswordUrlMapper.class);
    }

    /**
     * Start url; updateUrl may replace it before the page launches, and getPageConfig reads it to
     * pick the title style.
     */
    private String url;
    private String h5cScene;
    private final String h5cControllerBizId;
    /**
     * The optional "callingParam" object; optJSONObject leaves it null when absent, which
     * sendToSentry checks for.
     */
    private final JSONObject callingParam;
    /**
     * Comes only from the "controller_url_mapper" input entry. It stays null when that entry is
     * missing or of another type, and start then launches the page directly.
     */
    private ControllerUrlMapping controllerUrlMapper;
    /**
     * Latest interim result pushed from the page; once set, deal and handlePageFinish report its
     * code, message and data instead of the event's own.
     */
    private H5cBizResultMsg h5cBizResult;
    private JSONObject originalParams;
    /**
     * One-way flag behind isPerformanceTracked and setPerformanceTracked; nothing here resets it.
     */
    private boolean performanceTracked = false;
    /**
     * Set just before deal when an exit is forced, by a shouldExit result or an error page.
     * volatile makes the write from testExitError's posted task visible to other threads.
     */
    private volatile boolean forceExitMode = false;

    @Keep
    public H5CController(JSONObject originalParam, ControllerCallback callback) {
        super(originalParam, callback);
        this.originalParams = originalParam;
        this.callingParam = originalParam.optJSONObject("callingParam");
        this.url = originalParam.optString("h5cUrl");
        this.h5cScene = originalParam.optString("h5cScene");
        // Passed to every launched H5CWebViewActivity; isOwnActivity compares against it so only
        // this flow's pages are finished or counted.
        this.h5cControllerBizId = UUID.randomUUID().toString();
        try {
            // opt returns null for a missing key; a value of another type makes the cast throw,
            // which is reported as EP5C20 and leaves the mapper null.
            this.controllerUrlMapper = (ControllerUrlMapping) originalParam.opt("controller_url_mapper");
        } catch (Exception e) {
            HashMap<String, String> map = new HashMap<>(8);
            map.put("initUrl", url);
            map.put("h5cScene", h5cScene);
            map.put("exType", e.getClass().getSimpleName());
            map.put("exMsg", e.getMessage());
            map.put("exStack", Log.getStackTraceString(e));
            ExceptionUtil.uploadSentry("EP5C20", e.getMessage(), map);
        }
    }

    /**
     * True only for an H5CWebViewActivity carrying this instance's id; every other activity type
     * gives false.
     */
    private boolean isOwnActivity(Activity activity) {
        if (activity instanceof H5CWebViewActivity) {
            return TextUtils.equals(h5cControllerBizId, ((H5CWebViewActivity) activity).getH5cControllerId());
        } else return false;
    }

    /**
     * Maps JavaScript bridge method names to handler classes in the shared Hybrid registry; start
     * calls this before the page opens.
     */
    private void addHybridHandlers() {
        Hybrid.addHandlerType("openH5cWebView", OpenH5cWebViewHandler.class);
        Hybrid.addHandlerType("setH5CBackInterceptor", SetH5CBackInterceptorHandler.class);
        Hybrid.addHandlerType("setH5CBusinessResult", SetH5cBizResultHandler.class);
        Hybrid.addHandlerType("setH5CStorage", SetH5CStorageHandler.class);
        Hybrid.addHandlerType("getH5CStorage", GetH5CStorageHandler.class);
        Hybrid.addHandlerType("setH5CWebViewOptions", SetH5cWebViewOptionHandler.class);
        Hybrid.addHandlerType("h5cAjax", H5cAjaxHandler.class);
        Hybrid.addHandlerType("canIUse", CanIUseHandler.class);
        Hybrid.addHandlerType("canGoBackOrForward", CanGoBackOrForwardHandler.class);
        Hybrid.addHandlerType("getBackForwardList", GetBackForwardListHandler.class);
        Hybrid.addHandlerType("isAppInstalled", IsAppInstalledHandler.class);
        Hybrid.addHandlerType("setPageResult", SetPageResultHandler.class);
        Hybrid.addHandlerType("sentry", SentryHandler.class);
        Hybrid.addHandlerType("getH5cBasicInfo", GetH5cBasicInfoHandler.class);
        Hybrid.addHandlerType("openH5CScheme", OpenH5CSchemeHandler.class);
        Hybrid.addHandlerType("bankCardOCR", BankCardOCRHandler.class);
        Hybrid.addHandlerType("userAuthHandler", BiometricAuthHandler.class);
        Hybrid.addHandlerType("validateDevice", CphoneHandler.class);
        Hybrid.addHandlerType("wxPay", WxPayHandler.class);
        Hybrid.addHandlerType("cloudPay", CloudPayHandler.class);
        Hybrid.addHandlerType("hideLoading", HideLoadingHandler.class);
        Hybrid.addHandlerType("showLoading", ShowLoadingHandler.class);
        Hybrid.addHandlerType("setDataFromH5c", SetDataFromH5CHandler.class);
        Hybrid.addHandlerType("setWindow", SetWindowHandler.class);
        Hybrid.addHandlerType("setNativeWindowFlags", SetNativeWindowFlagsHandler.class);
        Hybrid.addHandlerType("certificateHandler", CertificateHandler.class);
        Hybrid.addHandlerType("applyAuth", ApplyAuthHandler.class);
        Hybrid.addHandlerType("getPerformanceInfo", GetPerformanceInfoHandler.class);
        Hybrid.addHandlerType("faceDetect", FaceDetectHandler.class);
        Hybrid.addHandlerType("networkMonitor", NetworkMonitorHandler.class);
    }

    /**
     * Turns a result from another controller into a BaseEvent for the live h5c controller; does
     * nothing if none is registered under "h5c".
     */
    public static void dealResult(ControllerResult result) {
        H5CController controller = (H5CController) ControllerRouter.getController("h5c");
        if (controller == null) return;

        controller.deal(new BaseEvent(result.code, result.msg, result.activity));
    }

    /**
     * 退出该路由所有页面
     */
    private void exitAllActivityByController() {
        // The predicate matches only activities tagged with this controller's id, so pages of
        // other H5C flows are not selected.
        FrameworkActivityManager.getInstance().finishFrom(activity -> {
            return isOwnActivity(activity);
        });
    }

    private H5cPageConfig getPageConfig() {
        if (TextUtils.isEmpty(url) || !url.contains("?"))
            return H5cPageConfig.NO_TITLE;
        try {
            // Only the text between the first and second '?' is checked. A url ending in '?'
            // splits into one element, so index 1 throws; the catch reports EP5C21 and falls back
            // to NO_TITLE.
            String queryPart = url.split("\\?")[1];
            if (!TextUtils.isEmpty(queryPart) && queryPart.contains("requestNativeTitleBar")) {
                return H5cPageConfig.DEFAULT_TITLE;
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C21");
        }
        return H5cPageConfig.NO_TITLE;
    }

    /**
     * Null results are ignored. Any other result is kept for a later deal or page finish, and one
     * with shouldExit ends the flow at once with its success flag and data.
     */
    private void handleH5BizResult(H5cBizResultMsg h5cBizResult, FragmentActivity activity) {
        if (h5cBizResult == null) return;

        this.h5cBizResult = h5cBizResult;
        if (this.h5cBizResult.shouldExit) {
            // Set before deal, so handlePageFinish returns early for pages closed by this exit.
            forceExitMode = true;
            BaseEvent event = new BaseEvent(this.h5cBizResult.code, this.h5cBizResult.msg);
            event.isSuccess = this.h5cBizResult.isSuccess;
            event.obj = this.h5cBizResult.data;
            event.activity = activity;
            deal(event);
        }
    }

    /**
     * Builds a WebViewError report (EP5C84) with the error message and code, the scene, and every
     * callingParam entry under a "CP" prefix (key amount becomes CPamount). When the controller is
     * null, only the error fields and the WebView's original url are sent.
     */
    private static void sendToSentry(H5CController controller, WebView webView, String errorMsg, String errorCode) {
        HashMap<String, String> map = new HashMap<>(8);
        map.put("errorMsg", errorMsg);
        map.put("errorCode", errorCode);

        if (controller != null) {
            map.put("h5cScene", controller.getH5cScene());
            JSONObject callingParam = controller.callingParam;
            if (callingParam != null) {
                Iterator<String> iterator = callingParam.keys();
                while (iterator.hasNext()) {
                    String k = iterator.next();
                    map.put("CP" + k, controller.callingParam.optString(k));
                }
            }
        }

        // WebView methods belong on the UI thread, which is why testExitError posts this whole
        // report there.
        String actionUrl = webView.getOriginalUrl();

        SWBuilder builder = new SWBuilder();
        builder.action("WebViewError").errorCode("EP5C84").actionURL(actionUrl).errorDes("跳转到result-error" + errorMsg);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.extra(entry.getKey(), entry.getValue());
        }
        builder.addTearApartUrl("init", actionUrl);
        PacManHelper.eat(builder.build());
    }

    /**
     * Matches only a path exactly equal to "/result-error" while an h5c controller is live; other
     * urls or a missing controller give false.
     */
    public static boolean testExitError(WebView webView, Uri url) {
        if (url == null) return false;
        String path = url.getPath();
        if (!TextUtils.equals("/result-error", path)) return false;
        H5CController controller = (H5CController) ControllerRouter.getController("h5c");
        if (controller == null) return false;

        String errorMsg = url.getQueryParameter("errorMsg");
        String errorCode = url.getQueryParameter("errorCode");

        // The report goes out for every matched error page, even when the exit below is skipped.
        UIDispatcher.runOnUiThread(null, () -> {
            sendToSentry(controller, webView, errorMsg, errorCode);
        });

        // Both values are required. "/result-error?errorMsg=x&errorCode=E1" ends the flow with
        // code E1 and returns true, while an empty or missing errorCode returns false without
        // ending it.
        if (TextUtils.isEmpty(errorMsg) || TextUtils.isEmpty(errorCode)) {
            return false;
        } else {
            UIDispatcher.runOnUiThread(null, () -> {
                // Set inside the posted task right before deal, so handlePageFinish ignores pages
                // finished by this exit.
                controller.forceExitMode = true;
                BaseEvent event = new BaseEvent(errorCode, errorMsg);
                event.isSuccess = false;
                event.obj = new JSONObject();
                controller.deal(event);
            });
        }
        return true;
    }

    /**
     * 更新中间结果 H5CWebViewActivity退出时，返回该结果
     *
     * @param h5cBizResult
     * @param activity
     */
    public static void updateH5BizResult(H5cBizResultMsg h5cBizResult, FragmentActivity activity) {
        // Static entry; a no-op without a live h5c controller.
        H5CController controller = (H5CController) ControllerRouter.getController("h5c");
        if (controller == null) return;

        controller.handleH5BizResult(h5cBizResult, activity);
    }

    @Override
    public void deal(BaseEvent event) {
        super.deal(event);
        // Without a callback, biztype and isSuccess are written into the event's JSON data and its
        // quickPayId is passed on. quickPayId is an empty string when the key is absent, and null
        // when the data is not JSON.
        if (callback == null) {
            String quickPayId = null;
            if (event.obj instanceof JSONObject) {
                LogicUtil.jsonPut((JSONObject) event.obj, "biztype", CoreData.biz.type());
                LogicUtil.jsonPut((JSONObject) event.obj, "isSuccess", event.isSuccess);
                quickPayId = ((JSONObject) event.obj).optString("quickPayId");
            }

            exitSDK(event, quickPayId);
        } else {
            // With a callback, a stored interim result overrides the event's code, message and
            // data. Its finishAllBiz flag and the mapper's key are added to that data.
            String code = event.code;
            String msg = event.msg;
            JSONObject otherParams = new JSONObject();
            if (h5cBizResult != null) {
                code = h5cBizResult.code;
                msg = h5cBizResult.msg;
                otherParams = h5cBizResult.data;
                LogicUtil.jsonPut(otherParams, "finishAllBiz", h5cBizResult.finishAllBiz);
                if (controllerUrlMapper != null) {
                    LogicUtil.jsonPut(otherParams, "h5cScene", controllerUrlMapper.getUrlMappingKey());
                }
            }

            // The event's own activity is finished first, then every page tagged with this
            // controller's id, and only then does the result go to the callback.
            if (event.activity != null && !event.activity.isFinishing()) {
                event.activity.finish();
            }
            exitAllActivityByController();
            ControllerResult result = new ControllerResult(code, msg);
            result.otherParams = otherParams;
            exitByCallBack(result);
        }
    }

    public JSONObject getCallingParams() {
        return this.callingParam;
    }

    public ControllerUrlMapping getControllerUrlMapping() {
        return controllerUrlMapper;
    }

    public H5cBizResultMsg getH5cBizResult() {
        return h5cBizResult;
    }

    public String getH5cScene() {
        return h5cScene;
    }

    public String getInitUrl() {
        return this.url;
    }

    public JSONObject getOriginalParams() {
        return this.originalParams;
    }

    /**
     * Produces a result only for a normal finish of this controller's last remaining
     * H5CWebViewActivity and only when no forced exit has started.
     */
    public void handlePageFinish(H5CWebViewActivity h5CWebViewActivity) {
        // An exit already started in handleH5BizResult or testExitError, and deal runs there.
        if (this.forceExitMode) return;

        // Only the NORMAL finish reason produces a result here.
        if (h5CWebViewActivity.getFinishReason() != Constants.ActivityFinishReason.NORMAL) return;

        // While another page of this controller is open, closing one page does not end the flow;
        // pages of other H5C flows do not count.
        if (FrameworkActivityManager.getInstance().findFirstTop(activity -> activity != h5CWebViewActivity && isOwnActivity(activity)) != null) return;

        // A stored interim result is reported as the outcome; without one, the flow ends with code
        // FC0000 and a message saying the user left the business.
        if (this.h5cBizResult != null) {
            BaseEvent event = new BaseEvent(this.h5cBizResult.code, this.h5cBizResult.msg, h5CWebViewActivity);
            event.obj = this.h5cBizResult.data;
            deal(event);
        } else {
            deal(new BaseEvent("FC0000", "用户手动退出该业务", h5CWebViewActivity));
        }
    }

    public boolean isPerformanceTracked() {
        return this.performanceTracked;
    }

    public void launchH5CWebViewActivity(Context context) {
        // Passes this instance's id so the new page is recognized by isOwnActivity, with the title
        // style taken from the current url.
        H5CWebViewActivity.initLaunch(h5cControllerBizId, context, getPageConfig());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // H5cStorage is cleared after the base teardown, so its contents do not carry into a later
        // controller.
        H5cStorage.clear();
    }

    public void setPerformanceTracked() {
        this.performanceTracked = true;
    }

    @Override
    public void start(Context context) {
        super.start(context);
        addHybridHandlers();
        // A mapped route's work before its page (the pay route's certificate check and order swap)
        // runs first; the page then opens on the url with the current order.
        if (controllerUrlMapper != null && controllerUrlMapper.hasBeforeAction()) {
            // The url is rebuilt and the page launched only when the action calls its completion
            // task, so a route whose action never completes never shows its page.
            controllerUrlMapper.getAction().execute(context, this, originalParams, () -> {
                updateUrl();
                launchH5CWebViewActivity(context);
            });
            // Returning here keeps the direct launch below from opening a second page.
            return;
        }
        launchH5CWebViewActivity(context);
    }

    public void updateUrl() {
        Uri uri = Uri.parse(this.url);
        Set<String> nameSet = uri.getQueryParameterNames();
        Uri.Builder builder = uri.buildUpon().clearQuery();
        boolean isContainsH5cScene = false;
        for (String name : nameSet) {
            if ("orderId".equals(name)) continue;
            List<String> values = uri.getQueryParameters(name);
            for (String value : values) {
                builder.appendQueryParameter(name, value);
            }
            // Once a parameter named h5cScene has been seen, the flag stays true.
            if (isContainsH5cScene == false) {
                isContainsH5cScene = TextUtils.equals("h5cScene", name);
            }
        }
        if (!TextUtils.isEmpty(BaseData.getBus().orderId))
            builder.appendQueryParameter("orderId", BaseData.getBus().orderId);
        if (originalParams.has("quickPayId"))
            builder.appendQueryParameter("quickPayId", originalParams.optString("quickPayId"));
        if (originalParams.has("bankId"))
            builder.appendQueryParameter("bankId", originalParams.optString("bankId"));
        if (isContainsH5cScene == false) {
            builder.appendQueryParameter("h5cScene", originalParams.optString("h5cScene"));
        }

        // The bus orderId is also written into callingParam as pay_orderId, so readers of
        // getCallingParams see the order the page opens with.
        LogicUtil.jsonPut(this.callingParam, "pay_orderId", BaseData.getBus().orderId);

        this.url = builder.build().toString();
    }
}
