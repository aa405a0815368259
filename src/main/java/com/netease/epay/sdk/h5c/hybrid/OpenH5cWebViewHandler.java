/*
 * Launches a new H5CWebViewActivity from the one that asks, carrying over its controller id so
 * both pages share one flow. The new page gets an H5cPageConfig built from the message.
 */
package com.netease.epay.sdk.h5c.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.HybridHandler;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.h5c.ui.H5CWebViewActivity;
import com.netease.epay.sdk.h5c.ui.H5cPageConfig;

import org.json.JSONObject;

/**
 * Opens a new H5C page (its url or html, its title bar and the data handed to it) in the same
 * flow as the page that asks.
 */
public class OpenH5cWebViewHandler implements HybridHandler {

    @Override
    public void handle(WebView webView, String command, JSONObject data, JsCallback callback) {
        data = FinanceHandler.msgOf(data);
        Context context = webView != null ? webView.getContext() : null;
        String url = data != null ? data.optString("url") : null;
        String html = data != null ? data.optString("html") : null;
        // Needs the WebView to live in an H5CWebViewActivity and either a url or html. A null
        // message leaves both null, so it fails here, which is what makes the data reads below
        // safe from a null message.
        if (!(context instanceof H5CWebViewActivity) || (TextUtils.isEmpty(url) && TextUtils.isEmpty(html))) {
            callback.confirm(FinanceRep.createRep(3, "参数不对", command));
            return;
        }
        // By default the title bar is hidden, back is shown and close is hidden. html is kept even
        // when empty, since optString gives an empty string for a missing key.
        H5cPageConfig config = new H5cPageConfig(data.optBoolean("titleVisible", false));
        config.showBack = data.optBoolean("showBack", true);
        config.showClose = data.optBoolean("showClose", false);
        config.title = data.optString("title");
        config.html = html;
        config.pageInitDta = data.optString("pageInitData");
        H5CWebViewActivity.launch(((H5CWebViewActivity) context).getH5cControllerId(), context, url, config);
        callback.confirm(FinanceRep.createRep(0, command));
    }
}
