/*
 * Reads one value from the app-side H5cStorage for a key the page sends, and replies with the key
 * and the value. FinanceHandler turns the JSON into an H5cStorageMsg through buildMsgFromJson and
 * then calls handleRequest.
 */
package com.netease.epay.sdk.h5c.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.h5c.msg.H5cStorageMsg;
import com.netease.epay.sdk.h5c.storage.H5cStorage;

import org.json.JSONObject;

public class GetH5CStorageHandler extends FinanceHandler<H5cStorageMsg> {

    @Override
    protected H5cStorageMsg buildMsgFromJson(JSONObject data) {
        return new H5cStorageMsg(data);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, H5cStorageMsg msg, JsCallback callback) {
        if (context == null || TextUtils.isEmpty(msg.getKey())) {
            callback.confirm(createRep(3, null));
            return;
        }
        // get fills msg.value in place, so the value is read from the same msg right after.
        H5cStorage.get(context).get(msg);
        JSONObject result = new JSONObject();
        LogicUtil.jsonPut(result, "key", msg.getKey());
        LogicUtil.jsonPut(result, "value", msg.value);
        callback.confirm(createRep(0, result));
    }
}
