/*
 * Starts WebActivity with url and title extras and checks that it loads the page and shows the
 * title. The page's calls go through the GLJsBridge interface of the activity's GLWebView, which
 * is found as the first child of the content view. getSupportHandlers lists the handler names the
 * app offers. openUrl with target 1 is expected to start another WebActivity carrying the new
 * address and title.
 */
package com.netease.mkey.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.h5.webview.GLWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class WebActivityTest {

    // What the page's WebViewJavascriptBridge.callHandler(name, data, callback) does.
    private static String pageCalls(ShadowWebView page, String handler, String data) throws Exception {
        Object bridge = page.getJavascriptInterface("GLJsBridge");
        Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        send.invoke(bridge, handler, data, "cb_" + handler);
        ShadowLooper.idleMainLooper();
        return page.getLastLoadedUrl();
    }

    @Test
    public void aPageAsksWhatTheAppOffersAndOpensAnotherPageInANewScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", "https://h5.example/recharge").putExtra("title", "充值");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The cast assumes the web view is the content view's first child; a different layout
        // would make it throw.
        GLWebView webView = (GLWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView page = Shadows.shadowOf(webView);
        assertEquals("https://h5.example/recharge", page.getLastLoadedUrl());
        assertEquals("充值", activity.getTitle().toString());

        String answer = pageCalls(page, "getSupportHandlers", "{}");
        // The reply must be a _handleResponse call for cb_getSupportHandlers whose data lists at
        // least openUrl and closeWindow.
        assertTrue(answer, answer.startsWith("javascript:WebViewJavascriptBridge._handleResponse(\"cb_getSupportHandlers\","));
        assertTrue(answer, answer.contains("openUrl") && answer.contains("closeWindow"));

        // Robolectric's web view reports the bridge's javascript: answer as its address; the page is back.
        webView.loadUrl("https://h5.example/recharge");
        // With target 1 the test expects a new WebActivity to be started, with url and title
        // passed as extras rather than loaded in place.
        pageCalls(page, "openUrl", "{\"params\":{\"url\":\"https://h5.example/next\",\"target\":1,\"title\":\"下一页\"}}");
        // getNextStartedActivity hands back and removes the oldest recorded start on this
        // activity.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://h5.example/next", next.getStringExtra("url"));
        assertEquals("下一页", next.getStringExtra("title"));
    }
}
