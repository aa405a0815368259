/*
 * Holds the options of one pay session, parsed from the caller's JSON, and routes the user either
 * to an H5 pay page or to the native cashier. The constructor reads the parameters and sets shared
 * BaseData/PayData fields such as payType and mainAccountId; start then opens WebActivity,
 * OrderInfoActivity or PayingActivity. When the flow ends, deal receives the result event and
 * restores account state. It also resets one-shot flags, may route to the switchAccount
 * controller, enriches the result JSON, and hands it to the callback or exits the SDK. Other
 * classes reach the instance through ControllerRouter under "pay", and onDestroy clears PayData.
 */
package com.netease.epay.sdk.pay;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.util.CookieUtil;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.base_pay.PayCrossModuleData;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.SetCookieAccountBiz;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.ui.OrderInfoActivity;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.pay.ui.WebActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付流程的Controller，负责启动收银台（或H5支付页）并处理支付结果回调。
 */
public class PayController extends BaseController {
    public boolean forceToAddCardPay;
    public String h5PayUrl;
    public String quickPayId;
    /**
     * Already false when the caller fixes a card, a pay method or biz type 802; see
     * checkSwitchAccount.
     */
    public boolean supportSwitchAccount;
    public boolean isShowPaymentDetail;
    public String payMethodJson;
    public String payAmountJson;
    public String bankStyleId;
    public String bankId;
    public boolean supportGateSign;
    private boolean shouldAutoPopCheckoutPage;
    public int isSupportPasswdFreePay;// 是否接受免密，默认允许
    public boolean isSupportPay;
    public boolean bindAccount;

    public boolean interceptToast;

    /**
     * Read from the "switchMethodPay" parameter.
     */
    public boolean foceToPayChooser;
    public boolean allowByPasswdFree;
    public String quotaCode;

    public boolean isFakeUnion;
    private boolean isCreditPay;
    public String attach;

    public boolean hasSwitchAccount;
    // whether user has clicked "开通免密免签" button
    public boolean selectedOpenPasswordFreeButton;
    // 若为true，下次刷新时重置支付方式
    public boolean resetPayChooserOnNextRefresh;
    /**
     * Not set from the constructor parameters; addPasswordFreePayInfo sends it with password-free
     * requests.
     */
    public JSONArray defaultPaySequence;

    private boolean isClickedOneClickAddCard;

    public boolean isScanPay;
    /**
     * Cleared at the start of deal, so a token stored through setPendingToken lasts only until the
     * flow ends.
     */
    private String pendingToken;
    public boolean isFromPasswdFreePay;

    public boolean balanceCombinePay;
    public boolean walletBalanceCombinePay;

    public boolean isFromUniversalPay;
    public boolean isMerChantEwalletObj;
    public boolean isSecondPayGuide;
    public boolean isPasswordFreePayGuideShown;
    public boolean isPasswdFreeRejected;
    /**
     * Derived in the constructor from quickPayId and the biz type as "quickpay", "addNewCardPay"
     * or "balance".
     */
    public String merchantSelectedPayMethod;
    public String merchantSelectedQuickPayId;
    public boolean isValidateFreePay;
    // 加卡时设置的短密码，后续加卡支付时不再重复设置
    private String a;

    /**
     * Adds password-free fields to a request JSON from the registered "pay" controller; with no
     * such controller the JSON is left untouched. allowByPasswdFree alone satisfies both
     * conditions, so it yields defaultPaySequence, quotaCode and
     * selectedOpenPasswordFreeButton=true. selectedOpenPasswordFreeButton alone yields the same
     * three fields.
     */
    public static void addPasswordFreePayInfo(JSONObject jo) {
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null) {
            if (controller.allowByPasswdFree) {
                LogicUtil.jsonPut(jo, "defaultPaySequence", controller.defaultPaySequence);
                LogicUtil.jsonPut(jo, "quotaCode", controller.quotaCode);
            }

            if (controller.selectedOpenPasswordFreeButton || controller.allowByPasswdFree) {
                LogicUtil.jsonPut(jo, "selectedOpenPasswordFreeButton", true);
                LogicUtil.jsonPut(jo, "defaultPaySequence", controller.defaultPaySequence);
                LogicUtil.jsonPut(jo, "quotaCode", controller.quotaCode);
            }
        }
    }

    @Keep
    public PayController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        // Missing keys fall back to the opt defaults: an empty string, false, or the explicit
        // default given in the call.
        h5PayUrl = params.optString("h5PayUrl");
        quickPayId = params.optString("quickPayId");
        isShowPaymentDetail = params.optBoolean("isShowPaymentDetail");
        isFakeUnion = params.optBoolean("isFakeUnion");
        isCreditPay = params.optBoolean("isCreditPay", false);
        attach = params.optString("attach");
        payMethodJson = params.optString("payMethodJson");
        payAmountJson = params.optString("payAmountJson");
        bankStyleId = params.optString("bankStyleId");
        bankId = params.optString("bankId");
        supportGateSign = params.optBoolean("supportGateSign");
        // Password-free pay is accepted at construction regardless of params; there is no
        // parameter for it.
        isSupportPasswdFreePay = 1;
        isSupportPay = params.optBoolean("isSupportPay", true);
        shouldAutoPopCheckoutPage = params.optBoolean("shouldAutoPopCheckoutPage", false);
        forceToAddCardPay = params.optBoolean("forceToAddCardPay", false);
        // checkSwitchAccount reads quickPayId and payMethodJson, so it must run after both are
        // assigned above.
        supportSwitchAccount = checkSwitchAccount(params.optBoolean("supportSwitchAccount", true));
        foceToPayChooser = params.optBoolean("switchMethodPay", false);
        bindAccount = params.optBoolean("bindAccount", false);
        // Stored in shared PayData rather than on this controller.
        PayData.openAutoRenewalSilent = params.optBoolean("openAutoRenewalSilent", false);
        isValidateFreePay = params.optBoolean("isValidateFreePay", false);
        isScanPay = params.optBoolean("isScanPay", false);
        isFromPasswdFreePay = params.optBoolean("isFromPasswdFreePay", false);
        balanceCombinePay = params.optBoolean("balanceCombinePay", false);
        walletBalanceCombinePay = params.optBoolean("walletBalanceCombinePay", false);
        isFromUniversalPay = params.optBoolean("isFromUniversalPay", false);
        // getBus() must already hold the merchant data here; its accountId becomes the main
        // account id that deal later sends when switching accounts.
        isMerChantEwalletObj = getBus().isMerChantEwallet();
        PayData.mainAccountId = getBus().accountId;

        // Credit pay wins: with isCreditPay true, payType is "installment" even if bankStyleId and
        // supportGateSign are set. When neither branch applies, BaseData.payType keeps whatever
        // value it already had.
        if (isCreditPay) {
            BaseData.payType = "installment";
        } else if (!TextUtils.isEmpty(bankStyleId) && supportGateSign) {
            BaseData.payType = "oneClickAddCardPay";
        }

        // Example: quickPayId "q1" gives "quickpay"; an empty quickPayId with biz type 802 gives
        // "addNewCardPay"; anything else gives "balance".
        merchantSelectedQuickPayId = quickPayId;
        if (!TextUtils.isEmpty(merchantSelectedQuickPayId)) {
            merchantSelectedPayMethod = "quickpay";
        } else if (CoreData.biz.type() == 802) {
            merchantSelectedPayMethod = "addNewCardPay";
        } else {
            merchantSelectedPayMethod = "balance";
        }
    }

    /**
     * Example: the caller passes true but payMethodJson is non-empty, so the result is false.
     */
    private boolean checkSwitchAccount(boolean supportSwitchAccount) {
        // 指定卡、biztype == 802 或指定支付方式时不支持切换账号
        return supportSwitchAccount && TextUtils.isEmpty(quickPayId) && CoreData.biz.type() != 802 && TextUtils.isEmpty(payMethodJson);
    }


    /**
     * Only called from deal when a callback exists, and deal has already set event.obj, so the
     * first branch is the one taken from there.
     */
    private void finishPay(BaseEvent event) {
        if (callback != null) {
            ControllerResult controllerResult;
            if (event.obj != null) {
                controllerResult = new ControllerResult(event);
            } else {
                controllerResult = new ControllerResult(event.code, event.msg, null, null);
            }

            // A rejected password-free offer is reported to the caller in otherParams, which is
            // created here if the result had none.
            if (isPasswdFreeRejected) {
                if (controllerResult.otherParams == null) {
                    controllerResult.otherParams = new JSONObject();
                }
                LogicUtil.jsonPut(controllerResult.otherParams, "isPasswdFreeRejected", true);
            }

            exitByCallBack(controllerResult);
        }

        // Runs after the callback, and skips an activity that is already finishing.
        if (event.activity != null && !event.activity.isFinishing()) {
            event.activity.finish();
        }

    }

    @Override
    @Keep
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared PayData so the next pay session starts without this session's state.
        PayData.resetData();
        LogUtil.i("pay ctrl onDestroy");
    }


    /**
     * True only when fingerprint pay is open and can be set, and the one-time use flag is not yet
     * set.
     */
    public static boolean isFingerPrintAvailable() {
        return !PayData.isUseFingerprintOnce && PayData.isOpenFingerprintPay && PayData.isCanSetFingerprintPay;
    }

    @Override
    public void deal(BaseEvent event) {
        // start saved the original cookie in bind-account mode. Here the cookie and orderId are
        // put back to their originals and the current account id is cleared. For H5 callers the
        // restored cookie is also sent through SetCookieAccountBiz, whose result is ignored.
        if (bindAccount) {
            BaseData.getBus().epayCookie = BaseData.getBus().originEpayCookie;
            BaseData.getBus().orderId = BaseData.getBus().originOrderId;
            BaseData.currentAccountId = null;

            if (BaseData.invokeByH5) {
                new SetCookieAccountBiz().execute(event.activity, new NetCallback() {
                    @Override
                    public void success(FragmentActivity host, Object data) {
                        // do nothing
                    }
                });
            }
        }

        // Once true, needValidateFree stays true. This line only adds the case of a balance, card
        // or wallet-balance chooser with no verify-item list.
        BaseData.needValidateFree = BaseData.needValidateFree || supportNowValidateFreePay();
        BaseData.couponScene = null;
        BaseData.queryRetentionCouponFlag = false;
        pendingToken = null;
        // On failure, the fingerprint token is deleted only when a fingerprint request is pending.
        if (!event.isSuccess) { // 支付失败时删除指纹支付相关的请求信息
            if (PayData.todoFingerRequest != null) {
                FingerPrintHelper.deleteToken(event.activity);
            }
        } else { // 重置支付完成型绑卡标记
            PayCrossModuleData.isOnlyAddCardSucc = false;
            PayCrossModuleData.isPayMethodVerifySuccess = false;
        }

        // Hands the outcome to the switchAccount controller. Its result callback is empty, so it
        // neither waits for nor changes the pay result.
        if (supportSwitchAccount) {
            JSONObject jo = new JSONObject();
            LogicUtil.jsonPut(jo, "mainAccountId", PayData.mainAccountId);
            LogicUtil.jsonPut(jo, "businessType", 1);
            LogicUtil.jsonPut(jo, "isPaySuccess", event.isSuccess);
            ControllerRouter.route("switchAccount", event.activity, jo, new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {

                }
            });
        }

        // Reuses event.obj as the result JSON when present, and the keys below overwrite any of
        // the same name. orderId is read after the bind-account restore above, so in that mode it
        // is the original order id.
        JSONObject jo = event.obj == null ? new JSONObject() : (JSONObject) event.obj;
        LogicUtil.jsonPut(jo, "biztype", CoreData.biz.type());
        LogicUtil.jsonPut(jo, "isPaySuccess", event.isSuccess);
        LogicUtil.jsonPut(jo, "code", event.code);
        LogicUtil.jsonPut(jo, "msg", event.msg);
        LogicUtil.jsonPut(jo, "orderId", BaseData.getBus().orderId);// 返回支付使用的orderId给商户
        event.obj = jo;

        // Without a callback the SDK is exited with the event; otherwise finishPay delivers it and
        // finishes the activity.
        if (callback == null) {
            exitSDK(event);
        } else {
            finishPay(event);
        }
    }

    @Keep
    @Override
    public void start(Context c) {
        // Saves the current cookie, or the stored EPAY_SESS cookie when that is empty, so deal can
        // restore it after account binding.
        if (bindAccount) {
            BaseData.getBus().originEpayCookie = BaseData.getBus().epayCookie;
            if (TextUtils.isEmpty(BaseData.getBus().originEpayCookie)) {
                BaseData.getBus().originEpayCookie = CookieUtil.readEpayCookie(c, "EPAY_SESS");
            }
        }

        // A non-empty h5PayUrl takes the H5 path; otherwise the native cashier opens.
        if (!TextUtils.isEmpty(h5PayUrl)) {
            gotoH5(c, h5PayUrl);
        } else {
            gotoPayingOrOrder(c);
        }
    }

    public void gotoH5(Context c, String h5PayUrl) {
        // No FLAG_ACTIVITY_NEW_TASK is added, so c must be a context that can start an activity
        // directly.
        Intent intent = new Intent(c, WebActivity.class);
        if (isScanPay) {
            // 扫码支付时追加标记
            h5PayUrl = LogicUtil.addUrlParam(h5PayUrl, "isScanPay", "1");
        }
        intent.putExtra("WebActivity_h5PostUrl", h5PayUrl);
        c.startActivity(intent);
    }

    public void gotoPayingOrOrder(Context c) {
        // The order-detail page comes first only when the caller asked for it and the merchant is
        // not an e-wallet merchant; otherwise PayingActivity opens directly.
        if (isShowPaymentDetail && !isMerChantEwalletObj) {
            JumpUtil.go2Activity(c, OrderInfoActivity.class, null);
        } else {
            PayingActivity.startActivity(c);
        }
    }

    /**
     * deal uses this to decide needValidateFree. It is true for a balance, card or wallet-balance
     * chooser when PayData.baseVerifyItemList is null; any other chooser, null included, gives
     * false.
     */
    public boolean supportNowValidateFreePay() {
        return (PayData.nowPayChooser instanceof BalanceInfo
                || PayData.nowPayChooser instanceof Card
                || PayData.nowPayChooser instanceof HomeData.WalletBalanceInfo)
                && PayData.baseVerifyItemList == null;
    }

    public boolean isScanPay() {
        return isScanPay;
    }

    public String getPendingToken() {
        return pendingToken;
    }

    public void setPendingToken(String pendingToken) {
        this.pendingToken = pendingToken;
    }

    /**
     * A one-way flag: nothing in this class sets it back to false.
     */
    public void recordOneClickAddCardClick() {
        this.isClickedOneClickAddCard = true;
    }

    public boolean isClickedOneClickAddCard() {
        return isClickedOneClickAddCard;
    }

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    public boolean shouldAutoPopCheckoutPage() {
        return shouldAutoPopCheckoutPage;
    }


    /**
     * A true value sets the coupon scene to "passwordFreeOpenOrPay" and false clears it; deal
     * clears the scene again when the flow ends.
     */
    public void setSelectedOpenPasswordFreeButton(boolean selectedOpenPasswordFreeButton) {
        this.selectedOpenPasswordFreeButton = selectedOpenPasswordFreeButton;
        if (selectedOpenPasswordFreeButton) {
            BaseData.couponScene = "passwordFreeOpenOrPay";
        } else {
            BaseData.couponScene = null;
        }
    }
}
