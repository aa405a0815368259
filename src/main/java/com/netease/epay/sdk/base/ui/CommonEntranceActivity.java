/*
 * start packs the controller action name and the action class name into an Intent.
 * onCreateSdkActivity reads them back, looks up the controller through ControllerRouter, builds
 * the action by reflection and runs it. The action instance is kept for getAction, and
 * controllerAction answers getControllerAction.
 */
package com.netease.epay.sdk.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base0.R;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;

/**
 * A page without UI of its own: it runs the action named for the controller that started it.
 */
public class CommonEntranceActivity extends SdkActivity implements IPageWithoutUI {
    private static final String KEY_CONTROLLER = "controllerAction";
    private static final String KEY_ACTION = "actionClass";
    private String controllerAction;
    private AbsPreCheckAction action;

    public static void start(Context context, String controllerAction, String actionClass, String uuid) {
        Intent intent = new Intent(context, CommonEntranceActivity.class);
        intent.putExtra(KEY_CONTROLLER, controllerAction);
        intent.putExtra(KEY_ACTION, actionClass);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise
        // Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        controllerAction = getIntent().getStringExtra(KEY_CONTROLLER);
        BaseController controller = ControllerRouter.getController(controllerAction);
        try {
            // The named class must extend AbsPreCheckAction and have a public (SdkActivity,
            // BaseController) constructor. A missing class, a different constructor or a throwing
            // constructor all land in the catch.
            action = (AbsPreCheckAction) Class.forName(getIntent().getStringExtra(KEY_ACTION))
                    .getConstructor(SdkActivity.class, BaseController.class).newInstance(this, controller);
        } catch (Exception e) {
            // Any failure is reported under "EP01E5" and the page closes without running an
            // action, so action stays null.
            ExceptionUtil.handleException(e, "EP01E5");
            finish();
            return;
        }
        action.execute();
    }

    public Object getAction() {
        return action;
    }

    public void setCommonBg() {
        getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.epaysdk_window_bg)));
    }

    @Override
    public String getControllerAction() {
        return controllerAction;
    }
}
