package com.netease.mkey.util;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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

    /**
     * Pages may be zoomed with a pinch.
     */
    public WebViewConfigurator enableZoom() {
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        return this;
    }

    /**
     * The page settings the app's pages take: JavaScript, and DOM storage with its databases.
     */
    public WebViewConfigurator setupSettings() {
        enableJavaScript();
        enableDomStorage();
        return this;
    }

    /**
     * Adds the app's package name and version to the WebView's user agent, so pages can tell the
     * app from a browser.
     */
    public WebViewConfigurator setupUserAgent() {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        WebSettings settings = webView.getSettings();
        settings.setUserAgentString(settings.getUserAgentString() + " " + context.getPackageName() + "/" + version);
        return this;
    }

    /**
     * A file the page links to for download is handed to the device's viewer for its address,
     * which downloads it; with none, nothing happens.
     */
    public WebViewConfigurator setupDownloads() {
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        return this;
    }

    /**
     * Plain clients, so links open inside the WebView and not in a browser; a screen may set its
     * own afterwards.
     */
    public WebViewConfigurator setupClient() {
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        return this;
    }

    public WebView getWebView() {
        return webView;
    }
}
