/*
 * Transparent host page for verifyPwd. It reads the controller to choose the long or short
 * password fragment, passes the tips on, and keeps the requester type in validateType. Back is
 * reported to the controller as a user abort, and getResetPwdCallback clears the input once a
 * reset flow ends.
 */
package com.netease.epay.sdk.psw.verifypwd;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.psw.R;
import com.netease.epay.sdk.psw.VerifyPwdController;

/**
 * The page of "verifyPwd": the short or the long password's input over the caller's page.
 */
public class VerifyPwdActivity extends SdkActivity {
    /**
     * Who asks for the check (VerifyPwdController.type): it picks the fragment's presenter.
     */
    public int validateType;

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        VerifyPwdController controller = ControllerRouter.getController("verifyPwd");
        // Without the controller the page has nothing to show, so it closes.
        if (controller == null) {
            finish();
            return;
        }
        // Set on every creation, recreation included; the fragment is added only the first time.
        validateType = controller.type;
        if (savedInstanceState == null) {
            // pwdType 2 gives the long-password fragment; any other value gives the short one.
            VerifyPwdBaseFragment fragment = controller.pwdType == 2 ? new VerifyLongPwdFragment() : new VerifyShortPwdFragment();
            Bundle args = new Bundle();
            args.putString("tips", controller.tips);
            fragment.setArguments(args);
            LogicUtil.showFragmentInActivity(fragment, this);
        }
    }

    @Override
    public void onBackPressed() {
        VerifyPwdController controller = ControllerRouter.getController("verifyPwd");
        if (controller != null) {
            // Back does not close the page itself; the controller's deal finishes it and exits.
            controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, this));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * "Forgot the password": once the reset ends, the password is asked for again.
     */
    public ControllerCallback getResetPwdCallback() {
        return new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // Whatever the result, every attached password fragment that has a view is
                // cleared, so the password is typed again.
                for (Fragment f : getSupportFragmentManager().getFragments()) {
                    if (f instanceof VerifyPwdBaseFragment && f.getView() != null) {
                        ((VerifyPwdBaseFragment) f).clearPwd();
                    }
                }
            }
        };
    }
}
