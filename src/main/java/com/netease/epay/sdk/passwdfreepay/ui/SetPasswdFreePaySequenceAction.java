/*
 * Opens the pay-sequence editing screen with the agreement id and the default pay sequence list
 * fetched by the parent action.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import androidx.annotation.Keep;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.passwdfreepay.model.OpenBaseInfo;
import com.netease.epay.sdk.passwdfreepay.model.PasswdFreePayInfo;

@Keep
public class SetPasswdFreePaySequenceAction extends PreFetchPasswdFreePayInfoAction {

    @Keep
    public SetPasswdFreePaySequenceAction(SdkActivity act, BaseController controller) {
        super(act, controller);
    }

    @Override
    protected void next(OpenBaseInfo baseInfo) {
        // The parent calls next only with a non-empty default pay sequence list, so the screen
        // always gets at least one entry to order.
        PasswdFreePayInfo passwdFreePayInfo = baseInfo.passwdFreePayInfo;
        PaySequenceUpdateActivity.startWithCloseIcon(act, passwdFreePayInfo.passwdFreePayId,
                passwdFreePayInfo.defaultPaySequenceList);
    }
}
