/*
 * Broadcasts push messages and registration results to the app's own package and idles the main
 * looper so that its receiver handles them. It then checks the notifications posted and the
 * MessengerService actions started. Each message is a JSON payload: its extra NotificationType
 * picks the handling, and its optional urs names an account that balance pushes look up in
 * AccountCache, which the tests either fill or leave null. The IO scheduler is swapped for a
 * trampoline so that account look-ups finish inside the broadcast. tearDown resets the RxJava
 * plugins and clears the static cache so that no state carries over to the next test.
 */
package com.netease.mkey.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.netease.mkey.activity.BalanceEnquiryActivity;
import com.netease.mkey.activity.MsgViewerLatestActivity;
import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.activity.StarterActivity;
import com.netease.mkey.core.AccountCache;
import com.netease.mkey.core.AccountLoader;
import com.netease.mkey.core.DataStructure;
import com.netease.npnssdk.c.a_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class NpnsReceiverTest {
    /**
     * The forced-fetch action. Messenger pushes, deactivation pushes and a registration result of
     * 0 all start it.
     */
    private static final String FETCH = "com.netease.mkey.MessengerService.ACTION_FETCH_MESSAGES_FORCED";
    private Context context;
    private ShadowNotificationManager notifications;
    private ShadowApplication app;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Notifications are looked up by tag and id, such as "messenger" with id 1, or "balance"
        // with the account's hashCode.
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        app = shadowOf(RuntimeEnvironment.getApplication());
        // The account look-up runs on the test's thread.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        AccountCache.accounts = null;
    }

    // The push SDK hands a message to the app's receiver as a broadcast.
    private void push(int type, String urs) {
        String payload = "{\"type\":1,\"body\":{\"title\":\"将军令\",\"content\":\"余额变动\",\"notifyType\":{},"
                + "\"extra\":{\"NotificationType\":" + type + (urs == null ? "" : ",\"urs\":\"" + urs + "\"") + "}}}";
        context.sendBroadcast(new Intent(a_2.ACTION_MESSAGE).setPackage(context.getPackageName()).putExtra("payload", payload));
        // sendBroadcast only queues the delivery, so the main looper has to be idled for the
        // receiver to run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the action of the next recorded service start, or null when none is left; each call
     * uses up one entry.
     */
    private String nextServiceAction() {
        Intent started = app.getNextStartedService();
        return started == null ? null : started.getAction();
    }

    @Test
    public void aPushedMessageIsNotifiedAndItsTapOpensTheLatestMessage() {
        push(0, null);
        Notification shown = notifications.getNotification("messenger", 1);
        assertEquals("将军令", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("余额变动", shown.extras.getString(Notification.EXTRA_TEXT));
        // A content PendingIntent can carry several intents, and the last saved one is the screen
        // that opens, here the latest-message viewer.
        Intent[] tap = shadowOf(shown.contentIntent).getSavedIntents();
        assertEquals(MsgViewerLatestActivity.class.getName(), tap[tap.length - 1].getComponent().getClassName());
    }

    @Test
    public void aBalancePushIsNotifiedOnlyForABoundAccount() {
        DataStructure.CredentialStore accounts = new DataStructure.CredentialStore();
        accounts.entries = new ArrayList<>();
        // This is the only bound account, and a push's urs is compared against it.
        accounts.entries.add(new DataStructure.EncodedEntry("gamer@163.com", "gamer", 0));
        AccountCache.accounts = accounts;

        // A push for an account that is not in the cache posts nothing at all.
        push(5, "other@163.com");
        assertEquals(0, notifications.size());

        push(5, "gamer@163.com");
        // The balance notification id is the urs's hashCode, so each account keeps its own
        // notification, and a later push for the same account replaces it.
        Notification shown = notifications.getNotification("balance", "gamer@163.com".hashCode());
        assertEquals("余额变动", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent[] tap = shadowOf(shown.contentIntent).getSavedIntents();
        Intent balance = tap[tap.length - 1];
        assertEquals(BalanceEnquiryActivity.class.getName(), balance.getComponent().getClassName());
        // The matching entry reaches BalanceEnquiryActivity as a Serializable under extra key "1",
        // carrying the value "gamer".
        assertEquals("gamer", ((DataStructure.EncodedEntry) balance.getSerializableExtra("1")).value);
    }

    @Test
    public void withNoAccountsLoadedTheBalancePushAsksTheServerAndShowsNothingOnItsError() {
        // The app's own handler takes the errors no subscriber handles (LogAppInitializer).
        ArrayList<Throwable> errors = new ArrayList<>();
        // Errors go into this list instead of the default handler, so a failed server call does
        // not crash the test; the handler stays in place until tearDown resets the plugins.
        RxJavaPlugins.setErrorHandler(errors::add);
        push(5, "gamer@163.com");
        assertEquals(0, notifications.size());
        // A failed load leaves the cache null rather than storing an empty account list.
        assertNull(AccountCache.accounts);
        boolean serverError = false;
        for (Throwable error : errors) {
            // The LoadException arrives wrapped, so the test checks each error's cause, and one
            // matching error is enough.
            serverError |= error.getCause() instanceof AccountLoader.LoadException;
        }
        assertTrue(errors.toString(), serverError);
    }

    @Test
    public void messengerAndDeactivationPushesFetchTheMessagesAndRegistrationPicksTheMessengersStart() {
        // Type 2 only triggers a fetch of the messages and posts no notification.
        push(2, null);
        assertEquals(FETCH, nextServiceAction());
        assertEquals(0, notifications.size());

        // Deactivation also tells the user, with a tap that opens the app.
        push(999, null);
        assertEquals(FETCH, nextServiceAction());
        Notification shown = notifications.getNotification("messenger", 1);
        assertEquals(StarterActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // A registration result of 0 asks for a forced fetch, while a result of 3 starts the
        // messenger instead.
        context.sendBroadcast(new Intent(a_2.ACTION_REGISTRATION).setPackage(context.getPackageName()).putExtra("result", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FETCH, nextServiceAction());
        context.sendBroadcast(new Intent(a_2.ACTION_REGISTRATION).setPackage(context.getPackageName()).putExtra("result", 3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.netease.mkey.MessengerService.ACTION_START", nextServiceAction());
    }
}
