/*
 * Runs the verify-then-pay flow for the chosen pay method. It prepares the method's ordered verify
 * policies and shows one verify screen per step, sending results that reach baseVerifyResult
 * (other than SMS) to base_verify.htm. It then builds and sends pay.htm, signing first through the
 * "rsa" route when the chooser needs a signature. Progress lives in shared static PayData and
 * BaseData fields (chooser, policy index, current item, completed-item array). So
 * showCurrentPayFragment or gotoCurrentPayFragment must run before baseVerifyResult and
 * finishCurrentVerify, which lead to finishAllVerify and sendPayRequest. A separate single
 * password-free path routes to "passwdFreePay", and face, risk-notice and signing routes call back
 * into this flow.
 */
package com.netease.epay.sdk.pay.presenter;

import android.text.TextUtils;
import android.util.TypedValue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.api.ErrorMsgReportBiz;
import com.netease.epay.sdk.base.core.AppConfig;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.ISupportPasswdFreePay;
import com.netease.epay.sdk.base.model.RiskChallengeType;
import com.netease.epay.sdk.base.model.RiskNotice;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.LoadingHandler;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.PayConstants;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.BaseVerifyTrackEventBiz;
import com.netease.epay.sdk.base_pay.biz.FreePayOpenSelectTrackEventBiz;
import com.netease.epay.sdk.base_pay.biz.PayChooserImpl;
import com.netease.epay.sdk.base_pay.biz.SelectPasswdFreePayTrackEventBiz;
import com.netease.epay.sdk.base_pay.biz.TrackEventBiz;
import com.netease.epay.sdk.base_pay.biz.VerifyTrackEventBiz;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.train.model.BankJifenDto;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.PayCard;
import com.netease.epay.sdk.base_pay.model.PayingResponse;
import com.netease.epay.sdk.base_pay.model.SecondPayInfo;
import com.netease.epay.sdk.base_pay.model.VerifyPolicys;
import com.netease.epay.sdk.biz.BindCardPayDataCollectBiz;
import com.netease.epay.sdk.biz.DataCollectBiz;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayCallback;
import com.netease.epay.sdk.pay.PayCombineHelper;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.biz.BankSendSmsCheck;
import com.netease.epay.sdk.pay.biz.EpayCashierDaTrackUtil;
import com.netease.epay.sdk.pay.biz.GetPayMethodVerifyItemsBiz;
import com.netease.epay.sdk.pay.biz.SendRiskPrePay;
import com.netease.epay.sdk.pay.ui.PayBlockFragment;
import com.netease.epay.sdk.pay.ui.PayChooserFragment;
import com.netease.epay.sdk.pay.ui.PayEbankFragment;
import com.netease.epay.sdk.pay.ui.PayFaceFragment;
import com.netease.epay.sdk.pay.ui.PayFingerFragment;
import com.netease.epay.sdk.pay.ui.PayFragment;
import com.netease.epay.sdk.pay.ui.PayPasswdFreeFragment;
import com.netease.epay.sdk.pay.ui.PayPwdFragment;
import com.netease.epay.sdk.pay.ui.PayRiskVerifyFaceFragment;
import com.netease.epay.sdk.pay.ui.PayShortyFragment;
import com.netease.epay.sdk.pay.ui.PaySmsFragment;
import com.netease.epay.sdk.pay.ui.PayValidateFreeFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.pay.ui.SecondPayGuideFragment;
import com.netease.epay.sdk.pay.ui.SinglePasswdFreeFragment;
import com.netease.epay.sdk.pay.ui.VerifyFingerFragment;
import com.netease.epay.sdk.pay.ui.VerifyPwdFragment;
import com.netease.epay.sdk.pay.ui.VerifyShortyFragment;
import com.netease.epay.sdk.pay.ui.VerifySmsFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Presenter the paying activity calls into; the activity is its only view reference and is used
 * for routing, showing fragments, toasts and tracking.
 */
public class EpayPayActvPresenter implements PayingActivity.IPayingPresenter {

    /**
     * Pay method name sent with base verification and tracking, and the fallback method for
     * signing in startPayWithSign. It is null until showCurrentVerifyFragment or
     * showBalanceCombineVerifyFragment sets it to values such as "balance", "bindQuick",
     * "walletBalance" or their combine variants.
     */
    protected String payMethod = null;

    PayingActivity actv;

    public EpayPayActvPresenter(PayingActivity actv) {
        this.actv = actv;
    }

    /**
     * Runs after the combine-pay screen completes and re-enters at the verify-item query, so
     * policies for the combined choice can be fetched before a verify screen is shown.
     */
    private void resumePayAfterCombine() {
        gotoCurrentPayByQueryVerifyItem();
    }

    /**
     * Builds the password-free pay params from the current order id, adding the method, quick pay
     * id and signature only when each is non-empty, then routes to the "passwdFreePay" controller.
     * Results that this callback does not handle itself are forwarded as events to the pay
     * controller.
     */
    final void doStartSinglePasswdFreePay(String payMethod, String quickPayId, String sign) {
        JSONObject otherParam = ControllerJsonBuilder.getPasswdFreePayJson(BaseData.getBus().orderId);
        if (!TextUtils.isEmpty(payMethod)) {
            LogicUtil.jsonPut(otherParam, "singlePasswdFreePayMethod", payMethod);
        }
        if (!TextUtils.isEmpty(quickPayId)) {
            LogicUtil.jsonPut(otherParam, "singlePasswdFreeQuickPayId", quickPayId);
        }
        if (!TextUtils.isEmpty(sign)) {
            LogicUtil.jsonPut(otherParam, "singlePasswdFreePaySign", sign);
        }

        // Replaces the global app config with one that has showPayResult enabled, before the
        // password-free route starts.
        EpayHelper.initAppConfig(new AppConfig.Builder()
                .showPayResult(true)
                .build());

        // Looked up once before routing and captured by the callback; if it is null then, every
        // forwarded result ends the SDK with FC1002 instead.
        BaseController controller = (BaseController) ControllerRouter.getController("pay");
        ControllerCallback callback = new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (result == null) {
                    return;
                }

                if ("FC0000".equals(result.code)) {
                    // 免密支付成功后不需要通过payController继续往外回调
                    return;
                }
                
                // The payMethod and quickPayId used here are this method's parameters, not the
                // field, so the home page is refreshed for the method just attempted.
                if (TextUtils.equals(result.code, "018053")) {
                    // 需要调用homePage接口刷新支付列表
                    actv.queryHomePage(payMethod, quickPayId);
                    return;
                }

                // Only a failed result carrying fail-guide info can show the second-pay guide
                // dialog. If parsing returns null, the activity is gone, or parsing throws,
                // control falls through to the generic forwarding below.
                if (!result.isSuccess && result.otherParams != null && result.otherParams.has("singlePasswdFreePayFailGuideInfo")) {
                    try {
                        JSONObject guideJson = result.otherParams.optJSONObject("singlePasswdFreePayFailGuideInfo");
                        SecondPayInfo secondPayInfo = parseSecondPayInfo(guideJson);
                        if (secondPayInfo != null && actv != null) {
                            SecondPayGuideFragment.newInstance(secondPayInfo).show(actv.getSupportFragmentManager(), "singlePasswdFreeFailGuide");
                            return;
                        }
                    } catch (Exception e) {
                        ExceptionUtil.printException(e, "doStartSinglePasswdFreePay parse failGuideInfo");
                    }
                }
                // Every remaining result becomes an event for the pay controller, with the
                // result's extra params attached as the event object.
                BaseEvent event = new BaseEvent(result.code, result.msg, actv);
                event.obj = result.otherParams;
                if (controller != null) {
                    controller.deal(event);
                } else {
                    ExceptionUtil.uploadSentry("EP1978", "PayController is null");
                    ExitUtil.failCallback("FC1002", "SDK内部出现错误退出");
                }
            }
        };

        ControllerRouter.route("passwdFreePay", actv, otherParam, callback);
    }

    /**
     * Second half of the signed password-free path. The loading shown by
     * startSinglePasswdFreePayDirect is dismissed here on every result. A null result exits the
     * SDK, and a failed signature is toasted and reported. Only a successful signature continues,
     * passing pay_rca_sign_data as the signature, or null when the result has no extra params.
     */
    private void routeRsaThenSinglePasswdFreePay(JSONObject rsaJson, String payMethod, String quickPayId) {
        ControllerCallback callback = new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // 签名过程结束后，关闭Loading
                LoadingHandler.getInstance().dismissLoading();
                if (result == null) {
                    ExitUtil.failCallback("FC1002", "SDK内部出现错误退出");
                    return;
                }

                if (!result.isSuccess) {
                    // 签名失败，提示并上报错误信息
                    ToastUtil.show(actv, result.msg);
                    new ErrorMsgReportBiz("PAY_SIGN_FAILED", result.code, result.msg).execute();
                    return;
                }

                doStartSinglePasswdFreePay(payMethod, quickPayId, result.otherParams == null ? null : result.otherParams.optString("pay_rca_sign_data"));
            }
        };

        ControllerRouter.route("rsa", actv, rsaJson, callback);
    }

    /**
     * Last step before paying. It creates params when none are given and marks that no front-end
     * switch of the verify item happened. It also attaches the list of completed verify items.
     */
    private void finishAllVerify(JSONObject otherParams) {
        if (otherParams == null)
            otherParams = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(otherParams, "frontSwitchedVerifyItem", false);

        // Empty slots are skipped. Example: with three policies where an UPGRADES switch ended
        // verification at index 0, slots 1 and 2 stay null and the sent list has one element.
        if (PayData.baseVerifyItemList != null) {
            JSONArray itemList = new JSONArray();
            for (int i = 0; i < PayData.baseVerifyItemList.length; i++) {
                if (!TextUtils.isEmpty(PayData.baseVerifyItemList[i])) {
                    itemList.put(PayData.baseVerifyItemList[i]);
                }
            }
            LogicUtil.jsonPut(otherParams, "baseVerifyItemList", itemList);
        }

        // An existing challengeType is kept only when the current item is an SMS item. Every other
        // case overwrites it with "none", including the challengeType that baseVerifyResult put
        // into its params.
        if (PayData.isSMSVerifyPolicy(PayData.nowBaseVerifyItem) && otherParams.has("challengeType")) {
            // otherParams内已经有了在最终付款时回传的challengeType 不必覆盖
        } else {
            // 其余情况challengeType直接传none
            LogicUtil.jsonPut(otherParams, "challengeType", "none");
        }
        sendPayRequest(otherParams);
    }

    /**
     * 当前可用的切换验证项
     *
     * @return 切换验证项，可能为null
     */
    private String getSwitchVerifyItem() {
        if (PayData.nowPayChooser == null) {
            ExceptionUtil.uploadSentry("EP1980", "当前支付方式为空");
            return null;
        }
        ArrayList<BaseVerifyPolicy> verifyPolicys = PayData.nowPayChooser.getBaseVerifyPolicy();
        // For a wallet-balance combine pay with no card picked, the combine policy list replaces
        // the chooser's own list, matching what showCurrentVerifyFragment used to set up the
        // steps.
        if (PayData.selectWalletBalanceCombinePay() && TextUtils.isEmpty(PayData.combineQuickPayId) && PayData.combineBalanceInfo != null) {
            verifyPolicys = PayData.walletBalanceInfo.balanceCombineBaseVerifyPolicy;
        }
        if (verifyPolicys == null || verifyPolicys.isEmpty()) {
            return null;
        }
        // The policy at the current index decides the switch target; the index is the same one
        // that drives the step sequence.
        BaseVerifyPolicy policy = verifyPolicys.get(PayData.nowVerifyPolicyIndex);
        if (!TextUtils.isEmpty(policy.switchVerifyItem)) {
            final String switchVerifyItem;
            // Toggles within one policy. If the switch item is already current, the base item is
            // returned. Example: with base PAY_PASSWORD and switch BIOMETRICS, current
            // PAY_PASSWORD gives BIOMETRICS and current BIOMETRICS gives PAY_PASSWORD.
            if (!policy.switchVerifyItem.equals(PayData.nowBaseVerifyItem)) {
                switchVerifyItem = policy.switchVerifyItem;
            } else {
                switchVerifyItem = policy.baseVerifyItem;
            }
            return switchVerifyItem;
        }
        return null;
    }

    /**
     * Handles a RISK_NOTICE step. It builds a response carrying the current policy's notice token
     * and message, marked as coming from base verify, and routes it to the "risk" controller.
     * Nothing happens when the policy, its related info or its token is missing.
     */
    private void gotoRiskNotice() {
        BaseVerifyPolicy nowVerifyPolicy = PayData.getNowVerifyPolicy();
        if (nowVerifyPolicy != null && nowVerifyPolicy.baseItemRelateInfo != null) {
            if (nowVerifyPolicy.baseItemRelateInfo.riskNoticeToken != null) {
                NewBaseResponse response = new NewBaseResponse<>();
                response.riskType = new RiskChallengeType();
                response.riskType.riskNotice = new RiskNotice();
                response.riskType.riskNotice.riskNoticeToken = nowVerifyPolicy.baseItemRelateInfo.riskNoticeToken;
                response.riskType.riskNotice.riskNoticeMsg = nowVerifyPolicy.baseItemRelateInfo.riskNoticeMsg;
                response.riskType.fromBaseVerify = true;
                JSONObject params = ControllerJsonBuilder.getRiskJson(new JsonBuilder().build(), response, null);
                ControllerCallback callback = new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        // On success only the notice token is passed to the activity's
                        // baseVerifyResult. On failure the verify screen is rebuilt through
                        // showCurrentVerifyFragment, which resets the step index to 0.
                        if (result.isSuccess) {
                            JSONObject otherParams = new JSONObject();
                            LogicUtil.jsonPut(otherParams, "riskNoticeToken", nowVerifyPolicy.baseItemRelateInfo.riskNoticeToken);
                            if (actv != null) {
                                actv.baseVerifyResult(otherParams, null);
                            }
                        } else {
                            showCurrentVerifyFragment();    // 此处不可以回payFragment去
                        }
                    }
                };
                ControllerRouter.route("risk", actv, params, callback);
            }
        }
    }

    /**
     * 是否使用了余额/钱包余额 与绑卡支付组合
     *
     * @return 是否为组合支付
     */
    private boolean isCombinePay() {
        // True only for a balance or wallet-balance chooser whose own balanceCombinePay flag is
        // set; card and other choosers are never treated as combine here.
        return (PayData.nowPayChooser instanceof BalanceInfo && ((BalanceInfo) PayData.nowPayChooser).balanceCombinePay)
                || (PayData.nowPayChooser instanceof HomeData.WalletBalanceInfo && ((HomeData.WalletBalanceInfo) PayData.nowPayChooser).balanceCombinePay);
    }

    /**
     * 主要用于单独支付的判断
     *
     * @return 是否需要查询
     */
    private boolean needQueryVerifyItem() {
        // The PayData flag can switch querying off for every chooser. E-bank and password-free
        // choosers never query and go straight to their own screens in gotoCurrentPayFragment.
        if (!PayData.needQueryVerifyItem) {
            return false;
        }
        if ((PayData.nowPayChooser instanceof HomeData.EbankInfo.Ebank) || (PayData.nowPayChooser instanceof HomeData.PasswdFreePayInfo)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Copies the fail-guide fields into a SecondPayInfo. Absent string keys become null rather
     * than empty, and validateFree defaults to false. Returns null only for null input.
     */
    private SecondPayInfo parseSecondPayInfo(JSONObject json) {
        if (json == null) {
            return null;
        }
        SecondPayInfo secondPayInfo = new SecondPayInfo();
        secondPayInfo.recommendSwitchPayMethod = json.optString("recommendSwitchPayMethod", null);
        secondPayInfo.secondPayGuideMsg = json.optString("secondPayGuideMsg", null);
        secondPayInfo.validateFree = json.optBoolean("validateFree", false);
        secondPayInfo.quickPayId = json.optString("quickPayId", null);
        secondPayInfo.bankStyleId = json.optString("bankStyleId", null);
        secondPayInfo.supportGateSign = json.optString("supportGateSign", null);
        secondPayInfo.failReason = json.optString("failReason", null);
        secondPayInfo.bankId = json.optString("bankId", null);
        return secondPayInfo;
    }

    /**
     * Starts the verify sequence for a balance, card or wallet-balance chooser. It sets payMethod
     * and clears the combine card id for non-combine choices. It then allocates one slot per
     * policy, resets to the first policy and shows its first-step screen. nowPayChooser is read
     * without a null check, so a chooser must already be set.
     */
    private void showCurrentVerifyFragment() {
        ArrayList<BaseVerifyPolicy> baseVerifyPolicyList = PayData.nowPayChooser.getBaseVerifyPolicy();
        if (PayData.nowPayChooser instanceof BalanceInfo) {
            payMethod = "balance";
            if (PayData.selectBalanceCombinePay()) {
                payMethod = "balanceCombinePay";
            } else {
                PayData.combineQuickPayId = null;
            }
        } else if (PayData.nowPayChooser instanceof Card) {
            payMethod = "bindQuick";
            PayData.combineQuickPayId = null;
        } else if (PayData.nowPayChooser instanceof HomeData.WalletBalanceInfo) {
            payMethod = "walletBalance";
            if (PayData.selectWalletBalanceCombinePay()) {
                payMethod = "walletBalanceCombinePay";
                // With wallet combine and no card picked, the combine policy list is used, the
                // same choice getSwitchVerifyItem makes.
                if (TextUtils.isEmpty(PayData.combineQuickPayId) && PayData.combineBalanceInfo != null) {
                    baseVerifyPolicyList = PayData.walletBalanceInfo.balanceCombineBaseVerifyPolicy;
                }
            } else {
                PayData.combineQuickPayId = null;
            }
        }

        // A null item list is what getCurrentVerifyItemFragment reads as verify-free, so a chooser
        // with no policies ends up on PayValidateFreeFragment.
        if (baseVerifyPolicyList == null || baseVerifyPolicyList.isEmpty()) {
            PayData.baseVerifyItemList = null;
        } else {
            int baseVerifyItemSize = baseVerifyPolicyList.size();
            PayData.baseVerifyItemList = new String[baseVerifyItemSize];
        }
        PayData.nowVerifyPolicyIndex = 0;
        updateNowBaseVerifyItem(baseVerifyPolicyList);

        SdkFragment fragment = getCurrentVerifyItemFragment(false);
        // When the current item has no matching screen, SMS is used as the fallback, and it is
        // tracked as SMS after the failure is reported.
        if (fragment == null) {
            ExceptionUtil.uploadSentry("EP1960", "当前支付方式无验证项:" + PayData.nowBaseVerifyItem);
            fragment = PaySmsFragment.getInstance(actv.isPayingCardFromChosen());
            new TrackEventBiz().execute(actv, "SMS");
        } else {
            if (fragment instanceof PayValidateFreeFragment) {
                new TrackEventBiz().execute(actv, "freeVerify");
            } else {
                new TrackEventBiz().execute(actv, PayData.nowBaseVerifyItem);
            }
        }

        LogicUtil.showFragmentInActivity(fragment, actv);
    }

    /**
     * 只有第一项验证时显示订单信息
     */
    private boolean showOrderInfo() {
        // Index 0 gives true and every later step gives false; switchVerifyItem uses this to pick
        // between first-step pay screens and the risk-style verify screens.
        return PayData.nowVerifyPolicyIndex < 1;
    }

    /**
     * Tracks the password-free choice, then shows the single password-free screen in place of any
     * verify step.
     */
    private void showSinglePasswdFreeFragment() {

        new SelectPasswdFreePayTrackEventBiz().executeSinglePasswdFree(actv);

        LogicUtil.showFragmentInActivity(SinglePasswdFreeFragment.getInstance(), actv);
    }

    /**
     * Sends pay.htm with the finished params. The fragment in the content container is captured
     * before the request, so the callbacks below act on that same screen. Each callback checks
     * that it is a PayFragment still added.
     */
    private void startPayRequest(final JSONObject otherParams) {
        Fragment findFragment = actv.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        final Fragment frag = findFragment;
        LogicUtil.jsonPut(otherParams, "invokeByH5", BaseData.invokeByH5);
        // Installment orders also send pay method infos. Installment and pre-auth orders send
        // their pay type, and other pay types send neither.
        if ("installment".equals(BaseData.payType)) {
            LogicUtil.jsonPut(otherParams, "payMethodInfos", PayConstants.getPayMethodInfos());
            LogicUtil.jsonPut(otherParams, "payType", BaseData.payType);
        } else if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(otherParams, "payType", BaseData.payType);
        }
        // A card's quick pay id is added only when the params don't already carry one, so a
        // combine card id written earlier wins.
        if (!otherParams.has("quickPayId") && (PayData.nowPayChooser instanceof Card)) {
            LogicUtil.jsonPut(otherParams, "quickPayId", ((Card) PayData.nowPayChooser).getBankQuickPayId());
        }
        // authCodeType carries the current verify item, which may differ from the challengeType
        // already in the params.
        LogicUtil.jsonPut(otherParams, "localFingerPrintUsable", LogicUtil.isSupportFingerPrint(actv));
        LogicUtil.jsonPut(otherParams, "authCodeType", PayData.nowBaseVerifyItem);
        LogicUtil.jsonPut(otherParams, "mergeBasicCheck", PayData.newQuickPayMergeVerify);
        if (PayData.riskVerifyDataCollectInfo != null) {
            PayData.riskVerifyDataCollectInfo.jsonPutObj(otherParams);
        }

        HttpClient.startRequest("pay.htm",
                otherParams, false, actv,
                new PayCallback<PayingResponse>() {
                    @Override
                    protected void beforeSecondPay() {
                        // Before a second pay attempt, and on a risk block, the captured pay
                        // screen is reset through payResponse(false) if it is still added.
                        if (frag instanceof PayFragment) {
                            if (frag.isAdded()) {
                                ((PayFragment) frag).payResponse(false);
                            }
                        }
                    }

                    @Override
                    public void onRiskBlock(FragmentActivity activity, NewBaseResponse response) {
                        if (frag instanceof PayFragment) {
                            if (frag.isAdded()) {
                                ((PayFragment) frag).payResponse(false);
                            }
                        }
                    }

                    @Override
                    protected void other_toast_issue(NewBaseResponse response, FragmentActivity activity) {
                        super.other_toast_issue(response, activity);
                        if (frag instanceof PayFragment) {
                            // The screen update waits one second on the UI thread. If the screen
                            // has been removed by then, the response goes to the pay controller as
                            // an event instead.
                            UIDispatcher.runOnUiThread(frag, () -> {
                                if (frag != null && frag.isAdded()) {
                                    ((PayFragment) frag).payResponse(response.flagAuthCodeEffective);
                                } else {
                                    PayController controller = (PayController) ControllerRouter.getController("pay");
                                    if (controller != null) {
                                        controller.deal(new BaseEvent(response, activity));
                                    }
                                }
                            }, 1000);
                        }
                    }

                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse response) {
                        if (frag instanceof PayFragment) {
                            if (frag.isAdded()) {
                                Map<String, String> paramsMap02 = new HashMap<>();
                                paramsMap02.put("result", "FAILED");
                                paramsMap02.put("errorSource", "after");
                                paramsMap02.put("errorCode", response.retcode);
                                paramsMap02.put("errorMsg", response.retdesc);
                                // clientRequestId comes from the PayCallback base and ties the
                                // tracked failure to this request.
                                paramsMap02.put("frid", clientRequestId);
                                ((PayFragment) frag).trackData(null, null, "callResult", paramsMap02);
                                // 验证码失效：短密码页面重置输入，指纹页面刷新视图
                                if (TextUtils.equals("050003", response.retcode)) {
                                    if(frag instanceof PayShortyFragment){
                                        ((PayFragment) frag).payResponse(response.flagAuthCodeEffective);
                                    }else if(frag instanceof PayFingerFragment){
                                        ((PayFingerFragment) frag).updateView(true);
                                    }
                                }
                            }
                        }
                        // Whatever the screen did, the base class still decides whether the
                        // failure counts as handled.
                        return super.parseFailureBySelf(actv, response);
                    }

                    @Override
                    public JSONObject updateRiskParam(FragmentActivity activity, JSONObject allRiskParams) {
                        String bankId = null;
                        String bankQuickPayId = null;
                        if (PayData.nowPayChooser instanceof Card) {
                            bankId = ((Card) PayData.nowPayChooser).bankId;
                            bankQuickPayId = ((Card) PayData.nowPayChooser).getBankQuickPayId();
                        }
                        // Risk face tracking reports the current item as the next verify, except
                        // when the current item is itself face, where null is sent.
                        String nextVerifyForTrack = PayData.nowBaseVerifyItem;
                        if ("FACE_RECOGNITION".equals(PayData.nowBaseVerifyItem)) {
                            nextVerifyForTrack = null;
                        }

                        LogicUtil.jsonPut(allRiskParams, "riskFaceVerifyTrack",
                                new VerifyTrackEventBiz().getJsonObject(activity, payMethod, bankId, bankQuickPayId, "FACE_RECOGNITION", nextVerifyForTrack, false));
                        return allRiskParams;
                    }

                    @Override
                    public void success(FragmentActivity activity, PayingResponse response) {
                        if (frag instanceof PayFragment) {
                            if (frag.isAdded()) {
                                Map<String, String> paramsMap01 = new HashMap<>();
                                paramsMap01.put("result", "SUCCESS");
                                paramsMap01.put("frid", clientRequestId);
                                ((PayFragment) frag).trackData(null, null, "callResult", paramsMap01);
                            }
                        }

                        // Success is tracked on the screen before the base success handling runs.
                        super.success(activity, response);
                    }
                });
    }

    /**
     * Signing is skipped, and the request sent unchanged, when there is no chooser, no certificate
     * provider, or the chooser needs no signature.
     */
    private void startPayWithSign(final String challengeType, final JSONObject otherParams) {
        if (PayData.nowPayChooser == null || TextUtils.isEmpty(BaseData.certificateProvider) || !PayData.nowPayChooser.needPaySignature()) {
            startPayRequest(otherParams);
            return;
        }

        // The method used for signing prefers the payMethod already in the params over the field,
        // so combine and quickpay names set by sendPayRequest are signed.
        JSONObject rsaJson = ControllerJsonBuilder.getRsaJson(3, challengeType, otherParams.optString("payMethod", payMethod), ControllerRouter.getTopBus());

        ControllerCallback callback = new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // Signature and provider are written whenever the result carries params, but the
                // request is sent only on success. A failed result is toasted and reported, and a
                // null result sends nothing.
                if (result != null && result.otherParams != null) {
                    LogicUtil.jsonPut(otherParams, "paySign", result.otherParams.optString("pay_rca_sign_data"));
                    LogicUtil.jsonPut(otherParams, "serverCertificateProvider", BaseData.certificateProvider);
                }
                if (result != null) {
                    if (result.isSuccess) {
                        startPayRequest(otherParams);
                    } else {
                        ToastUtil.show(actv, result.msg);
                        new ErrorMsgReportBiz("PAY_SIGN_FAILED", result.code, result.msg).execute();
                    }
                }
            }
        };

        ControllerRouter.route("rsa", actv, rsaJson, callback);
    }

    /**
     * The BaseData switch disables the password-free route for every chooser. Otherwise the
     * chooser must both implement the password-free interface and report support.
     */
    private boolean supportSinglePasswdFreePay() {
        if (BaseData.disableSinglePasswdFreePay) {
            return false;
        }
        return (PayData.nowPayChooser instanceof ISupportPasswdFreePay) && ((ISupportPasswdFreePay) PayData.nowPayChooser).supportPasswdFreePay();
    }

    /**
     * Sets nowBaseVerifyItem from the policy at the current index. An empty list or an
     * out-of-range index leaves it unchanged. When fingerprint is limited to one use and the item
     * is BIOMETRICS, the policy's switch item replaces it: base BIOMETRICS with switch
     * PAY_PASSWORD yields PAY_PASSWORD. Without a switch item it stays BIOMETRICS and this is
     * reported.
     */
    private void updateNowBaseVerifyItem(ArrayList<BaseVerifyPolicy> policys) {
        if (policys != null && !policys.isEmpty()) {
            if (PayData.nowVerifyPolicyIndex < policys.size()) {
                // 验证项可以前端切换，使用nowBaseVerifyItem来代表当前验证项
                PayData.nowBaseVerifyItem = policys.get(PayData.nowVerifyPolicyIndex).baseVerifyItem;
                if (PayData.isUseFingerprintOnce && "BIOMETRICS".equals(PayData.nowBaseVerifyItem)) {
                    String switchItem = getSwitchVerifyItem();
                    if (!TextUtils.isEmpty(switchItem)) {
                        PayData.nowBaseVerifyItem = switchItem;
                    } else {
                        ExceptionUtil.uploadSentry("EP1987", "指纹降级场景，未下发可切换验证项");
                    }
                }
            }
        }
    }

    /**
     * Fired by the title-bar link with the verify item the user wants to switch to.
     */
    public interface VerifyChangeListener {
        void onVerifyChange(String verifyItem);
    }

    /**
     * 上报本次支付使用的验证类型
     *
     * @param challengeType 验证类型
     */
    private void uploadPwdType(String challengeType) {
        // Maps the challenge type to a risk pre-pay label; anything unrecognised, including null
        // or empty, is reported as pay_pwd.
        String pwdType = "pay_pwd";
        if (TextUtils.equals(challengeType, "fingerprintPay")) {
            pwdType = "pay_fp";
        } else if (TextUtils.equals(challengeType, "paypwd")) {
            pwdType = "pay_pwd";
        } else if (TextUtils.equals(challengeType, "sms")) {
            pwdType = "pay_sms";
        }

        new SendRiskPrePay().upload(actv, pwdType);
    }

    /* ================== implements ====================== */

    @Override
    public void baseVerifyResult(JSONObject otherParams, String password) {
        // Called when a verify screen finishes. SMS items skip base verification: the item is
        // recorded and the whole flow ends with the screen's params. Any other item goes to
        // base_verify.htm, and on success finishCurrentVerify moves on to the next policy.
        final String currentVerifyItem = PayData.nowBaseVerifyItem;
        if (TextUtils.isEmpty(currentVerifyItem)) {
            ExceptionUtil.uploadSentry("EP1961", "切换验证项实际为空");
            return;
        }
        if (PayData.isSMSVerifyPolicy(currentVerifyItem)) {
            if (PayData.baseVerifyItemList != null && PayData.nowVerifyPolicyIndex < PayData.baseVerifyItemList.length) {
                PayData.baseVerifyItemList[PayData.nowVerifyPolicyIndex] = currentVerifyItem;
            }
            finishAllVerify(otherParams);
            return;
        }
        // With no params, the password argument is a fingerprint token for BIOMETRICS and a pay
        // password otherwise. Given params are copied key by key and the password argument is
        // ignored.
        final JSONObject sendParam = new JsonBuilder().addBizType().build();
        if (otherParams == null) {
            if ("BIOMETRICS".equals(PayData.nowBaseVerifyItem)) {
                LogicUtil.jsonPut(sendParam, "fingerprintPayToken", password);
                LogicUtil.jsonPut(sendParam, "encryptType", "RSA2");
            } else {
                LogicUtil.jsonPut(sendParam, "payPwd", password);
            }
        } else {
            for (Iterator iterator = otherParams.keys(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                LogicUtil.jsonPut(sendParam, key, otherParams.opt(key));
            }
        }
        // A fingerprint token in the params forces BIOMETRICS as challenge type, whatever the
        // current item is.
        if (sendParam.has("fingerprintPayToken")) {
            LogicUtil.jsonPut(sendParam, "challengeType", "BIOMETRICS");
        } else {
            LogicUtil.jsonPut(sendParam, "challengeType", PayData.nowBaseVerifyItem);
        }

        //如果选的是钱包余额的组合支付方式需要传钱包 余额及子支付方式id 原有balance的支付方式不变
        if (PayData.selectWalletBalanceCombinePay()) {
            PayData.jsonPutWalletBalanceCombinePayMethod(sendParam);
        } else if (PayData.selectBalanceCombinePay()) {
            LogicUtil.jsonPut(sendParam, "payMethod", "balanceCombinePay");
            LogicUtil.jsonPut(sendParam, "quickPayId", PayData.combineQuickPayId);
            LogicUtil.jsonPut(sendParam, "balanceAmount", ((BalanceInfo) PayData.nowPayChooser).amount);
        } else {
            // Plain payments use the field set when the verify screen was prepared.
            LogicUtil.jsonPut(sendParam, "payMethod", payMethod);
        }
        if (PayData.riskVerifyDataCollectInfo != null) {
            PayData.riskVerifyDataCollectInfo.jsonPutObj(sendParam);
        }
        HttpClient.startRequest("base_verify.htm", sendParam, false, actv,
                new NetCallback<Object>() {
                    @Override
                    public void onLaterDeal(FragmentActivity activity, NewBaseResponse response) {
                        PayingActivity.startActivity(activity);
                    }

                    @Override
                    public void onResponseArrived() {
                        super.onResponseArrived();
                        // Any response that arrives, success or failure, sets needValidateFree in
                        // BaseData.
                        BaseData.needValidateFree = true;
                    }

                    @Override
                    public void onUIChanged(FragmentActivity activity, NewBaseResponse response) {
                        ((PayingActivity) activity).showCurrentPayFragment();
                    }

                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse response) {
                        // Code 060006 is shown as a pay result by the current pay screen if it is
                        // still added, and that screen's return value decides whether the failure
                        // is handled.
                        if ("060006".equals(response.retcode)) {
                            Fragment fragment = actv.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
                            if (fragment instanceof PayFragment) {
                                if (fragment.isAdded()) {
                                    return ((PayFragment) fragment).showPayResult(response.retcode, response.retdesc);
                                }
                            }
                        }
                        return super.parseFailureBySelf(response);
                    }

                    @Override
                    public void success(FragmentActivity activity, Object response) {
                        // The same sendParam built here, with its challengeType and payMethod,
                        // travels on to finishAllVerify and then to the pay request.
                        finishCurrentVerify(currentVerifyItem, sendParam);
                    }
                });
    }

    @Override
    public void finishCurrentVerify(String currentVerifyItem, JSONObject otherParams) {
        if (PayData.baseVerifyItemList != null && PayData.nowVerifyPolicyIndex < PayData.baseVerifyItemList.length) {
            PayData.baseVerifyItemList[PayData.nowVerifyPolicyIndex] = currentVerifyItem;
        }
        ArrayList<BaseVerifyPolicy> policys = PayData.nowPayChooser.getBaseVerifyPolicy();
        if (policys == null) {
            finishAllVerify(otherParams);
            return;
        }
        // 切换类型为升级且本次完成的是切换验证项时，直接结束全部验证
        if (PayData.nowVerifyPolicyIndex < policys.size() && "UPGRADES".equals(policys.get(PayData.nowVerifyPolicyIndex).switchVerifyItemType)
                && !TextUtils.isEmpty(currentVerifyItem) && currentVerifyItem.equals(policys.get(PayData.nowVerifyPolicyIndex).switchVerifyItem)) {
            finishAllVerify(otherParams);
            return;
        }
        // Kept so tracking can report which item the flow left.
        String preVerifyItem = PayData.nowBaseVerifyItem;
        if (PayData.nowVerifyPolicyIndex < policys.size() - 1) {
            PayData.nowVerifyPolicyIndex++;
            updateNowBaseVerifyItem(policys);

            // The item reached here is reported as the switch-from target only when it is not
            // face.
            if (PayData.newQuickPayMergeVerify && !"FACE_RECOGNITION".equals(PayData.nowBaseVerifyItem)) {
                // 快捷套新快捷 绑卡支付验证项落埋点信息
                trackEnterNewQuickSignAfterPayVerify(preVerifyItem);
            }

            // 上报下一个验证项
            new TrackEventBiz().execute(actv, PayData.nowBaseVerifyItem);
            // Later steps use the risk-style verify screens; a RISK_NOTICE step goes through the
            // risk controller instead.
            if ("RISK_NOTICE".equals(PayData.nowBaseVerifyItem)) {
                gotoRiskNotice();
            } else {
                LogicUtil.showFragmentInActivity(getRiskVerifyItemFragment(), actv);
            }
        } else {
            finishAllVerify(otherParams);
        }
    }

    /**
     * Maps the current item to its first-step pay screen. A null item list wins over the item and
     * means no verification, giving PayValidateFreeFragment. Unknown items give null:
     * showCurrentVerifyFragment then falls back to SMS, while switchVerifyItem shows nothing.
     * isCheckFragment reaches only the fingerprint screen, together with whether fingerprint pay
     * is unusable.
     */
    public SdkFragment getCurrentVerifyItemFragment(boolean isCheckFragment) {
        SdkFragment fragment = null;

        if (PayData.baseVerifyItemList == null) {
            fragment = PayValidateFreeFragment.getInstance();
        } else if ("PAY_PASSWORD".equals(PayData.nowBaseVerifyItem)) {
            fragment = PayPwdFragment.getInstance();
        } else if ("SHORT_PAY_PASSWORD".equals(PayData.nowBaseVerifyItem)) {
            fragment = PayShortyFragment.getInstance();
        } else if (PayData.isSMSVerifyPolicy(PayData.nowBaseVerifyItem)) {
            fragment = PaySmsFragment.getInstance(actv.isPayingCardFromChosen());
        } else if ("BIOMETRICS".equals(PayData.nowBaseVerifyItem)) {
            fragment = PayFingerFragment.getInstance(BaseData.getPK(), !PayData.isCanUseFingerprintPay, isCheckFragment);
        } else if ("FACE_RECOGNITION".equals(PayData.nowBaseVerifyItem)) {
            fragment = PayFaceFragment.getInstance(null);
        } else if ("RISK_VERIFY_FACE_RECOGNITION".equals(PayData.nowBaseVerifyItem)) {
            fragment = PayRiskVerifyFaceFragment.getInstance();
        }
        return fragment;
    }

    /**
     * Same mapping for steps after the first, using the Verify screens. Face items have no screen
     * here and, like unknown items, are reported and give null.
     */
    public SdkFragment getRiskVerifyItemFragment() {
        SdkFragment fragment = null;
        if ("PAY_PASSWORD".equals(PayData.nowBaseVerifyItem)) {
            fragment = VerifyPwdFragment.newInstance();
        } else if ("SHORT_PAY_PASSWORD".equals(PayData.nowBaseVerifyItem)) {
            fragment = VerifyShortyFragment.newInstance();
        } else if (PayData.isSMSVerifyPolicy(PayData.nowBaseVerifyItem)) {
            fragment = VerifySmsFragment.getInstance();
        } else if ("BIOMETRICS".equals(PayData.nowBaseVerifyItem)) {
            fragment = VerifyFingerFragment.newInstance();
        } else {
            // 未知验证项，上报排查
            ExceptionUtil.uploadSentry("EP1970", PayData.nowBaseVerifyItem);
        }
        return fragment;
    }

    @Override
    public void gotoCurrentPayByQueryVerifyItem() {
        if (!needQueryVerifyItem()) {
            gotoCurrentPayFragment();
            return;
        }
        if (PayData.getNowVerifyPolicy() == null || PayData.selectWalletBalanceCombinePay() || PayData.selectBalanceCombinePay()) {
            new GetPayMethodVerifyItemsBiz().execute(actv, PayData.nowPayChooser, new NetCallback<VerifyPolicys>() {
                @Override
                public boolean parseFailureBySelf(NewBaseResponse response) {
                    // Any query failure blocks payment with PayBlockFragment and marks the failure
                    // as handled.
                    LogicUtil.showFragmentInActivity(PayBlockFragment.getInstance(), actv);
                    return true;
                }

                @Override
                public void success(FragmentActivity activity, VerifyPolicys verifyPolicys) {
                    if (verifyPolicys != null) {
                        // Risk data collection info is stored from any non-null response, even one
                        // without a policy list.
                        PayData.riskVerifyDataCollectInfo = verifyPolicys.riskVerifyDataCollectInfo;
                    }
                    if (verifyPolicys != null && verifyPolicys.baseVerifyPolicy != null) {
                        PayData.nowPayChooser.setBaseVerifyPolicy(verifyPolicys.baseVerifyPolicy);
                        gotoCurrentPayFragment();
                    } else {
                        // Without policies the chooser is replaced by the generic one, so
                        // showCurrentPayFragment opens the method chooser.
                        ExceptionUtil.uploadSentry("EP1983", "verifyPolicys is null");
                        // 无验证项时回到支付方式选择
                        PayData.nowPayChooser = PayChooserImpl.newInstance();
                        showCurrentPayFragment();
                    }
                }
            });
        } else {
            gotoCurrentPayFragment();
        }
    }

    @Override
    public void gotoCurrentPayFragment() {
        if (supportSinglePasswdFreePay()) {
            showSinglePasswdFreeFragment();
            return;
        }
        if (PayData.nowPayChooser instanceof HomeData.WalletBalanceInfo) {
            showCurrentVerifyFragment();
        } else if (PayData.nowPayChooser instanceof BalanceInfo) {
            showCurrentVerifyFragment();
        } else if (PayData.nowPayChooser instanceof HomeData.EbankInfo.Ebank) {
            LogicUtil.showFragmentInActivity(PayEbankFragment.getInstance(), actv);
        } else if (PayData.nowPayChooser instanceof Card) {
            // When the bank check returns 1, the policy state is cleared before the SMS screen is
            // shown, so no policy step or item is active during this SMS-only path.
            if (BankSendSmsCheck.getBankCheck((Card) PayData.nowPayChooser) == 1) {
                new TrackEventBiz().execute(actv, "SMS");
                PayData.baseVerifyItemList = null;
                PayData.nowVerifyPolicyIndex = 0;
                PayData.nowBaseVerifyItem = null;
                LogicUtil.showFragmentInActivity(PaySmsFragment.getInstance(actv.isPayingCardFromChosen()), actv);
            } else {
                showCurrentVerifyFragment();
            }
        } else if (PayData.nowPayChooser instanceof HomeData.PasswdFreePayInfo) {
            LogicUtil.showFragmentInActivity(PayPasswdFreeFragment.getInstance(), actv);
        }
    }

    @Override
    public void gotoFacePay(boolean isAutoSwitch) {
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null) {
            if (controller.selectedOpenPasswordFreeButton) {
                new FreePayOpenSelectTrackEventBiz().execute(actv, "payOpen", true);
            }
        }
        EpayCashierDaTrackUtil.trackData(null, "faceButton", "click", null);
        if (!PayData.isUseFingerprintOnce) {
            new TrackEventBiz().execute(actv, "FACE_RECOGNITION");
        }

        JSONObject data = ControllerJsonBuilder.getFaceJson("base_verify", null);
        // The close button is requested only when the flow is leaving fingerprint.
        LogicUtil.jsonPut(data, "isShowClose", "BIOMETRICS".equals(PayData.nowBaseVerifyItem));
        if (!isAutoSwitch) {
            // 主动切换
            PayData.addBiometricsInfo(data);
        }
        // 添加风险项信息
        if (PayData.riskVerifyDataCollectInfo != null) {
            PayData.riskVerifyDataCollectInfo.jsonPutObj(data);
        }

        // The previous item is saved before nowBaseVerifyItem becomes face, so a failed automatic
        // switch can go back to it through switchVerifyItem.
        final String nowBaseVerifyItem = PayData.nowBaseVerifyItem;
        PayData.nowBaseVerifyItem = "FACE_RECOGNITION";
        ControllerCallback callback = new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // Finishing with FACE_RECOGNITION as the item lets an UPGRADES policy whose switch
                // item is face end verification at once.
                if (result.isSuccess) {
                    // 直接按照验证项下发的切换逻辑进行切换
                    finishCurrentVerify("FACE_RECOGNITION", null);
                } else if (isAutoSwitch) {
                    switchVerifyItem(nowBaseVerifyItem, false);
                }
                //取消或失败都会走到这回调，统计起来
                if (!result.isSuccess) {
                    new BaseVerifyTrackEventBiz(result.code, result.msg).execute(actv, "FACE_RECOGNITION");
                }
            }
        };
        ControllerRouter.route("face", actv, data, callback);
    }

    /**
     * 发起支付时调用的接口
     *
     * @param otherParams 付款需要的验证后产生的参数
     */
    @Override
    public void sendPayRequest(JSONObject otherParams) {
        // Builds the final pay params: it copies the verify output over a fresh biz-type object,
        // adds coupons, extra info and the chooser's pay method, then hands them to
        // startPayWithSign.
        String challengeType = null;
        JSONObject sendParams = new JsonBuilder().addBizType().build();
        if (otherParams != null) {
            // challengeType stays null when no params are given; then no pwd type is uploaded and
            // no password-free info is added.
            challengeType = otherParams.optString("challengeType");
            uploadPwdType(challengeType);
            // 验证完毕后附加单次免密付款信息
            PayController.addPasswordFreePayInfo(sendParams);
            // Copied after the password-free info, so keys from the verify output overwrite
            // same-named keys.
            for (Iterator iterator = otherParams.keys(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                LogicUtil.jsonPut(sendParams, key, otherParams.opt(key));
            }
        }
        LogicUtil.jsonPut(sendParams, "hongbaoIds", PayConstants.getSelectedRedPaperId());
        LogicUtil.jsonPut(sendParams, "voucherId", PayConstants.getSelectedVoucherId());
        LogicUtil.jsonPut(sendParams, "promotionId", PayConstants.getSelectedPromotionId());

        LogicUtil.jsonPut(sendParams, "payAdditionalInfo", BaseData.payAdditionalInfo);
        if (PayData.nowPayChooser instanceof HomeData.WalletBalanceInfo) {
            PayController controller = (PayController) ControllerRouter.getController("pay");
            // When the controller's second-pay-guide flag is set, it is cleared once and no
            // payMethod is written here, so any method comes only from the copied params.
            if (controller != null && controller.isSecondPayGuide) {
                controller.isSecondPayGuide = false;
            } else if (PayData.selectWalletBalanceCombinePay()) {
                PayData.jsonPutWalletBalanceCombinePayMethod(sendParams);
            } else {
                LogicUtil.jsonPut(sendParams, "payMethod", "walletBalance");
            }
            startPayWithSign(challengeType, sendParams);
        } else if (PayData.nowPayChooser instanceof BalanceInfo) {
            if (PayData.selectBalanceCombinePay()) {
                PayController controller = (PayController) ControllerRouter.getController("pay");
                if (controller != null && controller.isSecondPayGuide) {
                    controller.isSecondPayGuide = false;
                } else {
                    LogicUtil.jsonPut(sendParams, "payMethod", "balanceCombinePay");
                    LogicUtil.jsonPut(sendParams, "quickPayId", PayData.combineQuickPayId);
                    LogicUtil.jsonPut(sendParams, "balanceAmount", ((BalanceInfo) PayData.nowPayChooser).amount);
                }
            } else {
                LogicUtil.jsonPut(sendParams, "payMethod", "balance");
            }
            startPayWithSign(challengeType, sendParams);
        } else {
            // Every other chooser pays as quickpay; a PayCard with marked bank points also sends
            // its points info.
            final BankJifenDto jifen = (PayData.nowPayChooser instanceof PayCard) ? ((PayCard) PayData.nowPayChooser).getJifen() : null;
            if (jifen != null && jifen.isMark) {
                LogicUtil.jsonPut(sendParams, "bankJifenInfo", jifen.toJson());
            }
            LogicUtil.jsonPut(sendParams, "payMethod", "quickpay");
            startPayWithSign(challengeType, sendParams);
        }
    }

    @Override
    public void setVerifyChangeFaceVisible(FragmentTitleBar titleBar, String verifyItem, final VerifyChangeListener listener) {
        if (titleBar == null || titleBar.getRightText() == null || PayData.nowPayChooser == null) {
            return;
        }

        if (TextUtils.isEmpty(verifyItem)) {
            return;
        }
        if (PayData.isUseFingerprintOnce && "BIOMETRICS".equals(verifyItem)) {
            return;
        }

        String verifyName = BaseVerifyPolicy.getVerifyItemName(verifyItem);
        if (TextUtils.isEmpty(verifyName)) {
            return;
        }

        titleBar.getRightText().show()
                .setText(verifyName)
                .setTextColor(actv.getResources().getColor(R.color.epaysdk_v3_Text_Link))
                .setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14)
                .setOnClickListener(view -> listener.onVerifyChange(verifyItem));
        // Help is hidden whenever the link is shown.
        titleBar.setHelpShow(false);
    }

    @Override
    public void setVerifyChangeVisible(FragmentTitleBar titleBar, VerifyChangeListener listener) {
        if (titleBar == null || titleBar.getRightText() == null || listener == null || PayData.nowPayChooser == null) {
            return;
        }

        if (TextUtils.isEmpty(PayData.nowBaseVerifyItem)) {
            return;
        }

        String switchVerifyItem = getSwitchVerifyItem();
        if (TextUtils.isEmpty(switchVerifyItem)) {
            return;
        }
        if (PayData.isUseFingerprintOnce && "BIOMETRICS".equals(switchVerifyItem)) {
            return;
        }

        String verifyName = BaseVerifyPolicy.getVerifyItemName(switchVerifyItem);
        if (TextUtils.isEmpty(verifyName)) {
            return;
        }

        titleBar.getRightText().show()
                .setText(verifyName)
                .setTextColor(actv.getResources().getColor(R.color.epaysdk_v3_Text_Link))
                .setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14)
                .setOnClickListener(view -> listener.onVerifyChange(switchVerifyItem));
        titleBar.setHelpShow(false);
    }

    @Override
    public void showBalanceCombineVerifyFragment() {
        ArrayList<BaseVerifyPolicy> baseVerifyPolicyList;
        if (PayData.nowPayChooser instanceof HomeData.WalletBalanceInfo) {
            payMethod = "walletBalanceCombinePay";
            // 未选择绑卡支付方式时，使用钱包余额组合支付的基础验证项
            if (TextUtils.isEmpty(PayData.combineQuickPayId) && PayData.combineBalanceInfo != null) {
                baseVerifyPolicyList = PayData.walletBalanceInfo.balanceCombineBaseVerifyPolicy;
            } else {
                baseVerifyPolicyList = PayData.walletBalanceInfo.getBaseVerifyPolicy();
            }
        } else {
            baseVerifyPolicyList = PayData.nowPayChooser.getBaseVerifyPolicy();
            payMethod = "balanceCombinePay";
        }
        if (baseVerifyPolicyList == null || baseVerifyPolicyList.isEmpty()) {
            JSONObject otherParams = new JSONObject();
            LogicUtil.jsonPut(otherParams, "challengeType", "none");
            LogicUtil.jsonPut(otherParams, "bizType", "order");
            sendPayRequest(otherParams);
            return;
        }

        int baseVerifyItemSize = baseVerifyPolicyList.size();
        PayData.baseVerifyItemList = new String[baseVerifyItemSize];
        PayData.nowVerifyPolicyIndex = 0;
        updateNowBaseVerifyItem(baseVerifyPolicyList);
        SdkFragment fragment = getRiskVerifyItemFragment();
        // A missing screen is only reported here before the display call.
        if (fragment == null) {
            ExceptionUtil.uploadSentry("EP1977", "当前支付方式无验证项:" + PayData.nowBaseVerifyItem);
        }
        new TrackEventBiz().execute(actv, PayData.nowBaseVerifyItem);

        LogicUtil.showFragmentInActivity(fragment, actv);
    }

    @Override
    public void showCurrentPayFragment() {

        PayController payController = (PayController) ControllerRouter.getController("pay");

        if (PayData.nowPayChooser == null || (payController != null && !payController.isSupportPay)) {
            if (payController != null) {
                payController.isSupportPay = true;
            }

            PayData.nowPayChooser = PayChooserImpl.newInstance();
        }

        if (payController != null && (payController.foceToPayChooser || PayData.nowPayChooser instanceof PayChooserImpl)) {
            // The force flag is one-shot and is cleared before the chooser shows.
            payController.foceToPayChooser = false;

            PayChooserFragment.showPayChooserFragment(actv);
            return;
        }

        if (isCombinePay()) {
            PayCombineHelper.showPayBalanceCombineFragment(actv, PayData.nowPayChooser, () -> resumePayAfterCombine());
        } else {
            gotoCurrentPayByQueryVerifyItem();
        }
    }

    @Override
    public void startSinglePasswdFreePayDirect() {
        String payMethod = null;
        String quickPayId = null;
        if (PayData.nowPayChooser instanceof Card) {
            payMethod = "quickpay";
            quickPayId = ((Card) PayData.nowPayChooser).getBankQuickPayId();
        } else if (PayData.nowPayChooser instanceof BalanceInfo) {
            payMethod = "balance";
        } else if (PayData.nowPayChooser instanceof HomeData.WalletBalanceInfo) {
            payMethod = "walletBalance";
        } else {
            LogUtil.e("EpayPayActvPresenter", "startSinglePasswdFreePayDirect: unknown payChooser: %s", PayData.nowPayChooser == null ? "null" : PayData.nowPayChooser.getClass().getSimpleName());
            ExceptionUtil.uploadSentry("EP1978", "startSinglePasswdFreePayDirect: unknown payChooser");
            ExitUtil.failCallback("FC1002", "SDK内部出现错误退出");
            return;
        }
        // Effectively final copies so the delayed lambda can capture them.
        String finalPayMethod = payMethod;
        String finalQuickPayId = quickPayId;

        // 需要签名
        if (PayData.nowPayChooser.needPaySignature() && !TextUtils.isEmpty(BaseData.certificateProvider)) {
            // Signs with challenge type none, since this path runs without a verify step.
            JSONObject paySignParams = ControllerJsonBuilder.getRsaJson(3, "none", finalPayMethod, ControllerRouter.getTopBus());
            // This loading is dismissed in routeRsaThenSinglePasswdFreePay's callback, whatever
            // the signing result.
            LoadingHandler.getInstance().showLoading(null, 0, actv);
            // 延迟100ms后再唤起签名页
            UIDispatcher.runOnUiThread(null, () -> {
                routeRsaThenSinglePasswdFreePay(paySignParams, finalPayMethod, finalQuickPayId);
            }, 100);
        } else {
            doStartSinglePasswdFreePay(finalPayMethod, finalQuickPayId, null);
        }
    }

    @Override
    public void switchVerifyItem(String switchVerifyItem, boolean isDowngrade) {

        // Tracked before any checks, so even a no-op switch is recorded.
        new TrackEventBiz().execute(actv, switchVerifyItem);

        final String preVerifyItem = PayData.nowBaseVerifyItem;

        if (TextUtils.isEmpty(switchVerifyItem)) {
            if (isDowngrade && "FACE_RECOGNITION".equals(getSwitchVerifyItem())) {
                gotoFacePay(true);
                return;
            }
            // Recomputed from the current item, so it is the same toggle target that the downgrade
            // check above saw.
            PayData.nowBaseVerifyItem = getSwitchVerifyItem();
            if (TextUtils.isEmpty(PayData.nowBaseVerifyItem)) {
                ExceptionUtil.uploadSentry("EP1964", "切换验证项实际为空");
                return;
            }
        } else {
            // 降级切面容
            if (isDowngrade && "FACE_RECOGNITION".equals(switchVerifyItem)) {
                PayController controller = (PayController) ControllerRouter.getController("pay");
                // With the password-free open button selected, a face pay screen is shown built
                // from the item being left, and only then does the current item become face.
                // Otherwise face runs directly through the face controller as an automatic switch.
                if (controller != null && controller.selectedOpenPasswordFreeButton) {
                    LogicUtil.showFragmentInActivity(PayFaceFragment.getInstance(PayData.nowBaseVerifyItem), actv);
                    PayData.nowBaseVerifyItem = switchVerifyItem;
                    return;
                } else {
                    gotoFacePay(true);
                    return;
                }
            }
            if (switchVerifyItem.equals(PayData.nowBaseVerifyItem)) {
                return;
            }
            // 前端已经进行了切换
            PayData.nowBaseVerifyItem = switchVerifyItem;
        }

        // Only an automatic downgrade without a named target that lands on a non-face item is
        // tracked.
        if (PayData.newQuickPayMergeVerify && isDowngrade && TextUtils.isEmpty(switchVerifyItem) && !"FACE_RECOGNITION".equals(PayData.nowBaseVerifyItem)) {
            // 快捷套新快捷 绑卡支付验证项落埋点信息
            trackEnterNewQuickSignAfterPayVerify(preVerifyItem);
        }

        SdkFragment fragment = null;
        if (showOrderInfo()) {
            fragment = getCurrentVerifyItemFragment(true);
        } else {
            fragment = getRiskVerifyItemFragment();
        }
        if (fragment != null) {
            LogicUtil.showFragmentInActivity(fragment, actv);
        }
    }

    /**
     * 快捷套新快捷 绑卡支付验证项落埋点信息
     *
     * @param originBaseVerifyItem 切换前的验证项
     */
    public void trackEnterNewQuickSignAfterPayVerify(FragmentActivity fragment, String originBaseVerifyItem) {
        if (fragment == null) {
            return;
        }
        try {
            final ArrayList<BaseVerifyPolicy> verifyPolicyList;
            if (PayData.nowPayChooser != null) {
                verifyPolicyList = PayData.nowPayChooser.getBaseVerifyPolicy();
            } else {
                verifyPolicyList = null;
            }

            final JSONObject extraParam = new JSONObject();
            // 支付方式，快捷套新快捷填newQuick
            LogicUtil.jsonPut(extraParam, "payMethod", "newQuick");
            LogicUtil.jsonPut(extraParam, "bankId", (PayData.nowPayChooser instanceof Card && !TextUtils.isEmpty(((Card) PayData.nowPayChooser).bankId)) ? ((Card) PayData.nowPayChooser).bankId : "");
            LogicUtil.jsonPut(extraParam, "quickPayId", (PayData.nowPayChooser instanceof Card && !TextUtils.isEmpty(((Card) PayData.nowPayChooser).getBankQuickPayId())) ? ((Card) PayData.nowPayChooser).getBankQuickPayId() : "");
            // 系统返回验证项名称,逗号分割
            if (verifyPolicyList != null && !verifyPolicyList.isEmpty()) {
                // Names are comma-joined in policy order, e.g. PAY_PASSWORD then BIOMETRICS gives
                // "PAY_PASSWORD,BIOMETRICS".
                StringBuilder baseVerifyItemNames = new StringBuilder();
                for (int i = 0; i < verifyPolicyList.size(); i++) {
                    if (i > 0) {
                        baseVerifyItemNames.append(",");
                    }
                    baseVerifyItemNames.append(verifyPolicyList.get(i).baseVerifyItem);
                }
                LogicUtil.jsonPut(extraParam, "systemReturnVerifyName", baseVerifyItemNames.toString());
            } else {
                LogicUtil.jsonPut(extraParam, "systemReturnVerifyName", "");
            }
            // 本次切换到的验证项名称
            final String switchVerifyName = getSwitchVerifyItem();
            LogicUtil.jsonPut(extraParam, "switchVerifyName", TextUtils.isEmpty(switchVerifyName) ? "" : switchVerifyName);
            // 是否实名账号
            LogicUtil.jsonPut(extraParam, "isRealNameUrsAccountId", BaseData.isRealName() ? "true" : "false");

            // 原验证项
            LogicUtil.jsonPut(extraParam, "originVerifyName", TextUtils.isEmpty(originBaseVerifyItem) ? "" : originBaseVerifyItem);
            // 验证项列表
            if (verifyPolicyList != null && !verifyPolicyList.isEmpty()) {
                JSONArray verifyItemArray = new JSONArray();
                for (BaseVerifyPolicy item : verifyPolicyList) {
                    JSONObject jsonData = new JSONObject();
                    LogicUtil.jsonPut(jsonData, "name", item.baseVerifyItem);
                    // The type key is added only when the policy has a non-empty item value.
                    if (!TextUtils.isEmpty(item.baseVerifyItemValue)) {
                        LogicUtil.jsonPut(jsonData, "type", item.baseVerifyItemValue);
                    }
                    verifyItemArray.put(jsonData);
                }
                LogicUtil.jsonPut(extraParam, "verifyItems", verifyItemArray);
            } else {
                LogicUtil.jsonPut(extraParam, "verifyItems", new JSONArray());
            }

            BindCardPayDataCollectBiz biz = new BindCardPayDataCollectBiz("ENTER_NEW_QUICK_SIGN_AFTER_PAY_VERIFY", new DataCollectBiz.DataProvider() {
                @Override
                public JSONObject provideData() {
                    return extraParam;
                }
            });
            biz.execute(fragment);
        } catch (Exception e) {
            LogUtil.e("EpayPayActvPresenter trackEnterNewQuickSignAfterPayVerify exception: %s", e);
        }
    }

    /**
     * Overload that reports against the presenter's own activity.
     */
    private void trackEnterNewQuickSignAfterPayVerify(final String originBaseVerifyItem) {
        trackEnterNewQuickSignAfterPayVerify(actv, originBaseVerifyItem);
    }
}
