/*
 * Tests ControllerRouter with a manifest built from RegisterCenter's list plus test keys.
 * EchoController is a minimal BaseController: it records the instance that start runs on and exits
 * with the result of any event it deals with. This lets the tests see which controller a route
 * created, what bus it got and what the callback received. Routing stacks controllers per key, so
 * a second one hides the first, removing it uncovers the earlier one, and getControllerSteps keeps
 * every class routed, in order. tearDown clears the controllers and the manifest, since both are
 * static.
 */
package com.netease.epay.sdk.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.core.EpayHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's controller registry and router: a key routes to the controller class the manifest names,
 * with the caller's callback and the data bus; unknown keys and missing modules (universal pay) fail
 * with FC0008.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerRouterTest {

    public static class EchoController extends BaseController {
        /**
         * Static, so the test can reach the instance the router created from the class name.
         */
        static EchoController started;

        public EchoController(JSONObject params, ControllerCallback callback) {
            super(params, callback);
        }

        @Override
        public void start(Context context) {
            started = this;
        }

        @Override
        public void deal(BaseEvent event) {
            // Any event ends the controller through the callback, which is what removes it from
            // the router in the second test.
            exitByCallBack(new ControllerResult(event));
        }
    }

    private ControllerResult result;
    private final ControllerCallback callback = new ControllerCallback() {
        @Override
        public void dealResult(ControllerResult r) {
            result = r;
        }
    };

    @After
    public void tearDown() {
        ControllerRouter.clearAllControllers();
        // With a null manifest, isDataLost reports true, which the first test checks before
        // setting one.
        ControllerRouter.initCtrlManifest(null);
    }

    private static void manifest(String key, String className) {
        // Copied because initCtrlManifest replaces the whole manifest. The registered keys stay
        // routable alongside the added one.
        Map<String, String> manifest = new HashMap<>(RegisterCenter.getEpaySdkCtrlList());
        manifest.put(key, className);
        ControllerRouter.initCtrlManifest(manifest);
    }

    @Test
    public void unknownKeysAndMissingModulesFail() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(ControllerRouter.isDataLost());

        manifest("echo", EchoController.class.getName());
        assertFalse(ControllerRouter.isDataLost());
        ControllerRouter.route("no-such-key", context, null, callback);
        assertEquals("FC0008", result.code);
        assertFalse(result.isSuccess);

        result = null;
        // A key whose class is not present fails like an unknown key, and the message ends with
        // the key.
        manifest("gone", "com.netease.epay.sdk.gone.GoneController");
        ControllerRouter.route("gone", context, null, callback);
        assertEquals("FC0008", result.code);
        assertTrue(result.msg.endsWith("gone"));

        // the universal-pay module is not in this app: no controller under its key, no UEPay user agent
        result = null;
        ControllerRouter.route("universalPay", context, null, callback);
        assertEquals("FC0008", result.code);
        assertNull(EpayHelper.userAgentForUEPay(context));
    }

    @Test
    public void aRoutedControllerGetsItsParamsAndTheBusAndLeavesWithItsResult() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        manifest("echo", EchoController.class.getName());
        CustomerDataBus bus = new CustomerDataBus();
        bus.orderId = "o-1";
        JSONObject params = new JSONObject();
        params.put("customDataBus", bus);

        ControllerRouter.route("echo", context, params, callback);
        EchoController first = EchoController.started;
        assertSame(bus, first.getBus());
        assertSame(first, ControllerRouter.getController("echo"));
        assertSame(bus, ControllerRouter.getTopBus());

        // a second controller under the same key hides the first until it leaves
        ControllerRouter.route("echo", context, null, null);
        EchoController second = EchoController.started;
        assertSame(bus, second.getBus());
        assertSame(second, ControllerRouter.getController("echo"));
        ControllerRouter.removeController("echo");
        assertSame(first, ControllerRouter.getController("echo"));

        // Ending the first controller through deal reports to the callback it was routed with and
        // removes it.
        first.deal(new BaseEvent("000000", "done"));
        assertTrue(result.isSuccess);
        assertEquals("done", result.msg);
        assertNull(ControllerRouter.getController("echo"));
        // The steps keep both routed controllers even after both are gone.
        assertEquals("EchoController,EchoController", ControllerRouter.getControllerSteps());
    }
}
