/*
 * Loads the deposit or withdraw home data and then opens DepositWithdrawActivity. execute()
 * requests the card list for the current biz type and stores the response in static BaseData and
 * DWData fields. Type 3 then opens the screen directly; other types first request the deposit
 * quota and pass it as extras. responseSucc sends the "com.netease.epay.sdk.pay.start" local
 * broadcast, sets DepositWithdrawController.lastCheckIndex, starts the screen with CLEAR_TOP and
 * finishes the calling activity. A failed card-list request goes to DWHomeErrorDeal and the "dw"
 * controller; a failed quota request still opens the screen, with null quota values.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.depositwithdraw.model.DWData;
import com.netease.epay.sdk.depositwithdraw.model.GetQuota;
import com.netease.epay.sdk.depositwithdraw.model.WalletCard;
import com.netease.epay.sdk.model.JsonBuilder;


import org.json.JSONObject;

/**
 * 充值提现首页接口请求
 */
public class DepositWithdrawHomeRequest {

    private SdkActivity actv;
    /**
     * The quickPayId of the card to preselect, for example one that was just added; it may be null
     * or empty.
     */
    private String quickPayId;

    public DepositWithdrawHomeRequest(SdkActivity actv , String quickPayId) {
        this.actv = actv;
        this.quickPayId = quickPayId;
    }
    /**
     * Packs the quota texts under the keys the screen reads; null arguments are stored as null
     * values.
     */
    private Bundle getBundle(String totalVolume, String totalVolumeDesc, String remainVolume, String remainVolumeDesc) {
        Bundle bundle = new Bundle();
        bundle.putString("totalQuota", totalVolume);
        bundle.putString("totalQuotaDesc", totalVolumeDesc);
        bundle.putString("restQuota", remainVolume);
        bundle.putString("restQuotaDesc", remainVolumeDesc);

        return bundle;
    }

    // 请求：充值上限
    private void queryDepositQuota(final boolean isServiceMode) {
        HttpClient.startRequest("get_charge_quota.htm", new JsonBuilder().build(), false, actv, new NetCallback<GetQuota>() {
            @Override
            public void success(FragmentActivity host, GetQuota result) {
                if (result != null && result.chargeQuota != null) {
                    GetQuota.ChargeQuota chargeQuota = result.chargeQuota;
                    responseSucc(getBundle(chargeQuota.totalQuota, chargeQuota.totalQuotaDesc,
                            chargeQuota.restQuota, chargeQuota.restQuotaDesc));
                } else {
                    responseSucc(getBundle(null, null, null, null));
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // Every quota failure is reported as handled and still opens the screen, with all
                // four quota values null.
                responseSucc(getBundle(null, null, null, null));
                return true;
            }

        }, isServiceMode);
    }

    // 请求成功后打开充值提现页面
    private void responseSucc(Bundle bundle) {
        Intent broadcast_intent = new Intent("com.netease.epay.sdk.pay.start");
        LocalBroadcastManager.getInstance(actv).sendBroadcast(broadcast_intent);
        // Starts at -1, meaning no usable card. It becomes 0 when cards exist, then moves to the
        // first card whose quickPayId equals quickPayId; for example, with three cards and a match
        // at index 2, it becomes 2, and with no match it stays 0.
        DepositWithdrawController.lastCheckIndex = -1;//-1表示无可用卡
        if (Card.hasCards()) {
            DepositWithdrawController.lastCheckIndex = 0;
            if(!TextUtils.isEmpty(quickPayId)){
                for (int i = 0;i < Card.cardsLength();i++){
                    if(quickPayId.equals(Card.getSelectedCardBankQuickPayId(i))){
                        DepositWithdrawController.lastCheckIndex = i;
                        break;
                    }
                }
            }
            // The usability check reads the card at position 0, not the matched index, and sets -1
            // when that card cannot be used.
            if(!Card.isSelectedCardUsable(0)){
                DepositWithdrawController.lastCheckIndex = -1;
            }
        }
        Intent intent = new Intent(actv, DepositWithdrawActivity.class);
        // CLEAR_TOP removes any activities above an existing DepositWithdrawActivity in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (bundle != null)
            intent.putExtras(bundle);
        actv.startActivity(intent);
        // Finishes the activity that made the request, so it is not left behind the new screen.
        actv.finish();
    }

    // 请求：充值/提现卡列表数据
    public void execute() {
        // The body carries the biz type so the server can tell deposit from withdraw.
        JSONObject jsonObject = new JsonBuilder().addBizType().build();
        String url;
        if (CoreData.biz.type() == 2){
            //充值
            url = "get_charge_quickPay_list.htm";
        }else if (CoreData.biz.type() == 3){
            //提现
            url = "get_withdraw_quickPay_list.htm";
        }else {
            // Types other than 2 and 3 get an empty url.
            url = "";
        }
        // Service mode is used in wallet mode or when the host app is not the Epay app, and the
        // quota request uses the same setting.
        boolean isServiceMode = CoreData.isOnWalletMode || !AppUtils.isEpayApp(actv);

        HttpClient.startRequest(url, jsonObject, true, actv, new NetCallback<WalletCard>() {
            @Override
            public void success(FragmentActivity host, WalletCard result) {
                // Replaces the global card list and the DWData values that the screen and its
                // presenters read. Amount strings become BigDecimal through LogicUtil.
                BaseData.cardInfos = result.cardInfos;
                DWData.note = result.note;
                DWData.minAmount = LogicUtil.getBigDecimalFromString(result.minAmount);
                DWData.canWithdrawAmount = LogicUtil.getBigDecimalFromString(result.canWithdrawAmount);
                DWData.limitPerDeal = LogicUtil.getBigDecimalFromString(result.limitPerDeal);
                DWData.withdrawHandFee = LogicUtil.getBigDecimalFromString(result.handleFee);
                DWData.validateType = result.validateType;
                // Short password is on only when validateType is exactly "shortPwd".
                BaseData.hasShortPwd = "shortPwd".equals(DWData.validateType);
                BaseData.accountMobile = result.mobilePhone;

                if (CoreData.biz.type() == 3) {
                    responseSucc(null);
                } else {
                    queryDepositQuota(isServiceMode);
                }

            }

            @Override
            public void onUnhandledFail(FragmentActivity host, NewBaseResponse response) {
                // After the default failure handling, the server's code and message are passed to
                // the "dw" controller, which receives the error as an event.
                super.onUnhandledFail(host, response);
                DepositWithdrawController controller = (DepositWithdrawController) ControllerRouter.getController("dw");
                if (controller != null) {
                    controller.deal(new BaseEvent(response.retcode,response.retdesc,actv));
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // The start broadcast is also sent on failure; DWHomeErrorDeal decides whether the
                // response counts as handled, and its answer is returned.
                Intent broadcast_intent = new Intent("com.netease.epay.sdk.pay.start");
                LocalBroadcastManager.getInstance(actv).sendBroadcast(broadcast_intent);
                DWHomeErrorDeal errorDeal = DWHomeErrorDeal.newInstance();
                return errorDeal.deal(actv, response);
            }

        },isServiceMode);
    }
}
