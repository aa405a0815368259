/*
 * Reports the pop-up that guides the user to another payment method after a failure. Each public
 * execute variant funnels into the one taking a cardFreePayInfo map. That method builds
 * guideInfoNew as a JSON string describing the suggested method. When the original payment
 * supported single-card free pay, it also adds the original chooser's free-pay method. The two
 * protected flags are instance state read by that final execute, so they must be set before it
 * runs. PayData.nowPayChooser supplies both the free-pay map and the original method.
 */
package com.netease.epay.sdk.base_pay.biz;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.Map;

import org.json.JSONObject;

public class FailGuidePopTrackEventBiz extends TrackEventBiz {

    // 此次支付(支付引导)是否支持单卡免密
    protected boolean isSupportSinglePasswdFree;
    // 原本的支付是否支持单卡免密
    protected boolean isOriginalPaySupportPasswdFree;

    /**
     * Subclasses extend this to add fields. guideMethod here receives the payMethod computed in
     * execute, not necessarily the raw guide method.
     */
    protected JSONObject buildGuideInfo(String guideDetail, String guideMethod, String guideQuickPayId, String guideBankId, String guideFreePayMethod) {
        JSONObject guideInfo = new JSONObject();
        LogicUtil.jsonPut(guideInfo, "guidePopDetail", guideDetail);
        LogicUtil.jsonPut(guideInfo, "guideMethod", guideMethod);
        LogicUtil.jsonPut(guideInfo, "guideQuickPayId", guideQuickPayId);
        LogicUtil.jsonPut(guideInfo, "guideBankId", guideBankId);
        LogicUtil.jsonPut(guideInfo, "guideFreePayMethod", guideFreePayMethod);
        return guideInfo;
    }

    public void execute(FragmentActivity fragmentHost, String guideDetail, String guideMethod, String guideQuickPayId, String guideBankId, boolean isSupportSinglePasswdFree, boolean isOriginalPaySupportPasswdFree) {
        this.isSupportSinglePasswdFree = isSupportSinglePasswdFree;
        this.isOriginalPaySupportPasswdFree = isOriginalPaySupportPasswdFree;
        execute(fragmentHost, guideDetail, guideMethod, guideQuickPayId, guideBankId, getCardFreePayInfo());
    }

    @Override
    public void execute(FragmentActivity fragmentHost, String guideDetail, String guideMethod, String guideQuickPayId, String guideBankId) {
        // This variant does not touch the flags, so values from an earlier call on this instance
        // stay in effect.
        execute(fragmentHost, guideDetail, guideMethod, guideQuickPayId, guideBankId, getCardFreePayInfo());
    }

    /**
     * Returns the cardFreePayInfo map of the current chooser when it is a BalanceInfo,
     * WalletBalanceInfo or Card. It returns null for any other chooser or none.
     */
    protected Map getCardFreePayInfo() {
        IPayChooser nowPayChooser = PayData.nowPayChooser;
        if (nowPayChooser instanceof BalanceInfo) {
            return ((BalanceInfo) nowPayChooser).cardFreePayInfo;
        } else if (nowPayChooser instanceof HomeData.WalletBalanceInfo) {
            return ((HomeData.WalletBalanceInfo) nowPayChooser).cardFreePayInfo;
        } else if (nowPayChooser instanceof Card) {
            return ((Card) nowPayChooser).cardFreePayInfo;
        }
        return null;
    }

    public void execute(FragmentActivity fragmentHost, String guideDetail, String guideMethod, String guideQuickPayId, String guideBankId, Map cardFreePayInfo) {
        JSONObject params = new JSONObject();

        String payMethod = null;
        String freePayMethod = null;
        // 引导的支付支持单卡免密时
        if (isSupportSinglePasswdFree) {
            payMethod = "freePay";
            freePayMethod = guideMethod;
        } else {
            payMethod = guideMethod;
        }

        JSONObject guideInfo = buildGuideInfo(guideDetail, payMethod, guideQuickPayId, guideBankId, freePayMethod);
        if (isSupportSinglePasswdFree) {
            LogicUtil.jsonPut(guideInfo, "guideFreePayDeductionType", "oneCardFreePay");
        }
        // This check runs after the single-card tag. A guideMethod of freePay therefore overwrites
        // oneCardFreePay with moreCardFreePay, even when isSupportSinglePasswdFree is true,
        // because the later put on the same key wins.
        if (TextUtils.equals("freePay", guideMethod)) {
            LogicUtil.jsonPut(guideInfo, "guideFreePayDeductionType", "moreCardFreePay");
        }

        // The guide info is sent as a string holding JSON, not as a nested object.
        LogicUtil.jsonPut(params, "guideInfoNew", guideInfo.toString());


        // For a chooser other than the three known types, freePayMethod stays null, while
        // payMethod and the deduction type are still set.
        if (isOriginalPaySupportPasswdFree) {
            String freePayMethodData = null;
            IPayChooser nowPayChooser = PayData.nowPayChooser;
            if (nowPayChooser instanceof BalanceInfo) {
                freePayMethodData = "balance";
            } else if (nowPayChooser instanceof HomeData.WalletBalanceInfo) {
                freePayMethodData = "epayWallet";
            } else if (nowPayChooser instanceof Card) {
                freePayMethodData = "bindQuick";
            }
            LogicUtil.jsonPut(params, "freePayMethod", freePayMethodData);
            LogicUtil.jsonPut(params, "payMethod", "freePay");
            LogicUtil.jsonPut(params, "freePayDeductionType", "oneCardFreePay");
        }

        // Null and empty maps are omitted. Otherwise the map is serialised with Gson and parsed
        // back through SdkGson.parse before being put into params.
        if (cardFreePayInfo != null && !cardFreePayInfo.isEmpty()) {
            LogicUtil.jsonPut(params, "cardFreePayInfo", SdkGson.parse(SdkGson.getGson().toJson(cardFreePayInfo)));
        }

        startRequest(fragmentHost, params);
    }

    @Override
    protected JSONObject prepareParams() {
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "event", "FAIL_GUIDE_POP");
        return params;
    }

}
