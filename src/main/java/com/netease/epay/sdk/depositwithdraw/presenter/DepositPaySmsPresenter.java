/*
 * Handles SMS verification for a deposit. init presses the send button at once. sendSms requests a
 * charge code for the selected card and BaseData.orderAmount, and on success keeps chargeId and
 * oriMerchSeq, which pay later puts into the sms quickpay request with the typed code. A failure
 * with code 016011 opens a dialog that can route to card adding; other failures reset the send
 * view.
 */
package com.netease.epay.sdk.depositwithdraw.presenter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.SmsCode;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.depositwithdraw.ui.IPaySms;
import com.netease.epay.sdk.depositwithdraw.ui.PaySmsFragment;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;

import org.json.JSONObject;

/**
 * 充值，短信
 */
public class DepositPaySmsPresenter implements PaySmsFragment.IPaySmsPresenter {
    private IPaySms frag;

    public DepositPaySmsPresenter(IPaySms frag) {
        this.frag = frag;
    }

    @Override
    public void init() {
        // Sending starts as soon as the fragment initialises, without waiting for the user to
        // press the button.
        frag.clickSendSmsButton();
        frag.setIsBankSend(true);
    }

    @Override
    public void sendSms() {
        JSONObject json = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(json, "cardId", Card.getSelectedCardBankQuickPayId(DepositWithdrawController.lastCheckIndex));
        LogicUtil.jsonPut(json, "chargeAmount", BaseData.orderAmount);
        HttpClient.startRequest("send_charge_authcode.htm", json, false, frag.getActivity(), smsListener);
    }

    /**
     * 下发验证码
     */
    private String chargeId;
    private String oriMerchSeq;
    private NetCallback<SmsCode> smsListener = new NetCallback<SmsCode>() {
        @Override
        public void success(FragmentActivity activity, SmsCode result) {
            chargeId = result.chargeId;
            oriMerchSeq = result.oriMerchSeq;
            // The prompt shows the mobile number of the selected card.
            frag.initSendSmsView(true, "已发送至：" + Card.getSelectedCardMobile(DepositWithdrawController.lastCheckIndex));
        }

        @Override
        public boolean parseFailureBySelf(final NewBaseResponse response) {
            // Code 016011 is tracked, shown in a two-button dialog and answered with true. Any
            // other code resets the send view with a get-code prompt and returns false.
            if ("016011".equals(response.retcode)) {
                DATrackUtil.trackSuggestActionOccur("triggerSuggestAction", response.retcode, response.retdesc);
                TwoButtonMessageFragment frag1 = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                    @Override
                    public String getMsg() {
                        return response.retdesc;
                    }

                    @Override
                    public String getRight() {
                        return frag.getString(R.string.epaysdk_add_bankcard);
                    }

                    @Override
                    public void leftClick() {
                        // Both buttons are tracked with the response's code and text; only the
                        // right one acts.
                        DATrackUtil.trackSuggestActionOccur("close", response.retcode, response.retdesc);
                    }

                    @Override
                    public void rightClick() {
                        DATrackUtil.trackSuggestActionOccur("addCard", response.retcode, response.retdesc);
                        // Routes to the card controller with getCardJson(false, 3, null). When it
                        // finishes, whatever its result, the original code and text are passed to
                        // the dw controller if one is registered.
                        ControllerRouter.route("card", frag.getActivity(), ControllerJsonBuilder.getCardJson(false, 3, null), new ControllerCallback() {
                            @Override
                            public void dealResult(ControllerResult result) {
                                DepositWithdrawController controller = (DepositWithdrawController) ControllerRouter.getController("dw");
                                if (controller != null) {
                                    controller.deal(new BaseEvent(response.retcode, response.retdesc));
                                }
                            }
                        });
                    }
                });

                // The dialog is shown through the fragment activity's manager directly, rather
                // than through LogicUtil.
                frag1.show(frag.getActivity().getSupportFragmentManager(), TwoButtonMessageFragment.class.getSimpleName());
                return true;
            } else {
                frag.initSendSmsView(false, "请先获取验证码");
                return false;
            }
        }
    };

    @Override
    public void pay(String sms) {
        JSONObject json = new JSONObject();
        try {
            json.put("challengeType", "sms");
            json.put("payMethod", "quickpay");
            json.put("chargeId", chargeId);
            json.put("oriMerchSeq", oriMerchSeq);
            json.put("authcode", sms);
            // hasShortPwd reflects BaseData, unlike the short-password path, which always sends
            // true.
            json.put("hasShortPwd", BaseData.hasShortPwd);
            json.put("bizType", "charge");
            // The amount is the one the code was requested for, read again from
            // BaseData.orderAmount.
            json.put("chargeAmount", BaseData.orderAmount);
            frag.onPay(json);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0005_P");
        }
    }
}
