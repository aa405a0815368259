/*
 * Runs the SMS step of adding a bank card. It first asks the server whether the card's bank
 * supports bind-and-pay, then sends the matching signing auth-code request. On success it opens
 * the code-entry fragment in a dialog activity. The usual order is requestSupportBindPay, then the
 * listener sets isSupportPay and calls sendAddCardSms, then smsResponseListener either calls
 * goNext or handles the failure by retrying, downgrading, verifying the face or redirecting.
 * Subclasses supply the phone, name, cert number, CVV2 and tracking. The base class holds the card
 * fields, the pay flag, the discount state and the last SMS request body, which all these methods
 * share.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.SuggestActionFragment;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RedirectHandler;
import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;
import com.netease.epay.sdk.base_card.ui.AddCardDialogActivity;
import com.netease.epay.sdk.base_card.ui.IAddCardView;
import com.netease.epay.sdk.base_pay.model.AddCardInfoPay;
import com.netease.epay.sdk.base_pay.model.IsSupportBindPay;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.biz.LocalPhoneChecker;
import com.netease.epay.sdk.ui.GuardianConsentFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host type is bounded by IAddCardView, and the subclass decides which view it drives.
 */
public abstract class BaseAddCardPresenter<T extends IAddCardView> {
    protected static final String PREFILL_PHONE_TYPE_QUICKPAY = "QuickPay";

    protected SdkActivity actv;

    protected T host;

    /**
     * Starts as an empty object rather than null, so every SMS request can read phoneType and
     * quickPayId from it, even before any prefill is set.
     */
    protected PrefillMobilePhone prefillMobilePhone = new PrefillMobilePhone();

    /**
     * Picks the SMS endpoint and the mode of the next fragment. The support check sets it, and the
     * downgrade error codes clear it.
     */
    protected boolean isSupportPay = false; //是否支持一键支付
    protected String bankId;//卡所属银行
    protected String cardNum;//卡号
    protected String accountName;//户主姓名
    protected boolean isCreditCard;//是否是信用卡
    protected String creditExpire;//信用卡有效期
    /**
     * The OCR fields are sent only when they are non-empty, so a card typed by hand adds no OCR
     * keys.
     */
    protected String ocrQualityValue;//ocr相关
    protected List<Integer> ocrWarningCode;//ocr告警码列表

    /**
     * Stays null until showDiscount runs. While it is null, the bind-and-pay SMS carries no
     * hongbao, voucher or promotion ids.
     */
    protected DiscountLogic discountLogic;
    /**
     * Holds the body of the last SMS request as a string. It is set after the request starts, and
     * goNext hands it to PayAddCard3Fragment.
     */
    private String reSendSmsJson;

    /**
     * Builds the discount query from the bank id, the orderId of the "pay" bus and the card
     * number. Only success is forwarded to the caller, and a null callback drops it.
     */
    protected void requestDeductionByBank(final String cardBankId, final NetCallback<GetDeductionByBankMsg> callback, boolean showProgress) {
        JSONObject jsonObject = new JsonBuilder().build();
        LogicUtil.jsonPut(jsonObject, "bankId", cardBankId);
        String orderId = ControllerRouter.getBusByCtrlKey("pay").orderId;
        LogicUtil.jsonPut(jsonObject, "orderId", orderId);
        String encryptedCardNo = DigestUtil.aesEncode(cardNum, ControllerRouter.getTopBus());//加密后卡号
        // If aesEncode returns the card number unchanged, the request treats it as not encrypted:
        // it sends the raw number with encrypted=false.
        boolean isEncrypted = !TextUtils.equals(encryptedCardNo, cardNum);
        LogicUtil.jsonPut(jsonObject, "cardNo", isEncrypted ? encryptedCardNo : cardNum);
        LogicUtil.jsonPut(jsonObject, "encrypted", isEncrypted);
        HttpClient.startRequest("get_deduction_by_bank.htm", jsonObject, false, actv, new NetCallback<GetDeductionByBankMsg>() {
            @Override
            public void success(FragmentActivity activity, GetDeductionByBankMsg response) {
                if (callback != null) {
                    callback.success(activity, response);
                }
            }
        }, showProgress);
    }

    /**
     * Uses the shared listener, so a positive support check leads straight into sending the SMS,
     * with the progress indicator shown.
     */
    protected void requestSupportBindPay(String bankId) {
        requestSupportBindPay(bankId, listener);
    }

    /**
     * Resends with the current isSupportPay, so after a downgrade the plain endpoint is used.
     */
    protected void sendAddCardSms() {
        sendAddCardSms(isSupportPay ? "send_sign_pay_authcode.htm" : "send_sign_authcode.htm", smsResponseListener);
    }

    private void sendAddCardSms(String cardUrl, NetCallback smsResponseListener) {
        JSONObject jsonObject = new JsonBuilder().build();
        LogicUtil.jsonPut(jsonObject, "bizType", "order");
        // Payment info, discount ids and the bind type are added only for the bind-and-pay
        // endpoint. The plain signing request carries bizType and the card data.
        if (TextUtils.equals(cardUrl, "send_sign_pay_authcode.htm")) {
            LogicUtil.jsonPut(jsonObject, "payAdditionalInfo", BaseData.payAdditionalInfo);
            if (discountLogic != null) {
                LogicUtil.jsonPut(jsonObject, "hongbaoIds", discountLogic.hongbaoIds());
                LogicUtil.jsonPut(jsonObject, "voucherId", discountLogic.voucherId());
                LogicUtil.jsonPut(jsonObject, "promotionId", discountLogic.promotionId());
            }
            // The bind type is chosen by the runtime class here, not by getCardBindType.
            if (this instanceof ReSignCardFirstPresenter) {
                LogicUtil.jsonPut(jsonObject, "cardBindType", "recommendBind");
            } else {
                LogicUtil.jsonPut(jsonObject, "cardBindType", "normalBind");
            }
        }
        // The sensitive values go through encryptSignParams instead of a plain jsonPut. The bank
        // id and other plain fields are added after it.
        Map<String, String> components = new HashMap<>();
        components.put("cardNo", cardNum);
        components.put("mobilePhone", getMobilePhone());
        components.put("cardAccountName", getCardAccountName());
        components.put("certNo", getCertNo());
        // validDate and cvv2 exist only for credit cards. Debit-card requests leave both keys out.
        if (isCreditCard) {
            components.put("validDate", creditExpire);
            components.put("cvv2", getCVV2());
        }
        LogicUtil.encryptSignParams(jsonObject, components);
        LogicUtil.jsonPut(jsonObject, "bankId", bankId);
        LogicUtil.jsonPut(jsonObject, "setedShortPwd", true);
        LogicUtil.jsonPut(jsonObject, "phoneType", prefillMobilePhone.phoneType);
        LogicUtil.jsonPut(jsonObject, "prefillQuickPayId", prefillMobilePhone.quickPayId);
        if (!TextUtils.isEmpty(ocrQualityValue)) {
            LogicUtil.jsonPut(jsonObject, "ocrQualityValue", ocrQualityValue);
        }
        // The warning codes are sent as strings, so a list of 101 and 203 becomes ["101","203"].
        if (ocrWarningCode != null && !ocrWarningCode.isEmpty()) {
            JSONArray warningCodeArray = new JSONArray();
            for (Integer warningCode : ocrWarningCode) {
                warningCodeArray.put(String.valueOf(warningCode));
            }
            LogicUtil.jsonPut(jsonObject, "ocrWarningCode", warningCodeArray);
        }
        HttpClient.startRequest(cardUrl, jsonObject, false, actv, smsResponseListener);
        reSendSmsJson = jsonObject.toString();
    }

    protected void requestSupportBindPay(String cardBankId, final NetCallback<IsSupportBindPay> callback) {
        requestSupportBindPay(cardBankId, callback, true);
    }

    /**
     * payType is added only when it equals "preAuth". Other pay types send just the biz type and
     * bank id.
     */
    protected void requestSupportBindPay(String cardBankId, final NetCallback<IsSupportBindPay> callback, boolean showProgress) {
        JSONObject jsonObject = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(jsonObject, "bankId", cardBankId);
        if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(jsonObject, "payType", BaseData.payType);
        }
        HttpClient.startRequest("is_support_quick_and_pay.htm", jsonObject, false, actv, callback, showProgress);
    }


    private NetCallback<IsSupportBindPay> listener = new NetCallback<IsSupportBindPay>() {

        @Override
        public boolean parseFailureBySelf(NewBaseResponse pmsg) {
            // A failed support check is tracked with the request id and then left to the default
            // failure handling.
            Map<String, String> components = new HashMap<>();
            components.put("result", "FAILED");
            components.put("errorSource", "after");
            components.put("errorCode", pmsg.retcode);
            components.put("errorMsg", pmsg.retdesc);
            components.put("frid", clientRequestId);
            trackData(components);
            return super.parseFailureBySelf(pmsg);
        }

        @Override
        public void success(FragmentActivity activity, IsSupportBindPay result) {
            // The server's answer fixes the endpoint for this SMS and for any later resend.
            isSupportPay = result.isSupport;
            sendAddCardSms(isSupportPay ? "send_sign_pay_authcode.htm" : "send_sign_authcode.htm", smsResponseListener);
        }
    };

    private NetCallback<AddCardInfoPay> smsResponseListener = new NetCallback<AddCardInfoPay>() {

        @Override
        public void success(FragmentActivity activity, AddCardInfoPay result) {
            Map<String, String> components = new HashMap<>();
            components.put("result", "SUCCESS");
            components.put("frid", clientRequestId);
            components.put("quickPayId", result.quickPayId);
            trackData(components);
            goNext(result);
        }

        @Override
        public void onUnhandledFail(FragmentActivity activity, NewBaseResponse pmsg) {
            // Error codes in changeBankList show a message-only fragment that asks the user to
            // change card, instead of the default failure handling.
            if (ErrorConstant.changeBankList.contains(pmsg.retcode)) {//换卡提示
                LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(pmsg.retcode, pmsg.retdesc, null), activity);
            } else {
                super.onUnhandledFail(activity, pmsg);
            }
        }

        private void resendSms() {
            sendAddCardSms();
        }

        // Copies prepayAmount from precardInfo.deductionAmount, or sets it to "" when there is no
        // prepay info, before passing amount to the next fragment.
        private void goNext(AddCardInfoPay response) {

            String quickPayId = response.quickPayId;
            String attach = response.attach;
            String chargeId = response.chargeId;
            AddCardInfoPay.Amount amount = response.amount;
            if (amount != null) {
                AddCardInfoPay.PrepayInfo prepayInfo = amount.precardInfo;
                amount.prepayAmount = (prepayInfo != null) ? prepayInfo.deductionAmount : "";
            }

            String phone = getMobilePhone();
            // For bind-and-pay it checks the phone locally, keyed by quickPayId, or by chargeId
            // when quickPayId is empty.
            if (isSupportPay) {
                //支持一键支付的绑卡，用LocalPhoneChecker校验手机号
                LocalPhoneChecker localPhoneChecker = new LocalPhoneChecker(actv);
                localPhoneChecker.check("bindCardAndPay", TextUtils.isEmpty(quickPayId) ? chargeId : quickPayId);
            }
            // Mode 1 opens the code fragment for bind-and-pay and mode 2 for plain binding.
            PayAddCard3Fragment frag = PayAddCard3Fragment.newInstance(isSupportPay ? 1 : 2, bankId, phone, quickPayId, attach, chargeId, amount, reSendSmsJson, response.paySchemaId);
            AddCardDialogActivity.startActivity(actv, frag);
        }

        @Override
        public boolean parseFailureBySelf(NewBaseResponse baseResponse) {
            Map<String, String> components = new HashMap<>();
            components.put("result", "FAILED");
            components.put("errorSource", "after");
            components.put("errorCode", baseResponse.retcode);
            components.put("errorMsg", baseResponse.retdesc);
            components.put("frid", clientRequestId);
            trackData(components);
            // Guardian consent is required: the consent fragment is shown, and the SMS is sent
            // again once it completes.
            if ("069190".equals(baseResponse.retcode)) {
                GuardianConsentFragment.show(actv, baseResponse.retdesc, getCardBindType(), () -> resendSms());
                return true;
            }
            // This if has no braces, so it guards only the redirect block. When the card number is
            // not editable, code 017004 skips the redirect check and falls through to the later
            // checks.
            if (isCardNumEditable() || !"017004".equals(baseResponse.retcode))
                if (actv instanceof RedirectHandler) {
                    RedirectHandler redirectHandler = (RedirectHandler) actv;
                    if (redirectHandler.isRedirectOccur(baseResponse.retcode)) {//重定向有关的错误码
                        redirectHandler.handleRedirect(baseResponse.retcode, baseResponse.retdesc);
                        return true;
                    }
                }
            // These codes downgrade to plain binding, but only while isSupportPay is true. Once it
            // has been cleared, a repeat of the code goes to the default handling instead of
            // looping.
            if ("017110".equals(baseResponse.retcode) || "017109".equals(baseResponse.retcode) || "017111".equals(baseResponse.retcode)) {//这几个码会降级成普通绑卡，所以流程中用sms送码的接口也要改过去
                if (isSupportPay) {
                    isSupportPay = false;
                    sendAddCardSms("send_sign_authcode.htm", smsResponseListener);
                    return true;
                }
            }
            // Routes to face verification with the quickPayId from the response. On success it
            // resends the SMS. On failure it shows suggested actions only if the response has
            // some. The error counts as handled either way.
            if ("017212".equals(baseResponse.retcode)) {//需要验脸
                ControllerRouter.route("face", actv, ControllerJsonBuilder.getFaceJson("verify", null, baseResponse.quickPayId),
                        new ControllerCallback() {
                            @Override
                            public void dealResult(ControllerResult result) {
                                if (result.isSuccess) {
                                    sendAddCardSms(isSupportPay ? "send_sign_pay_authcode.htm" : "send_sign_authcode.htm", smsResponseListener);
                                } else {
                                    if (baseResponse != null) {
                                        List suggestActions = baseResponse.suggestActions;
                                        if (suggestActions != null && suggestActions.size() > 0) {
                                            SuggestActionFragment suggestActionFragment = SuggestActionFragment.newInstance(null, baseResponse.suggestActions, baseResponse.retcode, baseResponse.retdesc, false);
                                            LogicUtil.showFragmentWithConfig(suggestActionFragment, suggestActionFragment.getClass().getSimpleName(), actv, false, true);
                                        }
                                    }
                                }
                            }
                        });
                return true;
            }
            return super.parseFailureBySelf(baseResponse);
        }
    };


    /**
     * Receives each result map, keyed by result, error fields and frid.
     */
    protected abstract void trackData(Map<String, String> components);


    /**
     * Used both inside the encrypted SMS fields and as the phone passed to the code-entry
     * fragment.
     */
    protected abstract String getMobilePhone();


    protected abstract String getCVV2();


    protected abstract String getCardAccountName();


    protected abstract String getCertNo();


    /**
     * Subclasses return false to let error 017004 bypass redirect handling.
     */
    protected boolean isCardNumEditable() {
        return true;
    }

    /**
     * Passed only to the guardian-consent fragment.
     */
    protected String getCardBindType() {
        return "normalBind";
    }

    /**
     * Creates DiscountLogic lazily and reuses it after that, so the next bind-and-pay SMS includes
     * its selected discount ids.
     */
    public void showDiscount(TextView discountTv, GetDeductionByBankMsg msg) {
        if (discountLogic == null) {
            discountLogic = new DiscountLogic();
        }
        discountLogic.init(discountTv, msg);
    }
}
