/*
 * Bridges a JS message to the native flow. The JSON is wrapped into a BusinessResultBaseMsg and
 * the page is answered. The message is then turned into an event for the "h5onlinebank"
 * controller.
 */
package com.netease.epay.sdk.pay.hybrid;

import android.content.Context;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.msg.BusinessResultBaseMsg;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

/**
 * "cyberBankPayResult": the bank page's pay result (code 0 paid, else its code and message), handed
 * to the "h5onlinebank" controller. A call without data is answered 3 and ends nothing.
 */
public class H5BankPayResultHandler extends FinanceHandler<BusinessResultBaseMsg> {

    @Override
    protected BusinessResultBaseMsg buildMsgFromJson(JSONObject json) {
        return json == null ? null : new BusinessResultBaseMsg(json);
    }

    @Override
    protected void handleRequest(WebView view, Context context, BusinessResultBaseMsg msg, JsCallback jsCallback) {
        // A null message comes only from a null JSON in buildMsgFromJson.
        if (msg == null) {
            jsCallback.confirm(createRep(3, null));
            return;
        }
        // The page is answered 0 before the controller runs, so it gets its reply even when no
        // controller is registered.
        jsCallback.confirm(createRep(0, null));
        BaseController controller = ControllerRouter.getController("h5onlinebank");
        if (controller != null) {
            // The event gets the real context only when it is a FragmentActivity; otherwise it is
            // built with a null activity.
            Context page = getRealContext(context);
            controller.deal(msg.toBaseEvent(page instanceof FragmentActivity ? (FragmentActivity) page : null));
        }
    }
}
