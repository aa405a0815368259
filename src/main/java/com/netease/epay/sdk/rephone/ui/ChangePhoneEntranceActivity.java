/*
 * Invisible first page of the phone change. It checks that the controller is registered before
 * asking the presenter for the check methods.
 */
package com.netease.epay.sdk.rephone.ui;

import android.os.Bundle;

import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.rephone.presenter.BindPhonePresenter;

/**
 * The phone change's entrance, with no view of its own: it asks the server for the ways to prove the
 * user's identity (BindPhonePresenter), which opens ChangePhoneActivity. Errors go back to the caller.
 */
public class ChangePhoneEntranceActivity extends AbsChangePhoneActivity<BindPhonePresenter> {

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        // If no modifyPhone controller is registered, the page reports invalid controller
        // parameters and returns before any request is sent.
        if (ControllerRouter.getController("modifyPhone") == null) {
            failedOnInvalidateControllerParam();
            return;
        }
        presenter.startOperation();
    }

    @Override
    public boolean transparentPage() {
        // Marks the page as transparent, so the user sees only what the presenter opens.
        return true;
    }
}
