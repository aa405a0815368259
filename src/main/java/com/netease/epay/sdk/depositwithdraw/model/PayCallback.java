/*
 * Handles the server reply to a deposit or withdrawal payment request. On success it keeps the
 * returned id and amounts and copies any finish-time text onto the selected card. If no short
 * password exists yet, it routes through setPwd first. It then calls succ_exit, which shows a
 * toast and, after a delay, either opens the withdrawal success page or reports success to the dw
 * controller. Balance and change-bank failures get a two-button dialog, while later-deal and
 * UI-change replies reopen the transparent activity or the current verification fragment.
 */
package com.netease.epay.sdk.depositwithdraw.model;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.ToastResult;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.depositwithdraw.presenter.BaseDepositWithdrawActvPresenter;
import com.netease.epay.sdk.depositwithdraw.ui.DWTransparentActivity;
import com.netease.epay.sdk.depositwithdraw.ui.DepositWithdrawActivity;
import com.netease.epay.sdk.depositwithdraw.ui.WithdrawSuccActivity;

import org.json.JSONObject;

public class PayCallback<T> extends NetCallback<DepositWithdraw> {

    /**
     * Filled in success and read later by the delayed runnable in succ_exit. withdrawId stays null
     * until a success arrives, and that decides whether the success event carries a JSON body.
     */
    private String withdrawId = null;
    private String totalAmount;
    private String handFee;
    private String actualAmount;

    @Override
    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
        // Codes in either error list get a dialog instead of the default failure handling, so
        // other_toast_issue is not called for them.
        if (ErrorConstant.balanceErrorList.contains(response.retcode) || ErrorConstant.changeBankList.contains(response.retcode)) {
            TwoButtonMessageFragment frag = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                @Override
                public String getMsg() {
                    return response.retdesc;
                }

                @Override
                public String getRight() {
                    return "更换支付方式";
                }

                // The left button hands the failed response to the dw controller as an event, when
                // that controller is registered.
                @Override
                public void leftClick() {
                    DepositWithdrawController controller = (DepositWithdrawController) ControllerRouter.getController("dw");
                    if (controller != null) {
                        controller.deal(new BaseEvent(response, activity));
                    }
                }

                // The right button reopens the card chooser, but only when the dialog sits in a
                // DepositWithdrawActivity; elsewhere it does nothing.
                @Override
                public void rightClick() {
                    if(activity instanceof DepositWithdrawActivity){
                        ((DepositWithdrawActivity)activity).initSheet();
                    }
                }
            });

            LogicUtil.showFragmentInActivity(frag, activity);
        } else {
            super.onUnhandledFail(activity, response);
            other_toast_issue(response, activity);
        }

    }

    /**
     * Hook run after the default failure handling for codes outside both lists; it is empty here,
     * and subclasses may add their own toast.
     */
    protected void other_toast_issue(NewBaseResponse response, FragmentActivity activity) {

    }

    @Override
    public void success(FragmentActivity activity, final DepositWithdraw result) {
        withdrawId = result.withdrawId;
        totalAmount = result.totalAmount;
        actualAmount = result.actualAmount;
        handFee = result.handFee;
        // The selected card is looked up by DepositWithdrawController.lastCheckIndex, and the text
        // is copied only when it is non-empty and a card exists at that index.
        if (!TextUtils.isEmpty(result.finishTimeDesc) && Card.getSelectedCard(DepositWithdrawController.lastCheckIndex) != null) {
            try {
                Card.getSelectedCard(DepositWithdrawController.lastCheckIndex).finishTimeDesc = result.finishTimeDesc;
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP0002");
            }
        }
        final FragmentActivity finalActivity = activity;

        if (BaseData.hasShortPwd) {
            succ_exit(activity);
        } else {
            // Without a short password the setPwd flow runs first, and succ_exit is called from
            // its callback whatever the result holds.
            ControllerRouter.route("setPwd", activity, ControllerJsonBuilder.getSetPwdJson(false, false), new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    succ_exit(finalActivity);
                }
            });
        }
    }

    private void succ_exit(FragmentActivity activity) {
        LogicUtil.showFragmentInActivity(null, activity);
        // Biz type 2 shows the deposit success text; any other type shows the withdrawal-request
        // text.
        ToastResult.makeToast(activity, true, CoreData.biz.type() == 2 ? "充值成功" : "提现申请成功").show();
        final FragmentActivity finalActivity = activity;
        // Only an SdkActivity goes on to the controller step; any other activity gets just the
        // toast.
        if (activity instanceof SdkActivity) {
            // Posted to the UI thread with a delay argument of 500, so the fields are read when it
            // runs, not when it is posted.
            UIDispatcher.runOnUiThread(activity, new Runnable() {
                @Override
                public void run() {
                    DepositWithdrawController controller = (DepositWithdrawController) ControllerRouter.getController("dw");
                    if (controller != null) {
                        // For type 3 with the success page enabled, the current activity is
                        // finished and WithdrawSuccActivity opens with the four stored values.
                        // finalActivity still serves as the launch context after finish.
                        if (CoreData.biz.type() == 3 && controller.isShowWithDrawSuccessPage()) {
                            finalActivity.finish();
                            Bundle bundle = new Bundle();
                            bundle.putString("withdrawId", withdrawId);
                            bundle.putString("totalAmount", totalAmount);
                            bundle.putString("actualAmount", actualAmount);
                            bundle.putString("handFee", handFee);
                            JumpUtil.go2Activity(finalActivity, WithdrawSuccActivity.class, bundle);
                        } else {
                            // Otherwise success code 000000 goes to the controller, with a
                            // withdrawId JSON body only when one was returned.
                            BaseEvent event = new BaseEvent("000000", null, finalActivity);
                            if (withdrawId != null) {
                                JSONObject obj = new JSONObject();
                                LogicUtil.jsonPut(obj, "withdrawId", withdrawId);
                                event.obj = obj;
                            }
                            controller.deal(event);
                        }
                    } else {
                        // With no dw controller registered, success is reported through ExitUtil
                        // instead.
                        ExitUtil.successCallback();
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onLaterDeal(FragmentActivity activity, NewBaseResponse response) {
        DWTransparentActivity.startActivity((activity), null);
    }

    /**
     * Re-shows the verification fragment that matches DWData.validateType.
     */
    @Override
    public void onUIChanged(FragmentActivity activity, NewBaseResponse response) {
        BaseDepositWithdrawActvPresenter.showCurrentPayFragment(activity);
    }
}
