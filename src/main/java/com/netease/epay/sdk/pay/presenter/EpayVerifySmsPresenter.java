/*
 * Builds the request that asks the server to send a payment SMS code and the challenge payload
 * that submits the entered code, on top of the SMS flow inherited from EpayRiskSmsPresenter. Both
 * methods read static payment state (PayData.nowPayChooser, BaseData and PayConstants selections)
 * to decide which pay-method fields to include. sendSms posts to send_pay_authcode.htm with the
 * inherited smsCallback, while verifySms hands its JSON to the hosting PayingActivity. verifySms
 * uses the inherited chargeId and attach fields.
 */
package com.netease.epay.sdk.pay.presenter;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayConstants;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.train.model.BankJifenDto;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.PayCard;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.pay.ui.VerifySmsFragment;
import com.netease.epay.sdk.risk.presenter.EpayRiskSmsPresenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送短信和校验短信
 */

public class EpayVerifySmsPresenter extends EpayRiskSmsPresenter {

    public EpayVerifySmsPresenter(VerifySmsFragment frag) {
        super(frag);
    }

    @Override
    public void sendSms() {
        JSONObject object = new JsonBuilder().addBizType().build();
        if (PayData.nowPayChooser instanceof HomeData.WalletBalanceInfo) {
            LogicUtil.jsonPut(object, "payMethod", "walletBalance");
            // Wallet-balance combine pay adds its extra fields through PayData on top of the
            // walletBalance method.
            if(PayData.selectWalletBalanceCombinePay()){
                PayData.jsonPutWalletBalanceCombinePayMethod(object);
            }
        }else if (PayData.nowPayChooser instanceof BalanceInfo) {
            LogicUtil.jsonPut(object, "payMethod", "balance");
            if(PayData.selectBalanceCombinePay()){
                // Uses the same payMethod key as the line above, so with balance combine pay
                // selected the request carries balanceCombinePay plus the combine card id and the
                // balance portion.
                LogicUtil.jsonPut(object, "payMethod", "balanceCombinePay");
                LogicUtil.jsonPut(object, "quickPayId", PayData.combineQuickPayId);
                LogicUtil.jsonPut(object, "balanceAmount", ((BalanceInfo) PayData.nowPayChooser).amount);
            }
        } else if (PayData.nowPayChooser instanceof PayCard) {
            PayCard nowCard = (PayCard) PayData.nowPayChooser;
            LogicUtil.jsonPut(object, "payMethod", "quickpay");
            LogicUtil.jsonPut(object, "quickPayId", nowCard.getBankQuickPayId());
            BankJifenDto jifen = nowCard.getJifen();
            // Bank points info is sent only when the card has a points object and it is marked;
            // otherwise the key is omitted.
            if (jifen != null && jifen.isMark) {
                LogicUtil.jsonPut(object, "bankJifenInfo", jifen.toJson());
            }
        }
        // Discount selections and additional info are added for every pay method, including when
        // no method branch matched.
        LogicUtil.jsonPut(object, "hongbaoIds", PayConstants.getSelectedRedPaperId());
        LogicUtil.jsonPut(object, "voucherId", PayConstants.getSelectedVoucherId());
        LogicUtil.jsonPut(object, "promotionId", PayConstants.getSelectedPromotionId());
        LogicUtil.jsonPut(object, "payAdditionalInfo", BaseData.payAdditionalInfo);

        // Installment orders also send the per-method infos; preAuth sends only the pay type; any
        // other pay type sends neither key.
        if ("installment".equals(BaseData.payType)) {
            LogicUtil.jsonPut(object, "payMethodInfos", PayConstants.getPayMethodInfos());
            LogicUtil.jsonPut(object, "payType", BaseData.payType);
        } else if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(object, "payType", BaseData.payType);
        }
        LogicUtil.jsonPut(object, "authCodeType", PayData.nowBaseVerifyItem);
        HttpClient.startRequest("send_pay_authcode.htm", object, false, frag.getActivity(), smsCallback);

    }

    @Override
    public void verifySms(String smsCode) {
        JSONObject j = new JSONObject();
        try {
            j.put("challengeType", "sms");
            j.put("chargeId", chargeId);
            j.put("attach", attach);
            // Order decides precedence: a card choice wins, then balance combine pay, then
            // wallet-balance combine pay; plain balance adds no method fields here.
            if (PayData.nowPayChooser instanceof Card) {
                j.put("quickPayId", ((Card) PayData.nowPayChooser).getBankQuickPayId());
            }else if(PayData.selectBalanceCombinePay()){
                j.put("quickPayId", PayData.combineQuickPayId);
                j.put("payMethod", "balanceCombinePay");
                // This cast relies on balance combine pay only being selected while the chosen
                // method is a BalanceInfo; any other chooser would throw ClassCastException.
                j.put("balanceAmount", ((BalanceInfo) PayData.nowPayChooser).amount);
            }else if(PayData.selectWalletBalanceCombinePay()){
                PayData.jsonPutWalletBalanceCombinePayMethod(j);
            }
            j.put("authcode", smsCode);
            j.put("hasShortPwd", false);
            j.put("bizType", "order");
            // If the host is not a PayingActivity, the payload is built but never submitted.
            if (frag.getActivity() instanceof PayingActivity) {
                PayingActivity activity = (PayingActivity) frag.getActivity();
                activity.baseVerifyResult(j, null);
            }
        } catch (JSONException e) {
            // A JSON error aborts the submission and is reported with code EP1916_P.
            ExceptionUtil.handleException(e, "EP1916_P");
        }
    }
}
