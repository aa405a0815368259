/*
 * Handles a full short-password entry during a deposit. For a card that needs a bank-sent code,
 * the encoded password is first checked with validate_pwd.htm, and on success the SMS fragment
 * takes over. For other cards the encoded password goes straight into a quickpay charge request
 * passed to the fragment's onPay.
 */
package com.netease.epay.sdk.depositwithdraw.presenter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.IParamsCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.depositwithdraw.ui.DWTransparentActivity;
import com.netease.epay.sdk.depositwithdraw.ui.IPayShort;
import com.netease.epay.sdk.depositwithdraw.ui.PayShortyFragment;
import com.netease.epay.sdk.depositwithdraw.ui.PaySmsFragment;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * 充值 短密码支付
 */
public class DepositPayShortyPresenter implements PayShortyFragment.IPayShortyPresenter {
    private IPayShort frag;
    public DepositPayShortyPresenter(IPayShort frag) {
        this.frag = frag;
    }

    @Override
    public void maxLength(final String pwd) {
        // The card is the one at DepositWithdrawController.lastCheckIndex, the same index pay uses
        // for cardId.
        if ((Card.getSelectedCard(DepositWithdrawController.lastCheckIndex)).isBankSend()) {
            HttpClient.startRequest("validate_pwd.htm", new IParamsCallback() {
                @Override
                public JSONObject getJsonObject() {
                    JsonBuilder builder = new JsonBuilder();
                    JSONObject json = builder.addBizType().build();
                    // Both branches encode the password with DigestUtil against the top bus from
                    // ControllerRouter.
                    LogicUtil.jsonPut(json, "password", DigestUtil.encode(pwd, ControllerRouter.getTopBus()));
                    return json;
                }
            }, false, frag.getActivity(), validateShortyListener);
        } else {
            pay(DigestUtil.encode(pwd, ControllerRouter.getTopBus()));
        }
    }
    /**
     * 校验密码后进入银行短信验证
     */
    private NetCallback validateShortyListener = new NetCallback<Object>() {
        @Override
        public void success(FragmentActivity activity, Object result) {
            LogicUtil.showFragmentInActivity(PaySmsFragment.getInstance(), activity);
        }

        @Override
        public void onLaterDeal(FragmentActivity activity, NewBaseResponse response) {
            DWTransparentActivity.startActivity(activity, null);
        }

        @Override
        public void onUIChanged(FragmentActivity activity, NewBaseResponse response) {
            super.onUIChanged(activity, response);
            BaseDepositWithdrawActvPresenter.showCurrentPayFragment(activity);
        }
    };
    /**
     * 充值，短密码支付
     */
    private void pay(String pwd) {
        JSONObject json = new JSONObject();
        try {
            json.put("payMethod", "quickpay");
            json.put("challengeType", "paypwd");
            json.put("payPwd", pwd);
            // The encode factor is taken from the same top bus used to encode the password.
            json.put("shortPwdEncodeFactor", LogicUtil.getFactor(ControllerRouter.getTopBus()));
            json.put("hasShortPwd", true);
            json.put("bizType", "charge");
            json.put("chargeAmount", BaseData.orderAmount);
            json.put("cardId", Card.getSelectedCardBankQuickPayId(DepositWithdrawController.lastCheckIndex));
            frag.onPay(json);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0004_P");
        }
    }
}
