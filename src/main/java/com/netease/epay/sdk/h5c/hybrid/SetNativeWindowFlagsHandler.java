/*
 * Adds or clears FLAG_SECURE and FLAG_KEEP_SCREEN_ON on the hosting Activity's window, with one
 * setFlag call for each key the message carries.
 */
package com.netease.epay.sdk.h5c.hybrid;

import android.app.Activity;
import android.view.WindowManager;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.HybridHandler;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;

import org.json.JSONObject;

/**
 * Sets the page's window flags: secure (no screenshots) and keepScreenOn.
 */
public class SetNativeWindowFlagsHandler implements HybridHandler {

    @Override
    public void handle(WebView webView, String command, JSONObject data, JsCallback callback) {
        data = FinanceHandler.msgOf(data);
        if (webView == null || !(webView.getContext() instanceof Activity) || data == null) {
            callback.confirm(FinanceRep.createRep(3, command));
            return;
        }
        Activity activity = (Activity) webView.getContext();
        // A key that is absent leaves its flag as it was, while a key that is present but not a
        // boolean reads as false and clears it. For example, {"secure":true} adds FLAG_SECURE and
        // leaves keepScreenOn untouched.
        if (data.has("secure")) {
            setFlag(activity, WindowManager.LayoutParams.FLAG_SECURE, data.optBoolean("secure"));
        }
        if (data.has("keepScreenOn")) {
            setFlag(activity, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, data.optBoolean("keepScreenOn"));
        }
        callback.confirm(FinanceRep.createRep(0, command));
    }

    /**
     * Changes only the given flag bit; other window flags stay as they are.
     */
    private static void setFlag(Activity activity, int flag, boolean on) {
        if (on) {
            activity.getWindow().addFlags(flag);
        } else {
            activity.getWindow().clearFlags(flag);
        }
    }
}
