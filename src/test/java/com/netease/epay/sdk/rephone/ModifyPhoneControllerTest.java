/*
 * Tests the "modifyPhone" route against a mock server held by the EpayServer rule. route() sends
 * the route a bus with session "s-1" and a masked phone, then checks that the first page is the
 * entrance; open() builds that page, and its setup sends the precheck query. awaitRequest() waits
 * for the next request, checks its path and lets the reply be handled before the test asserts.
 * Request bodies are checked by decoding the Base64 JSON in their "msg" form field. Each test uses
 * a new host activity, so started intents from one test do not reach the next.
 */
package com.netease.epay.sdk.rephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.EpayServer;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.rephone.ui.ChangePhoneActivity;
import com.netease.epay.sdk.rephone.ui.ChangePhoneEntranceActivity;
import com.netease.epay.sdk.rephone.ui.VerifyPhoneActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Changing the protected phone behind the route "modifyPhone", as the wallet's pay settings call it:
 * the entrance asks the server how the user may prove it is them (the choices become the next page's
 * buttons), and the new phone's SMS code binds it, handing the masked number back.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyPhoneControllerTest {
    @Rule
    public final EpayServer epay = new EpayServer();

    private FragmentActivity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private Intent route() throws Exception {
        CustomerDataBus bus = new CustomerDataBus();
        bus.sessionId = "s-1";
        JSONObject params = new JSONObject();
        params.put("customDataBus", bus);
        params.put("verifyPhone", "138****0000");
        ControllerRouter.route("modifyPhone", host, params, epay.callback);
        // The intent is checked but not run; open() builds the activity from it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ChangePhoneEntranceActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private ActivityController<ChangePhoneEntranceActivity> open() throws Exception {
        // setup() runs create, start and resume, and the entrance sends
        // query_biz_precheck_list.htm during them.
        return Robolectric.buildActivity(ChangePhoneEntranceActivity.class, route()).setup();
    }

    private RecordedRequest awaitRequest(String path) throws Exception {
        // Waits up to ten seconds for the next request, so each call must match one request the
        // page actually sends.
        RecordedRequest request = epay.server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals(path, request.getPath());
        // Runs only after the request is seen, so the assertions that follow see the page's
        // reaction to its reply.
        epay.settle();
        return request;
    }

    @Test
    public void theEntranceWithNoServerEndsWithTheFailure() throws Exception {
        // A 500 for the precheck query must end the route with "FC0003" and finish the entrance.
        epay.server.enqueue(new MockResponse().setResponseCode(500));
        ActivityController<ChangePhoneEntranceActivity> page = open();
        awaitRequest("/api/query_biz_precheck_list.htm");

        assertNotNull("the caller was not told", epay.result);
        assertFalse(epay.result.isSuccess);
        assertEquals("FC0003", epay.result.code);
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void theServersWaysBecomeTheChoicesAndNoneIsAnIllegalAnswer() throws Exception {
        // Two list entries, the first joining two ways with '&', give exactly two buttons, and the
        // second button shows the face text, so each entry becomes one button in list order.
        epay.reply("{\"operationResp\":\"000000\",\"preCheckList\":[\"SHORT_PAY_PASSWORD&MOBILE_SMS\",\"FACE_RECOGNITION\"]}", "s-1");
        ActivityController<ChangePhoneEntranceActivity> page = open();
        awaitRequest("/api/query_biz_precheck_list.htm");
        Intent intent = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(ChangePhoneActivity.class.getName(), intent.getComponent().getClassName());
        ChangePhoneActivity choices = Robolectric.buildActivity(ChangePhoneActivity.class, intent).setup().get();
        LinearLayout buttons = choices.findViewById(R.id.ll_verify_types);
        assertEquals(2, buttons.getChildCount());
        assertEquals(choices.getString(R.string.epaysdk_rephone_by_face), ((Button) buttons.getChildAt(1)).getText().toString());
        // Showing the choices does not end the route, so the caller has no result yet.
        assertNull(epay.result);

        epay.reply("{\"operationResp\":\"000000\",\"preCheckList\":[]}", "s-1");
        // open() routes "modifyPhone" again; with an empty list this time the route ends with
        // "FC1904".
        open();
        awaitRequest("/api/query_biz_precheck_list.htm");
        assertEquals("FC1904", epay.result.code);
    }

    @Test
    public void theNewPhonesCodeBindsItAndTheCallerGetsItMasked() throws Exception {
        route();
        // Opens the SMS page directly with the new phone and the check id "u-1", skipping the
        // entrance and the choices; route() has already registered the controller with the
        // callback.
        VerifyPhoneActivity.start(host, "13912345678", "u-1");
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<VerifyPhoneActivity> page = Robolectric.buildActivity(VerifyPhoneActivity.class, intent).setup();
        // Queued before the done click, so modify_security_phone.htm gets this success reply.
        epay.reply("{\"operationResp\":\"000000\"}", "s-1");
        ((EditText) page.get().findViewById(R.id.et_input_sms)).setText("123456");
        page.get().findViewById(R.id.btn_done).performClick();
        RecordedRequest request = awaitRequest("/api/modify_security_phone.htm");

        // The body is form-encoded, so a leading "?" lets Uri.parse read it as a query string;
        // "msg" holds the JSON, Base64 over UTF-8.
        String msg = Uri.parse("?" + request.getBody().readUtf8()).getQueryParameter("msg");
        JSONObject sent = new JSONObject(new String(Base64.decode(msg, Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals("123456", sent.getString("phoneAuthCode"));
        assertEquals("13912345678", sent.getString("phoneNo"));
        // The "u-1" given to start() comes back as "checkUuid", next to the typed code and the new
        // number.
        assertEquals("u-1", sent.getString("checkUuid"));
        assertTrue(epay.result.isSuccess);
        // The caller gets the number as LogicUtil.formatPhoneNumber formats it, not the number as
        // typed.
        assertEquals(com.netease.epay.sdk.base.util.LogicUtil.formatPhoneNumber("13912345678"), epay.result.obj);
        assertTrue(page.get().isFinishing());
    }
}
