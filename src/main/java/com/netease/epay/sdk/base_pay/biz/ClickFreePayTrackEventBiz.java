/*
 * Reports a tap on password-free pay for two flows: single-card free pay through
 * executeSinglePasswdFree, and the multi-card case through the inherited execute. The
 * isSinglePasswdFree flag, set by the single-card entry, steers both overrides. In
 * acquirePayMethodInfo it forces payMethod to freePay, and in getJsonObject it tags the deduction
 * type as oneCardFreePay or moreCardFreePay. freePayMethod records which kind of chooser is
 * current in PayData.nowPayChooser.
 */
package com.netease.epay.sdk.base_pay.biz;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * 两种免密埋点都以这个(只是执行入口不同,payMethod和freePayMethod参数不同)
 */
public class ClickFreePayTrackEventBiz extends TrackEventBiz {

    /**
     * This flag is set by executeSinglePasswdFree and never reset here, so an instance reused
     * after that call keeps reporting as single-card.
     */
    private boolean isSinglePasswdFree = false;
    private String freePayMethod = null;

    @Override
    protected void acquirePayMethodInfo() {
        // bankId and quickPayId are filled only for a Card chooser. For balance choosers they keep
        // whatever values they already held.
        if(isSinglePasswdFree) {
            payMethod = "freePay";
            IPayChooser nowPayChooser = PayData.nowPayChooser;
            if (nowPayChooser instanceof Card) {
                Card card = (Card) nowPayChooser;
                bankId = card.bankId;
                quickPayId = card.getBankQuickPayId();
            }
        } else {
            super.acquirePayMethodInfo();
        }
    }


    /**
     * 单卡免密
     */
    public void executeSinglePasswdFree(FragmentActivity fragmentHost) {
        // The flag is set before execute so both overrides see single-card mode during that call.
        isSinglePasswdFree = true;
        IPayChooser nowPayChooser = PayData.nowPayChooser;
        // A Card maps to bindQuick, a BalanceInfo to balance and a WalletBalanceInfo to
        // epayWallet. Any other chooser, or none, leaves freePayMethod null, and it is then left
        // out of params.
        if (nowPayChooser instanceof Card) {
            freePayMethod = "bindQuick";
        } else if(nowPayChooser instanceof BalanceInfo) {
            freePayMethod = "balance";
        } else if(nowPayChooser instanceof HomeData.WalletBalanceInfo){
            freePayMethod = "epayWallet";
        }
        execute(fragmentHost, "freeVerify");
    }

    @Override
    protected JSONObject getJsonObject(FragmentActivity fragmentHost, String except, String payMethod, String bankId, String quickPayId, String channel, boolean isChannelNew) {
        JSONObject params = super.getJsonObject(fragmentHost, except, payMethod, bankId, quickPayId, channel, isChannelNew);
        // A null result from the superclass is passed through, so no deduction type is added.
        if(params == null) {
            return null;
        }
        if (isSinglePasswdFree) {
            LogicUtil.jsonPut(params, "freePayDeductionType", "oneCardFreePay");
            if (!TextUtils.isEmpty(freePayMethod)) {
                LogicUtil.jsonPut(params, "freePayMethod", freePayMethod);
            }
        } else {
            LogicUtil.jsonPut(params, "freePayDeductionType", "moreCardFreePay");
        }
        return params;
    }


    @Override
    protected JSONObject prepareParams() {
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "event", "CLICK_FREE_PAY");
        return params;
    }
}
