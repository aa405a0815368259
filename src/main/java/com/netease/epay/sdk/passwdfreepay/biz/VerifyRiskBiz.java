/*
 * Runs a server-side pre-audit for password-free payment before a successful open is treated as
 * final. execute builds a request with a fixed audit scene and, when the "openPasswdFreePay"
 * controller is registered, its order amount. It reports through the nested Callback: success
 * calls onSuccess, and an unhandled failure passes the response to onError.
 */
package com.netease.epay.sdk.passwdfreepay.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.passwdfreepay.OpenPasswdFreePayController;

import org.json.JSONObject;

public class VerifyRiskBiz {

    public void execute(FragmentActivity activity, Callback callback) {
        JSONObject data = new JsonBuilder().build();

        OpenPasswdFreePayController controller = (OpenPasswdFreePayController) ControllerRouter.getController("openPasswdFreePay");
        // With no registered controller, orderAmount is left out and the request is still sent.
        if (null != controller) {
            LogicUtil.jsonPut(data, "orderAmount", controller.amount);
        }
        LogicUtil.jsonPut(data, "payPreAuditScene", "CHANNEL_COIN_WITHDRAW_AUTO");

        HttpClient.startRequest("passwd_free_pay_validate.htm", data, false, activity, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object openResponseInfo) {
                callback.onSuccess();
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                callback.onError(response);
            }
        }, false);
    }

    public interface Callback {
        void onSuccess();

        void onError(NewBaseResponse response);
    }
}
