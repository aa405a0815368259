/*
 * Drives the "card" route through AddCardActivity against a scripted server. A Dispatcher records
 * every request path and answers three ways: the prefix lookup with one supported debit bank, the
 * card check with success only once cardCheckFails is cleared, and everything else with 500. The
 * test types a card number, waits for the prefix lookup, fills in the phone and presses next
 * twice, first against a failing check and then against a passing one. It then backs out to see
 * the cancel reported. settle blocks until a given path has been requested, which keeps the test
 * thread in step with the server thread.
 */
package com.netease.epay.sdk.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.EpayServer;
import com.netease.epay.sdk.base.view.bankinput.InputItemLayout;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.card.ui.OnlyAddCard2Fragment;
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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Adding a card behind "card", as the wallet's bank-card page routes it: the card number's first
 * digits name its bank, the number is checked with the server (whose failure keeps the user on the
 * page), then the card's details are asked for; leaving the page ends the route as the user's cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class AddOrVerifyCardControllerTest {
    @Rule
    public final EpayServer epay = new EpayServer();

    private FragmentActivity host;
    /**
     * Written by the server's dispatch thread and read by the test thread, hence a concurrent
     * list.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();
    /**
     * Volatile for the same reason: the test flips it, and the dispatch thread reads it on the
     * next request.
     */
    private volatile boolean cardCheckFails = true;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Static SDK state, cleared so this test does not depend on what ran before.
        BaseData.identityInfo = null;
        epay.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                paths.add(path);
                if (path.endsWith("/query_card_info_by_prefix.htm")) {
                    return new MockResponse().setBody(EpayServer.signedReply("{\"operationResp\":\"000000\","
                            + "\"supportBanks\":[{\"bankId\":\"B1\",\"bankName\":\"Bank\",\"cardType\":\"debit\"}]}", "s-1"));
                }
                // "/query_card_info_by_prefix.htm" does not end with "/query_card_info.htm", so
                // the two checks never match the same request.
                if (path.endsWith("/query_card_info.htm") && !cardCheckFails) {
                    return new MockResponse().setBody(EpayServer.signedReply("{\"operationResp\":\"000000\"}", "s-1"));
                }
                // Every other path gets a 500, and so does the card check while cardCheckFails is
                // true.
                return new MockResponse().setResponseCode(500);
            }
        });
    }

    /**
     * Polls every 20 ms for up to 10 s until the path has been requested. If it never is, the test
     * fails and lists the paths seen so far. Otherwise epay settles before the caller checks
     * anything.
     */
    private void settle(String path) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!paths.contains(path) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(path + " not asked: " + paths, paths.contains(path));
        epay.settle();
    }

    @Test
    public void aCardNumberIsCheckedWithTheServerThenItsDetailsAreAskedFor() throws Exception {
        JSONObject params = ControllerJsonBuilder.getCardJson(false, 3, (String) null);
        CustomerDataBus bus = new CustomerDataBus();
        bus.sessionId = "s-1";
        params.put("customDataBus", bus);
        ControllerRouter.route("card", host, params, epay.callback);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AddCardActivity.class.getName(), intent.getComponent().getClassName());
        AddCardActivity page = Robolectric.buildActivity(AddCardActivity.class, intent).setup().get();
        // Runs the page's pending main-thread work before its views are used.
        ShadowLooper.idleMainLooper();

        EditText cardNo = page.findViewById(R.id.input_card);
        // Typing the number alone triggers the prefix lookup; no click is needed.
        cardNo.setText("6222020200112233445");
        settle("/api/query_card_info_by_prefix.htm");

        // the server cannot check the number: the user stays on the page
        TextView next = page.findViewById(R.id.btn_next);
        InputItemLayout phone = page.findViewById(R.id.input_phone);
        phone.getEditText().setText("13800138000");
        next.performClick();
        settle("/api/query_card_info.htm");
        assertNull(epay.result);
        assertFalse(page.isFinishing());
        // The button is still enabled, so the same click can be retried below.
        assertTrue(next.isEnabled());

        // once it can, the card's details come next
        cardCheckFails = false;
        // Emptied so that settle waits for the new card check instead of finding the one already
        // recorded.
        paths.clear();
        next.performClick();
        settle("/api/query_card_info.htm");
        assertTrue(page.getSupportFragmentManager().findFragmentById(com.netease.epay.sdk.base0.R.id.fragment_layout) instanceof OnlyAddCard2Fragment);

        // leaving ends the route as the user's cancel
        page.getSupportFragmentManager().popBackStackImmediate();
        page.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNotNull("the caller was not told", epay.result);
        assertEquals("FC0000", epay.result.code);
        assertTrue(page.isFinishing());
        assertNull(ControllerRouter.getController("card"));
    }
}
