/*
 * Builds a two-button dialog whose texts come from an inline callback, and sends the user to the
 * fingerprint flow when the right button is pressed.
 */
package com.netease.epay.sdk.base_pay.ui;

import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;

/**
 * The dialog after a payment that invites the user to open fingerprint pay.
 */
public class FingerprintEnhanceAllureFragment extends TwoButtonMessageFragment {

    public static void show(final SdkActivity activity) {
        // Without an activity there is nothing to show the dialog in or route from, so nothing
        // happens.
        if (activity == null) {
            return;
        }
        FingerprintEnhanceAllureFragment fragment = new FingerprintEnhanceAllureFragment();
        fragment.callback = new TwoBtnFragCallback() {
            @Override
            public String getMsg() {
                return "开通指纹支付，下次支付更便捷";
            }

            @Override
            public String getLeft() {
                return "暂不开通";
            }

            @Override
            public String getRight() {
                return "立即开通";
            }

            @Override
            public void rightClick() {
                // Routes to the "finger" controller with the parameters ControllerJsonBuilder
                // builds for PAY_SUCCESS_DIALOG, from the activity passed to show.
                ControllerRouter.route("finger", activity, ControllerJsonBuilder.getFingerOpenDirectly("PAY_SUCCESS_DIALOG"), null);
            }
        };
        // Shown under the tag fingerprintEnhanceAllure.
        LogicUtil.showFragmentKeepAll(fragment, "fingerprintEnhanceAllure", activity);
    }
}
