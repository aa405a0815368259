/*
 * Runs the h5c controller through ControllerRouter under Robolectric and checks four things: the
 * H5CWebViewActivity it opens, the URL its web view loads, the result the callback gets when a
 * page closes, and the bridge's answers. Each test routes a key, takes the started intent from the
 * shadow of the context it routed from, and builds the activity with open(Intent). The router's
 * manifest, its controllers and the h5c routes are static. So setUp registers the manifest, and
 * tearDown destroys every opened activity before clearing all three.
 */
package com.netease.epay.sdk.h5c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.hybrid.molt.JsBridge;
import com.netease.epay.sdk.base.model.H5cRoute;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.controller.RegisterCenter;
import com.netease.epay.sdk.h5c.ui.H5CWebViewActivity;
import com.netease.epay.sdk.h5c.view.H5cWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The SDK's web container as the router joins it: a route opens H5CWebViewActivity on its page, the
 * page's bridge calls reach the handlers the controller registers, and closing the last page ends
 * the flow.
 */
@RunWith(RobolectricTestRunner.class)
public class H5CControllerTest {
    private static final String PAGE = "http://127.0.0.1:8790/h5c/index.html";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<H5CWebViewActivity>> opened = new ArrayList<>();
    /**
     * Set by the callback to the last result the flow reports; null until then.
     */
    private ControllerResult result;
    private final ControllerCallback callback = new ControllerCallback() {
        @Override
        public void dealResult(ControllerResult r) {
            result = r;
        }
    };

    @Before
    public void setUp() {
        ControllerRouter.initCtrlManifest(RegisterCenter.getEpaySdkCtrlList());
    }

    @After
    public void tearDown() {
        for (ActivityController<H5CWebViewActivity> controller : opened) {
            controller.destroy();
        }
        ControllerRouter.clearAllControllers();
        ControllerRouter.initCtrlManifest(null);
        H5cRouteUtil.setRoutes(null);
    }

    private H5CWebViewActivity open(String key, JSONObject params) {
        ControllerRouter.route(key, app, params, callback);
        // Routing here starts from the application context, so the started intent is read from the
        // application's shadow.
        return open(shadowOf(app).getNextStartedActivity());
    }

    private H5CWebViewActivity open(Intent started) {
        assertEquals(H5CWebViewActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<H5CWebViewActivity> controller = Robolectric.buildActivity(H5CWebViewActivity.class, started).setup();
        opened.add(controller);
        H5CWebViewActivity activity = controller.get();
        // Idles the main looper so work the activity posted during setup has run before the test
        // reads the web view.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static H5cWebView webView(H5CWebViewActivity activity) {
        return (H5cWebView) ((ViewGroup) activity.findViewById(R.id.webview_container)).getChildAt(0);
    }

    @Test
    public void theRouterKeyOpensThePageAndClosingTheLastPageEndsTheFlow() throws Exception {
        // h5cUrl is the page the web view loads; h5cScene names the flow, which the next test
        // reads back through getH5cScene.
        H5CWebViewActivity activity = open("h5c", new JSONObject().put("h5cUrl", PAGE).put("h5cScene", "test"));
        assertEquals(PAGE, shadowOf(webView(activity)).getLastLoadedUrl());

        activity.finish();
        // Finishing the only page reports FC0000 and unregisters the h5c controller.
        assertEquals("FC0000", result.code);
        assertNull(ControllerRouter.getController("h5c"));
    }

    @Test
    public void closingTheLastPageEndsTheFlowWhileAnotherFlowsPageIsOpen() throws Exception {
        open("h5c", new JSONObject().put("h5cUrl", PAGE).put("h5cScene", "first"));
        H5CWebViewActivity second = open("h5c", new JSONObject().put("h5cUrl", PAGE).put("h5cScene", "second"));

        second.finish();
        // The second flow's page closing reports FC0000, yet the h5c controller left registered is
        // the first flow's, with scene first.
        assertEquals("FC0000", result.code);
        assertEquals("first", ((H5CController) ControllerRouter.getController("h5c")).getH5cScene());
    }

    @Test
    public void aMappedControllerOpensThePageOfItsScene() throws Exception {
        H5cRoute route = new H5cRoute();
        route.scene = "pay.common";
        route.url = "http://127.0.0.1:8790/h5c/pay.html";
        // Routes are static, so tearDown sets them back to null.
        H5cRouteUtil.setRoutes(Collections.singletonList(route));

        // from a page of the app, as the pay route is called (its pre-action runs on that page)
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ControllerRouter.route("pay", caller, new JSONObject().put("h5cScene", "pay.common"), callback);
        H5CWebViewActivity activity = open(shadowOf(caller).getNextStartedActivity());
        // The scene maps to the route's URL. showOrderDetail=N, merchantWalletPayStrategy=N and
        // the scene are appended to it as query parameters, and the original router key is kept as
        // originController.
        assertEquals(route.url + "?showOrderDetail=N&merchantWalletPayStrategy=N&h5cScene=pay.common",
                shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals("pay", ((H5CController) ControllerRouter.getController("h5c")).getOriginalParams().optString("originController"));
    }

    @Test
    public void thePageCallsAHandlerThroughTheBridgeAndGetsItsAnswer() throws Exception {
        H5cWebView webView = webView(open("h5c", new JSONObject().put("h5cUrl", PAGE)));
        // The web view exposes the bridge to scripts under the name EPNB.
        JsBridge bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("EPNB");

        // as the bridge script sends them: the message under data.msg
        bridge._callNative("{\"command\":\"setH5CStorage\",\"callbackId\":\"c1\",\"data\":{\"msg\":{\"key\":\"k\",\"value\":\"v\"},\"v\":\"3\"}}");
        // The main looper is idled after each call, so the set has been handled before the get
        // asks for the value.
        shadowOf(Looper.getMainLooper()).idle();
        bridge._callNative("{\"command\":\"getH5CStorage\",\"callbackId\":\"c2\",\"data\":{\"msg\":{\"key\":\"k\"},\"v\":\"3\"}}");
        shadowOf(Looper.getMainLooper()).idle();

        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:window.EPNB.executeCallbacks('c2',"));
        // The answer JSON runs from the comma after 'c2' to the last closing parenthesis.
        JSONObject answer = new JSONObject(js.substring(js.indexOf(',') + 1, js.lastIndexOf(')')));
        assertEquals("0", answer.getString("retCode"));
        assertEquals("v", answer.getJSONObject("result").getString("value"));

        bridge._callNative("{\"command\":\"noSuchCommand\",\"callbackId\":\"c3\",\"data\":{}}");
        shadowOf(Looper.getMainLooper()).idle();
        // An unknown command sent through the bridge is answered with retCode 7.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("\"retCode\":\"7\""));
    }
}
