/*
 * Ties together the web acceleration features: init records the application and offline-package
 * flags, start then runs WebView pre-creation, DNS prefetch and page preload as the config enables
 * them, initOfflinePkg and interceptRequest route resource requests through an offline package
 * manager, and destroy tears each part down.
 */
package com.netease.epay.sdk.h5c.turbo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.netease.epay.sdk.h5c.AbsWebTurbo;
import com.netease.epay.sdk.h5c.WebTurboConfig;
import com.netease.epay.sdk.h5c.turbo.offlinepkg.OfflinePkgManager;

@Keep
public class H5CWebTurbo extends AbsWebTurbo {
    private Application application;
    private H5CDnsPrefetch dnsPrefetch = new H5CDnsPrefetch();
    private H5CWebResourcePreload webResourcePreload = new H5CWebResourcePreload();

    private boolean enableOfflinePkg;
    private boolean enableOfflinePkgPrefetch;

    private OfflinePkgManager offlinePkgManager;

    @Keep
    public H5CWebTurbo() {
    }

    @Keep
    @Override
    public void destroy() {
        H5CWebViewCacheHolder.getInstance().destroy();
        // After destroy, dnsPrefetch and webResourcePreload are null, so a later start skips them
        // but still prepares the shared WebView cache.
        dnsPrefetch = null;
        if (webResourcePreload != null) {
            webResourcePreload.destroy();
            webResourcePreload = null;
        }

        if (offlinePkgManager != null) {
            offlinePkgManager.destroy();
            offlinePkgManager = null;
        }
    }

    @Keep
    @Override
    public void init(Context context, WebTurboConfig config) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        // A null config leaves application unset, which makes every later start return early.
        if (config == null) {
            return;
        }

        this.application = (Application) context.getApplicationContext();

        this.enableOfflinePkg = config.enableOfflinePkg;
        this.enableOfflinePkgPrefetch = config.enableOfflinePkgPrefetch;
    }

    @Override
    public void initOfflinePkg(Activity activity) {
        // enableOfflinePkg is only set by init, so calling this before init does nothing.
        if (!enableOfflinePkg) {
            return;
        }

        offlinePkgManager = new OfflinePkgManager();
        offlinePkgManager.init(activity, enableOfflinePkgPrefetch);
    }

    @Override
    public WebResourceResponse interceptRequest(WebView webView, String url, String type) {
        // Null when offline packages are off or initOfflinePkg has not run yet.
        if (offlinePkgManager != null) {
            return offlinePkgManager.interceptRequest(webView, url, type);
        }
        return null;
    }

    @Keep
    @Override
    public void start(WebTurboConfig config) {
        if (config == null) {
            return;
        }

        // start depends on init having stored the application; without it nothing is prepared.
        if (application == null) {
            return;
        }

        // Called on every start, even with enableWebViewPrepare false, so the holder's switch
        // always mirrors the latest config.
        H5CWebViewCacheHolder.getInstance().prepare(application, config.enableWebViewPrepare);
        if (config.enableDnsPrefetch) {

            if (dnsPrefetch != null) {
                dnsPrefetch.start(config.prefetchDomainList);
            }
        }

        if (config.enableWebResourcePreload) {
            if (webResourcePreload != null) {
                webResourcePreload.start(application);
            }
        }
    }
}
