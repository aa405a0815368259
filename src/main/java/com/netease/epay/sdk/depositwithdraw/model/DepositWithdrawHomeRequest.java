/*
 * Loads the card list for deposit (bizType 2) or withdrawal (bizType 3), stores the reply in
 * shared static fields, then opens DepositWithdrawActivity and finishes the calling activity.
 * execute sends the list request. On success, a withdrawal goes straight to responseSucc. A
 * deposit first calls queryDepositQuota, whose success and failure paths both end in responseSucc,
 * with quota extras that are null when unavailable. responseSucc broadcasts the pay-start intent
 * and sets DepositWithdrawController.selectedCardIndex before launching the screen.
 */
package com.netease.epay.sdk.depositwithdraw.model;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.depositwithdraw.ui.DepositWithdrawActivity;
import com.netease.epay.sdk.model.JsonBuilder;

import java.math.BigDecimal;

import org.json.JSONObject;

public class DepositWithdrawHomeRequest {

    /**
     * The card to preselect when its quick-pay id matches one of the cards; when empty or null,
     * the first card stays selected.
     */
    private String quickPayId;
    private SdkActivity actv;

    public DepositWithdrawHomeRequest(SdkActivity actv, String quickPayId) {
        this.actv = actv;
        this.quickPayId = quickPayId;
    }

    private void queryDepositQuota(boolean needShowLoading) {
        String url = "get_charge_quota.htm";
        JSONObject data = new JsonBuilder().build();
        HttpClient.startRequest(url, data, false, actv, new NetCallback <GetQuota>() {
            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // 即使这步骤失败,不应该报错,直接返回,只是提额度那一行的字段为空,不显示而已;
                responseSucc(getBundle(null, null, null, null));
                // Returning true takes over the failure, so no error is shown; the screen still
                // opens, with all four quota values null.
                return true;
            }

            @Override
            public void success(FragmentActivity activity, GetQuota response) {
                if (response != null && response.chargeQuota != null) {
                    GetQuota.ChargeQuota cq = response.chargeQuota;
                    responseSucc(getBundle(cq.totalQuota, cq.totalQuotaDesc, cq.restQuota, cq.restQuotaDesc));
                } else {// 即使这步骤失败,不应该报错,直接返回,只是提额度那一行的字段为空,不显示而已;
                    responseSucc(getBundle(null, null, null, null));
                }
            }
        }, needShowLoading);


    }

    /**
     * The card index is -1 when there are no cards; otherwise it is the index of the card whose
     * quick-pay id equals quickPayId, or 0 when none matches. For example, with cards A, B and C
     * and quickPayId "B", the loop sets it to 1.
     */
    private void responseSucc(Bundle bundle) {

        // 以下通知可以继续执行;
        LocalBroadcastManager.getInstance(actv).sendBroadcast(new Intent("com.netease.epaysdk.pay.start"));
        DepositWithdrawController.selectedCardIndex = -1;

        // 有卡
        if (Card.hasCards()) {
            DepositWithdrawController.selectedCardIndex = 0;
            if (!TextUtils.isEmpty(quickPayId)) {
                for (int i = 0; i < Card.cardsLength(); i++) {
                    if (quickPayId.equals(Card.getSelectedCardBankQuickPayId(i))) {
                        DepositWithdrawController.selectedCardIndex = i;
                        break;
                    }
                }
            }
            // Only card 0's usability is checked here; when it fails, the selection becomes -1
            // even if a later card matched above.
            if (!Card.isSelectedCardUsable(0)) {
                DepositWithdrawController.selectedCardIndex = -1;
            }
        }

        Intent intent = new Intent(actv, DepositWithdrawActivity.class);
        // If DepositWithdrawActivity is already in the task, the activities above it are cleared
        // instead of stacking a second copy; finish then removes the caller.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A withdrawal passes null, so no quota extras are attached.
        if (bundle != null)
            intent.putExtras(bundle);
        actv.startActivity(intent);
        actv.finish();
    }

    /**
     * Stores the four strings under keys named after the parameters; a null argument is stored as
     * a null extra.
     */
    private Bundle getBundle(String totalQuota, String totalQuotaDesc, String restQuota, String restQuotaDesc) {
        Bundle bundle = new Bundle();
        bundle.putString("totalQuota", totalQuota);
        bundle.putString("totalQuotaDesc", totalQuotaDesc);
        bundle.putString("restQuota", restQuota);
        bundle.putString("restQuotaDesc", restQuotaDesc);
        return bundle;
    }

    public void execute() {
        JSONObject param = new JsonBuilder()
                .addBizType()
                .build();
        // For any bizType other than 2 or 3, the url stays empty.
        String url = "";
        if (CoreData.bizType == 2)
            url = "get_charge_quickPay_list.htm";
        else if (CoreData.bizType == 3)
            url = "get_withdraw_quickPay_list.htm";

        // Loading is shown in wallet mode or when the host is not the epay app; the quota request
        // reuses this flag, so both calls show loading the same way.
        boolean needShowLoading1st = (CoreData.isOnWalletMode || !AppUtils.isEpayApp(actv));
        HttpClient.startRequest(url, param, true, actv, new NetCallback <WalletCard>() {
            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // The pay-start broadcast is sent on failure too, and returning false leaves the
                // error to the default handling.
                LocalBroadcastManager.getInstance(actv).sendBroadcast(new Intent("com.netease.epaysdk.pay.start"));
                return false;
            }

            @Override
            public void success(FragmentActivity activity, WalletCard response) {
                BaseData.cardInfos = response.cardInfos;
                DWData.note = response.note;
                // Each amount defaults to zero when its field is empty; for example, "12.50"
                // becomes 12.50, while a non-numeric string makes BigDecimal throw
                // NumberFormatException.
                DWData.minAmount = new BigDecimal("0");
                if (!TextUtils.isEmpty(response.minAmount)) {
                    DWData.minAmount = new BigDecimal(response.minAmount);
                }
                DWData.canWithdrawAmount = new BigDecimal("0");
                if (!TextUtils.isEmpty(response.canWithdrawAmount)) {
                    DWData.canWithdrawAmount = new BigDecimal(response.canWithdrawAmount);
                }
                DWData.limitPerDeal = new BigDecimal("0");
                if (!TextUtils.isEmpty(response.limitPerDeal)) {
                    DWData.limitPerDeal = new BigDecimal(response.limitPerDeal);
                }

                DWData.validateType = response.validateType;
                // True only when validateType is exactly "shortPwd"; null or any other value gives
                // false.
                BaseData.hasShortPwd = "shortPwd".equals(DWData.validateType);
                BaseData.accountMobile = response.mobilePhone;

                if (CoreData.bizType == 3) {//提现只有一个银行卡信息接口，完事
                    responseSucc(null);
                } else {//充值还得查询剩余额度
                    queryDepositQuota(needShowLoading1st);
                }
            }

        }, needShowLoading1st);
    }
}
