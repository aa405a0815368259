/*
 * Handles the prompt to upgrade password-free payment. upGradePay asks the server to raise the
 * quota and reports to the controller registered as "passwdFreePayUpgrade". exit dismisses the
 * invitation and reports that the user left. The controller is looked up on every call, and its
 * isUpgradeAfterPay flag picks both the quota type sent and how a failure is surfaced.
 */
package com.netease.epay.sdk.passwdfreepay.presenter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.passwdfreepay.PasswdFreePayUpgradeController;

import org.json.JSONObject;

public class PasswdFreePayUpgradePresenter implements IPasswdFreePayUpgradePresenter {

    private FragmentActivity activity;

    public PasswdFreePayUpgradePresenter(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void upGradePay() {
        JSONObject requstObj = new JsonBuilder().build();
        PasswdFreePayUpgradeController controller = (PasswdFreePayUpgradeController) ControllerRouter.getController("passwdFreePayUpgrade");
        // With no registered controller, nothing is requested and the call returns silently.
        if (null != controller) {
            // An upgrade after a payment asks for the "pay" quota; any other upgrade asks for
            // "passwdFreePay".
            if (controller.isUpgradeAfterPay) {
                LogicUtil.jsonPut(requstObj, "quotaType", "pay");
            } else {
                LogicUtil.jsonPut(requstObj, "quotaType", "passwdFreePay");
            }
            HttpClient.startRequest("update_passwd_free_pay.htm", requstObj, false, activity, new NetCallback<Object>() {
                @Override
                public void success(FragmentActivity activity, Object nullData) {
                    controller.deal(new BaseEvent("000000", "升级成功", activity));
                }

                @Override
                public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                    //升级免密支付失败，如果是升级并支付场景，直接返回客户端
                    if (controller.isUpgradeAfterPay) {
                        controller.deal(new BaseEvent(response.retcode, response.retdesc, activity));
                    } else {
                        // Outside the after-pay case the failure goes to the base callback's
                        // default handling, and no event is sent to the controller here.
                        super.onUnhandledFail(activity, response);
                    }
                }
            });
        }
    }

    @Override
    public void exit(String retCode) {
        JSONObject requstObj = new JsonBuilder().build();
        LogicUtil.jsonPut(requstObj, "function", "PASSWD_FREE_PAY");
        // Sent with no callback, so the exit is reported without waiting for the invitation to
        // close.
        HttpClient.startRequest("close_quota_invitation.htm", requstObj, false, activity, null, false);
        PasswdFreePayUpgradeController controller = (PasswdFreePayUpgradeController) ControllerRouter.getController("passwdFreePayUpgrade");
        if (null != controller) {
            controller.deal(new BaseEvent(retCode, "用户手动退出该业务", activity));
        } else {
            // Even without a controller the exit is still reported: the error is uploaded and the
            // SDK flow ends with the caller's retCode.
            String msg = "免密controller为空";
            ExceptionUtil.uploadSentry("EP2117", msg);
            ExitUtil.failCallback(
                    retCode,
                    "用户手动退出该业务");
        }
    }
}
