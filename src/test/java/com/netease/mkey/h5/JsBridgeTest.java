/*
 * Drives the JavaScript bridge of an X5JsWebView under Robolectric. It calls the injected
 * GLJsBridge object's send method the way a page script would, then reads back the javascript: URL
 * the bridge loads as its answer. setUp puts the application context into AppBase before the web
 * view is built and registers one handler that reports canGoBack. The tests check three things: an
 * allowed host gets its callback, a refused host gets nothing loaded, and an unknown handler name
 * falls to the default response. They also check how JsHandlerConfig matches hosts.
 */
package com.netease.mkey.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.netease.jsbridge.CallBackFunction;
import com.netease.mkey.h5.jssdk.handler.JsBridgeHandler;
import com.netease.mkey.h5.jssdk.handler.JsHandlerConfig;
import com.netease.mkey.h5.jssdk.result.Result;
import com.netease.mkey.h5.jssdk.result.ResultGetBrowserHistory;
import com.netease.mkey.h5.webview.WebViewHelper;
import com.netease.mkey.h5.webview.X5JsWebView;
import com.netease.mkey.init.AppBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    private X5JsWebView webView;
    /**
     * The shadow records every loadUrl, so getLastLoadedUrl shows either the latest page address
     * or the bridge's latest reply.
     */
    private ShadowWebView shadow;

    @Before
    public void setUp() throws Exception {
        // The app's Application sets this context at start; the bridge rules are read through it.
        Field context = AppBase.class.getDeclaredField("appContext");
        // The null target in set works because appContext is static, and setAccessible lets
        // reflection write it whatever its declared access.
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());

        // setupActivity runs the activity through create, start and resume, so the web view gets a
        // live Context.
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        webView = new X5JsWebView(activity);
        shadow = Shadows.shadowOf(webView);
        // The handler answers with a success result built from canGoBack, and the first test looks
        // for that word in the reply.
        webView.registerHandler("getBrowserHistory", new JsBridgeHandler(webView, "getBrowserHistory") {
            @Override
            public void execute(String data, CallBackFunction callback) {
                callback.onCallBack(WebViewHelper.encodeResult(Result.SUCCESS(new ResultGetBrowserHistory(webView.canGoBack())),
                        ResultGetBrowserHistory.RESULT_TYPE_TOKEN));
            }
        });
    }

    // What the page's WebViewJavascriptBridge.callHandler(name, data, callback) does.
    private void pageCalls(String handler, String data, String callbackId) throws Exception {
        // getJavascriptInterface returns the object added under that name, so if the bridge was
        // never injected, bridge is null and getClass throws.
        Object bridge = shadow.getJavascriptInterface("GLJsBridge");
        Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
        // setAccessible lets the reflective call through even when the interface class itself is
        // not public.
        send.setAccessible(true);
        send.invoke(bridge, handler, data, callbackId);
        // Idling the main looper runs whatever the bridge posted there, so the reply URL is
        // already loaded when the caller reads it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aWhitelistedPageCallsAHandlerAndGetsItsResult() throws Exception {
        // The page address is what the rule check looks at; the second test changes only the
        // address to get a refusal.
        webView.loadUrl("https://h5.example/recharge");
        pageCalls("getBrowserHistory", "{}", "cb_1");
        String js = shadow.getLastLoadedUrl();
        // The reply calls _handleResponse with the same callback id, cb_1, so the page can pair it
        // with its request.
        assertTrue(js, js.startsWith("javascript:WebViewJavascriptBridge._handleResponse(\"cb_1\","));
        assertTrue(js, js.contains("canGoBack"));
        assertTrue(webView.getRegistedHandler().contains("getBrowserHistory"));
    }

    @Test
    public void pagesOutsideTheWhitelistAreRefusedAndUnknownNamesGetTheDefaultAnswer() throws Exception {
        webView.loadUrl("https://evil.test/page");
        pageCalls("getBrowserHistory", "{}", "cb_2");
        // A refused call loads nothing, so the last loaded URL is still the page address itself.
        assertEquals("https://evil.test/page", shadow.getLastLoadedUrl());

        webView.loadUrl("https://h5.example/page");
        pageCalls("noSuchHandler", "{}", "cb_3");
        // An unregistered name is still answered, through the default handler's fixed response
        // text.
        assertTrue(shadow.getLastLoadedUrl().contains("DefaultHandler response data"));
    }

    @Test
    public void domainRulesMatchTheHostOnly() {
        JsHandlerConfig config = JsHandlerConfig.getInstance();
        // A subdomain of the listed host passes whatever its query string. The listed name used as
        // a prefix of another host fails, because only the host part is matched.
        assertTrue(config.isHandlerAllowed("https://pay.h5.example/a?b=c", "openUrl"));
        assertFalse(config.isHandlerAllowed("https://h5.example.evil.test/", "openUrl"));
        assertFalse(config.isHandlerAllowed("https://h5.example/", "notListed"));
        // An empty URL has no host to match and is refused.
        assertFalse(config.isHandlerAllowed("", "openUrl"));
        // A rule of * matches any host; otherwise a different domain does not match.
        assertTrue(config.matchesDomainRule("anything", "*"));
        assertFalse(config.matchesDomainRule("example.org", "example.com"));
    }
}
