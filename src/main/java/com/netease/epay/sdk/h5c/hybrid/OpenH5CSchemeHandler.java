/*
 * Opens an Intent.ACTION_VIEW for a scheme the page sends, started from the H5CWebViewFragment so
 * the outcome returns to that fragment. Before the start, the WebView is given an
 * ActivityResultCallbackHandler holding the request code, callback and command. On success the
 * page is answered through that handler rather than here; on failure the handler is removed again
 * and code 7 is sent.
 */
package com.netease.epay.sdk.h5c.hybrid;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.hybrid.HybridHandler;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.h5c.ui.H5CWebViewFragment;
import com.netease.epay.sdk.h5c.util.ActivityResultCallbackHandler;
import com.netease.epay.sdk.h5c.view.H5cWebView;

import org.json.JSONObject;

/**
 * Opens another app by its scheme (data.scheme); the page hears when it comes back.
 */
public class OpenH5CSchemeHandler implements HybridHandler {
    /**
     * The result handler matches on this request code. Fragment request codes must fit in the
     * lower 16 bits, which this value does.
     */
    private static final int REQ_CODE_OPEN_SCHEME = 0x5c01;

    @Override
    public void handle(WebView webView, String command, JSONObject data, JsCallback callback) {
        data = FinanceHandler.msgOf(data);
        String scheme = data != null ? data.optString("scheme") : null;
        if (!(webView instanceof H5cWebView) || !(webView.getContext() instanceof FragmentActivity) || TextUtils.isEmpty(scheme)) {
            callback.confirm(FinanceRep.createRep(3, command));
            return;
        }
        // The fragment is looked up by H5CWebViewFragment.TAG; without it there is nowhere to
        // deliver the result, so the page gets code 3.
        Fragment fragment = ((FragmentActivity) webView.getContext()).getSupportFragmentManager().findFragmentByTag(H5CWebViewFragment.TAG);
        if (fragment == null) {
            callback.confirm(FinanceRep.createRep(3, command));
            return;
        }
        try {
            ((H5cWebView) webView).setPageResultCallback(new ActivityResultCallbackHandler(REQ_CODE_OPEN_SCHEME, callback, command));
            fragment.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme)), REQ_CODE_OPEN_SCHEME);
        } catch (ActivityNotFoundException e) {
            ((H5cWebView) webView).setPageResultCallback(null);
            callback.confirm(FinanceRep.createRep(7, "没有可以打开的应用", command));
        }
    }
}
