/*
 * Sends a typed password to the verifyPwd controller's request and reports the outcome. On success
 * the reply is wrapped in a BaseEvent for controller.deal. Failures that reach onUIChanged or
 * onUnhandledFail clear the fragment's input. getParams is the hook that subclasses extend to add
 * fields.
 */
package com.netease.epay.sdk.psw.verifypwd;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.psw.VerifyPwdController;

import org.json.JSONObject;

/**
 * The SDK's own password check: the encoded password goes to the controller's request; a right one
 * ends "verifyPwd" with success, a wrong one empties the input for another try.
 */
public class SdkInnerVerifyPwdBasePresenter implements VerifyPwdBaseFragment.IVerifyPwdBasePresenter {
    protected final VerifyPwdBaseFragment fragment;

    public SdkInnerVerifyPwdBasePresenter(VerifyPwdBaseFragment fragment) {
        this.fragment = fragment;
    }

    protected JSONObject getParams(VerifyPwdController controller, String pwd) {
        JSONObject json = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(json, "password", pwd);
        // pwdType 2 sends long; any other value sends short.
        LogicUtil.jsonPut(json, "pwdType", controller.pwdType == 2 ? "long" : "short");
        return json;
    }

    @Override
    public void startVerify(String pwd) {
        // The controller is looked up on every call; if verifyPwd is no longer routed, nothing is
        // sent.
        final VerifyPwdController controller = ControllerRouter.getController("verifyPwd");
        if (controller == null) {
            return;
        }
        // The address comes from the controller: validate_pwd.htm unless the caller named another.
        HttpClient.startRequest(controller.verifyUrl, getParams(controller, pwd), false, fragment.getActivity(), new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object result) {
                // The reply travels in obj, so the caller gets the server's result together with
                // this code.
                BaseEvent event = new BaseEvent("000000", null, activity);
                event.obj = result;
                controller.deal(event);
            }

            @Override
            public void onUIChanged(FragmentActivity activity, NewBaseResponse response) {
                // Both failure paths first let the base callback handle the response, then clear
                // the input so the password can be typed again.
                super.onUIChanged(activity, response);
                fragment.clearPwd();
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                super.onUnhandledFail(activity, response);
                fragment.clearPwd();
            }
        });
    }
}
