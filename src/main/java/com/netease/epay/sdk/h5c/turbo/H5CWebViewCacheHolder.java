/*
 * Keeps at most one pre-built H5cWebView, created over the application context during main-thread
 * idle time, and hands it to a caller after rebasing it onto the caller's context. prepare sets
 * the enable switch and schedules the pre-build, preInitWebView builds the view, obtain returns
 * the cached or a newly built view, and destroy releases the view and turns the switch off. When
 * the switch is off, obtain simply constructs a plain H5cWebView for each call.
 */
package com.netease.epay.sdk.h5c.turbo;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.h5c.view.H5cWebView;

public class H5CWebViewCacheHolder {

    public static final String TAG = "H5CWebViewCacheHolder";

    // 单例
    private static H5CWebViewCacheHolder instance;

    // 可复用的WebView
    private H5cWebView reusableWebView = null;
    /**
     * Set by prepare, cleared by destroy or by a failed pre-build; obtain reads it to choose
     * between the cache path and plain construction.
     */
    private boolean enableWebViewPrepare = false;

    private boolean preInitIdleOnMain(Context context) {
        preInitWebView(context);

        // Returning false unregisters the IdleHandler, so each prepare pre-builds at most once.
        return false;
    }

    private boolean preInitIdleOnQueue(Context context) {
        preInitWebView(context);

        return false;
    }

    private H5cWebView create(MutableContextWrapper mutableContextWrapper) {
        return new H5cWebView(mutableContextWrapper);
    }

    public static H5CWebViewCacheHolder getInstance() {
        if (instance != null) {
            return instance;
        }

        // Checked again inside the lock so two threads that both saw null create only one holder.
        synchronized (H5CWebViewCacheHolder.class) {
            if (instance == null) {
                instance = new H5CWebViewCacheHolder();
            }
        }

        return instance;
    }

    private void preInitWebView(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        // An existing view is kept, so a second prepare before any obtain builds nothing new.
        if (reusableWebView != null) {
            return;
        }

        LogUtil.i("start create H5CWebView");
        try {
            reusableWebView = create(new MutableContextWrapper(context));
            LogUtil.i("create H5CWebView success");
        } catch (Throwable t) {
            reusableWebView = null;
            // 降级，后续使用时直接通过 new H5cWebView()
            this.enableWebViewPrepare = false;
            LogUtil.e(TAG, "preInitWebView failed, disable webview prepare. error: %s", t.getMessage());
            ExceptionUtil.handleException(t, "EP5C87");
        }
    }

    public void destroy() {
        try {
            LogUtil.i("destroy H5CWebViewCacheHolder");
            if (reusableWebView != null) {
                reusableWebView.removeAllViews();
                reusableWebView.destroy();
                reusableWebView = null;
            }
            // Turning the switch off means obtain builds plain views until prepare is called
            // again.
            this.enableWebViewPrepare = false;
        } catch (Throwable e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    /**
     * The cached WebView is returned while its base context is still the application; once handed
     * out it is rebased onto the caller and no longer held here, so later calls create a fresh
     * view.
     */
    public H5cWebView obtain(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        // 开关关闭时，直接创建新的H5cWebView
        if (!enableWebViewPrepare) {
            try {
                // Uses the caller's context directly, with no MutableContextWrapper.
                return new H5cWebView(context);
            } catch (Throwable t) {
                LogUtil.e(TAG, "obtain: create H5cWebView failed (no prepare). error: %s", t.getMessage());
                ExceptionUtil.handleException(t, "EP5C88");
                // Creation failures are reported with an error code and rethrown, so callers never
                // receive null.
                throw new RuntimeException("H5cWebView creation failed", t);
            }
        }

        // 缓存未命中，创建新的H5cWebView
        if (reusableWebView == null) {
            try {
                // Built synchronously on the caller's thread over the application context so the
                // rebase check below succeeds; e.g. with prepare on, obtain(activity) after the
                // cached view was taken builds here, then rebases and returns it.
                reusableWebView = create(new MutableContextWrapper(context.getApplicationContext()));
                LogUtil.i("not hit reusableWebView cache, create a new H5CWebView");
            } catch (Throwable t) {
                LogUtil.e(TAG, "obtain: create H5cWebView failed (cache miss). error: %s", t.getMessage());
                ExceptionUtil.handleException(t, "EP5C88");
                throw new RuntimeException("H5cWebView creation failed", t);
            }
        } else {
            LogUtil.i("hit reusableWebView cache");
        }

        // WebView通过MutableContextWrapper包装创建，若其baseContext仍为applicationContext，
        // 则替换为当前context后复用
        Context webViewContext = reusableWebView.getContext();
        // The fallback below is reached only if the view's context is not a MutableContextWrapper
        // or its base is no longer the application context; in that case the cached view stays
        // held.
        if (webViewContext instanceof MutableContextWrapper) {
            MutableContextWrapper mutableContextWrapper = (MutableContextWrapper) webViewContext;

            if (mutableContextWrapper.getBaseContext() == context.getApplicationContext()) {
                mutableContextWrapper.setBaseContext(context);
                H5cWebView webView = reusableWebView;
                reusableWebView = null;
                return webView;
            }
        }

        // 兜底逻辑，当通过applicationContext创建的webview不满足条件时，兜底创建
        try {
            return new H5cWebView(context);
        } catch (Throwable t) {
            LogUtil.e(TAG, "obtain: create H5cWebView failed (fallback). error: %s", t.getMessage());
            ExceptionUtil.handleException(t, "EP5C88");
            throw new RuntimeException("H5cWebView creation failed", t);
        }
    }

    public void prepare(Context context, boolean enableWebViewPrepare) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        // Stored before the early return, so prepare(context, false) also disables the cache path
        // for later obtain calls, though any view already built stays held.
        this.enableWebViewPrepare = enableWebViewPrepare;
        // 开关关闭时，不执行预加载，并会在obtain时，直接创建新的H5cWebView
        if (!enableWebViewPrepare) {
            return;
        }

        LogUtil.i("prepare H5CWebViewCache");
        Context finalContext = context.getApplicationContext();

        // 在主线程空闲时预创建WebView；非主线程调用时，需 API 23 及以上才能向主线程消息队列添加 IdleHandler
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Looper.myQueue().addIdleHandler(() -> preInitIdleOnMain(finalContext));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Looper.getMainLooper().getQueue().addIdleHandler(() -> preInitIdleOnQueue(finalContext));
            }
        }
    }
}
