/*
 * Drives the password routes as a user would, with no mocks inside the SDK. route() hands
 * ControllerRouter a CustomerDataBus with session "s-1", and the EpayServer rule provides the mock
 * server, the callback and the route's result. started() takes the intent the router or a page
 * fired, builds that activity and idles the looper. type() then presses the pad's digit keys by
 * their text. await() pumps the main looper while collecting request paths until a result arrives.
 * The tests check the paths sent, the result's success or code, that the page is finishing and
 * that the router no longer holds the controller.
 */
package com.netease.epay.sdk.psw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.EpayServer;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.psw.find.ForgetPwdActivity;
import com.netease.epay.sdk.psw.modifypwd.ModifyPwdActivity;
import com.netease.epay.sdk.psw.setpwd.SetShortPwdActivity;
import com.netease.epay.sdk.psw.verifypwd.VerifyPwdActivity;
import com.netease.epay.sdk.psw.verifypwd.VerifyShortPwdFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

/**
 * The payment password's routes as the SDK's pages call them: "verifyPwd" (the short password pad),
 * "resetPwd" (finding it back), "setPwd" (typing a new one twice) and "modifyPwd" (check, then set).
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordRoutesTest {
    @Rule
    public final EpayServer epay = new EpayServer();

    private FragmentActivity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The flag is static and the set-password test expects it to become true, so every test
        // resets it.
        BaseData.hasShortPwd = false;
    }

    private void route(String key, JSONObject params) throws Exception {
        CustomerDataBus bus = new CustomerDataBus();
        bus.sessionId = "s-1";
        // The bus object itself goes into the params under "customDataBus", and its session
        // matches the "s-1" given to epay.reply.
        params.put("customDataBus", bus);
        ControllerRouter.route(key, host, params, epay.callback);
    }

    private <T extends Activity> T started(Activity from, Class<T> page) {
        // Robolectric records started intents without running them, so this pops the next one,
        // builds the activity from it, and idles so posted work such as fragment commits is done
        // before the test touches views.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no page started", intent);
        assertEquals(page.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(page, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Types the digits on the pad's keys, as a person would. */
    private static void type(GridPasswordView pad, String digits) {
        for (char c : digits.toCharArray()) {
            tap(pad, String.valueOf(c));
        }
    }

    private static void tap(View view, String key) {
        // Only a TextView showing exactly the key and having a click listener is clicked, so plain
        // labels with the same digit are skipped. The walk goes on after a click, so every
        // matching key in the tree is pressed.
        if (view instanceof TextView && key.equals(((TextView) view).getText().toString()) && view.hasOnClickListeners()) {
            view.performClick();
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tap(((ViewGroup) view).getChildAt(i), key);
            }
        }
    }

    /** Runs the page until the route ends (or ten seconds pass), noting the requests it sends. */
    private void await(Set<String> paths) throws Exception {
        // Each round waits at most 20 ms for a request, then idles the main looper so replies
        // posted to it are handled; the loop ends once result is set or ten seconds pass.
        long end = System.currentTimeMillis() + 10000;
        while (epay.result == null && System.currentTimeMillis() < end) {
            okhttp3.mockwebserver.RecordedRequest request = epay.server.takeRequest(20, TimeUnit.MILLISECONDS);
            if (request != null) {
                paths.add(request.getPath());
            }
            ShadowLooper.idleMainLooper();
        }
        // Drains requests that arrived late, waiting up to 100 ms for each, and stops at the first
        // wait that finds none.
        for (okhttp3.mockwebserver.RecordedRequest r; (r = epay.server.takeRequest(100, TimeUnit.MILLISECONDS)) != null; ) {
            paths.add(r.getPath());
        }
    }

    private VerifyShortPwdFragment shortPad(VerifyPwdActivity page) {
        // Searches only the fragments currently added to the page; with no short pad the test
        // fails with an AssertionError.
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof VerifyShortPwdFragment) {
                return (VerifyShortPwdFragment) f;
            }
        }
        throw new AssertionError("no short password pad");
    }

    @Test
    public void theShortPasswordIsCheckedWithTheServerAndAWrongOneIsAskedAgain() throws Exception {
        route("verifyPwd", ControllerJsonBuilder.getVerifyPwdJson(1, 1, null));
        VerifyPwdActivity page = started(host, VerifyPwdActivity.class);
        GridPasswordView pad = shortPad(page).getView().findViewById(R.id.et_payshorty_pwd);

        // The first check is answered with a 500: the route must not end, a toast must show, and
        // the same pad must take a second try.
        epay.server.enqueue(new MockResponse().setResponseCode(500));
        type(pad, "123456");
        // No confirm button is pressed: typing the sixth digit alone sends validate_pwd.htm.
        assertEquals("/api/validate_pwd.htm", epay.server.takeRequest(10, TimeUnit.SECONDS).getPath());
        epay.settle();
        assertNull("a failed check does not end the route", epay.result);
        assertNotNull(ShadowToast.getLatestToast());

        // The success reply is queued before the second try, so the second validate_pwd.htm gets
        // it.
        epay.reply("{\"operationResp\":\"000000\"}", "s-1");
        type(pad, "654321");
        Set<String> paths = new HashSet<>();
        await(paths);
        assertTrue(paths.contains("/api/validate_pwd.htm"));
        assertTrue(epay.result.isSuccess);
        assertTrue(page.isFinishing());
        // After success the router returns no controller for "verifyPwd", so the route released
        // it.
        assertNull(ControllerRouter.getController("verifyPwd"));
    }

    @Test
    public void closingThePadEndsTheRouteAsTheUsersCancel() throws Exception {
        route("verifyPwd", ControllerJsonBuilder.getVerifyPwdJson(1, 3, "u-1"));
        VerifyPwdActivity page = started(host, VerifyPwdActivity.class);
        // Closing the pad must set result code "FC0000" at once and finish the page.
        shortPad(page).getView().findViewById(R.id.iv_title_close).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("FC0000", epay.result.code);
        assertTrue(page.isFinishing());
    }

    @Test
    public void findingThePasswordBackAsksTheServerHowAndEndsWithItsFailure() throws Exception {
        // MockWebServer answers in queue order, so these two failures answer the first two
        // requests the page sends.
        epay.server.enqueue(new MockResponse().setResponseCode(500));
        epay.server.enqueue(new MockResponse().setResponseCode(500));
        route("resetPwd", ControllerJsonBuilder.getResetPwdJson(false, 1, "retrievePassword"));
        ForgetPwdActivity page = started(host, ForgetPwdActivity.class);
        Set<String> paths = new HashSet<>();
        await(paths);
        assertTrue(paths.toString(), paths.contains("/api/get_pwd_verify_method.htm"));
        assertNotNull("the caller was not told", epay.result);
        assertFalse(epay.result.isSuccess);
        // The route ends on its own with "FC0003" after the server failures, without any input
        // from the test.
        assertEquals("FC0003", epay.result.code);
        assertTrue(page.isFinishing());
        assertNull(ControllerRouter.getController("resetPwd"));
    }

    @Test
    public void aNewPasswordIsTypedTwiceThenSetWithTheServer() throws Exception {
        route("setPwd", ControllerJsonBuilder.getSetPwdJson(false, false));
        SetShortPwdActivity page = started(host, SetShortPwdActivity.class);
        GridPasswordView pad = page.findViewById(R.id.et_payshorty_pwd);
        TextView tips = page.findViewById(R.id.tvTips);

        // two different passwords: typed again from the start
        type(pad, "111111");
        assertEquals(page.getString(R.string.epaysdk_psw_set_again), tips.getText().toString());
        type(pad, "222222");
        assertEquals(page.getString(R.string.epaysdk_psw_set_first), tips.getText().toString());
        assertEquals(0, epay.server.getRequestCount());

        // Queued before the matching pair is typed, so set_short_pay_pwd.htm gets this success
        // reply.
        epay.reply("{\"operationResp\":\"000000\"}", "s-1");
        type(pad, "333333");
        type(pad, "333333");
        Set<String> paths = new HashSet<>();
        await(paths);
        assertTrue(paths.contains("/api/set_short_pay_pwd.htm"));
        assertTrue(epay.result.isSuccess);
        // A successful set also turns on BaseData.hasShortPwd, which setUp cleared.
        assertTrue(BaseData.hasShortPwd);
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPasswordForTheCallerToSetComesBackEncoded() throws Exception {
        // With true as the first flag the route sends nothing: it ends right after the second
        // entry and returns the password in otherParams.
        route("setPwd", ControllerJsonBuilder.getSetPwdJson(true, false));
        SetShortPwdActivity page = started(host, SetShortPwdActivity.class);
        GridPasswordView pad = page.findViewById(R.id.et_payshorty_pwd);
        type(pad, "123456");
        type(pad, "123456");
        // Checked without await: no request takes part, so the result is already set when the
        // sixth digit of the second entry is typed.
        assertTrue(epay.result.isSuccess);
        String psw = epay.result.otherParams.getString("psw");
        assertFalse(psw.isEmpty());
        // The returned value is not empty and does not contain the typed digits, so the plain
        // password never reaches the caller.
        assertFalse(psw.contains("123456"));
        assertEquals(0, epay.server.getRequestCount());
    }

    @Test
    public void changingThePasswordFirstChecksTheOneInUse() throws Exception {
        // Empty params with no customDataBus: ModifyPwdActivity opens VerifyPwdActivity itself,
        // and closing that pad ends the whole modifyPwd route with "FC0000" and finishes the outer
        // page.
        route("modifyPwd", new JSONObject());
        ModifyPwdActivity page = started(host, ModifyPwdActivity.class);
        VerifyPwdActivity verify = started(page, VerifyPwdActivity.class);
        shortPad(verify).getView().findViewById(R.id.iv_title_close).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("FC0000", epay.result.code);
        assertTrue(page.isFinishing());
        assertNull(ControllerRouter.getController("modifyPwd"));
    }
}
