/*
 * Runs the verifySms route from a bare host and builds the VerifySmsActivity it starts. The intent
 * must carry the uuid given to getSMSJson. What the page asks first depends on the card id. With
 * no id it asks get_account_info, and a 500 there ends the route with FC0003. With an id it sends
 * send_auth_code at once. Setting the code text then sends validate_auth_code, and a success reply
 * ends the route with success. Replies are queued before each step that triggers a request.
 */
package com.netease.epay.sdk.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.EpayServer;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;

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
 * The SMS check behind "verifySms", as changing the bound phone calls it: the account's phone is asked
 * for first; the code is sent to it and checked, and the server's refusal ends the route.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifySmsControllerTest {
    /**
     * A new rule for each test supplies the mock server, the router callback and the recorded
     * result.
     */
    @Rule
    public final EpayServer epay = new EpayServer();

    private FragmentActivity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private VerifySmsActivity open(JSONObject params) throws Exception {
        CustomerDataBus bus = new CustomerDataBus();
        bus.sessionId = "s-1";
        params.put("customDataBus", bus);
        // The data bus carries session s-1, the session the queued replies are signed for.
        ControllerRouter.route("verifySms", host, params, epay.callback);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(VerifySmsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("u-1", intent.getStringExtra("uuid"));
        // The page is built by hand from the started intent, since Robolectric only records the
        // launch.
        return Robolectric.buildActivity(VerifySmsActivity.class, intent).setup().get();
    }

    /**
     * This idles the main looper until a result appears or 10 s pass; it does not assert, so
     * callers check the result themselves.
     */
    private void await() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (epay.result == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void withNoServerTheAccountsPhoneIsNotFoundAndTheCheckEnds() throws Exception {
        epay.server.enqueue(new MockResponse().setResponseCode(500));
        // A null card id makes the page ask for the account first, and the queued 500 answers that
        // request.
        VerifySmsActivity page = open(ControllerJsonBuilder.getSMSJson("u-1", null, false));
        assertEquals("/api/get_account_info.htm", epay.server.takeRequest(10, TimeUnit.SECONDS).getPath());
        await();
        assertNotNull("the caller was not told", epay.result);
        assertFalse(epay.result.isSuccess);
        assertEquals("FC0003", epay.result.code);
        // The failed lookup both reports to the caller and finishes the page.
        assertTrue(page.isFinishing());
        assertNull(ControllerRouter.getController("verifySms"));
    }

    @Test
    public void aCardsCodeIsSentAtOnceAndTheTypedCodeIsChecked() throws Exception {
        epay.reply("{\"operationResp\":\"000000\"}", "s-1");
        // With card id qp-1 the first request is send_auth_code, and no account lookup comes
        // before it.
        VerifySmsActivity page = open(ControllerJsonBuilder.getSMSJson("u-1", "qp-1", false));
        assertEquals("/api/send_auth_code.htm", epay.server.takeRequest(10, TimeUnit.SECONDS).getPath());
        // The page's first fragment is the code-entry fragment whose input is set below.
        VerifySmsFragment sms = (VerifySmsFragment) page.getSupportFragmentManager().getFragments().get(0);

        // This is queued before the text is set because setting the code is what sends
        // validate_auth_code.
        epay.reply("{\"operationResp\":\"000000\"}", "s-1");
        ((android.widget.EditText) sms.getView().findViewById(com.netease.epay.sdk.psw.R.id.et_input_sms)).setText("123456");
        assertEquals("/api/validate_auth_code.htm", epay.server.takeRequest(10, TimeUnit.SECONDS).getPath());
        await();
        assertTrue(epay.result.isSuccess);
        assertTrue(page.isFinishing());
    }
}
