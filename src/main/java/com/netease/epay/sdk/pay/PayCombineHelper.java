/*
 * Fetches the pay methods that can be combined with the balance or the wallet balance, stores the
 * result in shared PayData fields, then asks for the split amount before the pay flow continues.
 * showPayBalanceCombineFragment fills PayData.combineCardInfos, combineBalanceInfo,
 * combineQuickPayId and nowPayChooser. updatePayBalanceCombineFragment then reads those fields
 * when it requests the amount through EpayBalanceCombineAmountBiz. Once the amount is stored in
 * PayData.combineGetPayAmount, control passes to the caller's Runnable or, when none is given, to
 * the PayingActivity verify-item step. Each missing-data case uploads a Sentry code and stops
 * without any callback.
 */
package com.netease.epay.sdk.pay;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.GetPayAmount;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.PayCard;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.biz.EpayBalanceCombineAmountBiz;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 余额组合和钱包组合页面展示及数据相关
 */
public class PayCombineHelper {

    /**
     * 弹起余额组合支付或钱包组合支付
     */
    public static void showPayBalanceCombineFragment(FragmentActivity host, IPayChooser iPayChooser, Runnable action) {
        // With both balance sources missing there is nothing to combine with, so no request is
        // sent and the caller's action is never run.
        if (PayData.balanceInfo == null && PayData.walletBalanceInfo == null) {
            ExceptionUtil.uploadSentry("EP1973", "组合支付 balanceInfo is null");
            return;
        }
        JSONObject jo = new JsonBuilder().build();
        if (PayData.balanceInfo != null) {
            LogicUtil.jsonPut(jo, "balanceAmount", PayData.balanceInfo.amount);
        }
        if (PayData.walletBalanceInfo != null) {
            LogicUtil.jsonPut(jo, "walletBalanceAmount", PayData.walletBalanceInfo.amount);
        }
        // payType is sent only for pre-authorization; for any other BaseData.payType the field is
        // left out of the request.
        String payType = "preAuth";
        if (payType.equals(BaseData.payType)) {
            LogicUtil.jsonPut(jo, "payType", BaseData.payType);
        }
        String path = "get_quickpay_pay_method.htm";
        // A wallet-balance chooser uses the wallet combine endpoint; every other chooser,
        // BalanceInfo included, uses the quickpay endpoint.
        if (iPayChooser instanceof HomeData.WalletBalanceInfo) {
            path = "get_wallet_combine_pay_method.htm";
        }

        HttpClient.startRequest(path, jo, true, host, new NetCallback<HomeData>() {
            @Override
            public void success(FragmentActivity host, HomeData data) {
                if (data == null) {
                    return;
                }
                // A balance combine needs at least one card to pair with. A wallet combine can
                // also pair with a returned balance, so its check fails only when both are absent.
                if (iPayChooser instanceof BalanceInfo) {
                    if (data.cardInfos == null || data.cardInfos.size() == 0) {
                        ExceptionUtil.uploadSentry("EP1971", "余额组合支付 cardInfos is null");
                        return;
                    }
                }
                if (iPayChooser instanceof HomeData.WalletBalanceInfo) {
                    if ((data.cardInfos == null || data.cardInfos.size() == 0) && data.balanceInfo == null) {
                        ExceptionUtil.uploadSentry("EP1979", "钱包组合支付 cardInfos is null");
                        return;
                    }
                }
                PayData.combineCardInfos = data.cardInfos;
                // A returned balance takes precedence, and the quick-pay id is cleared so the
                // amount request pairs with that balance. Otherwise the first returned card
                // becomes the default partner; for a wallet combine, the check above guarantees a
                // non-empty card list whenever balanceInfo is null.
                if (data.balanceInfo != null) {
                    PayData.combineBalanceInfo = data.balanceInfo;
                    PayData.combineQuickPayId = null;
                } else {
                    PayData.combineQuickPayId = data.cardInfos.get(0).getBankQuickPayId();
                }
                // Set only after the response passed validation, so a rejected response leaves the
                // previous chooser in place.
                PayData.nowPayChooser = iPayChooser;
                updatePayBalanceCombineFragment(host, action);
            }
        });
    }

    /**
     * Reads the combine partner from PayData.combineQuickPayId rather than from a parameter, so
     * showPayBalanceCombineFragment, or another writer of that field, must run first.
     */
    public static void updatePayBalanceCombineFragment(final FragmentActivity host, final Runnable action) {
        // At least one of the two balance sources must exist, as in showPayBalanceCombineFragment.
        if (PayData.balanceInfo == null && PayData.walletBalanceInfo == null) {
            ExceptionUtil.uploadSentry("EP1974", "组合支付 balanceInfo is null");
            return;
        }
        EpayBalanceCombineAmountBiz biz = new EpayBalanceCombineAmountBiz();
        biz.execute(host, PayData.combineQuickPayId, new NetCallback<GetPayAmount>() {
            @Override
            public void success(FragmentActivity host, GetPayAmount data) {
                // initAmountData is called on the response before its amount is published to
                // PayData.combineGetPayAmount for later readers.
                data.initAmountData();
                PayData.combineGetPayAmount = data.amount;
                // An explicit action wins. Without one, only a PayingActivity host can continue
                // the flow, and any other host just reports EP1981.
                if (action != null) {
                    action.run();
                } else {
                    if (host instanceof PayingActivity) {
                        ((PayingActivity) host).gotoCurrentPayByQueryVerifyItem();
                    } else {
                        ExceptionUtil.uploadSentry("EP1981", "当前页面类型不符合预期");
                    }
                }
            }
        });
    }
}
