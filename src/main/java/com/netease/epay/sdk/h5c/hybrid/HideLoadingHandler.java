/*
 * Dismisses the SDK's loading at once through the LoadingHandler singleton, for the
 * FragmentActivity that hosts the WebView.
 */
package com.netease.epay.sdk.h5c.hybrid;

import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.hybrid.HybridHandler;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.network.LoadingHandler;

import org.json.JSONObject;

/**
 * Hides the SDK's native loading (shown by showLoading or for the page's first load).
 */
public class HideLoadingHandler implements HybridHandler {

    @Override
    public void handle(WebView webView, String command, JSONObject data, JsCallback callback) {
        // LoadingHandler works on a FragmentActivity, so a WebView hosted elsewhere, or no WebView
        // at all, gets code 3 and nothing is dismissed.
        if (webView == null || !(webView.getContext() instanceof FragmentActivity)) {
            callback.confirm(FinanceRep.createRep(3, command));
            return;
        }
        LoadingHandler.getInstance().dismissRightNow((FragmentActivity) webView.getContext());
        // Code 0 is sent even when no loading was shown.
        callback.confirm(FinanceRep.createRep(0, command));
    }
}
