/*
 * Host page that hands itself to the risk controller once it is created, so the controller can
 * show its challenge on it.
 */
package com.netease.epay.sdk.risk.ui;

import android.os.Bundle;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.RiskController;

/**
 * The transparent page the risk challenge's dialogs stand on; the controller shows its page once
 * this one is created.
 */
public class RiskActivity extends SdkActivity {

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        RiskController controller = (RiskController) ControllerRouter.getController("risk");
        // With no risk controller registered there is nothing to show, so the page closes itself
        // at once.
        if (controller != null) {
            controller.onActivityCreated(this);
        } else {
            finish();
        }
    }
}
