/*
 * Uploads a page error through ExceptionUtil.uploadSentry. It sends errorMessage as the message,
 * and every key of the page's message plus the WebView's url as extras.
 */
package com.netease.epay.sdk.h5c.hybrid;

import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.HybridHandler;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.util.ExceptionUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reports an error the page (or its bridge script) met: its errorMessage and the rest of the message.
 */
public class SentryHandler implements HybridHandler {

    @Override
    public void handle(WebView webView, String command, JSONObject data, JsCallback callback) {
        data = FinanceHandler.msgOf(data);
        JSONObject msg = data != null ? data : new JSONObject();
        Map<String, String> extra = new HashMap<>(8);
        // Every value goes in through optString, so nested objects and numbers become their string
        // form.
        for (Iterator<String> it = msg.keys(); it.hasNext(); ) {
            String key = it.next();
            extra.put(key, msg.optString(key));
        }
        if (webView != null) {
            // This is put after the loop, so it replaces any url key the page sent.
            extra.put("url", webView.getUrl());
        }
        ExceptionUtil.uploadSentry("EP5C86", msg.optString("errorMessage"), extra);
        // Code 0 is replied whatever the message held, even when there was none.
        callback.confirm(FinanceRep.createRep(0, command));
    }
}
