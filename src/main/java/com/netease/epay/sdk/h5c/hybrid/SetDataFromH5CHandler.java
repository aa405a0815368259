/*
 * Copies every key of the page's message into the calling params JSONObject of the controller
 * registered as "h5c", writing into that shared object in place.
 */
package com.netease.epay.sdk.h5c.hybrid;

import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.HybridHandler;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.H5CController;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The page hands data to the flow: each entry goes into the controller's calling params, which
 * the flow's pages read back (getH5cBasicInfo's localCallingParam).
 */
public class SetDataFromH5CHandler implements HybridHandler {

    @Override
    public void handle(WebView webView, String command, JSONObject data, JsCallback callback) {
        data = FinanceHandler.msgOf(data);
        H5CController controller = (H5CController) ControllerRouter.getController("h5c");
        // No controller, no calling params or no message gives code 3, and nothing is written.
        if (controller == null || controller.getCallingParams() == null || data == null) {
            callback.confirm(FinanceRep.createRep(3, command));
            return;
        }
        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
            String key = it.next();
            // opt keeps each value's type, so nested objects and arrays go in as they are, and a
            // key already present is overwritten; for example, {"a":1} over {"a":0,"b":2} leaves
            // {"a":1,"b":2}.
            LogicUtil.jsonPut(controller.getCallingParams(), key, data.opt(key));
        }
        callback.confirm(FinanceRep.createRep(0, command));
    }
}
