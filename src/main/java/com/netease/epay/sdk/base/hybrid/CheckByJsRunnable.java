/*
 * Runs a JavaScript check on a WebView and, when the script reports a white screen, sends an event
 * to Sentry with environment details and the WebView's back/forward history; otherwise it only
 * logs. attach must set the script and URL before run, or run does nothing.
 */
package com.netease.epay.sdk.base.hybrid;

import android.webkit.WebView;

import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SentryUploadUtil;
import com.netease.epay.sdk.host.HostChecker;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

class CheckByJsRunnable implements Runnable {
    private String jsCheckScript;
    private String url;
    /**
     * Held weakly so a pending check does not keep a discarded WebView alive; once it is
     * collected, run is a no-op.
     */
    private WeakReference<WebView> webViewWeakReference;

    CheckByJsRunnable(WebView webView) {
        webViewWeakReference = new WeakReference<>(webView);
    }

    /**
     * The values are read when run executes, so a later attach replaces the script and URL for the
     * next run.
     */
    public void attach(String jsCheckScript, String url) {
        this.jsCheckScript = jsCheckScript;
        this.url = url;
    }

    @Override
    public void run() {
        WebView webView = webViewWeakReference.get();
        if (webView != null && jsCheckScript != null && url != null) {
            webView.evaluateJavascript(jsCheckScript, result -> {
                handleWhiteScreenResult(webView, result);
            });
        }
    }

    private void handleWhiteScreenResult(WebView webView, String result) {
        // parseBoolean is true only for "true" in any case, so a JSON-encoded string such as
        // "\"true\"", "null" or an error counts as not white.
        boolean isWhite = Boolean.parseBoolean(result);
        if (isWhite) {
            LogUtil.d("js检测H5为【白屏】" + url);
            JSONObject jsonObject = new JSONObject();
            LogicUtil.jsonPut(jsonObject, "testEnv", SdkConfig.isTestUrl());
            LogicUtil.jsonPut(jsonObject, "targetVerEnv", String.valueOf(HostChecker.targetSdkVersion));
            LogicUtil.jsonPut(jsonObject, "snapshot", Boolean.FALSE);
            LogicUtil.jsonPut(jsonObject, "errorCode", "FC001A");
            LogicUtil.jsonPut(jsonObject, "errorDes", "js检测H5为【白屏】");
            LogicUtil.jsonPut(jsonObject, "url", url);
            LogicUtil.jsonPut(jsonObject, "action", "whiteScreen");
            SentryUploadUtil.send2Sentry(Hybrid.getBackForwardList(webView).toString(), jsonObject);
        } else {
            LogUtil.d("js检测H5为非白屏:" + url);
        }
    }
}
