/*
 * Receives page calls through the interface registered as "EPNB" and turns each JSON envelope into
 * a handler call. _callNative parses the string. handleNativeCall checks it with MoltHybrid and
 * answers rejected commands at once; otherwise it builds the handler and a callback bound to the
 * WebView. The handler runs on the WebView's thread after a rate-limit check, because
 * JavascriptInterface methods are called on a background thread.
 */
package com.netease.epay.sdk.base.hybrid.molt;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.HybridHandler;
import com.netease.epay.sdk.base.hybrid.HybridRateLimitManager;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;

import org.json.JSONObject;

public class JsBridge {

    private final WebView wv;

    private final MoltHybrid hybrid;

    public JsBridge(WebView wv, MoltHybrid hybrid) {
        this.wv = wv;
        this.hybrid = hybrid;
    }

    /**
     * 处理 JS 调用 Native 的请求
     */
    private void handleNativeCall(JSONObject jsonData) {
        String callbackId = jsonData.optString("callbackId");
        String command = jsonData.optString("command");
        // 使用方法，检查合法性
        int result = hybrid.checkValidity(jsonData);
        // A nonzero validity result becomes the reply code, so the page's callback still fires and
        // reports why the command was refused.
        if (result != 0) {
            // 不支持 hybrid 指令
            trackMoltBridgeError("EP01FB", "hybrid NOT SUPPORT: " + command);
            // 如果执行非法，需要返回回调
            JsCallback callback = hybrid.generateCallback(wv, callbackId, null, hybrid, null);
            callback.confirm(FinanceRep.createRep(result, command));
            return;
        }

        // The handler and callback are created on the bridge thread; only the rate check and
        // handling move to the WebView thread.
        final HybridHandler handler = hybrid.createHandlerByCommand(command);
        final JsCallback jsCallback = hybrid.generateCallback(wv, callbackId, null, hybrid, handler);
        wv.post(new Runnable() {
            @Override
            public void run() {
                // When HybridRateLimitManager.process returns true, the handler is skipped for
                // this call and the callback is handed to the manager instead.
                if (!HybridRateLimitManager.process(command, wv.getUrl(), jsCallback)) {
                    // Only the envelope's "data" object reaches the handler, and optJSONObject
                    // yields null when it is absent.
                    handler.handle(wv, command, jsonData.optJSONObject("data"), jsCallback);
                }
            }
        });

        LogUtil.d(MoltHybrid.TAG, "handleNativeCall: " + command + " " + callbackId);
    }

    private void trackMoltBridgeError(String errorCode, String errMsg) {
        ExceptionUtil.uploadSentry(errorCode, errMsg);
    }

    @JavascriptInterface
    public void _callNative(String envelope) {
        LogUtil.d(MoltHybrid.TAG, "callNative(len=" + (envelope == null ? 0 : envelope.length()) + "): " + envelope);
        if (envelope == null) {
            trackMoltBridgeError("EP01F9", "envelope is null");
            return;
        }
        try {
            JSONObject jsonData = new JSONObject(envelope);
            handleNativeCall(jsonData);
        } catch (Exception t) {
            trackMoltBridgeError("EP01FA", "envelope is invalid(not json: " + envelope + ")" + t.getMessage());
        }
    }

}
