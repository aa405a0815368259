/*
 * Runs the "h5onlinebank" route from a plain host and checks how it ends. Given a URL, the route's
 * page loads it in its WebView, and a "cyberBankPayResult" prompt carrying data ends the route and
 * reports success. A prompt without data is refused and leaves the page open. Given only a bank
 * id, the page first asks "/api/query_H5_ebank_url.htm" for the address. When that request gets a
 * 500 status, the failure reaches the caller and the page finishes.
 */
package com.netease.epay.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.EpayServer;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.ui.H5OnLineBankPayActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

/**
 * Paying on the bank's web page through the route "h5onlinebank", as the cashier's online-bank choice
 * and EBankOpenLogic route it (ControllerJsonBuilder.getH5OnLineBankJson): with a url the page loads
 * it and the page's "cyberBankPayResult" ends the route; with only a bank id the page asks the server.
 */
@RunWith(RobolectricTestRunner.class)
public class H5OnLineBankControllerTest {
    /**
     * Rule holding the scripted server and the callback; epay.result stays null until the route
     * answers.
     */
    @Rule
    public final EpayServer epay = new EpayServer();

    private FragmentActivity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Builds the parameters from either a URL or a bank id, adds a bus with session "s-1" and
     * order "order-1", and routes. It then builds the page from the intent the host started, after
     * checking that page's class.
     */
    private H5OnLineBankPayActivity open(String url, String bankId) throws Exception {
        JSONObject params = ControllerJsonBuilder.getH5OnLineBankJson(url, bankId);
        CustomerDataBus bus = new CustomerDataBus();
        bus.sessionId = "s-1";
        bus.orderId = "order-1";
        params.put("customDataBus", bus);
        ControllerRouter.route("h5onlinebank", host, params, epay.callback);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(H5OnLineBankPayActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(H5OnLineBankPayActivity.class, intent).setup().get();
    }

    /**
     * The WebView sits inside the page's first fragment and is looked up by the base module's id.
     */
    private WebView webView(FragmentActivity page) {
        return page.getSupportFragmentManager().getFragments().get(0).getView().findViewById(com.netease.epay.sdk.base0.R.id.webview);
    }

    @Test
    public void theBanksPageLoadsAndItsPaidResultReachesTheCaller() throws Exception {
        H5OnLineBankPayActivity page = open("https://bank.test/pay?o=1", null);
        WebView web = webView(page);
        // The URL is loaded exactly as given, query string included.
        assertEquals("https://bank.test/pay?o=1", shadowOf(web).getLastLoadedUrl());

        // Prompts are fed straight into Hybrid as the bank page would send them. handlePrompt
        // returns true for a handled command even when it refuses it.
        Hybrid hybrid = new Hybrid();
        // a call without data is refused (answer 3) and ends nothing
        assertTrue(hybrid.handlePrompt(web, "{\"command\":\"cyberBankPayResult\",\"callbackId\":\"c1\"}", null, null));
        assertNull(epay.result);
        assertFalse(page.isFinishing());

        // With data whose msg.code is 0, the result counts as paid: the caller gets success, the
        // page finishes and the controller is unregistered.
        hybrid.handlePrompt(web, "{\"command\":\"cyberBankPayResult\",\"callbackId\":\"c2\",\"data\":{\"msg\":{\"code\":0}}}", null, null);
        assertNotNull(epay.result);
        assertTrue(epay.result.isSuccess);
        assertTrue(page.isFinishing());
        assertNull(ControllerRouter.getController("h5onlinebank"));
    }

    @Test
    public void withABankIdAndNoServerTheFailureReachesTheCaller() throws Exception {
        // A 500 status makes the URL query fail.
        epay.server.enqueue(new MockResponse().setResponseCode(500));
        H5OnLineBankPayActivity page = open(null, "ICBC");
        assertEquals("/api/query_H5_ebank_url.htm", epay.server.takeRequest(10, TimeUnit.SECONDS).getPath());
        // Bounded wait of 50 rounds of idling the main looper and sleeping 20 ms, about 1 second,
        // for the failure to come back to the main thread.
        for (int i = 0; i < 50 && epay.result == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNotNull("the caller was not told", epay.result);
        assertFalse(epay.result.isSuccess);
        assertTrue(page.isFinishing());
    }
}
