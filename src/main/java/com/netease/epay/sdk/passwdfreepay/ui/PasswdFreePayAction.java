/*
 * Runs one password-free payment attempt from an SDK activity. A remote demotion switch can send
 * the user straight to the regular pay flow; otherwise a combined order may be queried, an upgrade
 * controller is consulted, and then a passwd_free_pay.htm request is posted. That request is built
 * from controller fields, coupon sources and fail-guide retry data. Failure responses are sorted
 * into toasts, dialogs, an H5 container page, a fail-guide dialog or a switch to the regular pay
 * flow, and success either finishes at once or shows a result page. Each outcome ends in the
 * controller's deal method as a BaseEvent.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.AppConfig;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.qconfig.PasswdFreePayDemotionConfig;
import com.netease.epay.sdk.base.ui.AbsPreCheckAction;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.TitleMessageFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.QueryCombinationEpayOrder;
import com.netease.epay.sdk.base_pay.ui.PayResultFragment;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.H5cRouteUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.passwdfreepay.PasswdFreeOpenAndPayController;
import com.netease.epay.sdk.passwdfreepay.PasswdFreePayController;
import com.netease.epay.sdk.passwdfreepay.R;
import com.netease.epay.sdk.passwdfreepay.model.ResponseResultData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class PasswdFreePayAction extends AbsPreCheckAction {
    /**
     * Most methods dereference this without a null check, so a non-null PasswdFreePayController is
     * a precondition for everything after the constructor.
     */
    final PasswdFreePayController controller;
    /**
     * These three values are copied from the controller once, at construction, so passwdFreePay
     * sends the same values on every retry even if the controller fields change later.
     */
    private String singlePasswdFreePayMethod;
    private String singlePasswdFreePaySign;
    private String singlePasswdFreeQuickPayId;

    @Keep
    public PasswdFreePayAction(SdkActivity act, BaseController controller) {
        super(act, controller);
        // The cast throws ClassCastException for any other BaseController subclass; a null
        // controller passes through and leaves the three single-pay fields null.
        this.controller = (PasswdFreePayController) controller;
        if (this.controller != null) {
            singlePasswdFreePayMethod = this.controller.singlePasswdFreePayMethod;
            singlePasswdFreeQuickPayId = this.controller.singlePasswdFreeQuickPayId;
            singlePasswdFreePaySign = this.controller.singlePasswdFreePaySign;
        }
    }

    @Override
    public void execute() {
        startFreePay();
    }

    /**
     * Ends the business by handing the code and message to the controller, with the activity
     * attached to the event.
     */
    private void exit(String code, String msg) {
        controller.deal(new BaseEvent(code, msg, act));
    }

    private void startFreePay() {
        // When demotion is on, isFreePayDemotion has already started the regular pay flow, so
        // neither the order query nor the free-pay request runs.
        if (isFreePayDemotion()) {
            return;
        }

        queryAndPay();
    }

    private boolean isFreePayDemotion() {
        // query() is called once for the flag and again for the tips. Empty tips fall back to the
        // string resource before the toast is shown and the regular pay flow starts.
        if (PasswdFreePayDemotionConfig.query().freePayDemotion()) {
            String demotionTips = PasswdFreePayDemotionConfig.query().getFreePayDemotionTips();
            String toastToShow = TextUtils.isEmpty(demotionTips) ? act.getString(R.string.epaysdk_passwd_free_pay_fail) : demotionTips;
            showPayFailToastAndPay(toastToShow);
            return true;
        }
        return false;
    }

    private void queryAndPay() {
        // This is true when the controller holds no fail-guide info, which means the call is not a
        // retry launched from the fail-guide dialog.
        boolean isLastTimeFailed = controller.payFailGuideInfo == null;
        // The combined order query runs only when all three hold: a merchant e-wallet order, not
        // the open-and-pay flow, and no fail-guide info. In every other case payment starts
        // directly.
        if (controller.isMerChantEwalletObj && !controller.isOpenAndPay && isLastTimeFailed) {
            new QueryCombinationEpayOrder() {
                @Override
                protected void querySuccess() {
                    // Clearing the flag means a later queryAndPay on the same controller skips the
                    // query.
                    controller.isMerChantEwalletObj = false;
                    startPay(null);
                }

                @Override
                protected void queryFailed(NewBaseResponse response) {
                    // A failed query ends the flow with the server's retcode and retdesc.
                    controller.deal(new BaseEvent(response.retcode, response.retdesc, act));
                }
            }.query(act, controller);
        } else {
            startPay(null);
        }

    }

    /**
     * repeatCallInfo is null on a first attempt. It is non-null only when the coupon failure
     * dialog's continue button reruns the flow, and every branch below forwards it unchanged to
     * passwdFreePay.
     */
    private void startPay(final JSONObject repeatCallInfo) {
        // On a fail-guide retry (payFailGuideInfo set) the upgrade route is skipped and the
        // request is sent directly.
        if (controller.payFailGuideInfo == null) {
            JSONObject jsonObject = new JSONObject();
            LogicUtil.jsonPut(jsonObject, "useH5cScene", controller.useH5cScene);

            ControllerRouter.route("passwdFreePayUpgrade", act, jsonObject, new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult controllerResult) {
                    // Results that carry an H5 scene are settled first, before the code checks
                    // below.
                    if (handleH5cCallback(controllerResult)) {
                        return;
                    }

                    // FC2208 switches to the regular pay flow and FC0000 ends the business. Any
                    // other code, failures included, goes on to the free-pay request; for example,
                    // code "X1" calls passwdFreePay.
                    if ("FC2208".equals(controllerResult.code)) {
                        startCommonPay();
                    } else if ("FC0000".equals(controllerResult.code)) {
                        exit(controllerResult.code, controllerResult.msg);
                    } else {
                        passwdFreePay(repeatCallInfo);
                    }
                }

                // Returns false unless otherParams holds a non-empty h5cScene. Otherwise a failed
                // result exits, a success with finishAllBiz ends the flow with otherParams as the
                // event object, and any other success sends the request.
                private boolean handleH5cCallback(ControllerResult controllerResult) {
                    JSONObject resultParams = controllerResult.otherParams;
                    if (resultParams == null) {
                        return false;
                    }
                    String h5cScene = resultParams.optString("h5cScene");
                    if (TextUtils.isEmpty(h5cScene)) {
                        return false;
                    }
                    if (!controllerResult.isSuccess) {
                        exit(controllerResult.code, controllerResult.msg);
                    } else if (controllerResult.otherParams.optBoolean("finishAllBiz")) {
                        // Unlike the other events in this file, this one is built without the
                        // activity.
                        BaseEvent event = new BaseEvent(controllerResult.code, controllerResult.msg);
                        event.obj = controllerResult.otherParams;
                        controller.deal(event);
                    } else {
                        passwdFreePay(repeatCallInfo);
                    }
                    return true;
                }

            });
        } else {
            passwdFreePay(repeatCallInfo);
        }
    }

    /**
     * Hands over to the regular pay controller, passing isFromPasswdFreePay. Whatever result comes
     * back is forwarded to this controller with isPasswdFreePay set to 0 in the event object.
     */
    private void startCommonPay() {
        JSONObject jsonObject = new JSONObject();
        LogicUtil.jsonPut(jsonObject, "isFromPasswdFreePay", true);

        ControllerRouter.route("pay", act, jsonObject, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult controllerResult) {
                BaseEvent event = new BaseEvent(controllerResult.code, controllerResult.msg, act);
                JSONObject oj = new JSONObject();
                LogicUtil.jsonPut(oj, "isPasswdFreePay", 0);
                event.obj = oj;
                controller.deal(event);
            }
        });
    }

    private void passwdFreePay(final JSONObject repeatCallInfo) {
        // Starts from the JsonBuilder base body. Each optional field below is added only when
        // non-empty, so empty strings never reach the request.
        final JSONObject jsonObject = new JsonBuilder().build();
        if (repeatCallInfo != null) {
            JSONObject repeatCallInfoJson = new JSONObject();
            // The entries are copied into a fresh object instead of nesting the caller's instance.
            LogicUtil.jsonPutAll(repeatCallInfoJson, repeatCallInfo);
            LogicUtil.jsonPut(jsonObject, "repeatCallInfo", repeatCallInfoJson);
        }
        if (!TextUtils.isEmpty(singlePasswdFreePayMethod)) {
            LogicUtil.jsonPut(jsonObject, "payMethod", singlePasswdFreePayMethod);
        }
        // This tests the same field as payMethod, so challengeType none is sent exactly when
        // payMethod is sent.
        if (!TextUtils.isEmpty(singlePasswdFreePayMethod)) {
            LogicUtil.jsonPut(jsonObject, "challengeType", "none");
        }
        if (!TextUtils.isEmpty(singlePasswdFreeQuickPayId)) {
            LogicUtil.jsonPut(jsonObject, "quickPayId", singlePasswdFreeQuickPayId);
        }
        if (!TextUtils.isEmpty(singlePasswdFreePaySign)) {
            LogicUtil.jsonPut(jsonObject, "paySign", singlePasswdFreePaySign);
        }
        // The certificate provider comes from global BaseData, not from the controller.
        if (!TextUtils.isEmpty(BaseData.certificateProvider)) {
            LogicUtil.jsonPut(jsonObject, "serverCertificateProvider", BaseData.certificateProvider);
        }
        // Coupon, fail-guide retry and H5 scene parameters are added after the single-pay fields
        // and before showPaySuccessPage.
        addPasswordFreePayCouponParam(jsonObject);
        addPayFailedGuideParam(jsonObject);
        addH5cScene(jsonObject);

        AppConfig appConfig = BaseData.appConfig;
        // Captured once as a final value, so success() decides between finishing and the result
        // page using the config as it stood when the request was built.
        final boolean isShowPaySuccessPage = (appConfig != null && appConfig.isShowPayResult());
        LogicUtil.jsonPut(jsonObject, "showPaySuccessPage", isShowPaySuccessPage);

        // With useH5cScene set, addH5cScene has already written h5cScene; this writes the same key
        // again only when the scene is non-empty.
        if (controller.useH5cScene && !TextUtils.isEmpty(controller.getH5cScene())) {
            LogicUtil.jsonPut(jsonObject, "h5cScene", controller.getH5cScene());
        }
        HttpClient.startRequest("passwd_free_pay.htm", jsonObject, false, act, new AbsNetCallback<ResponseResultData>() {
            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // 050003 returns false at once and skips every branch below.
                if ("050003".equals(response.retcode)) {
                    return false;
                } else if (TextUtils.equals(response.retcode, "047015") || TextUtils.equals(response.retcode, "018053")) {
                    ToastUtil.show(act, response.retdesc);
                    exit(response.retcode, response.retdesc);
                    return true;
                }

                // A singlePasswdFreePayFailGuideInfo object in the raw body takes priority over
                // all later branches. It is passed to the controller under the same key.
                ResponseResultData result = (ResponseResultData) response.result;
                if (result != null) {
                    JSONObject resultJson = result.rawJsonObject;
                    if (resultJson != null) {
                        JSONObject singlePasswdFreePayFailGuideInfo = resultJson.optJSONObject("singlePasswdFreePayFailGuideInfo");
                        if (singlePasswdFreePayFailGuideInfo != null) {
                            BaseEvent event = new BaseEvent(response.retcode, response.retdesc, act);
                            JSONObject eventObj = new JSONObject();
                            LogicUtil.jsonPut(eventObj, "singlePasswdFreePayFailGuideInfo", singlePasswdFreePayFailGuideInfo);
                            event.obj = eventObj;
                            controller.deal(event);
                            return true;
                        }
                    }
                }

                // With H5 scenes in use, the H5 fail-guide page wins over the native handling
                // below whenever its URL resolves.
                if (controller.useH5cScene) {    //h5c优先
                    if (handlePayFailedViaH5c(act, response)) {
                        return true;
                    }
                }

                // 030072 shows a one-button dialog, and its button starts the regular pay flow.
                if (TextUtils.equals(response.retcode, "030072")) {
                    showPayFailDialogAndPay(response.retdesc);
                    return true;
                }

                ResponseResultData failResult = (ResponseResultData) response.result;

                // Without a parsed body none of the remaining cases can apply.
                if (failResult == null) {
                    return false;
                }
                // The order is: fail-guide dialog, then routeToDefaultCashier, then the 130032
                // coupon dialog.
                if (failResult.shouldShowFailedGuide()) {
                    showFailureGuide(failResult.payFailGuideInfo);
                    return true;
                }

                if (failResult.routeToDefaultCashier) {
                    // Uses the server message, or the string resource when the message is empty,
                    // and then starts the regular pay flow.
                    String toastTips = TextUtils.isEmpty(response.retdesc) ? act.getString(R.string.epaysdk_passwd_free_pay_fail) : response.retdesc;
                    showPayFailToastAndPay(toastTips);
                    return true;
                }

                if (TextUtils.equals(response.retcode, "130032")) {
                    // The response's repeatCallInfo is handed to the dialog so that its continue
                    // button resends the request with it.
                    showUseCouponsFailDialog(response.retdesc, failResult.repeatCallInfo);
                    return true;
                }
                return false;
            }

            @Override
            public ResponseResultData onBodyJson(String bodyJson) {
                try {
                    if (TextUtils.isEmpty(bodyJson)) {
                        return null;
                    }
                    ResponseResultData data = SdkGson.getGson().fromJson(bodyJson, ResponseResultData.class);
                    JSONObject rawObject = new JSONObject(bodyJson);

                    data.rawJsonObject = rawObject;
                    data.routeToDefaultCashier = rawObject.optBoolean("routeToDefaultCashier", false);
                    data.repeatCallInfo = rawObject.optJSONObject("repeatCallInfo");
                    return data;
                } catch (JSONException e) {
                    // A JSONException is reported and then falls through to the superclass parser.
                    ExceptionUtil.uploadSentry("EP2109", "免密支付解析json失败PasswdFreePayAction:" + e.getMessage());
                }
                return super.onBodyJson(bodyJson);
            }

            // Returns false when no URL is configured for the fail-guide scene, so native handling
            // goes on. Otherwise it opens the H5 container and returns true at once, and the
            // container's later result goes to the controller.
            private boolean handlePayFailedViaH5c(FragmentActivity act, NewBaseResponse response) {
                String scene = "internal.passwdFree.failGuide";
                String url = H5cRouteUtil.getH5cUrl(act, scene);
                if (TextUtils.isEmpty(url)) {
                    return false;
                }
                // The same retcode, order id and scene go into the URL query string and into
                // callingParam below.
                url = LogicUtil.addUrlParam(url, "operationResp", response.retcode);
                url = LogicUtil.addUrlParam(url, "orderId", BaseData.getBus().orderId);
                url = LogicUtil.addUrlParam(url, "h5cScene", scene);

                JSONObject callingParam = new JSONObject();
                LogicUtil.jsonPut(callingParam, "operationResp", response.retcode);
                LogicUtil.jsonPut(callingParam, "detailMsg", response.retdesc);
                LogicUtil.jsonPut(callingParam, "pay_orderId", BaseData.getBus().orderId);
                LogicUtil.jsonPut(callingParam, "orderId", BaseData.getBus().orderId);

                ResponseResultData responseResultData = (ResponseResultData) response.result;
                if (responseResultData != null) {
                    try {
                        // The whole raw response body is sent under the payFailGuideInfo key.
                        LogicUtil.jsonPut(callingParam, "payFailGuideInfo", responseResultData.rawJsonObject);
                    } catch (Exception e) {
                        ExceptionUtil.handleException(e, "EP5C82");
                    }
                }


                // h5cScene and h5cUrl are copied into callingParam before callingParam is nested
                // in jsonObject, so the page's calling parameters also carry the URL.
                JSONObject jsonObject = new JSONObject();
                LogicUtil.jsonPut(jsonObject, "h5cScene", scene);
                LogicUtil.jsonPut(jsonObject, "h5cUrl", url);
                LogicUtil.jsonPutAll(callingParam, jsonObject);
                LogicUtil.jsonPut(callingParam, "h5cScene", scene);
                LogicUtil.jsonPut(jsonObject, "callingParam", callingParam);

                ControllerRouter.route("h5c", act, jsonObject, new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult controllerResult) {
                        BaseEvent event = new BaseEvent(controllerResult.code, controllerResult.msg, act);
                        event.obj = controllerResult.otherParams;
                        if (controller != null) {
                            controller.deal(event);
                        }
                    }
                });
                return true;
            }

            @Override
            public JSONObject updateRiskParam(FragmentActivity act, JSONObject newInputParam) {
                // Before a risk resubmission, the H5 scene flag and scene are added to the new
                // input parameters.
                LogicUtil.jsonPut(newInputParam, "useH5cScene", controller.useH5cScene);
                LogicUtil.jsonPut(newInputParam, "h5cScene", controller.getH5cScene());
                return super.updateRiskParam(act, newInputParam);
            }

            @Override
            public void success(FragmentActivity fHostAct, ResponseResultData result) {
                // Finishes with 000000 when there is no parsed body or the app config hides pay
                // results; otherwise it shows a result page.
                if (result == null || !isShowPaySuccessPage) {
                    BaseEvent event = new BaseEvent("000000", "免密支付成功", fHostAct);
                    controller.deal(event);
                } else {
                    showPayResultPage(fHostAct, result);
                }
            }

            private void showPayResultPage(FragmentActivity act, ResponseResultData result) {
                // The native PayResultFragment is used when H5 scenes are off, or when no URL
                // exists for the success scene. The response is stored in the shared
                // PayData.payingResp before the fragment is shown.
                if (!controller.useH5cScene || !showH5cPayResult(act)) {
                    PayData.payingResp = result;
                    LogicUtil.showFragmentInActivity(PayResultFragment.getInstance(true, "passwdFreePay"), act);
                }
            }

            // Returns false only when the success-scene URL is empty. Otherwise it routes to the
            // H5 container with the order id and returns true without waiting for the result.
            private boolean showH5cPayResult(FragmentActivity act) {
                String scene = "internal.pay.resultSucc";
                String url = H5cRouteUtil.getH5cUrl(act, scene);
                if (TextUtils.isEmpty(url)) {
                    return false;
                }
                url = LogicUtil.addUrlParam(url, "orderId", BaseData.getBus().orderId);

                JSONObject jsonObject = new JSONObject();
                LogicUtil.jsonPut(jsonObject, "h5cScene", scene);
                LogicUtil.jsonPut(jsonObject, "h5cUrl", url);

                JSONObject callingParam = new JSONObject();
                LogicUtil.jsonPut(callingParam, "h5cScene", scene);
                LogicUtil.jsonPut(jsonObject, "callingParam", callingParam);

                ControllerRouter.route("h5c", act, jsonObject, new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        BaseEvent event = new BaseEvent(result.code, result.msg, act);
                        event.obj = result.otherParams;
                        if (controller != null) {
                            controller.deal(event);
                        }
                    }
                });
                return true;
            }

            @Override
            public void onUnhandledFail(FragmentActivity fHostAct, NewBaseResponse response) {
                ResponseResultData result = (ResponseResultData) response.result;
                // The default failure display runs only when the app config enables fail toasts or
                // the response sets popToast. Reporting and ending the flow happen in every case.
                if ((BaseData.appConfig != null && BaseData.appConfig.isShowFailToast()) || (result != null && result.popToast)) {
                    super.onUnhandledFail(fHostAct, response);
                }
                ExceptionUtil.uploadSentry("EP2110", String.format("%s_%s", response.retcode, response.retdesc));
                controller.deal(new BaseEvent(response.retcode, response.retdesc, fHostAct));
            }

            @Override
            public void onRiskBlock(FragmentActivity fHostAct, NewBaseResponse response) {
                // For biz type 1 the flow ends through the controller with FC0000 and the server
                // message. Any other type exits through SdkExitKeeper with the server code.
                if (CoreData.biz.type() == 1) {
                    controller.deal(new BaseEvent("FC0000", response.retdesc, fHostAct));
                } else {
                    SdkExitKeeper.callExitFailed(response.retcode, response.retdesc);
                }
            }
        });
    }

    private void showFailureGuide(ResponseResultData.PayFailGuideInfo payFailGuideInfo) {
        // The dialog is built from the guide info in the failed response.
        PasswdFreePayFailedGuideDialogFragment dialog = PasswdFreePayFailedGuideDialogFragment.getInstance(payFailGuideInfo);
        LogicUtil.showFragmentInActivity(dialog, act);
    }

    /**
     * Shared by demotion and routeToDefaultCashier: a long toast and then the regular pay flow.
     */
    private void showPayFailToastAndPay(String msg) {
        ToastUtil.show(act, msg, Toast.LENGTH_LONG);
        startCommonPay();
    }

    private void showPayFailDialogAndPay(String msg) {
        TitleMessageFragment fragment = new TitleMessageFragment.Builder()
                .setMsg(msg)
                .setBtnContent("去操作")
                .setCallback(new TitleMessageFragment.ITitleMsgCallback() {
                    @Override
                    public void doneClick() {
                        startCommonPay();
                    }
                })
                .build();
        // The fragment's simple class name is used as its fragment tag.
        String tag = fragment.getClass().getSimpleName();
        LogicUtil.showFragmentKeepAll(fragment, tag, act);
    }

    /**
     * Left exits with FC0000. Right reruns startPay with the server's repeatCallInfo, so the
     * upgrade route runs again whenever no fail-guide info is set.
     */
    private void showUseCouponsFailDialog(String msg, JSONObject repeatCallInfo) {
        TwoButtonMessageFragment fragment = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
            @Override
            public String getMsg() {
                return msg;
            }

            @Override
            public String getLeft() {
                return act.getString(R.string.epaysdk_passwd_free_pay_cancel);
            }

            @Override
            public String getRight() {
                return act.getString(R.string.epaysdk_passwd_free_pay_continue);
            }

            @Override
            public void leftClick() {
                exit("FC0000", "用户手动退出该业务");
            }

            @Override
            public void rightClick() {
                startPay(repeatCallInfo);
            }
        });
        fragment.show(act.getSupportFragmentManager(), "showUseCouponsFailDialog");
    }

    /**
     * Adds data only on fail-guide retries. It takes the first recommended method whose payMethod
     * is walletWithdrawPay; for example, [bankCard, walletWithdrawPay with payAmount "10.00"]
     * gives merchantWalletPayAmount "10.00". With no match, the amount and action stay null.
     */
    private void addPayFailedGuideParam(JSONObject jsonObject) {
        if (controller != null && controller.payFailGuideInfo != null) {
            String merchantWalletPayAmount = null;
            String walletBalanceAction = null;
            // getRecommendPayMethod must return a non-null collection, or the loop throws.
            for (ResponseResultData.RecommendPayMethod recommendPayMethod : controller.payFailGuideInfo.getRecommendPayMethod()) {
                if ("walletWithdrawPay".equals(recommendPayMethod.payMethod)) {
                    merchantWalletPayAmount = recommendPayMethod.payAmount;
                    walletBalanceAction = recommendPayMethod.walletBalanceAction;
                    break;
                }
            }
            JSONObject failRetry = new JSONObject();
            LogicUtil.jsonPut(failRetry, "failRetry", true);
            LogicUtil.jsonPut(failRetry, "merchantWalletPayAmount", merchantWalletPayAmount);
            LogicUtil.jsonPut(failRetry, "walletBalanceAction", walletBalanceAction);

            // The coupon info is converted to a JSONObject and added only when present.
            if (controller.payFailGuideInfo.couponInfo != null) {
                LogicUtil.jsonPut(failRetry, "couponInfo", LogicUtil.obj2JSONObject(controller.payFailGuideInfo.couponInfo));
            }

            LogicUtil.jsonPut(jsonObject, "retryPayMethodInfo", failRetry);
        }
    }

    private void addH5cScene(JSONObject jsonObject) {
        // Both initH5cScene and h5cScene get the controller's current scene.
        if (controller.useH5cScene) {
            LogicUtil.jsonPut(jsonObject, "initH5cScene", controller.getH5cScene());
            LogicUtil.jsonPut(jsonObject, "h5cScene", controller.getH5cScene());
        }
    }

    private void addPasswordFreePayCouponParam(JSONObject jsonObject) {
        // This local variable hides the field and refers to the open-and-pay controller.
        PasswdFreeOpenAndPayController controller = (PasswdFreeOpenAndPayController) ControllerRouter.getController("passwdFreeOpenAndPay");
        // Coupons from the open-and-pay controller win when its list is non-null and its type is
        // non-empty. Otherwise the global BaseData pair is used under the same test, and if
        // neither qualifies no coupon keys are sent.
        if (controller != null && controller.couponIdList != null && !TextUtils.isEmpty(controller.couponType)) {
            LogicUtil.jsonPut(jsonObject, "couponIdList", new JSONArray(controller.couponIdList));
            LogicUtil.jsonPut(jsonObject, "couponType", controller.couponType);
        } else if (BaseData.couponIdList != null && !TextUtils.isEmpty(BaseData.couponType)) {
            LogicUtil.jsonPut(jsonObject, "couponIdList", new JSONArray(BaseData.couponIdList));
            LogicUtil.jsonPut(jsonObject, "couponType", BaseData.couponType);
        }
    }
}
