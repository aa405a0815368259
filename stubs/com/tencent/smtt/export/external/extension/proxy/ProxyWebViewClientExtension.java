// Stand-in for the X5 web view SDK (com.tencent.smtt), which no registry serves: it hands on to
// Android's own WebView. Called members only.
// The extension is only driven by the X5 core; with the system WebView nothing calls it.
package com.tencent.smtt.export.external.extension.proxy;

import android.view.MotionEvent;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

public class ProxyWebViewClientExtension {
    public void computeScroll(View view) {
    }

    public boolean dispatchTouchEvent(MotionEvent event, View view) {
        return false;
    }

    public boolean onInterceptTouchEvent(MotionEvent event, View view) {
        return false;
    }

    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view) {
    }

    public void onResponseReceived(WebResourceRequest request, WebResourceResponse response, int loadFlag) {
    }

    public void onScrollChanged(int l, int t, int oldl, int oldt, View view) {
    }

    public boolean onTouchEvent(MotionEvent event, View view) {
        return false;
    }

    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, View view) {
        return false;
    }
}
