/*
 * SDK WebView subclass that wires a page client, a chrome client, the JS bridge handler helper and
 * a touch callback client. The touch client decides when parent views may intercept gestures.
 * initialize installs these in order: user agent, clients, handlers, then callbacks. Overscroll
 * clamp flags are written from onOverScrolled and reset on each single-finger down. Both the touch
 * logic and canScrollVertically read them, so a horizontal drag is kept from parents until the
 * page reaches its horizontal edge.
 */
package com.netease.mkey.h5.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.jsbridge.CallBackFunction;
import com.netease.jsbridge.DefaultHandler;
import com.netease.mkey.h5.jssdk.handler.HandlerRegistrar;
import com.netease.mkey.h5.jssdk.handler.RegisterHandlerHelper;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebViewCallbackClient;

public class GLWebView extends GlWebViewBase {

    /**
     * Forwards each extension hook to the wrapped callback client, so touch and scroll events
     * arriving through the extension run the same logic as those from the callback client.
     */
    public class CallbackProxyExtension extends ProxyWebViewClientExtension {

        private WebViewCallbackClient callbackClient;

        public CallbackProxyExtension(WebViewCallbackClient callbackClient) {
            this.callbackClient = callbackClient;
        }

        @Override
        public void computeScroll(View view) {
            callbackClient.computeScroll(view);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent motionEvent, View view) {
            return callbackClient.dispatchTouchEvent(motionEvent, view);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent motionEvent, View view) {
            return callbackClient.onInterceptTouchEvent(motionEvent, view);
        }

        @Override
        public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view) {
            // Clamp flags are recorded here as well as in the callback client, so they are current
            // whichever path the overscroll arrives through.
            GLWebView.this.overScrollClampedX = clampedX;
            GLWebView.this.overScrollClampedY = clampedY;
            callbackClient.onOverScrolled(scrollX, scrollY, clampedX, clampedY, view);
        }

        @Override
        public void onResponseReceived(WebResourceRequest request, WebResourceResponse response, int loadflag) {
            super.onResponseReceived(request, response, loadflag);
        }

        @Override
        public void onScrollChanged(int left, int top, int oldLeft, int oldTop, View view) {
            callbackClient.onScrollChanged(left, top, oldLeft, oldTop, view);
        }

        @Override
        public boolean onTouchEvent(MotionEvent motionEvent, View view) {
            return callbackClient.onTouchEvent(motionEvent, view);
        }


        @Override
        public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, View view) {
            return callbackClient.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent, view);
        }
    }

    /**
     * Routes each callback to the WebView's super_ methods, adding only clamp bookkeeping on
     * overscroll and parent-intercept control on touch.
     */
    public class TouchCallbackClient implements WebViewCallbackClient {

        /**
         * Raw screen coordinates of the gesture's first pointer-down; moves do not update them, so
         * deltas are measured from the gesture start.
         */
        private float lastTouchX = 0;
        private float lastTouchY = 0;
        // Direction locked on the first move of a gesture: > 0 horizontal, otherwise vertical
        private int scrollDirection = 0;

        @Override
        public void computeScroll(View view) {
            super_computeScroll();
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent motionEvent, View view) {
            return super_dispatchTouchEvent(motionEvent);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent motionEvent, View view) {
            return super_onInterceptTouchEvent(motionEvent);
        }

        @Override
        public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view) {
            GLWebView.this.overScrollClampedX = clampedX;
            GLWebView.this.overScrollClampedY = clampedY;
            super_onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt, View view) {
            super_onScrollChanged(l, t, oldl, oldt);
        }

        @Override
        public boolean onTouchEvent(MotionEvent motionEvent, View view) {
            int action = motionEvent.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // A single-finger down starts a new gesture: clamp flags, start point and
                    // direction are reset, and parents may intercept again.
                    if (motionEvent.getPointerCount() == 1) {
                        GLWebView.this.overScrollClampedX = false;
                        GLWebView.this.overScrollClampedY = false;
                        lastTouchX = motionEvent.getRawX();
                        lastTouchY = motionEvent.getRawY();
                        scrollDirection = 0;
                        requestDisallowInterceptTouchEvent(false);
                    } else {
                        requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    if (motionEvent.getPointerCount() == 1) {
                        float dx = Math.abs(motionEvent.getRawX() - lastTouchX);
                        float dy = Math.abs(motionEvent.getRawY() - lastTouchY);
                        // Float.compare yields 1 when dx > dy and -1 when less. On a tie, such as
                        // a move with no travel, it returns 0 and the direction is chosen again on
                        // the next move. Example: a down at (100,200) and a move to (130,210) give
                        // dx 30 and dy 10, so the gesture is horizontal.
                        if (scrollDirection == 0) {
                            scrollDirection = Float.compare(dx, dy);
                        }
                        // A horizontal gesture keeps parents out until the page reports a
                        // horizontal clamp, then lets them take the drag; vertical gestures always
                        // let parents intercept.
                        if (scrollDirection > 0) {
                            requestDisallowInterceptTouchEvent(!overScrollClampedX);
                        } else {
                            requestDisallowInterceptTouchEvent(false);
                        }
                    } else {
                        // With more than one pointer down, parents are kept from intercepting, so
                        // multi-finger moves stay in the WebView.
                        requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
                // Up, cancel and the pointer-down and pointer-up events of extra fingers land
                // here; one pointer releases the block, and more keep it.
                default: {
                    if (motionEvent.getPointerCount() == 1) {
                        requestDisallowInterceptTouchEvent(false);
                    } else {
                        requestDisallowInterceptTouchEvent(true);
                    }
                }
            }
            // After the intercept decision the event still goes to the WebView's own touch
            // handling, whose result is returned.
            return super_onTouchEvent(motionEvent);
        }

        @Override
        public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, View view) {
            return super_overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }

        @Override
        public void invalidate() {

        }
    }

    private RegisterHandlerHelper handlerHelper;
    /**
     * Set from the latest onOverScrolled call, true when that scroll was clamped at the content
     * edge on that axis, and reset on each single-finger down.
     */
    private boolean overScrollClampedX;
    private boolean overScrollClampedY;

    private GLWebViewClient webViewClient;
    private GLWebChromeClient chromeClient;

    public GLWebChromeClient getGLWebChromeClient(){
        return chromeClient;
    }

    public GLWebViewClient getGLWebViewClient(){
        return webViewClient;
    }


    public GLWebView(Context context) {
        super(context);
    }

    public GLWebView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }


    @Override
    public boolean canScrollVertically(int direction) {
        // Reports vertical scrollability while the last vertical overscroll was not clamped, so
        // after a fresh touch it answers true until the page hits its vertical edge.
        return super.canScrollVertically(direction) || !overScrollClampedY;
    }

    public void initialize(final FragmentActivity host, Fragment fragment, String url,
                           GLWebViewListener listener,
                           final UserAgentBuilder userAgentFactory) {

        WebViewHelper.applyUserAgent(this, userAgentFactory);

        webViewClient = new GLWebViewClient(host, fragment, url);
        // The same listener goes to both clients, so URL, page and title events reach one
        // receiver.
        webViewClient.setListener(listener);
        setWebViewClientProxy(webViewClient);

        chromeClient = new GLWebChromeClient(host, fragment, this);
        chromeClient.setListener(listener);
        setWebChromeClient(chromeClient);

        initHandlerHelper(host, fragment, url);
        initCallbacks();
    }

    public HandlerRegistrar initHandlerHelper(FragmentActivity host, Fragment fragment, String url) {

        // The default handler only defers to the library's DefaultHandler behaviour.
        setDefaultHandler(new DefaultHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                super.handler(data, function);
            }
        });
        // The helper is created once. Later calls reuse it, keeping the host and URL from its
        // first creation, but register handlers again with the new host and fragment.
        if (handlerHelper == null) {
            handlerHelper = new RegisterHandlerHelper(this, host, url);
        }

        handlerHelper.registerHandlers(host, fragment);
        // Returned as a HandlerRegistrar; getRegisterHandlerHelper returns the same object, or
        // null before the first call.
        return handlerHelper;
    }

    protected void initCallbacks() {

        // One TouchCallbackClient serves both as the callback client and, wrapped in
        // CallbackProxyExtension, as the client extension, so both paths share the same gesture
        // state.
        TouchCallbackClient touchCallbackClient = new TouchCallbackClient();
        setWebViewCallbackClient(touchCallbackClient);
        setWebViewClientExtension(new CallbackProxyExtension(touchCallbackClient));
    }

    @Override
    public RegisterHandlerHelper getRegisterHandlerHelper(){
        return handlerHelper;
    }
}
