/*
 * Runs the app's pay entry against a MockWebServer that only answers 503. setUp points the
 * epaysdk.url system property at the server and queues the failures. The test initialises user,
 * platform and session, calls pay, builds the RegisterActivity that pay started and waits for the
 * callback. It then drains the recorded requests to confirm device registration was attempted.
 * tearDown clears the property and stops the server.
 */
package com.netease.epay.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.register.RegisterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import java.util.concurrent.TimeUnit;

/**
 * The app's recharge call (EpayHelper.pay after initUser, initPlatform and initSession, as
 * EpayRechargeActivity makes it) opens the SDK's first page, which registers the device with the SDK's
 * server; that server fails here, and the app is told the failure.
 */
@RunWith(RobolectricTestRunner.class)
public class EpayRechargeEntryTest {
    private MockWebServer server;
    private EpayEvent result;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // Set before any SDK call, so every request goes to the mock server under /api/.
        System.setProperty("epaysdk.url", server.url("/api/").toString());
        // Ten 503 replies, so each request the launch makes fails the same way.
        for (int i = 0; i < 10; i++) {
            server.enqueue(new MockResponse().setResponseCode(503));
        }
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("epaysdk.url");
        server.shutdown();
    }

    @Test
    public void payOpensTheRegisterPageAndAServerFailureEndsThePay() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EpayHelper.initUser(UserCredentials.initWithToken("ticket", "user@163.com", "a1b2"));
        // The platform sign expires one minute after now, and the session time is now.
        EpayHelper.initPlatform("sign", String.valueOf(System.currentTimeMillis() + 60000), "platform-1");
        EpayHelper.initSession("platform-1", String.valueOf(System.currentTimeMillis()));

        new EpayHelper(new EpayCallBack() {
            @Override
            public void result(EpayEvent event) {
                result = event;
            }
        }).pay(host, "order-42");

        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(RegisterActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<RegisterActivity> page = Robolectric.buildActivity(RegisterActivity.class, started).setup();
        long end = System.currentTimeMillis() + 10000;
        // The result only arrives after network work and main-thread steps, so the loop idles the
        // main looper every 20 ms and gives up after 10 s.
        while (result == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        assertNotNull("the app was not told", result);
        assertFalse(result.isSucc);
        assertEquals("FC0003", result.code);
        assertEquals(1, result.biztype);
        assertTrue(page.get().isFinishing());

        boolean registered = false;
        RecordedRequest request;
        // Drains recorded requests until none arrives within 100 ms. Registration only needs to be
        // among them.
        while ((request = server.takeRequest(100, TimeUnit.MILLISECONDS)) != null) {
            registered |= request.getPath().endsWith("device_regist.htm");
        }
        assertTrue(registered);
    }
}
