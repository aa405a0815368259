/*
 * Adapts a java.net CookieHandler to OkHttp's CookieJar by delegating both calls to
 * okhttp3.JavaNetCookieJar, so cookies saved from responses are offered for later requests. When
 * the process has no default CookieHandler, this installs an accept-all CookieManager as the
 * default, and other java.net users then share it.
 */
package com.netease.epay.sdk.base.netcookie;

import android.content.Context;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The cookies of the SDK's client, kept in a java.net cookie store (shared with the default
 * CookieHandler when there is one).
 */
public class JavaNetCookieJar implements CookieJar {
    private final CookieJar delegate;

    public JavaNetCookieJar() {
        CookieHandler handler = CookieHandler.getDefault();
        // Setting the default is a process-wide side effect; a second instance reuses the handler
        // the first one installed.
        if (handler == null) {
            // A null store makes CookieManager use its in-memory default store, so cookies last
            // only as long as the process.
            handler = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault(handler);
        }
        delegate = new okhttp3.JavaNetCookieJar(handler);
    }

    public JavaNetCookieJar(Context context) {
        this();
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        delegate.saveFromResponse(url, cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return delegate.loadForRequest(url);
    }
}
