package com.netease.epay.sdk.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.util.DigestUtil;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The SDK's network layer against a server on this machine: signed requests, signed replies, and the
 * error codes of its failures.
 */
@RunWith(RobolectricTestRunner.class)
public class EpayNetworkTest {
    @Rule
    public final EpayServer epay = new EpayServer();
    private final MockWebServer server = epay.server;

    public static class Reply {
        public String name;
    }

    private static class Result extends NetCallback<Reply> {
        Reply reply;
        NewBaseResponse failure;
        boolean done;

        @Override
        public void success(FragmentActivity activity, Reply reply) {
            this.reply = reply;
            done = true;
        }

        @Override
        public void onUnhandledFail(FragmentActivity activity, NewBaseResponse result) {
            failure = result;
            done = true;
        }
    }

    private static void await(Result result) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!result.done && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("no answer", result.done);
    }

    private Result send() throws Exception {
        JSONObject params = new JSONObject();
        params.put("sessionId", "s-1");
        params.put("orderId", "o-9");
        Result result = new Result();
        HttpClient.startRequest("query_order.htm", params, false, null, result, false);
        await(result);
        return result;
    }

    @Test
    public void postsSignedParamsAndParsesTheSignedReply() throws Exception {
        epay.reply("{\"operationResp\":\"000000\",\"name\":\"ok\"}", "s-1");

        Result result = send();

        assertNotNull(result.reply);
        assertEquals("ok", result.reply.name);
        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/api/query_order.htm", request.getPath());
        assertEquals("POST", request.getMethod());
        Uri form = Uri.parse("?" + request.getBody().readUtf8());
        String msg = form.getQueryParameter("msg");
        assertEquals(DigestUtil.getMd5WithSecret(msg, DigestUtil.getFlexibleSecret("s-1")), form.getQueryParameter("sign"));
        JSONObject sent = new JSONObject(new String(Base64.decode(msg, Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals("o-9", sent.getString("orderId"));
        assertNotNull(request.getHeader("request-id"));
    }

    @Test
    public void failuresCarryTheirCodes() throws Exception {
        // a server error answers FC0003 with the HTTP code
        server.enqueue(new MockResponse().setResponseCode(500));
        Result httpError = send();
        assertNull(httpError.reply);
        assertEquals("FC0003", httpError.failure.retcode);
        assertTrue(httpError.failure.retdesc.endsWith("500"));

        // a reply that is no signed message is a data error, tried once more, then FC0004
        server.enqueue(new MockResponse().setBody("not json"));
        server.enqueue(new MockResponse().setBody("not json"));
        Result parseError = send();
        assertEquals("FC0004", parseError.failure.retcode);
        assertEquals(3, server.getRequestCount());

        // a reply whose sign does not match is FC0006
        server.enqueue(new MockResponse().setBody(EpayServer.signedReply("{\"operationResp\":\"000000\"}", "s-1").replace("\"sign\":\"", "\"sign\":\"x")));
        assertEquals("FC0006", send().failure.retcode);

        // a server that is gone is a network error, FC0002
        server.shutdown();
        assertEquals("FC0002", send().failure.retcode);
    }
}
