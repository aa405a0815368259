/*
 * Closes the native card-binding screen when the H5 page reports that one-key binding has ended.
 * buildMsgFromJson turns the JS arguments into a OneKeyAddCardResult. When both the message and a
 * FragmentActivity host exist, handleRequest shows any failure text as a toast. Then, if a "card"
 * controller is registered, it calls next to broadcast the result locally and finish the activity.
 * After these checks, whatever their outcome, the JS side is answered with code 0.
 */
package com.netease.epay.sdk.card.hybrid;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.msg.OneKeyAddCardResult;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

/**
 * @description：一键绑卡结束后，H5调用sdk，结束原生绑卡界面
 */

public class OneKeyAddCardHandler extends FinanceHandler<OneKeyAddCardResult> {

    @Override
    protected void handleRequest(WebView webView, Context context, OneKeyAddCardResult msg, JsCallback jsCallback) {
        // Only a WebView whose own context is a FragmentActivity qualifies; any other context
        // gives null, and nothing is shown or closed.
        FragmentActivity activity = (webView != null && webView.getContext() instanceof FragmentActivity) ?
                (FragmentActivity) webView.getContext() : null;
        if (msg != null && activity != null) {
            // The error text is read only from failed results, so a success never shows a toast
            // even if it carries an errorDesc.
            String errorDesc = msg.isSuccess() ? null : msg.errorDesc;
            if (!TextUtils.isEmpty(errorDesc)) {
                ToastUtil.show(activity, errorDesc);
            }
            AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
            if (controller != null) {
                // A failure and a success with an empty quickPayId both broadcast null.
                if (msg.isSuccess() && !TextUtils.isEmpty(msg.quickPayId)) {
                    next(activity, msg.quickPayId);
                } else {
                    next(activity, null);
                }
            }
        }
        jsCallback.confirm(createRep(0, null));
    }

    @Override
    protected OneKeyAddCardResult buildMsgFromJson(JSONObject jsonObject) {
        return new OneKeyAddCardResult(jsonObject);
    }

    protected void next(FragmentActivity activity, String quickPayId) {
        Intent intent = new Intent("action_one_key_add_card_finish");
        intent.putExtra("quickPayId", quickPayId);
        // The broadcast goes out before finish, so local receivers hear about the result while
        // this activity still exists.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        activity.finish();
    }
}
