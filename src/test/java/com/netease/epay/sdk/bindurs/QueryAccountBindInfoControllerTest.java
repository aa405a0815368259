/*
 * Drives the "queryAccountBind" route end to end. A FragmentActivity host routes the key with a
 * data bus, the started CommonEntranceActivity is built from that intent, and the test waits for
 * its request to query_account_bind_info.htm before reading the result recorded by the EpayServer
 * rule's callback. A 500 reply ends with FC0003 and removes the controller. A signed reply either
 * reports a bound account in otherParams or, when it holds a degrade form, opens
 * BindAccountWebActivity with that form and tells the caller nothing yet.
 */
package com.netease.epay.sdk.bindurs;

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
import com.netease.epay.sdk.base.ui.CommonEntranceActivity;
import com.netease.epay.sdk.bindurs.ui.BindAccountWebActivity;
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
 * Binding the payment account behind "queryAccountBind": the server is asked how first. Here the
 * switch-account module is missing, so the SDK asks for the web form; an account bound already ends at
 * once, and the server's failure ends the route.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryAccountBindInfoControllerTest {
    @Rule
    public final EpayServer epay = new EpayServer();

    private FragmentActivity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private CommonEntranceActivity open() throws Exception {
        JSONObject params = new JSONObject();
        CustomerDataBus bus = new CustomerDataBus();
        bus.sessionId = "s-1";
        // The bus's sessionId "s-1" matches the session each reply below is signed for.
        params.put("customDataBus", bus);
        ControllerRouter.route("queryAccountBind", host, params, epay.callback);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(CommonEntranceActivity.class.getName(), intent.getComponent().getClassName());
        CommonEntranceActivity page = Robolectric.buildActivity(CommonEntranceActivity.class, intent).setup().get();
        // The page sends this request as it is set up, so each test queues its reply before
        // calling open. takeRequest waits up to 10 s for the request.
        assertEquals("/api/query_account_bind_info.htm", epay.server.takeRequest(10, TimeUnit.SECONDS).getPath());
        epay.settle();
        return page;
    }

    @Test
    public void withNoServerTheBindingEndsWithTheFailure() throws Exception {
        epay.server.enqueue(new MockResponse().setResponseCode(500));
        CommonEntranceActivity page = open();
        assertNotNull("the caller was not told", epay.result);
        assertFalse(epay.result.isSuccess);
        assertEquals("FC0003", epay.result.code);
        assertTrue(page.isFinishing());
        // A failed route leaves no controller registered under its key.
        assertNull(ControllerRouter.getController("queryAccountBind"));
    }

    @Test
    public void aBoundAccountEndsAtOnceAndAnUnboundOneGoesToTheWebForm() throws Exception {
        epay.reply("{\"operationResp\":\"000000\",\"bindUrsAccountFlag\":true}", "s-1");
        CommonEntranceActivity page = open();
        assertTrue(epay.result.isSuccess);
        assertTrue(epay.result.otherParams.getBoolean("bindUrsAccount"));
        assertTrue(page.isFinishing());

        // Cleared so that the assertNull at the end proves the web-form branch did not report to
        // the caller.
        epay.result = null;
        epay.reply("{\"operationResp\":\"000000\",\"sdkDegradeForm\":\"<form></form>\"}", "s-1");
        page = open();
        // The web form is started from the entrance page, not from the host.
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(BindAccountWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("<form></form>", web.getStringExtra("postFormData"));
        assertNull(epay.result);
    }
}
