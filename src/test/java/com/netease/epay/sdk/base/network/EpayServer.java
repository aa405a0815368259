package com.netease.epay.sdk.base.network;

import android.util.Base64;

import com.netease.epay.sdk.ResponseParser;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.controller.RegisterCenter;
import com.netease.epay.sdk.model.BizType;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The SDK's server on this machine for one test: the SDK's address points at it while the test runs,
 * and the router knows the SDK's routes.
 */
public class EpayServer extends ExternalResource {
    public final MockWebServer server = new MockWebServer();
    /** The route's end, as the caller's callback hears it. */
    public ControllerResult result;
    public final ControllerCallback callback = new ControllerCallback() {
        @Override
        public void dealResult(ControllerResult r) {
            result = r;
        }
    };

    @Override
    protected void before() throws IOException {
        server.start();
        System.setProperty("epaysdk.url", server.url("/api/").toString());
        CoreData.biz = BizType.BIZ_Epay;
        HttpClient.setParseCallback(new ResponseParser());
        ControllerRouter.initCtrlManifest(RegisterCenter.getEpaySdkCtrlList());
    }

    @Override
    protected void after() {
        ControllerRouter.clearAllControllers();
        ControllerRouter.initCtrlManifest(null);
        System.clearProperty("epaysdk.url");
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** A reply as the SDK's server signs it for the session. */
    public static String signedReply(String json, String session) {
        String msg = Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        return "{\"msg\":\"" + msg + "\",\"sign\":\"" + DigestUtil.getMd5WithSecret(msg, DigestUtil.getFlexibleSecret(session)) + "\"}";
    }

    public void reply(String json, String session) {
        server.enqueue(new MockResponse().setBody(signedReply(json, session)));
    }

    /** From now on the server registers the device and opens session s-1; every other call it fails. */
    public void registerDeviceOnly() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().endsWith("/device_regist.htm")) {
                    return new MockResponse().setBody(signedReply("{\"operationResp\":\"000000\",\"sessionId\":\"s-1\"}", null));
                }
                return new MockResponse().setResponseCode(500);
            }
        });
    }

    /** Lets the answer's callbacks run on the main looper. */
    public void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
