package com.netease.epay.sdk.passwdfreepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.EpayServer;
import com.netease.epay.sdk.base.ui.CommonEntranceActivity;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.controller.RegisterCenter;
import com.netease.epay.sdk.passwdfreepay.ui.PasswdFreePayUpgradeGuideActivity;
import com.netease.epay.sdk.passwdfreepay.ui.PayLimitUpdateActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The password-free pay settings through their routes, as Epay.setPasswdFreePayLimit and
 * setPasswdFreePaySequence call them, and the quota upgrade ("passwdFreePayUpgrade"): each asks the
 * server for the payment's info first; the answer (or the failure) ends back at the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswdFreePaySettingsTest {
    @Rule
    public final EpayServer epay = new EpayServer();

    private FragmentActivity host;
    private ControllerResult result;

    @Before
    public void setUp() {
        ControllerRouter.initCtrlManifest(RegisterCenter.getEpaySdkCtrlList());
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        ControllerRouter.clearAllControllers();
        ControllerRouter.initCtrlManifest(null);
    }

    private <T extends Activity> T open(String key, JSONObject params, Class<T> page) throws Exception {
        CustomerDataBus bus = new CustomerDataBus();
        bus.sessionId = "s-1";
        params.put("customDataBus", bus);
        ControllerRouter.route(key, host, params, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult r) {
                result = r;
            }
        });
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull("no page opened", intent);
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    private JSONObject await(String path) throws Exception {
        RecordedRequest request = epay.server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull("no request to " + path, request);
        assertEquals("/api/" + path, request.getPath());
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        String msg = Uri.parse("?" + request.getBody().readUtf8()).getQueryParameter("msg");
        return new JSONObject(new String(Base64.decode(msg, Base64.DEFAULT), StandardCharsets.UTF_8));
    }

    @Test
    public void theChosenLimitIsSentAndTheSettingEnds() throws Exception {
        epay.reply("{\"operationResp\":\"000000\",\"passwdFreePayInfo\":{\"passwdFreePayId\":\"p-3\","
                + "\"defaultPaySequenceList\":[{\"id\":\"balance\"}]},\"payLimitInfos\":[{\"id\":\"200\",\"isChoose\":true},{\"id\":\"500\"}]}", "s-1");
        CommonEntranceActivity entrance = open("setPasswdFreePayLimit", ControllerJsonBuilder.getSetPasswdFreePaySequenceJson("p-3"), CommonEntranceActivity.class);
        assertEquals("p-3", await("get_passwd_free_pay.htm").getString("passwdFreePayId"));
        assertTrue(entrance.isFinishing());

        Intent intent = shadowOf(entrance).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(PayLimitUpdateActivity.class.getName(), intent.getComponent().getClassName());
        PayLimitUpdateActivity page = Robolectric.buildActivity(PayLimitUpdateActivity.class, intent).setup().get();
        ListView limits = page.findViewById(R.id.lv_items);
        assertEquals(2, limits.getCount());
        assertEquals(0, limits.getCheckedItemPosition());

        epay.reply("{\"operationResp\":\"000000\"}", "s-1");
        limits.performItemClick(limits.getChildAt(1), 1, 1);
        JSONObject sent = await("update_passwd_free_pay.htm");
        assertEquals("p-3", sent.getString("passwdFreePayId"));
        assertEquals("500", sent.getString("quotaCode"));
        assertNotNull(result);
        assertTrue(result.isSuccess);
        assertTrue(page.isFinishing());
        assertNull(ControllerRouter.getController("setPasswdFreePayLimit"));
    }

    @Test
    public void withNoServerTheSequenceSettingEndsWithTheFailure() throws Exception {
        epay.server.enqueue(new MockResponse().setResponseCode(500));
        CommonEntranceActivity entrance = open("setPasswdFreePaySequence", ControllerJsonBuilder.getSetPasswdFreePaySequenceJson("p-3"), CommonEntranceActivity.class);
        await("get_passwd_free_pay.htm");
        assertNotNull("the caller was not told", result);
        assertFalse(result.isSuccess);
        assertEquals("FC0003", result.code);
        assertTrue(entrance.isFinishing());
        assertNull(ControllerRouter.getController("setPasswdFreePaySequence"));
    }

    @Test
    public void withNoServerTheQuotaUpgradeEndsWithTheFailure() throws Exception {
        epay.server.enqueue(new MockResponse().setResponseCode(500));
        JSONObject params = new JSONObject();
        params.put("isUpgradeAfterPay", true);
        PasswdFreePayUpgradeGuideActivity page = open("passwdFreePayUpgrade", params, PasswdFreePayUpgradeGuideActivity.class);
        assertEquals("pay", await("get_passwd_free_pay.htm").getString("quotaType"));
        assertNotNull("the caller was not told", result);
        assertEquals("FC0003", result.code);
        assertTrue(page.isFinishing());
        assertNull(ControllerRouter.getController("passwdFreePayUpgrade"));
    }
}
