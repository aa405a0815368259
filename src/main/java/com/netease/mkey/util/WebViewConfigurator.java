package com.netease.mkey.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;

public class WebViewConfigurator {
    private WebView webView;
    private Context context;

    /**
     * Each enable or allow method changes one group of settings and returns this, so calls can be
     * chained in any order.
     */
    public WebViewConfigurator(Context context, WebView webView) {
        this.webView = webView;
        this.context = context;

        this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.webView.getSettings().setDefaultTextEncodingName("UTF-8");

        // 设置内置的缩放控件, 控制是否支持缩放
        this.webView.getSettings().setBuiltInZoomControls(true);
    }

    public WebViewConfigurator enableCache() {
        // 设置 缓存模式
        File cache = context.getCacheDir();
        String me = null;
        // getCacheDir can return null. In that case no cache path is set, but caching is still
        // switched on.
        if (cache != null) {
            me = cache.getAbsolutePath();
        }
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // The size limit set below is 8 * 1024 * 1024 bytes, which is 8 MiB.
        if (me != null) {
            webView.getSettings().setAppCachePath(me);
        }
        // app cache 大小
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);

        // 开启 AppCache
        webView.getSettings().setAppCacheEnabled(true);

        return this;
    }

    public WebViewConfigurator allowFileAccess() {
        webView.getSettings().setAllowFileAccess(true);
        return this;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public WebViewConfigurator enableJavaScript() {
        webView.getSettings().setJavaScriptEnabled(true);
        return this;
    }

    public WebViewConfigurator enableDomStorage() {
        // 开启 DOM storage API 功能
        webView.getSettings().setDomStorageEnabled(true);

        // getDir creates the private directory if it is missing, and its path is used for web
        // databases.
        String databaseDir = context.getDir("webviewdb", Context.MODE_PRIVATE).getPath();

        // 开启 database storage API 功能
        webView.getSettings().setDatabaseEnabled(true);
        // 设置 database storage API 存储数据的路径
        webView.getSettings().setDatabasePath(databaseDir);

        return this;
    }

    /**
     * setMixedContentMode exists only from API 21, so on older devices this method changes
     * nothing.
     */
    public WebViewConfigurator allowMixedContent() {
        // apk, 5 以上应用内 webview 兼容 http 与 https 混合
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        return this;
    }

    public WebView getWebView() {
        return webView;
    }
}
