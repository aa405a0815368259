/*
 * Static helpers for the bridge web view: appending the app's user-agent suffix, reading the
 * current URL, and converting bridge messages between JSON and objects through JsonUtil. The
 * generic parse and encode methods take a TypeToken so that the full parameterised type reaches
 * the JSON layer.
 */
package com.netease.mkey.h5.webview;

import android.app.Application;
import android.webkit.WebSettings;

import com.google.gson.reflect.TypeToken;
import com.netease.mkey.h5.jssdk.request.Request;
import com.netease.mkey.util.JsonUtil;

public class WebViewHelper {

    public static void init(Application app) {
        // Pages run in the system WebView (no X5 core ships with the app), which needs no set-up.
    }

    public static void applyUserAgent(X5JsWebView webView, UserAgentBuilder builder) {
        WebSettings settings = webView.getSettings();
        // Appends to the existing user agent rather than replacing it, so calling this twice on
        // one view adds the suffix twice.
        settings.setUserAgentString(settings.getUserAgentString() + builder.buildUserAgentSuffix());
    }

    public static String getCurrentUrl(X5JsWebView webView) {
        return webView.getUrl();
    }

    /**
     * Null when the data is no JSON object of that form.
     */
    public static <T> T parseRequest(String data, TypeToken<T> token) {
        return JsonUtil.fromJsonToken(data, token);
    }

    public static Request<?> parseBaseRequest(String data) {
        // Parses into the raw Request class, so its payload is untyped; a typed parse needs
        // parseRequest with a TypeToken.
        return JsonUtil.fromJsonClass(data, Request.class);
    }

    public static <T> String encodeResult(T result, TypeToken<T> token) {
        return JsonUtil.toJsonWithType(result, token);
    }
}
