/*
 * Holds the WebView logic shared by SDK web pages, so a page keeps only its views and forwards
 * lifecycle calls here. The constructor takes the page URL, its HTML, its title and the JS bridge.
 * initView must run next, with the views, to set cookies, the title and the WebView and Chrome
 * clients; loadUrl comes after it. The clients route each web event back into this class, which
 * updates the progress bar and error view and passes the event on to the IWebViewFragmentService.
 * Subclasses change behaviour through protected hooks for cookies, request interception, new
 * windows and error pages. onDestroy releases the WebView.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.util.CookieUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.view.BaseWebView;
import com.netease.epay.sdk.base.view.ErrorView;
import com.netease.epay.sdk.base.view.SwebProgressBar;

import java.util.HashMap;

/**
 * The web view of an SDK page and what it does: loads the page (or its html), runs the JS bridge,
 * shows the load progress and an error view in place of a page that failed, and tells the page
 * around it (IWebViewFragmentService) of the web view's events.
 */
public class WebViewFragmentDelegate {
    /**
     * The host that receives title, navigation and error events. It is a different object from the
     * Fragment passed to initView.
     */
    protected final IWebViewFragmentService fragment;
    /**
     * The page URL. It is also the base URL when postFormData holds HTML, and the URL that
     * injectSpecialCookie sets cookies for.
     */
    protected String postUrl;
    /**
     * Rendered as HTML by loadUrl(), not sent as a POST body.
     */
    protected String postFormData;
    protected String titleName;
    protected Hybrid hybrid;
    protected BaseWebView webView;
    protected ErrorView webErrorView;
    protected SwebProgressBar progressBar;

    public WebViewFragmentDelegate(IWebViewFragmentService fragment, String postUrl, String postFormData, String titleName,
                                   Hybrid hybrid, boolean showTitle) {
        this.fragment = fragment;
        this.postUrl = postUrl;
        this.postFormData = postFormData;
        // When showTitle is false the given title is dropped, so only titles that pages report
        // reach the title bar.
        this.titleName = showTitle ? titleName : null;
        this.hybrid = hybrid;
    }

    /**
     * Must run before loadUrl(). That method uses webView without a null check when postFormData
     * is set.
     */
    public void initView(Fragment fragment, BaseWebView webView, ErrorView webErrorView, SwebProgressBar progressBar) {
        this.webView = webView;
        this.webErrorView = webErrorView;
        this.progressBar = progressBar;
        // Order matters: cookies that the SDK set for earlier pages are cleared first, and then
        // this page's own cookies are set. Reversed, the clear could remove a cookie a subclass
        // had just injected.
        if (!keepPreviousPageCookies()) {
            CookieUtil.clearH5cCookie();
        }
        // The returned flag is not used here. Only the hook's side effect matters.
        needInjectSpecialCookie();
        if (!TextUtils.isEmpty(titleName)) {
            this.fragment.setTitleText(titleName);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                WebViewFragmentDelegate.this.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                WebViewFragmentDelegate.this.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures replace the page with the error view. A failed image or
                // script leaves the page visible.
                if (request.isForMainFrame()) {
                    showErrorPage(error.getErrorCode(), String.valueOf(error.getDescription()));
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                WebViewFragmentDelegate.this.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // This class's hook returns null, which lets the WebView load the request itself.
                return WebViewFragmentDelegate.this.shouldInterceptRequest(view, request);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                WebViewFragmentDelegate.this.fragment.doUpdateVisitedHistory(view, url, isReload);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                WebViewFragmentDelegate.this.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Every title a page reports replaces the bar's title, including the one the
                // constructor set.
                WebViewFragmentDelegate.this.fragment.setTitleText(title);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                return WebViewFragmentDelegate.this.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }
        });
    }

    /**
     * Loads the page: its html when it has one, else its url.
     */
    public void loadUrl() {
        // Non-empty postFormData is rendered with postUrl as its base URL, so its relative links
        // resolve against that URL. Otherwise postUrl is loaded, and nothing happens if it is
        // empty.
        if (!TextUtils.isEmpty(postFormData)) {
            webView.loadDataWithBaseURL(postUrl, postFormData, "text/html", "UTF-8", null);
        } else {
            loadUrl(postUrl);
        }
    }

    public void loadUrl(String url) {
        // Does nothing before initView, after onDestroy, or for an empty URL.
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * Sets a cookie ("name=value; ...") for the page's url.
     */
    protected void injectSpecialCookie(String cookie) {
        // Needs both a cookie and postUrl; if either is empty nothing is set.
        if (TextUtils.isEmpty(cookie) || TextUtils.isEmpty(postUrl)) {
            return;
        }
        try {
            CookieManager manager = CookieManager.getInstance();
            // Cookies are accepted before one is set, and flush writes it to storage.
            manager.setAcceptCookie(true);
            manager.setCookie(postUrl, cookie);
            manager.flush();
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0194");
        }
    }

    /**
     * False: the cookies the SDK set for an earlier page are cleared before this one loads.
     */
    protected boolean keepPreviousPageCookies() {
        return false;
    }

    /**
     * Sets the page's own cookies; true when it set any.
     */
    protected boolean needInjectSpecialCookie() {
        return false;
    }

    /**
     * What goes with a report about this page.
     */
    protected HashMap<String, String> getSentryExtra() {
        HashMap<String, String> extra = new HashMap<>(8);
        extra.put("postUrl", postUrl);
        // currentUrl is null once onDestroy has released the WebView.
        extra.put("currentUrl", webView != null ? webView.getUrl() : null);
        return extra;
    }

    protected boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Returning false means no new window is created when the page asks for one.
        return false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        fragment.onPageStarted(view, url, favicon);
    }

    public void onPageFinished(WebView view, String url) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        fragment.onPageFinished(view, url);
        // The host hears that the page finished before it is asked to update its back icon for
        // this view.
        fragment.changeBackIcon(view);
    }

    /**
     * The progress bar follows the load; the bridge is set up again as the page comes in.
     */
    protected void onProgressChanged(WebView view, int newProgress) {
        // The progress value runs from 0 to 100 and is passed on to the bar as it stands.
        if (progressBar != null) {
            progressBar.setProgress(newProgress);
        }
        if (hybrid != null) {
            hybrid.initJSBridge(view, newProgress);
        }
    }

    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        fragment.onReceivedHttpError(view, request, errorResponse);
    }

    protected WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return null;
    }

    /**
     * The error view in place of the page, with the error it tells.
     */
    protected void showErrorPage(int errorCode, String description) {
        if (webErrorView != null) {
            // The error text is the code and description joined by a colon. Example: code -2 with
            // description "x" shows "-2:x".
            webErrorView.setErrorInfo(errorCode + ":" + description);
            webErrorView.setVisibility(View.VISIBLE);
        }
        if (webView != null) {
            // Hiding the WebView and the progress bar leaves only the error view. Nothing in this
            // class makes the WebView visible again.
            webView.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * A hook for subclasses that does nothing here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * onStart and onStop map to the WebView's onResume and onPause, so the page is paused whenever
     * the host is stopped.
     */
    public void onStart() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onStop() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void onDestroy() {
        if (webView != null) {
            // The WebView stops loading and is detached from its parent before destroy(). The
            // field is then cleared, so later calls on this delegate skip the WebView.
            webView.stopLoading();
            if (webView.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
    }
}
