/*
 * Turns each network response into either a success callback or one of several failure flows: a
 * resend, an exit, the risk controller, dialogs, or a hand-off to the request's callback. parse
 * swaps a null response for a failure response, stores extraH5Data in BaseData on success, and
 * sends failures to parseFailure. parseFailure traces the result, reports the error, then checks
 * the retcode in a fixed order in which each matched branch returns, so earlier checks shadow
 * later ones. The branches read and change shared state in BaseData, CoreData.biz and the top
 * CustomerDataBus. The protected helpers let a subclass replace the two-button dialog, the error
 * report and the alert.
 */
package com.netease.epay.sdk;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.error.ErrorCodeUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.EpayNetRequest;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.INetCallback;
import com.netease.epay.sdk.base.network.IParseCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.qconfig.CallresultWhitelist;
import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;

import okhttp3.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResponseParser implements IParseCallback {

    /**
     * True for either of two retcodes; a matching failure gets a "SECURITY_VERIFY"-tagged message
     * in parseFailure, unless an earlier branch there has already handled the code.
     */
    public static boolean shouldSecurityTip(NewBaseResponse response) {
        return "050010".equals(response.retcode) || "050043".equals(response.retcode);
    }

    /**
     * Any exception thrown by the callback or by tracing is caught and reported as EP1823, so a
     * failing success handler never reaches the network layer.
     */
    @Override
    public <T> void parse(FragmentActivity activity, NewBaseResponse<T> r, Request request, JSONObject reqParams, INetCallback<T> callback) {
        try {
            // A null response is uploaded as EP1824 and replaced by an "FC0004" failure, so it
            // takes the normal failure path instead of throwing.
            if (r == null) {
                ExceptionUtil.uploadSentry("EP1824");
                r = new NewBaseResponse<>("FC0004", "服务器返回数据有误");
            }
            if (r.isSuccess()) {
                // 结果成功情况下，处理extraH5Data
                if (!TextUtils.isEmpty(r.extraH5Data)) {
                    // Only a non-empty value overwrites the static field; an empty one keeps the
                    // value from an earlier response.
                    BaseData.extraH5Data = r.extraH5Data;
                }
                // 走正常成功流程
                callback.success(activity, r.result);
                traceCallResult(request, r);
            } else {
                parseFailure(activity, r, request, reqParams, callback, null);
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP1823");
        }
    }

    /**
     * e is optional; its message is added only to the reported description, not to r.retdesc,
     * which the dialogs show. Without a request there is nothing to trace or resend, so the method
     * returns at once.
     */
    @Override
    public void parseFailure(FragmentActivity activity, NewBaseResponse r, Request request, JSONObject reqParams, INetCallback callback, Exception e) {
        if (request == null) {
            return;
        }
        traceCallResult(request, r);

        // Example: retdesc "timeout" and an exception message "reset" give the reported text
        // "timeout reset".
        String retdesc = r.retdesc;
        if (e != null) {
            retdesc = retdesc + " " + e.getMessage();
        }


        // The tag holds the EpayNetRequest with the url, its params and isHome. Without a tag,
        // only the trace above has run, and no report is sent.
        EpayNetRequest epayNetRequest = (EpayNetRequest) request.tag();
        if (epayNetRequest == null)
            return;

        String platformId = null;
        String sessionId = null;
        String appPlatformId = null;
        String orderId = null;
        String quickPayId = null;
        // These stay null only when the tagged request has no params; org.json's optString returns
        // "" for an absent key, so the sessionId check below may compare "".
        if (epayNetRequest.reqParams != null) {
            platformId = epayNetRequest.reqParams.optString("platformId");
            sessionId = epayNetRequest.reqParams.optString("sessionId");
            appPlatformId = epayNetRequest.reqParams.optString("appPlatformId");
            orderId = epayNetRequest.reqParams.optString("orderId");
            quickPayId = epayNetRequest.reqParams.optString("quickPayId");
        }

        //发送sw
        sendSoldier(request.url() != null ? request.url().toString() : "unknown_url", r.retcode, retdesc, r.clientRequestId, r.serverRequestId);

        // Turns lite params off on the top bus, adds appMeta and deviceInfo when missing, and sets
        // useLiteParam (now false) only if the key is already present. It then resends to the same
        // url with the same callback, and no dialog or callback failure follows.
        if ("000025".equals(r.retcode)) {
            // 补全appMeta和deviceInfo后重新发请求
            CustomerDataBus topBus = ControllerRouter.getTopBus();
            topBus.useLiteParam = false;
            try {
                if (!reqParams.has("appMeta")) {
                    reqParams.put("appMeta", BaseData.getAppMeta());
                }
                if (!reqParams.has("deviceInfo")) {
                    reqParams.put("deviceInfo", BaseData.getDeviceInfo());
                }
                if (reqParams.has("useLiteParam")) {
                    reqParams.put("useLiteParam", topBus.useLiteParam);
                }
            } catch (Exception e1) {
                ExceptionUtil.handleException(e1, "EP1825");
            }
            // 走重新请求流程
            HttpClient.startRequest(epayNetRequest.url, reqParams, false, activity, callback);
            return;
        }

        //为报错信息添加跳转标签
        ErrorCodeUtil.addGuideLinkIfNeed(r);

        // 060070且业务类型不为-2时直接失败退出
        if ("060070".equals(r.retcode) && CoreData.biz.type() != -2) {
            ExitUtil.failCallback(r.retcode, r.retdesc);
            return;
        }

        //被业务方拦截的情况
        if (callback.parseFailureBySelf(r)) {
            // Reached only after the 000025 resend and the 060070 exit, so a callback cannot
            // intercept those two codes.
            return;
        }

        // 没有activity时交给回调处理
        if (activity == null) {
            // Every branch below shows UI or routes a controller and needs an activity, so without
            // one the callback gets the failure with a null activity.
            callback.onUnhandledFail(null, r);
            return;
        }

        //风控
        if ("050003".equals(r.retcode)) {
            // 请求中带有新的sessionId时新建bus，否则在需要时沿用当前bus
            CustomerDataBus bus = null;
            // A sessionId that differs from the top bus gets a fresh bus filled from the request.
            // Otherwise the top bus is reused only if shouldGoWithRisk allows it, and bus stays
            // null.
            if (sessionId != null && !sessionId.equals(ControllerRouter.getTopBus().sessionId)) {
                bus = new CustomerDataBus();
                bus.sessionId = sessionId;
                bus.appPlatformId = appPlatformId;
                bus.orderPlatformId = platformId;
                bus.orderId = orderId;
            } else if (ControllerRouter.getTopBus().shouldGoWithRisk()) {
                bus = ControllerRouter.getTopBus();
            }
            // The request's quickPayId is copied onto the response before the response is passed
            // to getRiskJson.
            if (!TextUtils.isEmpty(quickPayId)) {
                r.quickPayId = quickPayId;
            }
            JSONObject riskJson = ControllerJsonBuilder.getRiskJson(reqParams, r, bus);
            // The callback may rewrite the risk JSON through updateRiskParam before the "risk"
            // controller starts.
            ControllerRouter.route("risk", activity, callback.updateRiskParam(activity, riskJson), new ControllerCallback() {

                @Override
                public void dealResult(ControllerResult rlt) {
                    // On success, the controller's otherParams are merged into reqParams and the
                    // same url is requested again. On failure, nothing is resent, and onRiskBlock
                    // receives a response built from the controller's code, message and object.
                    if (rlt.isSuccess) {
                        // 把风控返回的otherParams合并进请求参数
                        JSONObject params = rlt.otherParams;
                        if (params != null) {
                            LogicUtil.jsonPutAll(reqParams, params);
                        }
                        // 风控通过后重新请求
                        HttpClient.startRequest(epayNetRequest.url, reqParams, false, activity, callback);
                    } else {
                        NewBaseResponse response = new NewBaseResponse(rlt.code, rlt.msg);
                        response.internalObj = rlt.obj;
                        callback.onRiskBlock(activity, response);
                    }
                }
            });
        } else if ("060006".equals(r.retcode) || "060007".equals(r.retcode)) {
            // 双按钮提示框
            LogicUtil.showFragmentInActivity(getTwoBtnFragment(new TwoButtonMessageFragment.ITwoBtnFragCallback() {

                @Override
                public String getMsg() {
                    return r.retdesc;
                }

                @Override
                public String getLeft() {
                    // Only the left label depends on which of the two codes arrived; the right
                    // button always starts password reset.
                    if ("060007".equals(r.retcode)) {
                        return "确定";
                    } else {
                        return "重新输入";
                    }
                }

                @Override
                public String getRight() {
                    return "找回支付密码";
                }

                @Override
                public void leftClick() {
                    // 060006 asks the callback to redraw the input UI. 060007 finishes the
                    // activity and hands a BaseEvent to the top controller; if no controller
                    // exists or deal throws, the SDK exits through the failure callback.
                    if ("060006".equals(r.retcode)) {//重绘密码键盘
                        callback.onUIChanged(activity, r);
                    } else if ("060007".equals(r.retcode)) { // 交给当前控制器处理
                        BaseController topCtrl = ControllerRouter.getTopCtrl();
                        if (topCtrl != null) {
                            LogicUtil.finishActivity(activity);
                            try {
                                topCtrl.deal(new BaseEvent(r.retcode, r.retdesc, activity));
                            } catch (Exception ee) {
                                ExceptionUtil.handleException(ee, "EP1826");
                                ExitUtil.failCallback(r.retcode, r.retdesc);
                            }
                        } else {
                            ExitUtil.failCallback(r.retcode, r.retdesc);
                        }
                    }
                }

                @Override
                public void rightClick() {
                    //重置支付密码
                    JSONObject json = ControllerJsonBuilder.getResetPwdJson(false, 1);
                    // Whatever result resetPwd returns, the callback's onLaterDeal receives the
                    // original failed response.
                    ControllerRouter.route("resetPwd", activity, json, new ControllerCallback() {

                        @Override
                        public void dealResult(ControllerResult rlt) {
                            callback.onLaterDeal(activity, r);
                        }
                    });
                }
            }), activity);
        } else {
            // The callback gets the first chance; returning true skips every default message
            // below.
            boolean isDone = callback.onSuggestionError(activity, request.url().toString(), r, epayNetRequest.isHome);
            if (isDone) {//建议处理走完了，则不需要走后边的提示信息了
                return;
            }
            // The lists are checked in order, so a retcode in more than one list gets only the
            // first matching treatment.
            if (ErrorConstant.alertErrorList.contains(r.retcode)) {
                // Unlike the tips branch below, this message fragment carries EXIT_CALLBACK.
                showAlert(r, activity);
            } else if (ErrorConstant.tipsErrorCode.contains(r.retcode)) {
                LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(r.retcode, r.retdesc,
                        null),
                        activity);
            } else if (shouldSecurityTip(r)) {//安全警示弹窗
                LogicUtil.showFragmentKeepAll(OnlyMessageFragment.getInstance(r.retcode, r.retdesc,
                        null), "SECURITY_VERIFY",
                        activity);
            } else if (ErrorConstant.gobalExitErrorCodes.contains(r.retcode)) {//需要全局清空界面并走退出回调的错误
                // Temporarily kept activity classes are cleared before the exit callback runs.
                FrameworkActivityManager.getInstance().removeAllTempKeepActivityClass();
                Constants.EXIT_CALLBACK.callback(r.retcode, r.retdesc);
            } else if (epayNetRequest.isHome) {//走了这里说明是首页错误，则走alert展示错误退出的弹窗
                // For a home request, a false result from showAlert leads straight to the exit
                // callback.
                if (showAlert(r, activity)) {
                } else {
                    Constants.EXIT_CALLBACK.callback(r.retcode, r.retdesc);
                }
            } else {
                //其余未处理的错误
                callback.onUnhandledFail(activity, r);
            }
        }

    }

    /**
     * Tracks a callResult event only for requests tagged with a whitelisted EpayNetRequest,
     * recording success or fail, the response text on failure, and the response time.
     */
    private void traceCallResult(Request request, NewBaseResponse r) {
        if (request == null || request.tag() == null || !(request.tag() instanceof EpayNetRequest) || r == null)
            return;
        EpayNetRequest epayNetRequest = (EpayNetRequest) request.tag();

        if (!CallresultWhitelist.isUrlInWhitelist(epayNetRequest.url))
            return;

        Map<String, String> map = new HashMap<>();
        if (r.isSuccess()) {
            map.put("result", "success");
        } else {
            map.put("result", "fail");
            map.put("resultdesc", r.toString());
        }

        map.put("responseTime", String.valueOf(epayNetRequest.responseTime()));

        DATrackUtil.trackEvent("callResult", "DACategory_callResult", epayNetRequest.url, map);
    }

    /**
     * Hook that lets a subclass supply its own two-button dialog for the 060006 and 060007
     * prompts.
     */
    protected SdkFragment getTwoBtnFragment(TwoBtnFragCallback callback) {
        return TwoButtonMessageFragment.getInstance(callback);
    }

    /**
     * Builds one error record carrying the url, code, description and both request ids; a subclass
     * may override it to change or suppress reporting.
     */
    protected void sendSoldier(String url, String code, String desc, String clientRequestId, String serverRequestId) {
        PacManHelper.eat(new SWBuilder().actionURL(url).errorCode(code).errorDes(desc).extra("clientRequestId", clientRequestId).extra("serverRequestId", serverRequestId).build());
    }

    /**
     * Returns whether the fragment was shown; parseFailure falls back to the exit callback when it
     * was not.
     */
    protected boolean showAlert(NewBaseResponse r, FragmentActivity activity) {
        return LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(r.retcode,
                r.retdesc, Constants.EXIT_CALLBACK), activity);

    }

}
