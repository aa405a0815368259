/*
 * Closes a web-based one-key add-card step and passes its outcome to native payment. When the
 * message succeeds and carries a quickPayId, handleRequest sets shared static flags, broadcasts
 * the id, stores it on the pay controller and calls next(). next() broadcasts the finish event and
 * closes the hosting activity. Other outcomes may show the error text, then finish with a null
 * quickPayId.
 */
package com.netease.epay.sdk.pay.hybrid;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.msg.OneKeyAddCardResult;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_pay.PayCrossModuleData;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;

import org.json.JSONObject;

public class OneKeyAddCardPayHandler extends FinanceHandler<OneKeyAddCardResult> {

    /**
     * Does nothing when activity is null, so no finish broadcast is sent for a WebView that is not
     * hosted in a FragmentActivity.
     */
    private void next(FragmentActivity activity, String quickPayId) {
        if (activity != null) {
            Intent intent = new Intent("action_one_key_add_card_finish");
            intent.putExtra("quickPayId", quickPayId);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            activity.finish();
        }
    }

    @Override
    protected OneKeyAddCardResult buildMsgFromJson(JSONObject json) {
        return new OneKeyAddCardResult(json);
    }

    @Override
    protected void handleRequest(WebView view, Context context, OneKeyAddCardResult msg, final JsCallback jsCallback) {
        FragmentActivity activity = (view != null && view.getContext() instanceof FragmentActivity) ? (FragmentActivity) view.getContext() : null;
        if (msg != null && msg.isSuccess() && !TextUtils.isEmpty(msg.quickPayId)) {
            PayCrossModuleData.isOnlyAddCardSucc = true;
            PayCrossModuleData.isPayMethodVerifySuccess = true;
            if (activity != null) {
                Intent intent = new Intent("com.netease.epay.sdk.add.card.suc");
                intent.putExtra("quickPayId", msg.quickPayId);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
            // With no pay controller registered, success falls through to the tail below: the
            // static flags stay set, but the finish broadcast carries a null quickPayId.
            PayController payController = (PayController) ControllerRouter.getController("pay");
            if (payController != null) {
                payController.quickPayId = msg.quickPayId;
                next(activity, msg.quickPayId);
                jsCallback.confirm(createRep(0, null));
                return;
            }
        } else if (activity != null && (msg != null && !TextUtils.isEmpty(msg.errorDesc))) {
            // 开卡统一提示失败
            ExceptionUtil.uploadSentry("EP1911_P", msg.errorDesc);
            ToastUtil.show(activity, msg.errorDesc);
        }
        // JS gets code 0 on every path; the outcome reaches native code only through the
        // broadcasts and static flags.
        jsCallback.confirm(createRep(0, null));
        next(activity, null);
    }
}
