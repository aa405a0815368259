/*
 * Opens the pay-limit editing screen with the fetched limit options, preselecting the first option
 * whose isChoose flag is set.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import androidx.annotation.Keep;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.passwdfreepay.model.OpenBaseInfo;

@Keep
public class SetPasswdFreePayLimitAction extends PreFetchPasswdFreePayInfoAction {

    @Keep
    public SetPasswdFreePayLimitAction(SdkActivity act, BaseController controller) {
        super(act, controller);
    }

    @Override
    protected void next(OpenBaseInfo baseInfo) {
        // Stays null when the list is null or no option is chosen, so no id is preselected; for
        // options [a, b chosen, c chosen] the loop stops at b.
        String checkedId = null;
        if (baseInfo.payLimitInfoList != null) {
            for (int i = 0; i < baseInfo.payLimitInfoList.size(); i++) {
                if (baseInfo.payLimitInfoList.get(i).isChoose) {
                    checkedId = baseInfo.payLimitInfoList.get(i).id;
                    break;
                }
            }
        }
        PayLimitUpdateActivity.startWithCloseIcon(act, baseInfo.passwdFreePayInfo.passwdFreePayId, baseInfo.payLimitInfoList, checkedId);
    }
}
