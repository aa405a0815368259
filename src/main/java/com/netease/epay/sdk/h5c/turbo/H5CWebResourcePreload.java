/*
 * Loads one preload page in a hidden WebView when the main thread is idle: the constructor points
 * the URL at the configured host, start schedules a one-shot idle task, preload creates or reuses
 * the background view, and destroy releases it.
 */
package com.netease.epay.sdk.h5c.turbo;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.h5c.view.H5cWebView;

/**
 * Android WebView 加速⼯具 - 资源预加载
 */
public class H5CWebResourcePreload {
    public static final String TAG = "H5CWebResourcePreload";

    private String prloadResUrl = "https://wallet.example/h5Main/transferPage/preload";

    /**
     * 后台WebView，仅用于预加载
     */
    private H5cWebView backStageWebView = null;

    public H5CWebResourcePreload() {
        // Rewritten once here, so a later change of SdkConfig's URL does not affect this instance.
        prloadResUrl = rebuildUrl(prloadResUrl);
    }

    private boolean preloadIdleOnMain(Context context) {
        preload(context);
        // Returning false removes the IdleHandler after this run, so the page loads once per start
        // call.
        return false;
    }

    private boolean preloadIdleOnQueue(Context context) {
        preload(context);
        return false;
    }

    private void preload(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        try {
            LogUtil.i("start load resource: %s", prloadResUrl);
            WebView webView = backStageWebView;
            if (webView == null) {
                // Created lazily over a MutableContextWrapper around the application context
                // passed by start; a second preload only reloads the URL in the same view.
                webView = backStageWebView = new H5cWebView(new MutableContextWrapper(context));
                webView.loadUrl(prloadResUrl);
            } else {
                webView.loadUrl(prloadResUrl);
            }

        } catch (Throwable e) {
            ExceptionUtil.handleException(e, "EP5C72");
        }
    }

    public void destroy() {
        try {
            LogUtil.i("destroy H5CWebResourcePreload");
            if (backStageWebView != null) {
                backStageWebView.removeAllViews();
                backStageWebView.destroy();
                backStageWebView = null;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }

    }

    public String rebuildUrl(String url) {
        try {
            if (!SdkConfig.getUrl().startsWith("https://wallet.example/") && url.startsWith("https://wallet.example/")) {
                // test 或 beta 环境，需要转成实际环境
                url = url.replace("wallet.example", Uri.parse(SdkConfig.getUrl()).getHost());
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return url;
    }

    public void start(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        LogUtil.i("start H5CWebResourcePreload: %s", Thread.currentThread());

        context = context.getApplicationContext();

        //在空闲时机执行预热
        Context finalContext = context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Looper.myQueue().addIdleHandler(() -> preloadIdleOnMain(finalContext));
        } else {
            // From a background thread the main queue is reachable only on API 23 and above, so on
            // older devices start schedules nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Looper.getMainLooper().getQueue().addIdleHandler(() -> preloadIdleOnQueue(finalContext));
            }
        }
    }
}
