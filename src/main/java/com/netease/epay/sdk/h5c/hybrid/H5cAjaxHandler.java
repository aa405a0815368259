/*
 * Checks that the call comes from an H5cWebView and names a url, then hands the request and the
 * callback to HttpUtil.request, which sends the reply.
 */
package com.netease.epay.sdk.h5c.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.h5c.http.HttpUtil;
import com.netease.epay.sdk.h5c.msg.H5cRequestMsg;
import com.netease.epay.sdk.h5c.view.H5cWebView;

import org.json.JSONObject;

/**
 * Sends the page's request through the app (its cookies and the page's user agent); the answer
 * comes back with its status, headers and body.
 */
public class H5cAjaxHandler extends FinanceHandler<H5cRequestMsg> {

    @Override
    protected H5cRequestMsg buildMsgFromJson(JSONObject data) {
        return new H5cRequestMsg(data);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, H5cRequestMsg msg, JsCallback callback) {
        // The cast in the request needs an H5cWebView; any other WebView, or an empty url, gets
        // code 3 at once.
        if (!(webView instanceof H5cWebView) || TextUtils.isEmpty(msg.getUrl())) {
            callback.confirm(createRep(3, null));
            return;
        }
        try {
            HttpUtil.request((H5cWebView) webView, msg, callback);
        } catch (Exception e) {
            callback.confirm(createRep(3, null));
        }
    }
}
