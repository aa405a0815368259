/*
 * Before each test, setUp leaves an earlier payment open in the SDK: EpayHelper.pay records a
 * RegisterActivity start on a host activity, and that page is built and kept in earlierPage. Each
 * test then opens EpayRechargeActivity and checks whether it finished that page. tearDown clears
 * the URL property and stops the server, so every test starts from its own SDK page. order()
 * supplies the three extras, and a test removes one to make the failing case.
 */
package com.netease.mkey.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.core.EpayCallBack;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.core.UserCredentials;
import com.netease.epay.sdk.register.RegisterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.mockwebserver.MockWebServer;

/**
 * The recharge of a scanned order through the payment SDK. An order opens the screen, which
 * first ends what the SDK still has open from an earlier payment,
 * then asks for the token's bound accounts (there the job stops: EkeyDb's config keys are hidden
 * strings). An order without its QR code closes the screen and leaves the SDK as it was.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class EpayRechargeActivityTest {
    private MockWebServer sdkServer;
    private RegisterActivity earlierPage;

    @Before
    public void setUp() throws Exception {
        // the SDK's server takes the earlier payment's first request and never answers it
        sdkServer = new MockWebServer();
        sdkServer.start();
        // The property is set before any EpayHelper call here, and cleared in tearDown so it does
        // not reach other tests.
        System.setProperty("epaysdk.url", sdkServer.url("/api/").toString());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EpayHelper.initUser(UserCredentials.initWithToken("ticket", "user@163.com", "a1b2"));
        EpayHelper.initPlatform("sign", String.valueOf(System.currentTimeMillis() + 60000), "platform-1");
        EpayHelper.initSession("platform-1", String.valueOf(System.currentTimeMillis()));
        new EpayHelper(new EpayCallBack() {
            @Override
            public void result(EpayEvent event) {
            }
        }).pay(host, "order-1");
        // pay only records the start on host. Building RegisterActivity from that intent gives the
        // open page that later assertions watch.
        Intent started = shadowOf(host).getNextStartedActivity();
        earlierPage = Robolectric.buildActivity(RegisterActivity.class, started).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("epaysdk.url");
        sdkServer.shutdown();
    }

    private static Intent order() {
        return new Intent(RuntimeEnvironment.getApplication(), EpayRechargeActivity.class)
                .putExtra("order_id", "order-42").putExtra("urs", "user@163.com").putExtra("qr_code", "qr-7");
    }

    @Test
    public void aNewOrderEndsTheSdksEarlierPayment() {
        EpayRechargeActivity screen = Robolectric.buildActivity(EpayRechargeActivity.class, order()).setup().get();
        // Runs what the screen posted during setup, such as ending the earlier page, before the
        // assertions read it.
        ShadowLooper.idleMainLooper();

        assertFalse(screen.isFinishing());
        assertTrue(earlierPage.isFinishing());
        assertEquals("网易支付", screen.getTitle().toString());
    }

    @Test
    public void anOrderWithoutItsQrCodeClosesTheScreenAndLeavesTheSdkAlone() {
        Intent intent = order();
        intent.removeExtra("qr_code");
        EpayRechargeActivity screen = Robolectric.buildActivity(EpayRechargeActivity.class, intent).setup().get();

        // The screen closes during setup itself, and the earlier page is left open.
        assertTrue(screen.isFinishing());
        assertFalse(earlierPage.isFinishing());
    }
}
