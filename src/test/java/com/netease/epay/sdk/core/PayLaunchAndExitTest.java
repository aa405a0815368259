/*
 * Tests the launch guard and exit path of EpayHelper.pay, ending each pay directly through
 * ExitUtil's success and fail callbacks against a mock server with nothing queued. Each launch's
 * callback appends the caller, success flag, code and biztype to told, so a single string
 * comparison shows who was told what and how often. setUp re-initialises the user and resets
 * CoreData.lastActionTime and isOnWalletMode, which are static and would otherwise carry over
 * between tests.
 */
package com.netease.epay.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.EpayEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

/**
 * The rules a payment's launch and exit rest on, as the app's pay call meets them: a launch within 6 s
 * of the last is dropped and leaves the first in place; the result reaches the launch's callback once;
 * inside the wallet a failure stays in the SDK and refreshes the wallet; after clearData no earlier
 * caller is told.
 */
@RunWith(RobolectricTestRunner.class)
public class PayLaunchAndExitTest {
    private MockWebServer server;
    private FragmentActivity host;
    private final List<String> told = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        System.setProperty("epaysdk.url", server.url("/api/").toString());
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EpayHelper.initUser(UserCredentials.initWithToken("ticket", "user@163.com", "a1b2"));
        EpayHelper.initPlatform("sign", String.valueOf(System.currentTimeMillis() + 60000), "platform-1");
        EpayHelper.initSession("platform-1", String.valueOf(System.currentTimeMillis()));
        // Zero puts the last launch far in the past, so the first pay in each test is not dropped.
        CoreData.lastActionTime = 0;
        CoreData.isOnWalletMode = false;
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("epaysdk.url");
        server.shutdown();
    }

    private void pay(final String caller, String order) {
        new EpayHelper(new EpayCallBack() {
            @Override
            public void result(EpayEvent event) {
                told.add(caller + ":" + event.isSucc + ":" + event.code + ":" + event.biztype);
            }
        }).pay(host, order);
    }

    @Test
    public void aLaunchWithinSixSecondsIsDroppedAndTheFirstStands() {
        pay("first", "order-1");
        // The first launch starts an activity. The second, inside the six seconds, starts none.
        assertNotNull(shadowOf(host).getNextStartedActivity());
        pay("second", "order-2");
        assertNull(shadowOf(host).getNextStartedActivity());

        ExitUtil.failCallback("FC0003", "net");
        assertEquals("[first:false:FC0003:1]", told.toString());

        // six seconds on, a launch goes through again
        CoreData.lastActionTime -= 6000;
        pay("third", "order-3");
        assertNotNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void aLaunchWithNoContextIsRefusedAndTheNextGoesThrough() {
        new EpayHelper(new EpayCallBack() {
            @Override
            public void result(EpayEvent event) {
                told.add("none:" + event.isSucc);
            }
        }).pay(null, "order-1");
        // The null-context launch tells its callback nothing. The next pay still starts, so the
        // refusal did not count as a launch.
        assertEquals(0, told.size());
        pay("app", "order-2");
        assertNotNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void theResultReachesTheLaunchsCallbackOnce() {
        pay("app", "order-1");
        ExitUtil.successCallback();
        ExitUtil.failCallback("FC0003", "net");
        // A success carries a null code. The later failure adds nothing, because the callback has
        // already been used.
        assertEquals("[app:true:null:1]", told.toString());
    }

    @Test
    public void insideTheWalletAFailureStaysInTheSdkAndRefreshesTheWallet() {
        LocalBroadcastManager.getInstance(host).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add("wallet refreshed");
            }
        }, new IntentFilter("epaysdk.wallet.refresh"));
        pay("app", "order-1");
        // Set after the launch, so only the exit sees wallet mode.
        CoreData.isOnWalletMode = true;
        ExitUtil.failCallback("FC0003", "net");
        // LocalBroadcastManager delivers through the main looper, so the looper is idled before
        // the check.
        ShadowLooper.idleMainLooper();
        // Only the refresh is recorded, which shows the app callback did not run.
        assertEquals("[wallet refreshed]", told.toString());
    }

    @Test
    public void afterClearDataNoEarlierCallerIsTold() {
        pay("app", "order-1");
        EpayHelper.clearData();
        ExitUtil.failCallback("FC0003", "net");
        assertEquals(0, told.size());
    }
}
