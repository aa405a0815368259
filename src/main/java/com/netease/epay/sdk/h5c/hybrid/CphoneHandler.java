/*
 * Starts a "cphone" controller check from a page request, acknowledging it with code 0 at once
 * and, when needResult is set, later reporting checkSuccess through a callback named by the
 * message.
 */
package com.netease.epay.sdk.h5c.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.msg.CphoneMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class CphoneHandler extends FinanceHandler<CphoneMsg> {
    @Override
    protected CphoneMsg buildMsgFromJson(JSONObject jsonObject) {
        return new CphoneMsg(jsonObject);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, CphoneMsg msg, JsCallback callback) {
        if (msg == null) {
            callback.confirm(FinanceRep.createRep(3, null, command));
        } else {
            // The immediate code 0 only confirms receipt; the check result goes to a separate
            // callback derived from msg.callback.
            callback.confirm(FinanceRep.createRep(0, null, command));
            checkPhone(context, msg, callback.newInstance(msg.callback));
        }
    }

    private void checkPhone(Context context, CphoneMsg msg, final JsCallback internalCallback) {
        JSONObject json = new JSONObject();
        try {
            json.put("payMethod", msg.payMethod);
            json.put("quickPayId", msg.quickPayId);
            json.put("businessId", msg.businessId);
            json.put("needResult", msg.needResult);
            json.put("timeout", msg.timeout);
        } catch (JSONException e) {
            ExceptionUtil.handleException(e, "EP1907");
        }
        final boolean needResult = msg.needResult;
        ControllerRouter.route("cphone", context, json, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult bean) {
                // With needResult false no result is ever delivered; a null bean still yields code
                // 0, but with no checkSuccess key.
                if (needResult && internalCallback != null) {
                    JSONObject result = new JSONObject();
                    if (bean != null) {
                        LogicUtil.jsonPut(result, "checkSuccess", bean.isSuccess);
                    }
                    internalCallback.confirm(createRep(0, result));
                }
            }
        });
    }
}
