/*
 * Reports the user's password-free payment choice to the data-collection request inherited from
 * TrackEventBiz. executeSinglePasswdFree maps the static PayData.nowPayChooser to a freePayMethod
 * label, then enters the base execute path with the free-verify marker. Because
 * acquirePayMethodInfo is overridden, that path always gets payMethod "freePay". The overridden
 * getJsonObject adds the deduction type and the label on top of the base payload.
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

public class SelectPasswdFreePayTrackEventBiz extends TrackEventBiz {
    private String freePayMethod = null;

    @Override
    protected void acquirePayMethodInfo() {
        // Set unconditionally, so the base getJsonObject never drops this event for an empty
        // payMethod, whatever the chooser type.
        payMethod = "freePay";
        IPayChooser nowPayChooser = PayData.nowPayChooser;
        // Only a Card chooser supplies bankId and quickPayId. For other choosers these fields keep
        // whatever this instance held before, which is null on first use.
        if (nowPayChooser instanceof Card) {
            Card card = (Card) nowPayChooser;
            bankId = card.bankId;
            quickPayId = card.getBankQuickPayId();
        }
    }

    /**
     * If the chooser matches none of the three types, freePayMethod keeps its earlier value (null
     * at first), and getJsonObject then leaves the field out.
     */
    public void executeSinglePasswdFree(FragmentActivity fragmentHost) {
        IPayChooser nowPayChooser = PayData.nowPayChooser;
        if (nowPayChooser instanceof Card) {
            freePayMethod = "bindQuick";
        } else if (nowPayChooser instanceof BalanceInfo) {
            freePayMethod = "balance";
        } else if (nowPayChooser instanceof HomeData.WalletBalanceInfo) {
            freePayMethod = "epayWallet";
        }
        // The free-verify marker makes the base payload send isFreeVerify "Y" and clears both
        // verify names before the verify info is built.
        execute(fragmentHost, VERIFYNAME_FREEVERIFY);
    }

    @Override
    protected JSONObject getJsonObject(FragmentActivity fragmentHost, String payMethod, String bankId, String quickPayId, String verifyItem, String originVerifyName, boolean firstRequest) {
        JSONObject jsonObject = super.getJsonObject(fragmentHost, payMethod, bankId, quickPayId, verifyItem, originVerifyName, firstRequest);
        // Null means the base class found payMethod empty. Returning it makes execute skip the
        // request.
        if (jsonObject == null) {
            return null;
        }
        LogicUtil.jsonPut(jsonObject, "freePayDeductionType", "oneCardFreePay");
        if (!TextUtils.isEmpty(freePayMethod))
            LogicUtil.jsonPut(jsonObject, "freePayMethod", freePayMethod);

        return jsonObject;
    }

    @Override
    protected JSONObject prepareParams() {
        JSONObject obj = new JsonBuilder().build();
        LogicUtil.jsonPut(obj, "event", "SELECT_PAYMETHOD");
        return obj;
    }


}
