/*
 * Static entry layer of the payment SDK. Configuration calls store platform, session, credential,
 * language and channel values in shared BaseData fields, mostly on BaseData.getBus(), and each
 * launch call starts one feature. A launch that reaches prepareLoading passes it a result from
 * checkClientArgus or checkPreAuthPayArgs; prepareLoading collects app and device data, triggers
 * SdkInit with the wrapped callback, records a launch event and routes "register" with the shared
 * bus. When registration reports back, the launcher's ControllerCallback routes the feature
 * controller by name with a JSON payload built for that feature. A 6-second window measured from
 * CoreData.lastActionTime, which is stamped whenever a check passes that window, blocks repeated
 * launches and makes several configuration calls ignore new values, so configuration has to come
 * before a launch rather than just after one.
 */
package com.netease.epay.sdk.core;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.netease.epay.sdk.LaunchEventHelper;
import com.netease.epay.sdk.ResponseParser;
import com.netease.epay.sdk.SdkInit;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.core.UserCredentialsInternal;
import com.netease.epay.sdk.base.error.MappingErrorManager;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.base.model.EpayBiz;
import com.netease.epay.sdk.base.regegate.RelegateManager;
import com.netease.epay.sdk.base.speed.SpeedManager;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ModuleUtils;
import com.netease.epay.sdk.base.util.SentryUploadUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.controller.RegisterCenter;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;
import com.netease.epay.sdk.h5c.H5cRouteUtil;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.preAuth.PreAuthParamValidator;

import app.info.DeviceInfoCollector;
import device.info.sdk.base.net.NetworkUtil;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Epay {
    /**
     * Results of the pre-launch check that prepareLoading receives: 1 when context, session,
     * platform and credential data are all present; -1 when the context or a required field is
     * missing (checkPreAuthPayArgs also returns -1 directly); -2 when the call falls inside the
     * 6-second cold window. Only -2 makes prepareLoading return early.
     */
    private static final int CHECK_RESULT_SUCC = 1;
    private static final int CHECK_RESULT_MISS = -1;
    private static final int CHECK_RESULT_COLDTIME = -2;

    /**
     * 不带有支付功能的初始化函数
     */
    static void initSession(String orderPlatformId, String timeStamp) {
        // Rejected within 6 seconds of an accepted launch check, because checkInitArgus stamps
        // CoreData.lastActionTime; the report code is uploaded and the bus keeps its earlier
        // values.
        if (isInColdTime()) {
            ExceptionUtil.uploadSentry("EP1809_P");
            return;
        }
        // Only timeStamp is required; an empty orderPlatformId is allowed and is later filled from
        // appPlatformId by checkInitArgus.
        if (TextUtils.isEmpty(timeStamp)) {
            ExceptionUtil.uploadSentry("EP1810_P");
            LogUtil.e("EpayHelper.initSession(): params can not be null,otherwise other pay method will fail");
            return;
        }
        // Both values live on the shared bus that checkInitArgus reads and prepareLoading forwards
        // to the register route as customDataBus.
        BaseData.getBus().orderPlatformId = orderPlatformId;
        BaseData.getBus().timeStamp = timeStamp;
    }

    /**
     * 免登录支付 登录接口
     *
     * @param userId  用户id
     * @param cookie  登录返回的cookie
     */
    static void initUserByCookie(String userId, String cookie) {
        if (isInColdTime()) {
            ExceptionUtil.uploadSentry("EP1805_P");
            return;
        }
        // Both userId and cookie must be non-empty; otherwise nothing is stored and a later launch
        // fails the credential check in checkInitArgus with -1.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(cookie)) {
            ExceptionUtil.uploadSentry("EP1806_P");
            LogUtil.e("EpayHelper.initUserByCookie(): params can not be null,otherwise other pay method will fail");
            return;
        }
        // Goes through initUserCredentials, so its null check and second cold-window check also
        // apply.
        initUserCredentials(UserCredentials.initWithCookie(cookie, userId));
    }

    /**
     * 免登录支付 登录接口
     *
     * @param userId         用户id
     * @param token          登录返回的token
     * @param outerAccountId 外部账户id
     */
    static void initUserByToken(String userId, String token, String outerAccountId) {
        // No cold-window check runs before this validation; the one inside initUserCredentials
        // still applies. All three arguments must be non-empty for the credentials to be built.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token) || TextUtils.isEmpty(outerAccountId)) {
            ExceptionUtil.uploadSentry("EP1804_P");
            LogUtil.e("EpayHelper.initUserByToken(): params can not be null,otherwise other pay method will fail");
            return;
        }
        initUserCredentials(UserCredentials.initWithToken(token, userId, outerAccountId));
    }

    /**
     * 免登录支付 登录接口
     */
    static void initUserCredentials(UserCredentials credentials) {
        // A null argument only logs; credentials stored earlier stay in place.
        if (credentials == null) {
            LogUtil.e("EpayHelper.initUserCredentials(): params can not be null,otherwise other pay method will fail");
            return;
        }
        if (isInColdTime()) {
            // The captured stack trace and the credentials' toString are attached to the report so
            // the caller of the rejected update can be located.
            String errorMessage = Log.getStackTraceString(new Throwable());
            ExceptionUtil.uploadSentry("EP1803_P", String.format("userMsg: %s, stackMsg:%s", credentials.toString(), errorMessage));
            return;
        }
        // Stores the result of intern() rather than the caller's object; checkInitArgus later
        // requires this value to be non-null and to pass validateData().
        BaseData.getBus().userCredentials = credentials.intern();
    }

    static void initAppChannel(String appChannel) {
        // Null is ignored so an earlier channel is kept; an empty string is stored as given.
        if (appChannel != null) {
            BaseData.appChannel = appChannel;
        }
    }

    /**
     * 扫码支付
     *
     * @param url 扫码得到的链接
     */
    static void scanPay(Context context, EpayCallBack callBack, String url) {
        // A link that LogicUtil.isScanPay rejects ends the flow through exitScanAbnormal with the
        // FC1007 failure callback instead of launching.
        if (!LogicUtil.isScanPay(url)) {
            exitScanAbnormal(context, callBack, url);
            return;
        }
        // Marks the payment source as a scan in a new JSON that replaces any earlier
        // BaseData.payAdditionalInfo, then runs the shared pay flow with a config built from the
        // link.
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "payFrom", "scan");
        BaseData.payAdditionalInfo = json;
        pay(context, callBack, PayConfig.fromScanLink(url));
    }

    public static void invokeSdk(Context context, EpayCallBack callBack, String url) {
        // A url that LogicUtil.isInvokeSdk rejects ends with the same FC1007 failure callback as a
        // bad scan link.
        if (!LogicUtil.isInvokeSdk(url)) {
            exitScanAbnormal(context, callBack, url);
            return;
        }
        try {
            // The url carries a scene query parameter and a params parameter holding a JSON
            // object; params that do not parse as a JSON object throw, and the catch turns that
            // into the FC1007 failure. Example: a url with scene=X and params={"a":1} runs scene X
            // with {"a":1,"invokeSdkUrl":<the full url>}.
            Uri uri = Uri.parse(url);
            String invokeSdkScene = uri.getQueryParameter("scene");
            String invokeSdkParamsJsonString = uri.getQueryParameter("params");
            //params应该是json字符串
            JSONObject invokeSdkParamsJson = new JSONObject(invokeSdkParamsJsonString);
            //params中增加sdk自己的自定制字段-invokeSdkUrl存放原始url
            LogicUtil.jsonPut(invokeSdkParamsJson, "invokeSdkUrl", url);

            // execute finds the invokeSdkUrl key and attaches these params to the biz, and
            // prepareLoading then copies that url into the register JSON.
            execute(context, callBack, invokeSdkScene, invokeSdkParamsJson);
        } catch (Exception e) {
            // 解析携带参数失败，按参数非法退出
            exitScanAbnormal(context, callBack, url);
        }
    }

    private static void exitScanAbnormal(Context context, EpayCallBack callBack, String url) {
        // finishPay runs in both branches; only when a callback exists is a failure event
        // delivered, with biz type 968, code FC1007 and a fixed description.
        if (callBack != null) {
            LogicUtil.finishPay();
            // 参数非法，回调失败结果
            EpayEvent epayEvent = new EpayEvent();
            epayEvent.biztype = 968;
            epayEvent.isSucc = false;
            epayEvent.code = "FC1007";
            epayEvent.desp = "\u53c2\u6570\u975e\u6cd5";
            callBack.result(epayEvent);
        } else {
            LogicUtil.finishPay();
        }
    }

    /**
     * params 根据场景会有些区别
     */
    static void execute(final Context ctx, final EpayCallBack callBack, final String apiScene, final JSONObject params) {
        // The scene string selects the biz through BizType.getUniversalType, and the same string
        // is later used to look up the H5 address.
        final EpayBiz epayBiz = BizType.getUniversalType(apiScene);
        // Only invokeSdk launches put the invokeSdkUrl key into params, so only they attach the
        // params to the biz as extra data.
        if (params != null && params.has("invokeSdkUrl")) {    //invokeSdk 拉起时，URL原样存着
            epayBiz.setExtraParams(params);
        }
        // Runs after the register route finishes, using the activity that the register step
        // reports.
        prepareLoading(ctx, callBack, checkClientArgus(ctx), epayBiz, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                String onlineUrl = H5cRouteUtil.getH5cUrl(result.activity, apiScene);
                // An unknown scene yields an empty address; the flow then ends through exitSdk
                // with FC1503 instead of routing to h5c.
                if (TextUtils.isEmpty(onlineUrl)) {
                    //没有对应的scene，返回异常
                    ExceptionUtil.uploadSentry("EP5C18");
                    exitSdk(callBack, epayBiz);
                    return;
                }
                JSONObject json = new JSONObject();
                LogicUtil.jsonPut(json, "h5cUrl", onlineUrl);
                // The caller's params object itself is extended, not a copy; a null params is
                // replaced by an empty object so h5cScene can still be added.
                JSONObject callingParam = params;//params可以传null
                if (callingParam == null) {
                    callingParam = new JSONObject();
                }
                //params中增加sdk自己的自定制字段,存放scene，传到h5c中作处理
                LogicUtil.jsonPut(callingParam, "h5cScene", apiScene);
                //最终的url 添加到callingParam里
                LogicUtil.jsonPut(json, "callingParam", callingParam);
                // The h5c controller receives {h5cUrl: <address>, callingParam: {caller fields...,
                // h5cScene: <scene>}}.
                ControllerRouter.route("h5c", result.activity, json, null);
            }
        }, true);
    }

    static void exitSdk(final EpayCallBack callBack, final EpayBiz epayBiz) {
        // Resets CoreData.biz to the original biz and finishes before reporting the failing
        // scene's type and api scene with code FC1503; without a callback only finishPay runs.
        if (callBack != null) {
            CoreData.biz = EpayBiz.ORIGINAL_BIZ;
            LogicUtil.finishPay();
            // 无效的业务场景，回调失败结果
            EpayEvent epayEvent = new EpayEvent();
            epayEvent.biztype = epayBiz.type();
            epayEvent.apiScene = epayBiz.getApiScene();
            epayEvent.isSucc = false;
            epayEvent.code = "FC1503";
            epayEvent.desp = "\u65e0\u6548\u7684\u4e1a\u52a1\u573a\u666f";
            callBack.result(epayEvent);
        } else {
            LogicUtil.finishPay();
        }
    }

    static void openH5OnLineBankPay(final Context context, final EpayCallBack callBack, final String bankId, final String orderId) {
        // Passes isNeedOpenWeb=true, the only launcher in this class that does, so the register
        // JSON is built with that flag on. The orderId reaches the bus only through
        // checkClientArgus; the route JSON carries just the bankId.
        prepareLoading(context, callBack, checkClientArgus(context, orderId), BizType.BIZ_Epay, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("h5onlinebank", result.activity, ControllerJsonBuilder.getH5OnLineBankJson(null, bankId), null);
            }
        }, true, true);
    }

    /**
     * Shared by scanPay, bindAccountPay and switchMethodPay: the config's client order id goes to
     * the bus through checkClientArgus, and the whole config is serialized as the pay route's
     * JSON.
     */
    private static void pay(final Context context, final EpayCallBack call, final PayConfig payConfig) {
        prepareLoading(context, call, checkClientArgus(context, payConfig.getClientOrderId()), BizType.BIZ_Epay, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("pay", result.activity, payConfig.toJSONObject(), null);
            }
        }, true);

    }

    static void pay10_1(final Context context, final EpayCallBack call, final String clientOrderId, final String quickPayID,
                        final boolean isShowPaymentDetail, final boolean isFakeUnion, final boolean isCreditPay, final boolean supportSwitchAccount,
                        final String attach, final int isSupportPasswdFreePay, final String apiScene) {
        // The quick-pay and display flags are captured here and turned into JSON only after
        // registration reports back.
        prepareLoading(context, call, checkClientArgus(context, clientOrderId), BizType.BIZ_Epay, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                JSONObject json = ControllerJsonBuilder.getPayJson(quickPayID, isShowPaymentDetail, isFakeUnion, isCreditPay,
                        supportSwitchAccount, attach, isSupportPasswdFreePay);
                // An empty apiScene falls back to the pay.common scene, so h5cScene is set in both
                // cases.
                if (!TextUtils.isEmpty(apiScene)) {
                    LogicUtil.jsonPut(json, "h5cScene", apiScene);
                } else {
                    LogicUtil.jsonPut(json, "h5cScene", "pay.common");
                }
                ControllerRouter.route("pay", result.activity, json, null);
            }
        }, true);
    }

    static void pay9_1(final Context context, final EpayCallBack call, final String clientOrderId, final String quickPayID,
                       final boolean isShowPaymentDetail, final boolean isFakeUnion, final boolean isCreditPay,
                       final boolean supportSwitchAccount, final String attach, final String apiScene) {
        // Same flow as pay10_1 with isSupportPasswdFreePay fixed at 0.
        pay10_1(context, call, clientOrderId, quickPayID, isShowPaymentDetail, isFakeUnion, isCreditPay, supportSwitchAccount,
                attach, 0, apiScene);
    }

    static void bindAccountPay(Context context, EpayCallBack callBack, String bindAccountOrderNo) {
        // Builds a config with switch-account and bind-account flags on and the pay.account.bind
        // scene, then runs the shared pay flow.
        PayConfig.Builder payConfigBuilder = new PayConfig.Builder();
        payConfigBuilder.clientOrderId(bindAccountOrderNo);
        payConfigBuilder.supportSwitchAccount(true);
        payConfigBuilder.bindAccount(true);
        payConfigBuilder.apiScene("pay.account.bind");
        pay(context, callBack, payConfigBuilder.build());
    }

    static void switchMethodPay(Context context, EpayCallBack callBack, String clientOrderID) {
        // Builds a config with switch-account and switch-method flags on and the pay.method.switch
        // scene, then runs the shared pay flow.
        PayConfig.Builder payConfigBuilder = new PayConfig.Builder();
        payConfigBuilder.clientOrderId(clientOrderID);
        payConfigBuilder.supportSwitchAccount(true);
        payConfigBuilder.switchMethodPay(true);
        payConfigBuilder.apiScene("pay.method.switch");
        pay(context, callBack, payConfigBuilder.build());
    }

    /**
     * 微信内部支付
     */
    static void innerWxPay(final Context context, final EpayCallBack call, final String orderId) {
        // The orderId reaches the bus only through checkClientArgus; the otherpay route JSON names
        // only the channel, wx here and union in innerUnionPay.
        prepareLoading(context, call, checkClientArgus(context, orderId), BizType.BIZ_OTHER_PAY_WX, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("otherpay", result.activity, ControllerJsonBuilder.getOtherPayInnerJson("wx"), null);
            }
        }, true, false);

    }

    static void innerUnionPay(final Context context, final EpayCallBack call, final String orderId) {
        prepareLoading(context, call, checkClientArgus(context, orderId), BizType.BIZ_OTHER_PAY_UNION, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("otherpay", result.activity, ControllerJsonBuilder.getOtherPayInnerJson("union"), null);
            }
        }, true, false);
    }

    static void autoPayActivate(Context context, EpayCallBack callBack, final String opId) {
        // No order id is recorded on the bus; the opId travels only in the autopay route JSON.
        prepareLoading(context, callBack, checkClientArgus(context), BizType.BIZ_AUTO_PAY, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                JSONObject json = new JSONObject();
                LogicUtil.jsonPut(json, "opId", opId);
                ControllerRouter.route("autopay", result.activity, json, null);
            }
        }, true);
    }

    /**
     * 打开H5页面
     */
    static void openH5(final Context context, final EpayCallBack call, final String url) {
        // The url is not checked here; it goes unchanged into the JSON built by getOpenH5Json for
        // the h5router controller.
        prepareLoading(context, call, checkClientArgus(context), BizType.BIZ_OPEN_H5, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("h5router", result.activity, ControllerJsonBuilder.getOpenH5Json(url), null);
            }

        }, true);
    }

    /**
     * 调起账户功能
     */
    static void openUpAccount(final Context context, final EpayCallBack call) {
        // The openUpAccount route receives no JSON payload; everything it needs comes from the
        // register step and the shared bus.
        prepareLoading(context, call, checkClientArgus(context), BizType.BIZ_OPEN_UP_ACCOUNT, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("openUpAccount", result.activity, null, null);
            }
        }, true, false);
    }

    /**
     * 零钱提现
     *
     * @param showWithDrawSuccessPage 提现成功后是否显示提现成功页
     */
    static void withdraw(final Context context, final EpayCallBack call, final boolean showWithDrawSuccessPage) {
        // The success-page flag is packed into the dw route JSON by getDepositWithdrawJson.
        prepareLoading(context, call, checkClientArgus(context), BizType.BIZ_WITHDRAW, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("dw", result.activity, ControllerJsonBuilder.getDepositWithdrawJson(showWithDrawSuccessPage), null);
            }
        }, true);
    }

    /**
     * 开通免密支付的接口
     */
    static void openPasswdFreePay(final Context context, final EpayCallBack call, final boolean defaultOpen) {
        // defaultOpen selects both the isOpenDefault flag and the scene: true gives
        // pay.passwdFree.open.noUI, false gives pay.passwdFree.open.
        prepareLoading(context, call, checkClientArgus(context), BizType.BIZ_OPEN_PASSWD_FREE_PAY, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                JSONObject json = new JSONObject();
                LogicUtil.jsonPut(json, "isOpenDefault", defaultOpen);
                LogicUtil.jsonPut(json, "h5cScene", defaultOpen ? "pay.passwdFree.open.noUI" : "pay.passwdFree.open");
                ControllerRouter.route("openPasswdFreePay", result.activity, json, null);
            }
        }, true, false);

    }

    /**
     * 开通免密支付的接口
     */
    static void openPasswdFreePayRisk(final Context context, final EpayCallBack call, final String amount) {
        // Shares the biz type and route name with openPasswdFreePay, but the route JSON is built
        // from the amount instead of the default-open flag.
        prepareLoading(context, call, checkClientArgus(context), BizType.BIZ_OPEN_PASSWD_FREE_PAY, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("openPasswdFreePay", result.activity, ControllerJsonBuilder.getPasswdFreePayRiskJson(amount), null);
            }
        }, true, false);
    }

    /**
     * 免密支付
     */
    static void passwdFreePay(final Context context, final EpayCallBack call, final String orderId) {
        // The orderId is used twice: stored on the bus by checkClientArgus and put in the route
        // JSON by getPasswdFreePayJson.
        prepareLoading(context, call, checkClientArgus(context, orderId), BizType.BIZ_PASSWD_FREE_PAY, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("passwdFreePay", result.activity, ControllerJsonBuilder.getPasswdFreePayJson(orderId), null);
            }

        }, true, false);
    }

    /**
     * 开通免密并且支付
     */
    static void passwdFreeOpenAndPay(final Context context, final EpayCallBack call, final String orderId, final boolean defaultOpen) {
        // Starts from the password-free pay JSON for the order, then adds the same isOpenDefault
        // flag and noUI scene choice as openPasswdFreePay, using the openAndPay scenes.
        prepareLoading(context, call, checkClientArgus(context, orderId), BizType.BIZ_PASSWD_FREE_OPEN_AND_PAY, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                JSONObject json = ControllerJsonBuilder.getPasswdFreePayJson(orderId);
                LogicUtil.jsonPut(json, "isOpenDefault", defaultOpen);
                LogicUtil.jsonPut(json, "h5cScene", defaultOpen ? "pay.passwdFree.openAndPay.noUI" : "pay.passwdFree.openAndPay");
                ControllerRouter.route("passwdFreeOpenAndPay", result.activity, json, null);
            }
        }, true, false);

    }

    /**
     * 设置自动续费时候支付顺序
     */
    static void setAutoRenewalPaySequence(final Context context, final EpayCallBack call, final String autoRenewalId) {
        // No order id is recorded; the autoRenewalId travels only in the route JSON.
        prepareLoading(context, call, checkClientArgus(context), BizType.BIZ_SET_AUTO_RENEWAL_PAY_SEQUENCE, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("setAutoRenewalPaySequence", result.activity, ControllerJsonBuilder.getSetAutoRenewalPaySequenceJson(autoRenewalId), null);
            }
        }, true, false);
    }

    /**
     * 开通自动续费
     */
    static void openAutoRenewal(final Context context, final EpayCallBack call, final String orderId) {
        // The orderId is stored on the bus by checkClientArgus and also put in the openAutoRenewal
        // route JSON.
        prepareLoading(context, call, checkClientArgus(context, orderId), BizType.BIZ_OPEN_AUTO_RENEWAL, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("openAutoRenewal", result.activity, ControllerJsonBuilder.getOpenAutoRenewalJson(orderId), null);
            }
        }, true, false);
    }

    /**
     * 设置免密支付的顺序
     */
    static void setPasswdFreePaySequence(final Context context, final EpayCallBack call, final String passwdFreePayId) {
        prepareLoading(context, call, checkClientArgus(context), BizType.BIZ_SET_PASSWD_FREE_PAY_SEQUENCE, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("setPasswdFreePaySequence", result.activity, ControllerJsonBuilder.getSetPasswdFreePaySequenceJson(passwdFreePayId), null);
            }
        }, true, false);
    }

    /**
     * 设置免密金额限制
     */
    static void setPasswdFreePayLimit(final Context context, final EpayCallBack call, final String passwdFreePayId) {
        prepareLoading(context, call, checkClientArgus(context), BizType.BIZ_SET_PASSWD_FREE_PAY_LIMIT, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("setPasswdFreePayLimit", result.activity, ControllerJsonBuilder.getSetPasswdFreePaySequenceJson(passwdFreePayId), null);
            }
        }, true, false);
    }

    /**
     * cashier添加银行卡
     */
    static void cashier_AddCard(final Context ctx, final EpayCallBack call, final String payOrderId, final boolean isShowPaymentDetail,
                                final boolean fakeUnion, final int isSupportPasswdFreePay, final String bankId) {
        // The eight-argument getPayJson receives no quick-pay id or attach value, and false for
        // the credit and switch-account flags, plus the bankId; the scene is fixed to card.pay.
        prepareLoading(ctx, call, checkClientArgus(ctx, payOrderId), BizType.BIZ_ADD_CARD_PAY, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {

                JSONObject json = ControllerJsonBuilder.getPayJson(null, isShowPaymentDetail,
                        fakeUnion, false, false, null, isSupportPasswdFreePay, bankId);
                LogicUtil.jsonPut(json, "h5cScene", "card.pay");
                ControllerRouter.route("pay", result.activity, json, null);
            }
        }, true);
    }

    /**
     * 实名认证
     */
    static void musicRealNameAuth(final Context ctx, final EpayCallBack call) {
        // Needs no extra parameters; the musicRealName route receives no JSON payload.
        prepareLoading(ctx, call, checkClientArgus(ctx), BizType.BIZ_MUSIC_REALNAME, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("musicRealName", result.activity, null, null);
            }

        }, true, false);
    }

    /**
     * 人脸验证
     */
    static void verifyFace(final Context context, final EpayCallBack call, final String certNo, final String trueName) {
        // The certificate number and name go only into the face route JSON and are not stored on
        // the bus.
        prepareLoading(context, call, checkClientArgus(context), BizType.BIZ_VERIFY_FACE, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("face", result.activity, ControllerJsonBuilder.getVerifyFaceJson(certNo, trueName), null);
            }
        }, true, false);
    }

    static int checkClientArgus(Context ctx, String orderId) {
        // Outside the cold window a non-empty orderId is stored before the shared check, which
        // then stamps the time; an empty orderId leaves the bus order ids unchanged. Inside the
        // window a report with the id and a stack trace is uploaded and the shared check returns
        // -2.
        if (!isInColdTime()) {
            if (!TextUtils.isEmpty(orderId)) {
                BaseData.getBus().orderId = orderId;
                // 同时记录原始订单号
                BaseData.getBus().originOrderId = orderId;
            }
        } else {
            String errorMessage = Log.getStackTraceString(new Throwable());
            ExceptionUtil.uploadSentry("EP1829", String.format("orderId: %s, stackMsg:%s", orderId, errorMessage));
        }
        return checkClientArgus(ctx);
    }

    static boolean isInColdTime() {
        // 两次的时间间隔6s,才是有效请求
        return Math.abs(System.currentTimeMillis() - CoreData.lastActionTime) < 6000L;
    }

    @Keep
    static void prepareLoading(final Context context, final EpayCallBack callBack, final int checkResult,
                               final EpayBiz biz, final ControllerCallback callback, final boolean isNeedRegister) {
        // Fixes isNeedOpenWeb to false; @Keep stops code shrinking from removing or renaming this
        // entry point.
        prepareLoading(context, callBack, checkResult, biz, callback, isNeedRegister, false);
    }

    static void prepareLoading(final Context context, final EpayCallBack callBack, final int checkResult,
                               final EpayBiz biz, final ControllerCallback callback,
                               final boolean isNeedRegister, final boolean isNeedOpenWeb) {
        //过滤误操作
        if (checkResult == CHECK_RESULT_COLDTIME) {
            // Only -2 stops here, with no callback; a -1 result still runs initialization,
            // SdkInit, the launch record and the register route.
            ExceptionUtil.uploadSentry("EP1815_P");
            return;
        }
        if (context == null) {
            return;
        }

        // Environment data is gathered first because the launch record reads values set here, such
        // as BaseData.appId.
        prepareInit(context);

        // The caller's callback is wrapped in EpayCallBackInterceptor before SdkInit receives it,
        // and the controller list comes from RegisterCenter.
        new SdkInit.Builder()
                .setBiz(biz)
                .setCallBack(new EpayCallBackInterceptor(callBack))
                .setCtrlManifest(RegisterCenter.getEpaySdkCtrlList())
                .setResponseParser(new ResponseParser())
                .build()
                .trigger(context);

        // 记录SDK调用记录
        recordSdkLaunch(context, biz, checkResult);

        //拼接各个模块用到的参数
        JSONObject registerJson = ControllerJsonBuilder.getRegisterJson(isNeedRegister, isNeedOpenWeb);
        //带上 invokeSdk 拉起时的原始url
        if (biz != null && biz.getExtraParams() != null && biz.getExtraParams().has("invokeSdkUrl")) {
            // Carries the original invokeSdk url, attached to the biz by execute, into the
            // register JSON.
            LogicUtil.jsonPut(registerJson, "invokeSdkUrl", biz.getExtraParams().optString("invokeSdkUrl"));
        }
        // The whole shared bus goes along as customDataBus, so values set by the configuration
        // calls reach the register step.
        LogicUtil.jsonPut(registerJson, "customDataBus", BaseData.getBus());
        // The register route gets the launcher's ControllerCallback; its dealResult then routes to
        // the feature controller with the activity from the result.
        ControllerRouter.route("register", context, registerJson, callback);
    }

    /**
     * 拉起初始化预检查
     */
    @Keep
    static int checkClientArgus(Context ctx) {
        // A null context returns -1 before the cold window is checked, so the time is not stamped.
        if (ctx == null) {
            LogUtil.e("ctx is null");
            return CHECK_RESULT_MISS;
        }
        return checkInitArgus();
    }

    /**
     * 拉起初始化预检查
     */
    @Keep
    static int checkInitArgus() {
        //上一次请求处理时间距离现在小于6秒，不允许重复请求
        if (isInColdTime()) {
            // Inside the window the stored time is left unchanged, so a new launch is allowed 6
            // seconds after the last accepted one, not after the last rejected one.
            ExceptionUtil.uploadSentry("EP1812_P");
            LogUtil.e("last pay action has not finished,or action too frequent");
            return CHECK_RESULT_COLDTIME;
        } else {
            //记录最后一次请求时间
            CoreData.lastActionTime = System.currentTimeMillis();
        }

        // The time was stamped above before these field checks, so a launch that fails them with
        // -1 still opens a new 6-second window, during which the guarded configuration calls
        // ignore new values.
        if (TextUtils.isEmpty(BaseData.getBus().timeStamp) || TextUtils.isEmpty(BaseData.getBus().appPlatformId)) {
            ExceptionUtil.uploadSentry("EP1813_P");
            LogUtil.e("one of the string args(timeStamp,orderPlatformId,appNam e,appVersion,appPlatformId) is null");
            return CHECK_RESULT_MISS;
        }

        // 订单平台id不给，用平台id代理
        if (TextUtils.isEmpty(BaseData.getBus().orderPlatformId)) {
            // Example: empty orderPlatformId and appPlatformId "A" leaves orderPlatformId as "A";
            // the write stays on the bus for later launches.
            BaseData.getBus().orderPlatformId = BaseData.getBus().appPlatformId;
        }

        // Credentials must be set through one of the init methods or initPlatformsAndSign and must
        // pass their own validateData check.
        if (BaseData.getBus().userCredentials == null || !BaseData.getBus().userCredentials.validateData()) {
            ExceptionUtil.uploadSentry("EP1814_P");
            LogUtil.e("ID(TOKEN) or COOKIE(COOKIE TYPE) or OUTER ACCOUNT ID is null");
            return CHECK_RESULT_MISS;
        }

        return CHECK_RESULT_SUCC;
    }

    private static void prepareInit(Context context) {
        // 生成一个 traceid
        if (TextUtils.isEmpty(BaseData.traceId)) {
            // An existing traceId is reused rather than replaced, so later launches share the
            // first one generated.
            BaseData.traceId = UUID.randomUUID().toString();
        }

        ModuleUtils.init(context);
        // App identity fields are refreshed from the context on each launch that gets past the
        // cold-window return.
        BaseData.appId = context.getPackageName();
        BaseData.appNameFromSelf = AppUtils.getApplicationName(context);
        BaseData.appVersionFromSelf = AppUtils.getAppVersionName(context);
        BaseData.appVersionCodeFromSelf = String.valueOf(AppUtils.getAppVersionCode(context));

        BaseData.networkType = NetworkUtil.getNetworkType(context);
        // 加载加密策略
        RelegateManager.ins.loadCryptoStrategy(context);

        SpeedManager.getInstance().onSdkAPIStart();

        // 加载错误文件
        MappingErrorManager.getInstance().startLoadFromDisk(context);

        // 请求权限
        grantPrivacyPermissions(context);

        // The assignment inside the condition caches the stored first-launch time; only when none
        // is stored is the current time written and cached, so later launches keep the first
        // value.
        if (TextUtils.isEmpty(BaseData.firstLaunchSdkTime = SharedPreferencesUtil.readString(context, "epaysdk_first_launch_sdk", ""))) {
            SharedPreferencesUtil.writeString(context, "epaysdk_first_launch_sdk", BaseData.firstLaunchSdkTime = String.valueOf(System.currentTimeMillis()));
        }

        // 初始化日志上传类
        SentryUploadUtil.init(context);
    }


    private static void grantPrivacyPermissions(Context context) {
        // firstLaunchSdk is evaluated first and always runs, so its record is written even when
        // isLiteTargetApp would have been enough; device collection runs when either condition
        // holds.
        if (firstLaunchSdk(context) || AppUtils.isLiteTargetApp(context)) {
            if (context != null) {
                try {
                    // 主动采集设备信息
                    DeviceInfoCollector.init((Application) context.getApplicationContext(), null);
                } catch (Exception e) {
                    ExceptionUtil.printException(e, null);
                }
            }
        }
    }

    /**
     * 本地没有存储 privacyPermission 时返回true，并写入本次记录
     */
    private static boolean firstLaunchSdk(Context context) {

        // Three outcomes: a value already in memory returns false without reading storage; a
        // stored value is cached and returns false; no stored value writes a record built from the
        // app version, a fixed tag and the current time, caches it and returns true.
        if (TextUtils.isEmpty(BaseData.privacyPermissions)) {

            BaseData.privacyPermissions = SharedPreferencesUtil.readString(context, "epaysdk_privacy_permissions", "");

            if (TextUtils.isEmpty(BaseData.privacyPermissions)) {
                SharedPreferencesUtil.writeString(context, "epaysdk_privacy_permissions", BaseData.privacyPermissions = BaseData.appVersionFromSelf + ":android7.13.5:" + System.currentTimeMillis());
                return true;
            } else {
                return false;
            }

        } else {
            return false;
        }
    }

    private static void recordSdkLaunch(Context context, EpayBiz biz, int checkResult) {
        try {
            // Builds one tracking event per launch and hands it to PacManHelper.eat;
            // prepareLoading returns on -2 before calling this, so isCanceled records either 1 or
            // -1.
            SWBuilder swBuilder = new SWBuilder();
            swBuilder.action("NEPLaunch_release");
            swBuilder.errorCode("FC0016");
            swBuilder.setLevel(1);
            Watch sw = swBuilder.build();
            Map<String, String> pairs = sw.getMainPairs();
            pairs.put("sdkVerCode", String.valueOf(12408));
            pairs.put("hostPkg", BaseData.appId);
            pairs.put("screenOrientation", String.valueOf(BaseData.screenOrientation));
            pairs.put("isCanceled", String.valueOf(checkResult));
            // The tracked method list is copied into the event and cleared afterwards, so each
            // event lists the methods recorded since the previous record; an exception before the
            // clear leaves the list in place.
            pairs.put("invokeSdkMethods", EpaySdkMethodTracker.getInvokedMethodsAsString());
            // LaunchEventHelper.addExtra adds its own pairs to the same map before the module and
            // permission data is added.
            LaunchEventHelper.addExtra(context, pairs);
            pairs.put("modules", ModuleUtils.getModules());
            pairs.put("permissionsList", ModuleUtils.getDeclaredAndroidPermissions(context));
            pairs.put("reqFeatures", ModuleUtils.getRequestFeatures(context));
            PacManHelper.eat(sw);
            Log.i(LogUtil.defaultTag, String.valueOf(12408));
            EpaySdkMethodTracker.clearInvokedMethods();
        } catch (Throwable e) {
            // 忽略埋点异常
        }
    }

    static void setAppType(String appType) {
        BaseData.appType = appType;
    }

    /**
     * @param language "zh-cn", "en-us";
     */
    static void setLanguage(String language) {
        // Only these two exact lowercase values are accepted; anything else, including null or
        // "EN-US", leaves the language unchanged.
        if ("en-us".equals(language) || "zh-cn".equals(language)) {
            BaseData.language = language;
        }
    }

    /**
     * 独立初始化平台参数，跟支付无关
     *
     * @param platformSign
     * @param platformSignExpireTime
     * @param appPlatformId
     */
    static void initPlatform(String platformSign, String platformSignExpireTime, String appPlatformId) {
        // Rejected during the cold window, like the other guarded configuration calls, and the new
        // values are dropped.
        if (isInColdTime()) {
            ExceptionUtil.uploadSentry("EP1807_P");
            return;
        }
        // All three values are required; appPlatformId is one of the two fields that
        // checkInitArgus needs, and an empty orderPlatformId is later filled from it.
        if (TextUtils.isEmpty(platformSign) || TextUtils.isEmpty(appPlatformId) || TextUtils.isEmpty(platformSignExpireTime)) {
            ExceptionUtil.uploadSentry("EP1808_P");
            LogUtil.e("EpayHelper.initPlatform(): params can not be null,otherwise other pay method will fail");
            return;
        }
        BaseData.getBus().appPlatformId = appPlatformId;
        BaseData.getBus().platformSign = platformSign;
        BaseData.getBus().platformSignExpireTime = platformSignExpireTime;
    }

    static void initBizParamInfo(String bizParamInfo) {
        // A cold-window rejection here uploads no report, and an empty value is only logged at
        // info level, keeping the earlier value.
        if (isInColdTime()) {
            return;
        }
        if (TextUtils.isEmpty(bizParamInfo)) {
            LogUtil.i("EpayHelper.initBizParamInfo(): params are not set");
            return;
        }
        BaseData.getBus().bizParamInfo = bizParamInfo;
    }

    /**
     * 通过 appParam 初始化平台参数及签名
     */
    static void initPlatformsAndSign(String appParam, String platformSign) {
        if (isInColdTime()) {
            ExceptionUtil.uploadSentry("EP1811_P");
            return;
        }

        // appParam is stored even when null, and checkPreAuthPayArgs later validates this stored
        // value.
        BaseData.getBus().appParam = appParam;

        if (appParam != null) {
            BaseData.getBus().platformSign = platformSign;
            try {
                // Only this constructor can throw JSONException here, so on bad JSON only appParam
                // and platformSign have changed. Missing keys become empty strings through
                // optString and overwrite earlier values: JSON without orderId clears orderId and
                // originOrderId.
                JSONObject appJson = new JSONObject(appParam);
                BaseData.getBus().orderPlatformId = appJson.optString("platformId");
                BaseData.getBus().orderId = appJson.optString("orderId");
                // 同时记录原始订单号
                BaseData.getBus().originOrderId = BaseData.getBus().orderId;
                BaseData.getBus().appPlatformId = appJson.optString("appPlatformId");
                BaseData.getBus().timeStamp = appJson.optString("appPlatformTime");
                BaseData.getBus().platformSignExpireTime = appJson.optString("appPlatformSignExpireTime");
                String accountId = appJson.optString("outerAccountId");
                String accountType = appJson.optString("accountType");
                // Credentials are replaced only when both outerAccountId and accountType are
                // present; otherwise credentials set earlier through the init methods stay.
                if (!TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(accountType)) {
                    UserCredentialsInternal tagUser = new UserCredentialsInternal(UserCredentialsInternal.LoginType.getOutAccountType(accountType));
                    tagUser.accountType = accountType;
                    if (!TextUtils.isEmpty(accountId)) {
                        tagUser.outerAccountId = accountId;
                    }
                    BaseData.getBus().userCredentials = tagUser;
                }
            } catch (JSONException e) {
                ExceptionUtil.handleException(e, "EP1801_P");
            }
        } else {
            // With a null appParam, platformSign is not updated and only the report is uploaded.
            ExceptionUtil.uploadSentry("EP1832");
        }
    }

    static void uePay(Context context, EpayCallBack callBack, String orderId, String customServiceUrl) {
        // The flag is set before any check runs, so it is set even when prepareLoading later
        // returns on the cold window.
        BaseData.invokeByH5 = true;
        prepareLoading(context, callBack, checkClientArgus(context, orderId), BizType.BIZ_UNIVERSALPAY, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // The customServiceUrl and the fixed pay.ue scene are added to the order's pay
                // JSON for the universalPay controller.
                JSONObject json = ControllerJsonBuilder.getPayJson(orderId);
                LogicUtil.jsonPut(json, "customServiceUrl", customServiceUrl);
                LogicUtil.jsonPut(json, "h5cScene", "pay.ue");
                ControllerRouter.route("universalPay", result.activity, json, null);
            }
        }, true, false);
    }

    /**
     * 拉起 预授权 独立收银台支付 入口
     *
     * @param orderId
     * @param context
     * @param callBack
     */
    static void preAuthPay(final Context context, final String orderId, final EpayCallBack callBack) {
        // Uses checkPreAuthPayArgs, which validates appParam before the shared check, and routes
        // to the same universalPay controller as uePay with the pay.preAuth scene.
        prepareLoading(context, callBack, checkPreAuthPayArgs(context, orderId), BizType.BIZ_PREAUTHPAY, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                JSONObject json = ControllerJsonBuilder.getPayJson(orderId);
                LogicUtil.jsonPut(json, "h5cScene", "pay.preAuth");
                ControllerRouter.route("universalPay", result.activity, json, null);
            }
        }, true);
    }

    /**
     * 预授权 独立支付 参数校验
     *
     * @param context
     * @param clientOrderId
     * @return
     */
    private static int checkPreAuthPayArgs(Context context, String clientOrderId) {
        // A failing appParam returns -1 before checkClientArgus, so the time is not stamped and
        // the order id is not stored; prepareLoading still continues, because only -2 stops it.
        if (!PreAuthParamValidator.validate(BaseData.getBus().appParam)) {
            LogUtil.e("appParam中payType参数不合法，请检查");
            return -1;
        }

        // payType is set before the shared check, so it stays "preAuth" even when that check
        // fails.
        BaseData.payType = "preAuth";
        return checkClientArgus(context, clientOrderId);
    }

    /**
     * 数币支付入口
     *
     * @param context
     * @param callBack
     * @param orderId
     */
    static void dcepPay(Context context, EpayCallBack callBack, final String orderId) {
        // The orderId is stored on the bus by checkClientArgus and also put in the dcepPay route
        // JSON.
        prepareLoading(context, callBack, checkClientArgus(context, orderId), BizType.BIZ_DCEP_PAY, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("dcepPay", result.activity, ControllerJsonBuilder.getDcepPayJson(orderId), null);
            }
        }, true, false);
    }

    /**
     * 海外支付接口
     *
     * @param context
     * @param orderId
     * @param callBack
     */
    static void abroadPay(Context context, final String orderId, EpayCallBack callBack) {
        // Builds the route JSON with the single-argument getPayJson, the same builder uePay and
        // preAuthPay use, but without a scene key.
        prepareLoading(context, callBack, checkClientArgus(context, orderId), BizType.BIZ_ABROADPAY, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("abroadPay", result.activity, ControllerJsonBuilder.getPayJson(orderId), null);
            }
        }, true);
    }
}
