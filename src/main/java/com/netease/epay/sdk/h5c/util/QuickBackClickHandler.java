/*
 * Keeps the time of the last back press on the monotonic clock to decide whether a press goes back
 * in the web view's history or falls through to close the page; reset clears that time after a
 * navigation.
 */
package com.netease.epay.sdk.h5c.util;

import android.os.SystemClock;
import android.webkit.WebView;

/**
 * The back key on an H5C page: it goes back in the page's history; a second press in quick
 * succession on the same page (one that does not leave it) closes the page instead.
 */
public class QuickBackClickHandler {
    /**
     * Example: presses at 1000 and 1300 ms are 300 apart, under 500, so the second is quick and
     * falls through; presses at 1000 and 1600 both go back in the history.
     */
    private static final long QUICK_CLICK_MILLIS = 500;
    private final WebView webView;
    private long lastBackTime;

    public QuickBackClickHandler(WebView webView) {
        this.webView = webView;
    }

    /**
     * True when the back was taken by the page's history.
     */
    public boolean handleBack() {
        long now = SystemClock.elapsedRealtime();
        // A lastBackTime of 0 means there was no earlier press, and elapsedRealtime ignores
        // changes to the wall clock.
        boolean quick = lastBackTime != 0 && now - lastBackTime < QUICK_CLICK_MILLIS;
        // Every press restarts the window, even one that went back, so a run of quick presses
        // keeps falling through.
        lastBackTime = now;
        if (!quick && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * A new page in the history: the next back is a first one again.
     */
    public void reset() {
        lastBackTime = 0;
    }
}
