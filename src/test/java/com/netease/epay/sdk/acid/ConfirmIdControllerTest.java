package com.netease.epay.sdk.acid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.acid.ui.ConfirmIDActivity;
import com.netease.epay.sdk.acid.ui.ConfirmIdSmsFragment;
import com.netease.epay.sdk.acid.ui.PrepareActivity;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.EpayServer;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.psw.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The identity confirmation behind "confirmID": its first page asks the server for the account's
 * identity; the form checks name, ID number and phone in turn before it asks for an SMS code.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmIdControllerTest {
    @Rule
    public final EpayServer epay = new EpayServer();

    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CustomerDataBus bus = new CustomerDataBus();
        bus.sessionId = "s-1";
        JSONObject params = new JSONObject();
        params.put("customDataBus", bus);
        params.put("uuid", "u-1");
        ControllerRouter.route("confirmID", host, params, epay.callback);
    }

    private RecordedRequest awaitRequest(String path) throws Exception {
        RecordedRequest request = epay.server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals(path, request.getPath());
        epay.settle();
        return request;
    }

    @Test
    public void theFirstPageWithNoServerEndsWithTheFailure() throws Exception {
        epay.server.enqueue(new MockResponse().setResponseCode(500));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PrepareActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(PrepareActivity.class, intent).setup();
        awaitRequest("/api/account_identity_main.htm");

        assertNotNull("the caller was not told", epay.result);
        assertFalse(epay.result.isSuccess);
        assertEquals("FC0003", epay.result.code);
    }

    @Test
    public void theFormChecksEachFieldBeforeTheCodeIsSentToTheBoundPhone() throws Exception {
        Intent intent = new Intent(host, ConfirmIDActivity.class);
        intent.putExtra("phone", "13800000000");
        intent.putExtra("hadProtect", true);
        ConfirmIDActivity page = Robolectric.buildActivity(ConfirmIDActivity.class, intent).setup().get();
        EditText phone = page.findViewById(R.id.etPhone);
        assertFalse(phone.isEnabled());

        page.findViewById(R.id.btnNext).performClick();
        assertEquals("请填写本人姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.etName)).setText("张三");
        page.findViewById(R.id.btnNext).performClick();
        assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());
        assertEquals(0, epay.server.getRequestCount());

        ((EditText) page.findViewById(R.id.etIdentity)).setText("110101199001011234");
        epay.reply("{\"operationResp\":\"000000\"}", "s-1");
        page.findViewById(R.id.btnNext).performClick();
        RecordedRequest request = awaitRequest("/api/send_phone_auth_code.htm");
        String msg = Uri.parse("?" + request.getBody().readUtf8()).getQueryParameter("msg");
        JSONObject sent = new JSONObject(new String(Base64.decode(msg, Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals("13800000000", sent.getString("phoneNo"));
        boolean smsPage = false;
        for (androidx.fragment.app.Fragment f : page.getSupportFragmentManager().getFragments()) {
            smsPage |= f instanceof ConfirmIdSmsFragment;
        }
        assertTrue("the SMS code page did not open", smsPage);
    }
}
