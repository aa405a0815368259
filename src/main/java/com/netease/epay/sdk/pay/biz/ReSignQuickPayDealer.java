/*
 * Handles the server error code 016011 inside the SDK, which asks for a quick-pay card to be
 * signed again, instead of failing the payment. The constructor copies the code and description
 * from the response, and deal decides what to do. On a card-pay screen it declines; for
 * installment pay it shows a toast and ends the flow through the pay controller; otherwise it
 * shows a two-button dialog. The left button returns to choosing another method. The right button
 * routes to the card controller to re-sign and then restarts payment, or ends with the error if
 * signing fails.
 */
package com.netease.epay.sdk.pay.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.ui.PayChooserFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.pay.ui.card.CardPayActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// 快捷支付需重新签约时，sdk内部自己弹窗处理
public class ReSignQuickPayDealer {

    /**
     * Both fields stay null when the response is null, and then deal never handles anything.
     */
    String errorCode, errorDesc;

    /**
     * Holds the dialog callback that deal creates.
     */
    TwoButtonMessageFragment.ITwoBtnFragCallback twoBtnFragCallback;

    public ReSignQuickPayDealer(NewBaseResponse resp) {

        if (resp != null) {
            errorCode = resp.retcode;
            errorDesc = resp.retdesc;
        }
    }

    /**
     * Returns true when the error was handled here, and false so the caller can handle it another
     * way.
     */
    public boolean deal(FragmentActivity activity) {

        if (activity != null && "016011".equals(errorCode)) {
            if (activity instanceof CardPayActivity) {//去添卡的时候不应该继续触发添卡
                return false;
            }
            PayController payController = (PayController) ControllerRouter.getController("pay");
            if (payController != null && "installment".equals(BaseData.payType)) { // 分期支付直接提示并回调
                ToastUtil.show(activity, errorDesc);
                payController.deal(new BaseEvent(errorCode, errorDesc, activity));
                return true;
            }
            LogicUtil.showFragmentInActivity(TwoButtonMessageFragment.getInstance(twoBtnFragCallback = new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                @Override
                public void leftClick() {

                    // The chooser is shown again only on PayingActivity; on other screens this
                    // click only records the event.
                    if (activity instanceof PayingActivity) {
                        PayChooserFragment.showPayChooserFragment(activity);
                    }

                    Card card = null;
                    IPayChooser nowPayChooser = PayData.nowPayChooser;
                    if (nowPayChooser instanceof Card) {
                        card = (Card) nowPayChooser;
                    }
                    Map<String, String> trackData = new HashMap<>();
                    trackData.put("bankid", card != null ? card.bankId : "");
                    trackData.put("quickpayid", card != null ? card.getBankQuickPayId() : "");
                    trackData.put("resultdesc", errorDesc);
                    DATrackUtil.trackEvent("transferPaytypeClick", "pay", "payInfo", trackData);
                }

                @Override
                public void rightClick() {
                    Card card = null;
                    IPayChooser nowPayChooser = PayData.nowPayChooser;
                    if (nowPayChooser instanceof Card) {
                        card = (Card) nowPayChooser;
                    }
                    // The card to re-sign comes from PayData.nowPayChooser and is null when that
                    // is not a Card.
                    ControllerRouter.route("card", activity, ControllerJsonBuilder.getReSignCardJson(card), new ControllerCallback() {
                        @Override
                        public void dealResult(ControllerResult result) {

                            if (result.isSuccess) {
                                String quickPayId = null;
                                Object object = result.obj;
                                if (object instanceof JSONObject) {
                                    // optString gives an empty string when the key is absent, so
                                    // quickPayId stays null only if obj is not a JSONObject.
                                    quickPayId = ((JSONObject) object).optString("quickPayId");
                                }
                                PayController payController = (PayController) ControllerRouter.getController("pay");
                                if (payController != null) {
                                    payController.quickPayId = quickPayId;
                                }
                                // This screen is closed first, then PayingActivity is started
                                // again to retry the payment with the quickPayId saved on the
                                // controller.
                                activity.finish();// now ui is not paying activity quit
                                PayingActivity.startActivity(activity);// go to retry
                            } else {// 添卡失败，退出
                                quit();
                            }
                        }
                    });
                    Map<String, String> trackData = new HashMap<>();
                    trackData.put("bankid", card != null ? card.bankId : "");
                    trackData.put("quickpayid", card != null ? card.getBankQuickPayId() : "");
                    trackData.put("resultdesc", errorDesc);
                    DATrackUtil.trackEvent("addCardClick", "pay", "payInfo", trackData);
                }

                // Ends the flow with the original error: through the pay controller when it is
                // registered, otherwise through the exit failure callback.
                private void quit() {
                    PayController payController = (PayController) ControllerRouter.getController("pay");
                    if (payController != null) {
                        payController.deal(new BaseEvent(errorCode, errorDesc, activity));
                    } else {
                        ExitUtil.failCallback(errorCode, errorDesc);
                    }
                }

                @Override
                public String getLeft() {
                    // Button labels come from the activity's resources, and the message is the
                    // server's error description.
                    return activity.getResources().getString(R.string.epaysdk_change_paymethod);
                }

                @Override
                public String getMsg() {
                    return errorDesc;
                }

                @Override
                public String getRight() {
                    return activity.getResources().getString(R.string.epaysdk_go_re_add_card);
                }
            }), activity);
            return true;
        }
        return false;
    }
}
