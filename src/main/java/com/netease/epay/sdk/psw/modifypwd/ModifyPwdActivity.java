/*
 * Transparent host page that chains two controllers: verifyPwd checks the current short password,
 * and only on success setPwd sets the new one. A failed check, or any end of setting, finishes
 * this page and passes the code and message to the modifyPwd controller.
 */
package com.netease.epay.sdk.psw.modifypwd;

import android.os.Bundle;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.psw.ModifyPwdController;
import com.netease.epay.sdk.psw.R;

/**
 * The page of "modifyPwd": the short password in use is checked ("verifyPwd"), then a new one is set
 * ("setPwd"); the end of either goes to ModifyPwdController.
 */
public class ModifyPwdActivity extends SdkActivity {

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        // Only on first creation, so a recreated page does not start a second check.
        if (savedInstanceState == null) {
            ControllerRouter.route("verifyPwd", this, ControllerJsonBuilder.getVerifyPwdJson(1, 1, null), new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    if (result.isSuccess) {
                        setNewPwd();
                    } else {
                        deal(result);
                    }
                }
            });
        }
    }

    private void setNewPwd() {
        ControllerRouter.route("setPwd", this, ControllerJsonBuilder.getSetPwdJson(false, true), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                deal(result);
            }
        });
    }

    private void deal(ControllerResult result) {
        // The page finishes before the controller is told, and the event still carries this
        // activity.
        finish();
        ModifyPwdController controller = ControllerRouter.getController("modifyPwd");
        // If modifyPwd is no longer routed, the page just closes and the result goes nowhere.
        if (controller != null) {
            controller.deal(new BaseEvent(result.code, result.msg, this));
        }
    }
}
