/*
 * Drives the "cphone" route from a bare host activity against the EpayServer rule's local server.
 * Each test first sets up a signed risk reply. check() then routes with fixed params and pumps the
 * main looper until the rule's callback stores a result. takeSent() pulls the recorded request and
 * decodes its Base64 msg form field back into JSON, so a test can compare the ending code with
 * what the controller sent.
 */
package com.netease.epay.sdk.cphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.EpayServer;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The device-phone check behind the route "cphone", as the risk flow and the web container's bridge
 * call it: the server says whether and which number to check, the quick-login SDK is asked for the
 * carrier's token (no carrier here: it fails), and the caller hears how it ended.
 */
@RunWith(RobolectricTestRunner.class)
public class CPhoneControllerTest {
    /**
     * The rule owns the local server, the callback handed to the router and the result that
     * callback stores; every test reads epay.result after routing.
     */
    @Rule
    public final EpayServer epay = new EpayServer();

    private FragmentActivity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private ControllerResult check() throws Exception {
        // Cleared first so that a result left by an earlier check cannot satisfy the wait loop
        // below; the third test calls check() twice in one run.
        epay.result = null;
        CustomerDataBus bus = new CustomerDataBus();
        bus.sessionId = "s-1";
        // payMethod and quickPayId come back in the risk request as checkSimBizType and
        // checkSimBizId, as the first test asserts.
        JSONObject params = new JSONObject();
        params.put("customDataBus", bus);
        params.put("payMethod", "quickpay");
        params.put("quickPayId", "q-1");
        params.put("timeout", 3);
        ControllerRouter.route("cphone", host, params, epay.callback);
        // The wait is bounded at ten seconds. The reply is handled off the test thread, while the
        // callback may be posted to the main looper, so each pass idles the looper and then sleeps
        // 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (epay.result == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Failing here rather than returning null reports a flow that never called back, instead
        // of a NullPointerException later in the test.
        assertNotNull("the caller was not told", epay.result);
        return epay.result;
    }

    private JSONObject takeSent(String path) throws Exception {
        RecordedRequest request = epay.server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals(path, request.getPath());
        // The body is form-encoded. Prefixing "?" lets Uri parse it as a query string, so msg is
        // read and URL-decoded, then Base64-decoded as UTF-8 JSON.
        String msg = Uri.parse("?" + request.getBody().readUtf8()).getQueryParameter("msg");
        return new JSONObject(new String(Base64.decode(msg, Base64.DEFAULT), StandardCharsets.UTF_8));
    }

    @Test
    public void theCarrierTokenIsAskedForTheServersNumberAndItsFailureEndsTheCheck() throws Exception {
        epay.reply("{\"operationResp\":\"000000\",\"needCheckPhoneNo\":true,\"phoneNo\":\"13800000000\"}", "s-1");
        ControllerResult r = check();

        assertFalse(r.isSuccess);
        assertEquals("FC0604", r.code);
        JSONObject sent = takeSent("/api/pre_check_risk.data");
        assertEquals("quickpay", sent.getString("checkSimBizType"));
        assertEquals("q-1", sent.getString("checkSimBizId"));
    }

    @Test
    public void aCheckTheServerDoesNotNeedEndsWithSuccess() throws Exception {
        epay.reply("{\"operationResp\":\"000000\",\"needCheckPhoneNo\":false}", "s-1");
        ControllerResult r = check();

        assertTrue(r.isSuccess);
        assertEquals("000000", r.code);
    }

    @Test
    public void noNumberOrNoServerEndsTheCheckWithoutAToken() throws Exception {
        // A one-element array lets the anonymous dispatcher read whatever response is current;
        // replacing risk[0] later changes the risk reply without installing a new dispatcher.
        final MockResponse[] risk = {new MockResponse().setBody(EpayServer.signedReply(
                "{\"operationResp\":\"000000\",\"needCheckPhoneNo\":true,\"phoneNo\":\"\"}", "s-1"))};
        epay.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // the failure reports (data_collect.htm) are answered apart
                return request.getPath().endsWith("/pre_check_risk.data") ? risk[0]
                        : new MockResponse().setBody(EpayServer.signedReply("{\"operationResp\":\"000000\"}", "s-1"));
            }
        });
        // An empty phoneNo with needCheckPhoneNo true ends the check with FC0602 before any token
        // is asked for.
        assertEquals("FC0602", check().code);

        // A 500 on the risk call makes the second check end with FC0003.
        risk[0] = new MockResponse().setResponseCode(500);
        assertEquals("FC0003", check().code);
    }
}
