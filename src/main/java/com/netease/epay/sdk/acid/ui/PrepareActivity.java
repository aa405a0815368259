/*
 * Starts the flow without a layout of its own. It queries account_identity_main.htm, then routes
 * to the "setPwd" controller so the user picks a password before identity confirmation. When that
 * controller succeeds, the chosen password and fields from the query response become extras for
 * ConfirmIDActivity, and this activity finishes. A query failure or a setPwd failure is reported
 * to the "confirmID" controller, if one is registered, as a BaseEvent carrying the failing code
 * and message.
 */
package com.netease.epay.sdk.acid.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.acid.ConfirmIdController;
import com.netease.epay.sdk.acid.model.ConfirmIDMain;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

public class PrepareActivity extends SdkActivity {

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        // The query starts at once; no content view is set.
        queryMain();
    }

    private void queryMain() {
        HttpClient.startRequest("account_identity_main.htm", new JsonBuilder().build(), false, this, new NetCallback<ConfirmIDMain>() {

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                // After default failure handling, the server's retcode and retdesc are forwarded
                // so the controller can end the flow.
                super.onUnhandledFail(activity, response);
                ConfirmIdController controller = (ConfirmIdController) ControllerRouter.getController("confirmID");
                if (controller != null) {
                    controller.deal(new BaseEvent(response.retcode, response.retdesc, PrepareActivity.this));
                }
            }

            @Override
            public void success(FragmentActivity activity, final ConfirmIDMain main) {
                // main is final so the nested callback can read its protocol address, risk flag
                // and user info.
                ControllerRouter.route("setPwd", PrepareActivity.this, ControllerJsonBuilder.getSetPwdJson(true, false), new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        if (result.isSuccess) {
                            // The password returns in otherParams under psw and becomes the
                            // dwspDecode extra, later sent as the short pay password.
                            String psw = result.otherParams.optString("psw");
                            Intent intent = new Intent(PrepareActivity.this, ConfirmIDActivity.class);
                            intent.putExtra("server_url", main.protocolAdd);
                            intent.putExtra("dwspDecode", psw);
                            intent.putExtra("hasValidRiskSms", main.hasValidRiskSms);
                            ConfirmIDMain.UserInfo userInfo = main.userInfo;
                            // With no userInfo, phone and hadProtect are not put, so
                            // ConfirmIDActivity shows an editable empty phone field and sees
                            // hadProtect false.
                            if (userInfo != null) {
                                intent.putExtra("phone", userInfo.bindMobile);
                                intent.putExtra("hadProtect", main.userInfo.isBindMobile);
                            }
                            startActivity(intent);
                            // Finishing removes this screen, so back from ConfirmIDActivity does
                            // not return here.
                            finish();
                        } else {
                            // A setPwd result that is not a success forwards its code and message
                            // to end the flow.
                            ConfirmIdController controller = (ConfirmIdController) ControllerRouter.getController("confirmID");
                            if (controller != null) {
                                controller.deal(new BaseEvent(result.code, result.msg, PrepareActivity.this));
                            }
                        }
                    }
                });
            }
        });
    }
}
