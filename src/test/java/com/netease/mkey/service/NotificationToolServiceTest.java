/*
 * Runs NotificationToolService over the test app's store, which holds the secret, the hex key in
 * salt, the server offset and the notification-bar toggle. It checks the foreground notification,
 * the digit views inside it and the alarm set for the next refresh. The expected code is
 * recomputed with OtpLib from the same store values at the same server second, so the test and the
 * service must read the clock within one step. A second case shows the service stopping itself
 * when the toggle is off, or when keySuffix is set and StarterActivity is locked.
 */
package com.netease.mkey.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.activity.StarterActivity;
import com.netease.mkey.core.OtpLib;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.widget.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class NotificationToolServiceTest {
    /**
     * A hex string that setUp stores as salt and that the check turns into bytes with
     * CommonUtils.hexToBytes.
     */
    private static final String KEY = "3132333435363738393031323334353637383930";
    private Context context;
    private ScreensTestApp.Store store;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        store = (ScreensTestApp.Store) AppHolder.getApp().getDatabase();
        store.secret = "12345678";
        store.salt = KEY;
        // The server's clock is one second into a 30-second step.
        store.offset = System.currentTimeMillis() / 1000 % 30 - 1;
        // The notification-bar switch in the settings list is on.
        store.setLocalToggle(true);
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void theNotificationBarShowsTheCurrentPasswordUntilTheNextStep() {
        // The step is taken after the service is created (a loaded machine may take seconds to load its classes).
        ServiceController<NotificationToolService> controller = Robolectric.buildService(NotificationToolService.class).create();
        // The offset is taken again after create, so the server second is fresh. Landing early in
        // a step leaves about 29 s before the code changes, which is why the next alarm has to
        // fall within 29000 ms.
        store.offset = System.currentTimeMillis() / 1000 % 30 - 1;
        // serverNow is read before startCommand, so the service computes its code for the same
        // second unless a step boundary passes in between.
        long serverNow = OtpLib.secondsSince(store.offset);
        NotificationToolService service = controller.startCommand(0, 1).get();

        ShadowService shadow = shadowOf(service);
        // Foreground id 7 and FLAG_NO_CLEAR keep the password notification from being cleared by
        // the user.
        assertEquals(7, shadow.getLastForegroundNotificationId());
        Notification shown = shadow.getLastForegroundNotification();
        assertTrue((shown.flags & Notification.FLAG_NO_CLEAR) != 0);
        // Inflating the RemoteViews gives real TextViews, and reading otpDigitIds in order
        // rebuilds the shown code one digit per view.
        View bar = shown.contentView.apply(context, null);
        StringBuilder digits = new StringBuilder();
        for (int id : NotificationToolService.otpDigitIds) {
            digits.append(((TextView) bar.findViewById(id)).getText());
        }
        // The expected code is zero-padded to six digits, so 42 would read "000042".
        assertEquals(String.format("%06d", OtpLib.computeCodeAt(serverNow, 12345678L, CommonUtils.hexToBytes(KEY))),
                digits.toString());
        // The alarm trigger is measured on the elapsed-realtime clock, and the delay must be
        // positive and at most 29 s, the rest of the current step.
        long delay = alarms.getNextScheduledAlarm().getTriggerAtMs() - SystemClock.elapsedRealtime();
        assertTrue(String.valueOf(delay), delay > 0 && delay <= 29000);
    }

    @Test
    public void switchedOffOrBehindALockedLaunchPatternTheServiceStops() {
        // With the toggle off, the service stops itself during create alone, before any start
        // command and without a foreground notification.
        store.setLocalToggle(false);
        NotificationToolService off = Robolectric.buildService(NotificationToolService.class).create().get();
        assertTrue(shadowOf(off).isStoppedBySelf());
        assertNull(shadowOf(off).getLastForegroundNotification());

        store.setLocalToggle(true);
        // With a keySuffix set and StarterActivity locked, the started service leaves the
        // foreground, stops itself and schedules no refresh.
        store.keySuffix = "0123";
        StarterActivity.setUnlocked(false);
        NotificationToolService locked = Robolectric.buildService(NotificationToolService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(locked).isStoppedBySelf());
        assertTrue(shadowOf(locked).isForegroundStopped());
        assertNull(alarms.getNextScheduledAlarm());
    }
}
