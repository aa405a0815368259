/*
 * Sets, reads and expires cookies for the SDK server URL from SdkConfig through the WebView
 * CookieManager. setCookie records each name it sets in h5cCookies, and clearH5cCookie expires
 * exactly those names and then forgets them. Only cookies set since the last clear are therefore
 * removed. clearPreviousEpayCookie expires names taken from a config instead. Every operation
 * catches its own exceptions and reports them with its own code, so callers never see a failure.
 */
package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.netease.epay.sdk.base.core.SdkConfig;

import com.netease.epay.sdk.base.qconfig.CookieClearConfig;

import java.util.HashSet;
import java.util.Set;

/**
 * The cookies of the SDK's web pages, set on the SDK server's domain.
 */
public class CookieUtil {
    /**
     * Lives for the whole process. A name set twice is kept once, and names stay until
     * clearH5cCookie succeeds.
     */
    private static final Set<String> h5cCookies = new HashSet<>();

    private static String domainUrl() {
        return SdkConfig.getUrl();
    }

    public static void setCookie(Context context, WebView webView, String name, String value) {
        try {
            CookieManager manager = CookieManager.getInstance();
            manager.setAcceptCookie(true);
            if (webView != null) {
                manager.setAcceptThirdPartyCookies(webView, true);
            }
            manager.setCookie(domainUrl(), name + "=" + value + "; path=/; domain=" + Uri.parse(domainUrl()).getHost());
            manager.flush();
            // The name is recorded only after setCookie has returned without throwing.
            h5cCookies.add(name);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0190");
        }
    }

    public static void setEpayCookie(Context context, WebView webView, String name, String value) {
        setCookie(context, webView, name, value);
    }

    /**
     * Expires the cookies that the config names (left by earlier versions).
     */
    public static void clearPreviousEpayCookie(CookieClearConfig config) {
        if (config == null || config.cookieNames.isEmpty()) {
            return;
        }
        try {
            CookieManager manager = CookieManager.getInstance();
            for (String name : config.cookieNames) {
                // An empty value with max-age=0 expires the cookie. No domain attribute is given
                // here, unlike in clearH5cCookie.
                manager.setCookie(domainUrl(), name + "=; path=/; max-age=0");
            }
            manager.flush();
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0193");
        }
    }

    public static String readEpayCookie(Context context, String name) {
        try {
            String cookies = CookieManager.getInstance().getCookie(domainUrl());
            if (TextUtils.isEmpty(cookies)) {
                return null;
            }
            // The header has the form "n1=v1; n2=v2". Splitting each pair at the first "=" only
            // keeps any "=" inside the value, so reading "t" from "a=1; t=x=y" gives "x=y". The
            // first match wins, and no match gives null.
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(name)) {
                    return pair[1];
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0191");
        }
        return null;
    }

    /**
     * Expires the cookies the SDK set for its web pages.
     */
    public static void clearH5cCookie() {
        try {
            CookieManager manager = CookieManager.getInstance();
            // Uses the same path and domain as setCookie, so the expiry reaches the cookie that
            // was set.
            for (String name : h5cCookies) {
                manager.setCookie(domainUrl(), name + "=; path=/; max-age=0; domain=" + Uri.parse(domainUrl()).getHost());
            }
            manager.flush();
            // Names are forgotten only after every expiry and the flush have gone through. If one
            // of them throws, the names stay for the next call.
            h5cCookies.clear();
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0192");
        }
    }
}
