/*
 * Sends push broadcasts as the push SDK would and follows them through notification, tap and
 * handling. A niepush message with a payload in ext is shown with the payload's title and text. A
 * tap on it goes to NgPushReceiverActivity, which stores the payload and starts StarterActivity;
 * the main screen then uses the stored payload once. Other services' messages are not shown here,
 * a message without a payload opens SplashActivity, and handleNotification sends each
 * NotificationType to the messenger fetch or the balance screen.
 */
package com.netease.mkey.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.netease.mkey.activity.BalanceEnquiryActivity;
import com.netease.mkey.activity.MsgViewerLatestNewActivity;
import com.netease.mkey.activity.NtSecActivity;
import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.activity.StarterActivity;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.service.MessengerService;
import com.netease.mkey.ui.SplashActivity;
import com.netease.mkey.util.FlagStore;
import com.netease.mkey.widget.CommonUtils;
import com.netease.pushclient.PushClientReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class NgPushClientReceiverTest {
    private Context context;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Builds a payload with fixed title, content and sound flag. A non-null extra is added as raw
     * JSON under extra, and null leaves the field out.
     */
    private static String payload(String extra) {
        return "{\"type\":0,\"body\":{\"title\":\"新消息\",\"content\":\"您的帐号在异地登录\","
                + "\"notifyType\":{\"sound\":true}" + (extra == null ? "" : ",\"extra\":" + extra) + "}}";
    }

    /**
     * Parses the payload as NpnsPayload and returns getCompat, the form handleNotification takes.
     */
    private static DataStructure.NpnsPayload parsed(String extra) {
        return CommonUtils.fromJsonString(payload(extra), DataStructure.NpnsPayload.class).getCompat();
    }

    // The push SDK hands a message to the app's receiver as a broadcast.
    private void push(String service, String ext) {
        // setPackage keeps the broadcast inside this app, and notifyid 3 is the id the
        // notification is looked up by afterwards.
        context.sendBroadcast(new Intent(PushClientReceiver.ACTION_NOTIFY_MESSAGE).setPackage(context.getPackageName())
                .putExtra("title", "将军令").putExtra("msg", "推送").putExtra("ext", ext)
                .putExtra("service_type", service).putExtra("notifyid", 3));
        // Idling the main looper delivers the broadcast and lets the receiver post its
        // notification.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPushedLoginMessageIsNotifiedAndItsTapOpensTheLatestMessage() {
        String android = payload("{\"NotificationType\":0}");
        // The ext value wraps the payload under the android key.
        push("niepush", "{\"android\":" + android + "}");

        Notification shown = notifications.getNotification(3);
        assertEquals("新消息", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您的帐号在异地登录", shown.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent returns the intent the PendingIntent was made from, so its target is
        // checked without firing it.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(NgPushReceiverActivity.class.getName(), tap.getComponent().getClassName());

        // The app is not running: the tap keeps the payload and starts the app.
        NgPushReceiverActivity receiver = Robolectric.buildActivity(NgPushReceiverActivity.class, tap).create().get();
        Intent started = shadowOf(receiver).getNextStartedActivity();
        assertEquals(StarterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(android, started.getStringExtra("ext"));
        // The payload is kept in the notification_ext flag as well as passed on in the ext extra.
        assertEquals(android, FlagStore.get("notification_ext"));

        // The main screen takes the kept payload once: the notifications go, the latest message opens.
        NtSecActivity main = Robolectric.buildActivity(NtSecActivity.class).setup().get();
        assertEquals(0, notifications.size());
        assertEquals(MsgViewerLatestNewActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", FlagStore.get("notification_ext"));
        // A second call finds the flag empty and starts nothing, so the payload is acted on only
        // once.
        NgPushHandler.handleNgPush(main);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void onlyTheAppsOwnPushServiceIsNotifiedHereAndAMessageWithoutPayloadOpensTheApp() {
        // A flyme message gives no notification even though it carries a full payload.
        push("flyme", "{\"android\":" + payload("{\"NotificationType\":0}") + "}");
        assertEquals(0, notifications.size());

        // Without a payload, the broadcast's own title and msg are shown, and the tap opens
        // SplashActivity.
        push("niepush", "{}");
        Notification shown = notifications.getNotification(3);
        assertEquals("将军令", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("推送", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void eachNotificationTypeGoesToItsHandler() {
        Activity main = Robolectric.buildActivity(Activity.class).create().get();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        // Messenger (2), deactivation (999) and a payload without a type fetch the messages at once.
        for (String extra : new String[] { "{\"NotificationType\":2}", "{\"NotificationType\":999}", null }) {
            NgPushHandler.handleNotification(main, parsed(extra));
            // getNextStartedService removes the oldest recorded start, so each pass sees the start
            // its own call made.
            Intent fetch = app.getNextStartedService();
            assertEquals(MessengerService.class.getName(), fetch.getComponent().getClassName());
            assertEquals("com.netease.mkey.MessengerService.ACTION_FETCH_MESSAGES_FORCED", fetch.getAction());
        }

        // A balance change opens the balance screen for its account; without an account it is dropped.
        NgPushHandler.handleNotification(main, parsed("{\"NotificationType\":5,\"urs\":\"gamer@163.com\"}"));
        Intent balance = shadowOf(main).getNextStartedActivity();
        assertEquals(BalanceEnquiryActivity.class.getName(), balance.getComponent().getClassName());
        assertEquals("gamer@163.com", ((DataStructure.EncodedEntry) balance.getSerializableExtra("1")).key);
        // A type 5 payload without urs starts nothing.
        NgPushHandler.handleNotification(main, parsed("{\"NotificationType\":5}"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
