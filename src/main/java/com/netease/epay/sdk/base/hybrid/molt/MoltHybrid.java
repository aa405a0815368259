/*
 * Hybrid implementation that registers JsBridge under the name "EPNB" and injects a bridge script
 * into the page. It also creates MoltJsCallback objects, which deliver replies through
 * window.EPNB.executeCallbacks. The script comes from hybridConfig when that gives a non-empty
 * value, and otherwise from the bundled copy. initJSBridge acts on the version argument: a
 * negative value adds the interface, 25 or less clears the injected flag, and anything above 25
 * injects the script once until the flag is cleared again.
 */
package com.netease.epay.sdk.base.hybrid.molt;

import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.hybrid.HybridHandler;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.qconfig.HybridConfig;
import com.netease.epay.sdk.base.util.LogUtil;

public class MoltHybrid extends Hybrid {

    public static final String TAG = "MoltHybrid";

    /**
     * Bundled bridge script, used whenever the config supplies none.
     */
    private final String LOCAL_JS_BRIDGE = "!function(){var e=function(){return e=Object.assign||function(e){for(var n,t=1,o=arguments.length;t<o;t++)for(var i in n=arguments[t])Object.prototype.hasOwnProperty.call(n,i)&&(e[i]=n[i]);return e},e.apply(this,arguments)};\"function\"==typeof SuppressedError&&SuppressedError;var n,t=\"3\",o=navigator.userAgent,i=!!(null===(n=window.webkit)||void 0===n?void 0:n.messageHandlers)&&/(iPhone|iPad|iPod|iOS)/gi.test(o);function a(e){var n=\"sentry\";try{i?window.webkit.messageHandlers.epaySentry.postMessage({errorMessage:e,version:\"0.0.1\",command:n,callbackId:n,v:t}):window.EPNB._callNative(JSON.stringify({command:n,callbackId:n,data:{msg:{errorMessage:e,version:\"0.0.1\"},v:t}}))}catch(e){console.error(null==e?void 0:e.message)}}var s,r,c=function(){function n(){this.callbacks={}}return n.prototype.callNative=function(n,o,s){void 0===s&&(s={});try{var r=this.createUniqueID();if(\"string\"!=typeof n)return void a(\"command must be string\");if(o&&\"function\"!=typeof o)return void a(\"callback must be function\");for(var c in s)if(s.hasOwnProperty(c)&&\"function\"==typeof s[c]){var d=this.createUniqueID();this.setCallbacks(d,s[c]),s[c]=d}i?window.webkit.messageHandlers.epayJsToOC.postMessage(e(e({command:n,callbackId:r},s),{v:t})):window.EPNB._callNative(JSON.stringify({command:n,callbackId:r,data:{msg:s,v:t}})),this.setCallbacks(r,o)}catch(e){a(null==e?void 0:e.message)}},n.prototype.setCallbacks=function(e,n){n&&\"function\"==typeof n&&(this.callbacks[e]?this.callbacks[e].push(n):this.callbacks[e]=[n])},n.prototype.executeCallbacks=function(e,n){void 0===n&&(n={});try{var t=this.callbacks[e];if(null==t?void 0:t.length){\"string\"==typeof n&&(n=JSON.parse(n)),t.forEach((function(e){e&&e(n)}));var o=n.isPermanent;void 0===o||o||delete this.callbacks[e]}}catch(e){a(null==e?void 0:e.message)}},n.prototype.createUniqueID=function(){return Math.random().toString(36).substring(2,15)+ +new Date},n}();if(!(null===(s=window.EPNB)||void 0===s?void 0:s.invoke)||!(null===(r=window.NEJB)||void 0===r?void 0:r.invoke)){window.EPNB||(window.EPNB={}),window.NEJB||(window.NEJB={}),window.NEJB.version=window.EPNB.version=\"0.0.1\";var d=new c,l=d.callNative.bind(d),v=d.executeCallbacks.bind(d);function w(){window._webViewEPNBReady=!0,window._webViewNEJBReady=!0,document.dispatchEvent(new Event(\"EPNBReady\")),document.dispatchEvent(new Event(\"NEJBReady\"))}function u(){document.removeEventListener(\"DOMContentLoaded\",u,!1),window.removeEventListener(\"load\",u,!1),w()}window.EPNB.invoke=l,window.EPNB.executeCallbacks=v,window.NEJB.invoke=l,window.NEJB.executeCallbacks=v,/complete|loaded|interactive/.test(document.readyState)&&document.body?w():(document.addEventListener(\"DOMContentLoaded\",u,!1),window.addEventListener(\"load\",u,!1))}}();\n";

    /**
     * Shared across initJSBridge calls. Trace: versions 10, 50, 80 inject once, at 50; a later 10
     * clears the flag, so a following 60 injects again.
     */
    private boolean bridgeJsInjected = false;

    private String getBridgeCode() {
        // With no config loaded, the bundled script is the only source.
        if (hybridConfig == null) {
            return LOCAL_JS_BRIDGE;
        } else {
            String v3JsBridge = hybridConfig.getV3JsBridge();
            // 如果 Qconfig 中有数据，就用最新版
            if (!TextUtils.isEmpty(v3JsBridge)) {
                return v3JsBridge;
            } else {
                return LOCAL_JS_BRIDGE;
            }
        }
    }

    /**
     * 生成 Callback 回调
     *
     * @param wv       webView
     * @param callBack 回调函数
     * @return CallBack Hybrid 回调
     */
    @Override
    public JsCallback generateCallback(WebView wv, String callBack, JsPromptResult result, Hybrid hybrid, HybridHandler handler) {
        // The result and hybrid arguments are ignored; every callback is bound to this instance
        // and the given handler.
        return new MoltJsCallback(callBack, wv, this, handler);
    }

    /**
     * 桥接 Native 与 H5
     *
     * @param wv webView
     * @param version webView 注入的版本号
     */
    @Override
    public void initJSBridge(WebView wv, int version) {
        if (wv == null) {
            return;
        }
        // 添加 jsInterface
        if (version < 0) {
            // A negative version also falls into the ≤25 branch below, so registering the
            // interface always clears the injected flag too.
            wv.addJavascriptInterface(new JsBridge(wv, this), "EPNB");
        }

        if (version <= 25) {
            bridgeJsInjected = false;
        } else if (!bridgeJsInjected) {
            // 注入本地 jsBridge
            LogUtil.d(TAG, "injectLocalBridge: " + version);
            bridgeJsInjected = true;
            injectLocalBridge(wv);
        }
    }

    /**
     * 注入本地 jsBridge
     *
     * @param webView webView
     */
    public void injectLocalBridge(WebView webView) {
        // Prepends the "javascript:" scheme to the chosen script; the evaluation result is only
        // logged.
        webView.evaluateJavascript("javascript:" + getBridgeCode(), result -> {
            LogUtil.d("SDK.H5C", "injectLocalBridge: " + result);
        });
    }

}
