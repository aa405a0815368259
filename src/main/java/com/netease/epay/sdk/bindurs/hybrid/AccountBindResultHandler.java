/*
 * Receives the binding page's result through the web bridge, hands it to the running
 * queryAccountBind controller and always confirms to the page.
 */
package com.netease.epay.sdk.bindurs.hybrid;

import android.content.Context;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.msg.BusinessResultBaseMsg;
import com.netease.epay.sdk.bindurs.QueryAccountBindInfoController;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

/**
 * The binding web page's answer ("accountBindResult"): its result ends "queryAccountBind".
 */
public class AccountBindResultHandler extends FinanceHandler<BusinessResultBaseMsg> {

    @Override
    protected void handleRequest(WebView webView, Context context, BusinessResultBaseMsg msg, JsCallback jsCallback) {
        // The activity is found only when the WebView's context is a FragmentActivity; otherwise
        // the event carries null.
        FragmentActivity activity = (webView != null && webView.getContext() instanceof FragmentActivity) ?
                (FragmentActivity) webView.getContext() : null;
        QueryAccountBindInfoController controller = ControllerRouter.getController("queryAccountBind");
        if (msg != null && controller != null) {
            if (msg.isSuccess()) {
                // The flag must be set before deal, since deal copies bindUrsAccount into the
                // result it reports.
                controller.updateSupportBindAcountFlag();
            }
            controller.deal(msg.toBaseEvent(activity));
        }
        // Confirmed with code 0 even when there was no message or no running controller.
        jsCallback.confirm(createRep(0, null));
    }

    @Override
    protected BusinessResultBaseMsg buildMsgFromJson(JSONObject jsonObject) {
        return new BusinessResultBaseMsg(jsonObject);
    }
}
