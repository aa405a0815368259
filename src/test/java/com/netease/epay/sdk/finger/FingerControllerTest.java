/*
 * Drives the fingerprint controller through the router from a Robolectric host activity on a
 * device with no fingerprint enrolled, and reads every answer from the result field that the
 * EpayServer rule's callback fills. Flows that open screens use startedScreen, which takes the
 * next started intent and builds that activity. Flows that reach the server use send, which stamps
 * session "s-1" on the params, routes them and polls until a result arrives. Because epay.result
 * is shared across the steps of one test, each step clears it before routing again, so an
 * assertion never reads an earlier answer.
 */
package com.netease.epay.sdk.finger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.EpayServer;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base0.R;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.core.InnerRouterHelper;
import com.netease.epay.sdk.psw.verifypwd.VerifyPwdActivity;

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
 * The SDK's fingerprint pay behind the route "finger": on this machine no fingerprint is enrolled, so
 * verification falls back to the short password, opening asks to enrol one, and the server's status is
 * narrowed to what the device can do.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerControllerTest {
    /**
     * Supplies the mock server, the callback handed to every route, and the result field that the
     * callback sets; the tests read and reset that field directly.
     */
    @Rule
    public final EpayServer epay = new EpayServer();

    /**
     * Every route starts from this activity, so shadowOf(host) records the first screen the
     * controller starts.
     */
    private FragmentActivity host;

    @Before
    public void setUp() {
        // setup() brings the activity to resumed so it can start activities and host fragments.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** The fingerprint screen the controller started, brought up as Android would. */
    private FingerprintActivity startedScreen() {
        // Pops the earliest activity started from host that has not been read yet; asking a second
        // time without a new start yields nothing.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(FingerprintActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the same intent carries the controller's extras into the screen.
        FingerprintActivity screen = Robolectric.buildActivity(FingerprintActivity.class, intent).setup().get();
        // Runs work the screen posted on creation, such as its fragment or the sensor attempt, so
        // a result may already be set when this returns.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private void route(int type) {
        // Builds the controller params for the given operation with the other two arguments fixed,
        // then routes them under "finger" from host.
        ControllerRouter.route("finger", host, ControllerJsonBuilder.getFingerJson(type, true, "u-1"), epay.callback);
    }

    @Test
    public void verifyWithNoFingerprintTurnsToTheShortPassword() {
        // Verification enters through InnerRouterHelper instead of route, yet it still leaves a
        // FingerController registered under "finger".
        InnerRouterHelper.routeToVerifyFinger(host, "u-1", null, epay.callback);
        assertTrue(ControllerRouter.getController("finger") instanceof FingerController);

        // The password screen is started by FingerprintActivity, not by host, so it is read from
        // the screen's own shadow.
        FingerprintActivity screen = startedScreen();
        // no token on this device: the short password is asked through "verifyPwd"
        Intent pad = shadowOf(screen).getNextStartedActivity();
        assertEquals(VerifyPwdActivity.class.getName(), pad.getComponent().getClassName());
        // Still null because the flow now waits on the password screen and has not called back.
        assertNull(epay.result);
    }

    @Test
    public void openingAndPayingWithNoFingerprintEndWithTheirOwnAnswers() {
        route(FingerController.OPEN);
        FingerprintActivity screen = startedScreen();
        // The open flow shows its message as the first fragment of the screen.
        OnlyMessageFragment message = (OnlyMessageFragment) screen.getSupportFragmentManager().getFragments().get(0);
        View view = message.getView();
        assertTrue(((TextView) view.findViewById(R.id.tv_msg)).getText().toString().startsWith("请在系统设置中完成指纹设置"));
        view.findViewById(R.id.btn_confirm).performClick();
        // Idling delivers the confirm click's callback, which ends opening with code FC0000.
        ShadowLooper.idleMainLooper();
        assertEquals("FC0000", epay.result.code);

        // paying goes straight to the sensor, which cannot start
        epay.result = null;
        route(FingerController.PAY_VERIFY);
        startedScreen();
        // The pay flow reports the sensor failure as -107 with isLocked false and no token, rather
        // than as a lockout.
        assertEquals("-107", epay.result.code);
        assertFalse(epay.result.otherParams.optBoolean("isLocked"));
        assertFalse(epay.result.otherParams.has("fingerprintPayToken"));
    }

    private void await() throws InterruptedException {
        // Polls for at most 10 s, idling the main looper each round so that answers posted to it
        // reach the callback.
        long end = System.currentTimeMillis() + 10000;
        while (epay.result == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNotNull("no answer", epay.result);
    }

    /**
     * Clears the result first so that await cannot return on the previous call's answer.
     */
    private void send(JSONObject params) throws Exception {
        epay.result = null;
        CustomerDataBus bus = new CustomerDataBus();
        // Matches the "s-1" passed to epay.reply in each test.
        bus.sessionId = "s-1";
        params.put("customDataBus", bus);
        ControllerRouter.route("finger", host, params, epay.callback);
        await();
    }

    private void query() throws Exception {
        send(ControllerJsonBuilder.getFingerJson(FingerController.QUERY, false, null));
    }

    @Test
    public void theServersStatusIsNarrowedToThisDevice() throws Exception {
        // the server lets it be set, but with no fingerprint here it is not shown
        epay.reply("{\"operationResp\":\"000000\",\"fingerprintPermissionDto\":{\"isCanSetFingerprintPay\":true}}", "s-1");
        query();
        // The first recorded request shows which endpoint a query calls.
        assertEquals("/api/query_fingerprint.htm", epay.server.takeRequest(1, TimeUnit.SECONDS).getPath());
        assertTrue(epay.result.isSuccess);
        // isCanSet passes the server's flag through, but isCanShow stays false with no
        // fingerprint, and isOpened is false because the reply omits it.
        assertTrue(epay.result.otherParams.getBoolean("isCanSet"));
        assertFalse(epay.result.otherParams.getBoolean("isCanShow"));
        assertFalse(epay.result.otherParams.getBoolean("isOpened"));

        // once opened it is shown all the same
        epay.reply("{\"operationResp\":\"000000\",\"fingerprintPermissionDto\":{\"isOpenFingerprintPay\":true}}", "s-1");
        query();
        // An opened fingerprint pay gives isCanShow true even though no fingerprint is enrolled.
        assertTrue(epay.result.otherParams.getBoolean("isCanShow"));

        // a failed query offers nothing
        epay.server.enqueue(new MockResponse().setResponseCode(500));
        query();
        // An HTTP 500 becomes code FC0003, with both offer flags false.
        assertEquals("FC0003", epay.result.code);
        assertFalse(epay.result.otherParams.getBoolean("isCanSet"));
        assertFalse(epay.result.otherParams.getBoolean("isCanShow"));
    }

    @Test
    public void closingAsksForThisDeviceOnlyOrForAll() throws Exception {
        JSONObject params = ControllerJsonBuilder.getFingerJson(FingerController.CLOSE, false, null);
        // Setting "current" to true selects the current-device endpoint; leaving it out selects
        // close_fingerprint_pay.
        params.put("current", true);
        epay.reply("{\"operationResp\":\"000000\"}", "s-1");
        send(params);
        assertEquals("/api/close_current_fingerprint_pay.htm", epay.server.takeRequest(1, TimeUnit.SECONDS).getPath());
        assertTrue(epay.result.isSuccess);

        // the server's refusal is the caller's answer
        epay.reply("{\"operationResp\":\"FC0010\",\"detailMsg\":\"no\"}", "s-1");
        send(ControllerJsonBuilder.getFingerJson(FingerController.CLOSE, false, null));
        assertEquals("/api/close_fingerprint_pay.htm", epay.server.takeRequest(1, TimeUnit.SECONDS).getPath());
        // The server's operationResp and detailMsg come back unchanged as the result's code and
        // msg.
        assertEquals("FC0010", epay.result.code);
        assertEquals("no", epay.result.msg);
    }
}
