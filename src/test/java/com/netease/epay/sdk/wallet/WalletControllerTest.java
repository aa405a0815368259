/*
 * Runs the wallet route: the route starts WalletEntranceActivity, which asks main.htm for the
 * account. A failed request ends the route with FC0003. A good reply starts AccountDetailActivity
 * and finishes the entrance page, and the route reports success only when the account page is
 * destroyed. A local refresh broadcast makes the account page ask main.htm again, and a reply
 * without balanceInfo changes the balance text to the unavailable text. Each main.htm request
 * takes the next reply queued before it.
 */
package com.netease.epay.sdk.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.EpayServer;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.wallet.ui.AccountDetailActivity;
import com.netease.epay.sdk.wallet.ui.WalletEntranceActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

/**
 * The wallet behind the route "wallet", as the Safety tab's wallet row reaches it (EpayHelper's
 * manageAccountDetail routes it once the SDK is registered): its first page asks the server for the
 * account; the account page shows it, and the wallet's end reaches the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletControllerTest {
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

    @After
    public void tearDown() {
        // isOnWalletMode is static and is reset after each test so no test leaves wallet mode set
        // for the next.
        CoreData.isOnWalletMode = false;
    }

    private ActivityController<WalletEntranceActivity> openWallet() throws Exception {
        CustomerDataBus bus = new CustomerDataBus();
        bus.sessionId = "s-1";
        JSONObject params = new JSONObject();
        params.put("customDataBus", bus);
        // Only the data bus with session s-1 is passed; the route needs no other parameters here.
        ControllerRouter.route("wallet", host, params, epay.callback);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(WalletEntranceActivity.class.getName(), intent.getComponent().getClassName());
        // The entrance page is built from the recorded intent, and its setup sends the first
        // main.htm request.
        return Robolectric.buildActivity(WalletEntranceActivity.class, intent).setup();
    }

    private void awaitRequest() throws Exception {
        // Every load of wallet data takes this path, and settle lets the reply be handled before
        // anything is asserted.
        assertEquals("/api/main.htm", epay.server.takeRequest(10, TimeUnit.SECONDS).getPath());
        epay.settle();
    }

    @Test
    public void theWalletWithNoServerEndsWithTheFailure() throws Exception {
        epay.server.enqueue(new MockResponse().setResponseCode(500));
        ActivityController<WalletEntranceActivity> page = openWallet();
        awaitRequest();
        assertNotNull("the caller was not told", epay.result);
        assertFalse(epay.result.isSuccess);
        assertEquals("FC0003", epay.result.code);
        // The failure both reports to the caller and finishes the entrance page.
        assertTrue(page.get().isFinishing());
        assertNull(ControllerRouter.getController("wallet"));
    }

    @Test
    public void theAccountPageShowsTheBalanceAndItsCloseEndsTheWallet() throws Exception {
        epay.reply("{\"operationResp\":\"000000\",\"balanceInfo\":{\"amount\":\"12.50\",\"useable\":\"USEABLE\"},"
                + "\"cardCount\":\"2\",\"hongbaoCount\":\"0\",\"isAllowCharge\":true}", "s-1");
        ActivityController<WalletEntranceActivity> page = openWallet();
        awaitRequest();
        // On a good reply the entrance page starts the account page and finishes itself.
        Intent intent = shadowOf(page.get()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(AccountDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(page.get().isFinishing());

        ActivityController<AccountDetailActivity> account = Robolectric.buildActivity(AccountDetailActivity.class, intent).setup();
        // The balance text is the amount from balanceInfo, unchanged.
        assertEquals("12.50", ((TextView) account.get().findViewById(R.id.tvBalanceAmount)).getText().toString());
        // cardCount 2 is shown with the expected suffix appended.
        assertEquals("2张", ((TextView) account.get().findViewById(R.id.tvCardsCount)).getText().toString());
        // The caller is not told anything while the account page is open.
        assertNull(epay.result);

        // Destroying the account page ends the route with success and removes the wallet
        // controller.
        account.pause().stop().destroy();
        assertTrue(epay.result.isSuccess);
        assertNull(ControllerRouter.getController("wallet"));
    }

    @Test
    public void aRefreshWithoutBalanceInfoShowsTheBalanceAsUnavailable() throws Exception {
        epay.reply("{\"operationResp\":\"000000\",\"balanceInfo\":{\"amount\":\"12.50\",\"useable\":\"USEABLE\"},"
                + "\"cardCount\":\"2\",\"hongbaoCount\":\"0\",\"isAllowCharge\":true}", "s-1");
        // Two replies are queued: the first for opening the wallet and the second, without
        // balanceInfo, for the refresh.
        epay.reply("{\"operationResp\":\"000000\",\"cardCount\":\"2\",\"hongbaoCount\":\"0\",\"isAllowCharge\":true}", "s-1");
        ActivityController<WalletEntranceActivity> page = openWallet();
        awaitRequest();
        Intent intent = shadowOf(page.get()).getNextStartedActivity();
        ActivityController<AccountDetailActivity> account = Robolectric.buildActivity(AccountDetailActivity.class, intent).setup();

        // The epaysdk.wallet.refresh local broadcast makes the account page request main.htm
        // again.
        LocalBroadcastManager.getInstance(account.get()).sendBroadcast(new Intent("epaysdk.wallet.refresh"));
        ShadowLooper.idleMainLooper();
        awaitRequest();
        // The second reply has no balanceInfo, so the 12.50 shown before is replaced by the
        // unavailable text.
        assertEquals("余额不可用", ((TextView) account.get().findViewById(R.id.tvBalanceAmount)).getText().toString());
    }
}
