/*
 * Requests the payable amount from get_pay_amount.htm for a chosen payment method. The method is
 * described through request parameters, and the reply goes straight to the caller's callback.
 */
package com.netease.epay.sdk.base_pay.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.model.ISupportPasswdFreePay;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class EpayAmountBiz {

    public void execute(FragmentActivity fragmentHost, IPayChooser payChooser, NetCallback callback) {
        HttpClient.startRequest("get_pay_amount.htm", prepareParams(payChooser), false, fragmentHost, callback);
    }

    /**
     * The first matching type decides paymethod. WalletBalanceInfo is tested before BalanceInfo,
     * so a chooser that were both would report walletBalance. Only the Card branch adds a cardId.
     */
    protected JSONObject prepareParams(IPayChooser payChooser) {
        JSONObject params = new JsonBuilder().build();
        if (payChooser instanceof Card) {
            LogicUtil.jsonPut(params, "paymethod", "quickpay");
            LogicUtil.jsonPut(params, "cardId", ((Card) payChooser).getBankQuickPayId());
        } else if (payChooser instanceof HomeData.WalletBalanceInfo) {
            LogicUtil.jsonPut(params, "paymethod", "walletBalance");
        } else if (payChooser instanceof BalanceInfo) {
            LogicUtil.jsonPut(params, "paymethod", "balance");
        } else if (payChooser instanceof HomeData.PasswdFreePayInfo) {
            LogicUtil.jsonPut(params, "paymethod", "passwdFreePay");
        } else {
            LogicUtil.jsonPut(params, "paymethod", "quickpay");
        }
        // payType is sent only when it equals preAuth; any other pay type is left out.
        if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(params, "payType", BaseData.payType);
        }

        // couponScene needs all three conditions: the chooser implements ISupportPasswdFreePay,
        // the SDK-wide single-card switch is not disabled, and the chooser says it supports free
        // pay.
        if (payChooser instanceof ISupportPasswdFreePay && !BaseData.disableSinglePasswdFreePay &&
                ((ISupportPasswdFreePay) payChooser).supportPasswdFreePay()) {
            LogicUtil.jsonPut(params, "couponScene", "passwordFreePay");
        }
        return params;
    }

}
