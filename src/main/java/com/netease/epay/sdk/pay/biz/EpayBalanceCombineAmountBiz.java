/*
 * Requests the amounts for a combined balance payment from get_pay_amount.htm, building the body
 * from the current pay chooser and the balances cached in PayData. A wallet-balance chooser sends
 * walletBalanceCombinePay with both the wallet and the combine balances. Any other chooser sends
 * balanceCombinePay with the plain balance. The card id, the preAuth pay type and any
 * password-free info are added on both paths.
 */
package com.netease.epay.sdk.pay.biz;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;

import org.json.JSONObject;

/**
 * Epay获取账户组合支付金额
 */
public class EpayBalanceCombineAmountBiz {

    public void execute(FragmentActivity activity, String cardId, NetCallback callback) {
        HttpClient.startRequest("get_pay_amount.htm", prepareParams(cardId), false, activity, callback);
    }

    /**
     * 组装组合支付金额查询的请求参数
     */
    protected JSONObject prepareParams(String cardId) {
        // Protected so a subclass can change the body; the base version reads only the shared
        // PayData and BaseData state.
        JSONObject body = new JsonBuilder().build();

        if (PayData.nowPayChooser instanceof HomeData.WalletBalanceInfo) {
            LogicUtil.jsonPut(body, "paymethod", "walletBalanceCombinePay");
            // An empty cardId means balance only: cardId "" gives combinePayMethod "balance",
            // while any non-empty id gives "quickpay".
            LogicUtil.jsonPut(body, "combinePayMethod", TextUtils.isEmpty(cardId) ? "balance" : "quickpay");
            HomeData.WalletBalanceInfo walletBalanceInfo = PayData.walletBalanceInfo;
            // A missing cached balance simply leaves its amount key out of the body.
            if (walletBalanceInfo != null) {
                LogicUtil.jsonPut(body, "walletBalanceAmount", walletBalanceInfo.amount);
            }
            BalanceInfo balanceInfo = PayData.combineBalanceInfo;
            if (balanceInfo != null) {
                LogicUtil.jsonPut(body, "balanceAmount", balanceInfo.amount);
            }
        } else {
            LogicUtil.jsonPut(body, "paymethod", "balanceCombinePay");
            BalanceInfo balanceInfo = PayData.balanceInfo;
            if (balanceInfo != null) {
                LogicUtil.jsonPut(body, "balanceAmount", balanceInfo.amount);
            }
        }
        LogicUtil.jsonPut(body, "cardId", cardId);
        // payType is sent only for preAuth; other pay types leave it out.
        if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(body, "payType", BaseData.payType);
        }
        PayController.addPasswordFreePayInfo(body);
        return body;
    }
}
