/*
 * Presenter for the second step of adding a card in the pay flow, where the phone, cert number,
 * CVV2 and name are entered. It is built from the fragment's arguments, which carry the card
 * number, bank id, credit flag, prefill data, gate info and OCR results. Field getters prefer
 * values from the arguments or BaseData over typed input, and read typed values from the host's
 * input layout by position. doneClick hands the bank id to the inherited bind request, and
 * getPrefillMobilePhone fills the phone either from the card being re-signed or from a server
 * request.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.biz.AddCardUtils;
import com.netease.epay.sdk.base_card.biz.OnlyAddCardDataCollectBiz;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.biz.DataCollectBiz;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.Map;

import org.json.JSONObject;

public class PayAddCardSecondPresenter extends BaseAddCardPresenter<PayAddCard2Fragment> {

    private String mobilePhone;
    private BankPayGateInfo bankPayGateInfo;

    /**
     * With no arguments bundle every card field stays null or false, so doneClick will stop on the
     * empty bank id.
     */
    public PayAddCardSecondPresenter(PayAddCard2Fragment fragment) {
        host = fragment;
        actv = (SdkActivity) fragment.getActivity();
        Bundle arguments = fragment.getArguments();
        if (arguments != null) {
            isCreditCard = arguments.getBoolean("addcard_is_credit", false);
            cardNum = arguments.getString("addcard_card_number");
            bankId = arguments.getString("addcard_bank_id");
            accountName = arguments.getString("addcard_account_name");
            mobilePhone = arguments.getString("addcard_mobile_phone");
            prefillMobilePhone = (PrefillMobilePhone) arguments.getSerializable("addcard_prefill_mobile_phone");
            bankPayGateInfo = (BankPayGateInfo) arguments.getSerializable("addcard_bank_pay_gate_info");
            ocrQualityValue = arguments.getString("addcard_bank_ocr_quality_value");
            ocrWarningCode = arguments.getIntegerArrayList("addcard_bank_ocr_warning_code");
        }
    }

    /**
     * Forwards bind-call results to the host's tracker under the card info input page, next button
     * and callResult keys.
     */
    @Override
    protected void trackData(Map<String, String> map) {
        ((PayAddCard2Fragment) host).trackData("cardInfoInput", "nextButton", "callResult", map);
    }

    // 用户点击完成按钮
    public void doneClick() {
        // An empty bank id reports an error event to Sentry and stops without any request.
        if (TextUtils.isEmpty(bankId)) {
            ExceptionUtil.uploadSentry("EP1934_P", "PayAddCardSecondPresenter bankId为空");
            return;
        }
        requestSupportBindPay(bankId);
    }

    public String getInputMobilePhone() {
        return mobilePhone;
    }

    @Override
    protected String getMobilePhone() {
        String phoneNumber;
        // A phone number passed in the arguments wins over whatever the user typed.
        if (!TextUtils.isEmpty(mobilePhone)) {
            phoneNumber = mobilePhone;
        } else {
            phoneNumber = host.getMobilePhone();
        }
        return phoneNumber;
    }

    @Override
    protected String getCVV2() {
        // Input layout positions used by these getters: 5 holds CVV2, 2 the cert number and 4 the
        // account name.
        String cvv2 = host.getInputLayout().getContent(5);
        return cvv2;
    }

    @Override
    protected String getCertNo() {
        return host.getInputLayout().getContent(2);
    }

    @Override
    protected String getCardAccountName() {
        String cardAccountName;
        // Order of preference is the name in BaseData, then the argument account name, then the
        // typed field, so the typed name is read only when both are empty.
        if (!TextUtils.isEmpty(BaseData.userName)) {
            cardAccountName = BaseData.userName;
        } else if (!TextUtils.isEmpty(accountName)) {
            cardAccountName = accountName;
        } else {
            cardAccountName = host.getInputLayout().getContent(4);
        }
        return cardAccountName;
    }


    /**
     * Overwrites the inherited creditExpire field with the given expiry.
     */
    public void updateCreditExpire(String expire) {
        creditExpire = expire;
    }

    public void getPrefillMobilePhone() {
        // The re-sign path needs a CardPayActivity in re-sign mode and a prefill object from the
        // arguments; otherwise the phone is requested from the server.
        if (actv instanceof CardPayActivity && ((CardPayActivity) actv).isResignCardPay() && prefillMobilePhone != null) {
            // 如果是重签，使用前一张卡的预留手机号，为空则不填充
            Card card = null;
            // The card is the current chooser when that is a Card, else the combined card when a
            // balance or wallet-balance combination is selected; with neither, nothing is filled.
            IPayChooser nowPayChooser = PayData.nowPayChooser;
            if (nowPayChooser instanceof Card) {
                card = (Card) nowPayChooser;
            } else if (PayData.selectBalanceCombinePay() || PayData.selectWalletBalanceCombinePay()) {
                card = PayData.getCombineCardInfo();
            }
            if (card == null) {
                return;
            }
            // The prefill object is updated in place with the previous card's phone, type QuickPay
            // and quick-pay id before the number is shown.
            prefillMobilePhone.mobilePhone = card.getMobilePhone();
            prefillMobilePhone.phoneType = "QuickPay";
            prefillMobilePhone.quickPayId = card.getBankQuickPayId();
            host.showPrefillMobilePhone(card.getMobilePhone());
        } else {
            HttpClient.startRequest("get_prefill_mobile_phone.htm", new JsonBuilder().build(), false, actv, new NetCallback<PrefillMobilePhone>() {
                @Override
                public void success(FragmentActivity host, PrefillMobilePhone prefillMobilePhone) {
                    // The response is dropped if the fragment is gone or not visible when it
                    // arrives.
                    if (PayAddCardSecondPresenter.this.host == null || !PayAddCardSecondPresenter.this.host.isVisible()) {
                        return;
                    }
                    PayAddCardSecondPresenter.this.prefillMobilePhone = prefillMobilePhone;
                    // The new prefill object is kept even when its phone is empty, but only a
                    // non-empty number is shown.
                    if (!TextUtils.isEmpty(prefillMobilePhone.mobilePhone)) {
                        PayAddCardSecondPresenter.this.host.showPrefillMobile(PayAddCardSecondPresenter.this.prefillMobilePhone.mobilePhone);
                    }
                }
            }, false);
        }

    }

    public BankPayGateInfo getBankPayGateInfo() {
        return bankPayGateInfo;
    }

    public void initView() {
        host.initBankInputItemView(isCreditCard);
    }

    // 埋点
    public void trackEnterNormalBinBiz(String cardBindType) {
        if (host != null && host.getActivity() != null) {
            // The payload names pay method newQuick, the given bind type, and the OCR info nested
            // as a JSON string rather than an object.
            OnlyAddCardDataCollectBiz enterNormalBindCardInput = new OnlyAddCardDataCollectBiz("ENTER_NORMAL_BIND_CARD_INPUT", new DataCollectBiz.DataProvider() {
                @Override
                public JSONObject provideData() {
                    JSONObject json = new JSONObject();
                    LogicUtil.jsonPut(json, "payMethod", "newQuick");
                    LogicUtil.jsonPut(json, "cardBindType", cardBindType);
                    //构造银行Ocr调用信息
                    JSONObject bankOcrInfo = new JSONObject();
                    //银行卡OCR能力是否开通
                    LogicUtil.jsonPut(bankOcrInfo, "isShow", AddCardUtils.isOcrEnable(host.getActivity()) ? "Y" : "N");
                    LogicUtil.jsonPut(bankOcrInfo, "channel", "tencentCloud");
                    LogicUtil.jsonPut(json, "bankOcrInfo", bankOcrInfo.toString());
                    return json;
                }
            });
            enterNormalBindCardInput.execute(host.getActivity());
        }
    }
}
