/*
 * When run, ends the current risk challenge with a user-abort event.
 */
package com.netease.epay.sdk.risk;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.ControllerRouter;

/**
 * What leaving the risk face-check web page does: the risk challenge ends as aborted by the user.
 */
public class ExitRiskAction implements Runnable {

    @Override
    public void run() {
        RiskController controller = (RiskController) ControllerRouter.getController("risk");
        // If nothing is registered under "risk", the run does nothing. A registered controller of
        // another type would make the cast throw ClassCastException.
        if (controller != null) {
            controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT));
        }
    }
}
