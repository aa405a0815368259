/*
 * Runs the h5router route from start to finish against the mock server held by the EpayServer
 * rule. open() routes one fixed outer link from a bare host activity, builds the
 * H5TransferActivity that the route starts, and takes the link-check request before returning.
 * Because open() consumes that request while the page comes up, each test queues the server reply
 * before calling it. Each test then reads the outcome from epay.result, the activities that were
 * started, and the router's controller table.
 */
package com.netease.epay.sdk.router;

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
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

/**
 * An outer link behind "h5router", as the SDK's scheme entry routes it: the server checks the link
 * first; a legal one opens at the server's address in a web page, anything else ends the route.
 */
@RunWith(RobolectricTestRunner.class)
public class H5RouterControllerTest {
    /**
     * A new rule for each test supplies the mock server, the callback given to the router, and the
     * result that callback records; these tests read a null result as the caller not yet told.
     */
    @Rule
    public final EpayServer epay = new EpayServer();

    private FragmentActivity host;

    @Before
    public void setUp() {
        // A started FragmentActivity gives the router something to launch from, and shadowOf(host)
        // later returns the intent it started.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private H5TransferActivity open() throws Exception {
        JSONObject params = ControllerJsonBuilder.getOpenH5Json("https://example.invalid/page");
        CustomerDataBus bus = new CustomerDataBus();
        bus.sessionId = "s-1";
        params.put("customDataBus", bus);
        // The session id in the data bus is s-1, the same session the queued replies are signed
        // for.
        ControllerRouter.route("h5router", host, params, epay.callback);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(H5TransferActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the transfer page is built here by hand;
        // the link-check request is taken only after it is set up.
        H5TransferActivity page = Robolectric.buildActivity(H5TransferActivity.class, intent).setup().get();
        assertEquals("/api/valid_outer_url.htm", epay.server.takeRequest(10, TimeUnit.SECONDS).getPath());
        // The reply is handled after its request is taken, so this runs before any assertion on
        // the outcome.
        epay.settle();
        return page;
    }

    @Test
    public void withNoServerTheLinkIsNotOpened() throws Exception {
        epay.server.enqueue(new MockResponse().setResponseCode(500));
        H5TransferActivity page = open();
        assertNotNull("the caller was not told", epay.result);
        assertEquals("FC0003", epay.result.code);
        assertTrue(page.isFinishing());
        assertNull(shadowOf(page).getNextStartedActivity());
        // Once the route has ended, its controller is gone, so the next route on h5router starts
        // fresh.
        assertNull(ControllerRouter.getController("h5router"));
    }

    @Test
    public void aLegalLinkOpensAtTheServersAddressAndAnIllegalOneEnds() throws Exception {
        epay.reply("{\"operationResp\":\"000000\",\"legal\":true,\"redirectUrl\":\"https://example.invalid/ok\"}", "s-1");
        H5TransferActivity page = open();
        // The web page is started for a result from the transfer page, and its url extra is the
        // server's redirectUrl rather than the link that was passed in.
        Intent web = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.invalid/ok", web.getStringExtra("url"));
        assertNull(epay.result);

        // This clears the first run's controller so that the second open() routes again; the host
        // is reused, and its next started intent is the new transfer page.
        ControllerRouter.clearAllControllers();
        epay.reply("{\"operationResp\":\"000000\",\"legal\":false}", "s-1");
        page = open();
        // A reply with a success operationResp but legal false still ends with a failed result
        // coded FC0902.
        assertEquals("FC0902", epay.result.code);
        assertFalse(epay.result.isSuccess);
        assertTrue(page.isFinishing());
    }
}
