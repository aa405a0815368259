/*
 * Hosts the account-binding web page. launch stores the form data in the intent, and the first
 * fragment receives it together with a title flag of true. The "accountBindResult" hybrid handler
 * is registered before the superclass setup runs. A user abort reports FC0000 to the
 * "queryAccountBind" controller.
 */
package com.netease.epay.sdk.bindurs.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.bindurs.hybrid.AccountBindResultHandler;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;

public class BindAccountWebActivity extends WebViewActivity {

    public static void launch(Context context, String postFormData) {
        Intent intent = new Intent(context, BindAccountWebActivity.class);
        intent.putExtra("postFormData", postFormData);
        context.startActivity(intent);
    }

    @Override
    public Fragment getFirstFragment() {
        return BindAccountWebFragment.newInstance(true, postFormData);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        // Registered ahead of super.onCreateSdkActivity, so the handler type is known before the
        // base setup starts.
        Hybrid.addHandlerType("accountBindResult", AccountBindResultHandler.class);
        super.onCreateSdkActivity(savedInstanceState);
    }

    @Override
    public void handleUserAbort() {
        // 业务结果回调
        BaseController controller = (BaseController) ControllerRouter.getController("queryAccountBind");
        // If no queryAccountBind controller is registered, the abort is not reported anywhere.
        if (controller != null) {
            controller.deal(new BaseEvent("FC0000", "用户手动退出该业务"));
        }
    }

    @Override
    public void onBackPressed() {
        // The system back press is routed through back(null) instead of the default handling.
        back(null);
    }
}
