/*
 * A transparent page hosts only a message fragment with the no-safe-phone text. The code and
 * message the fragment calls back with are handed, with this activity, to the "verifySms"
 * controller's deal, which finishes the activity.
 */
package com.netease.epay.sdk.sms;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.psw.R;

/**
 * A CBG combined payment whose account has no phone for the SMS check: the user is told, and
 * "verifySms" ends with FC1203.
 */
public class NoSmsCbgActivity extends SdkActivity {

    public static void start(FragmentActivity activity, String uuid) {
        Intent intent = new Intent(activity, NoSmsCbgActivity.class);
        intent.putExtra("uuid", uuid);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        // Only on first creation: after a recreation the fragment manager restores the fragment
        // itself, and adding it again would show two.
        if (savedInstanceState == null) {
            LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance("FC1203", getString(R.string.epaysdk_failed_no_safe_phone),
                    new OnlyMessageFragment.IOnlyMessageCallback() {
                        @Override
                        public void callback(String code, String msg) {
                            VerifySmsController controller = ControllerRouter.getController("verifySms");
                            if (controller != null) {
                                controller.deal(new BaseEvent(code, msg, NoSmsCbgActivity.this));
                            } else {
                                // Without the controller nothing else would close this page, so it
                                // finishes itself.
                                finish();
                            }
                        }
                    }), this);
        }
    }
}
