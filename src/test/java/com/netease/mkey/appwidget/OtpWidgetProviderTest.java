/*
 * Tests the one-time-password home-screen widget: placing it must start OtpWidgetUpdateService
 * with the update action, and the service draws the password as digit images and schedules an
 * elapsed-realtime refresh alarm. Screen-off, screen-on and widget deletion must drop or restart
 * that alarm and service. Each test sets up token state through ScreensTestApp.Store's fields,
 * drives the service one start command at a time through a ServiceController, and reads back the
 * shadow widget manager's views and the shadow alarm manager's alarms. Expected passwords are
 * computed with OtpLib.computeCodeAt from the same token number and hex key that activated()
 * stores.
 */
package com.netease.mkey.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mkey.R;
import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.core.GameLockApi;
import com.netease.mkey.core.OtpLib;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.migrateV2.MigrateHelper;
import com.netease.mkey.service.OtpWidgetUpdateService;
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
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class OtpWidgetProviderTest {
    /**
     * The hex seed, stored by activated() and turned into bytes by code().
     */
    private static final String KEY = "3132333435363738393031323334353637383930";
    /**
     * The action expected both on the service's start intent and on the alarm's intent.
     */
    private static final String UPDATE = "com.netease.mkey.OtpWidgetProvider.Scheduler.ACTION_OTP_UPDATE";
    private Context context;
    private ScreensTestApp.Store store;
    private ShadowAppWidgetManager widgets;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The cast holds only because the Config names ScreensTestApp, whose delegate opens a
        // Store.
        store = (ScreensTestApp.Store) AppHolder.getApp().getDatabase();
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Stores 12345678 as the session token, the same number code() uses, and KEY as the seed; if
     * the current second modulo 30 is 17, the offset becomes 16, and at 0 it becomes -1.
     */
    private void activated() {
        store.secret = "12345678";
        store.salt = KEY;
        // The server's clock is one second into a 30-second step.
        store.offset = System.currentTimeMillis() / 1000 % 30 - 1;
    }

    /**
     * Pads to six digits, so 42 becomes "000042".
     */
    private static String code(long seconds) {
        return String.format("%06d", OtpLib.computeCodeAt(seconds, 12345678L, CommonUtils.hexToBytes(KEY)));
    }

    /**
     * Turns each digit view's drawable back into its index in DIGIT_IMAGE_IDS, treating that index
     * as the digit shown; binarySearch needs that array in ascending order, and an image not found
     * appends a negative number, which fails the comparison.
     */
    private static String digits(View root) {
        StringBuilder b = new StringBuilder();
        for (int id : OtpWidgetUpdateService.DIGIT_VIEW_IDS) {
            int res = shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
            b.append(Arrays.binarySearch(OtpWidgetUpdateService.DIGIT_IMAGE_IDS, res));
        }
        return b.toString();
    }

    // The widget placed on the home screen asks for the update service, as the launcher's broadcast does.
    private ServiceController<OtpWidgetUpdateService> placeWidget(int[] id) {
        // createWidget sends the provider its update, which queues the service start checked
        // below; the new widget id goes back to the caller through id[0].
        id[0] = widgets.createWidget(OtpWidgetProvider.class, R.layout.otp_widget);
        // Taking the next started service removes it from the queue, so each placement checks its
        // own start.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(OtpWidgetUpdateService.class.getName(), started.getComponent().getClassName());
        assertEquals(UPDATE, started.getAction());
        // The service is built with the same intent the provider sent; later tests use start ids 2
        // and 3 for the starts that follow.
        return Robolectric.buildService(OtpWidgetUpdateService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void theWidgetShowsTheCurrentPasswordAndRedrawsItAtTheNextStep() {
        int[] id = new int[1];
        ServiceController<OtpWidgetUpdateService> service = placeWidget(id);
        // The token is activated after the service's first start (a loaded machine may take seconds
        // to load its classes); the next start draws the password.
        activated();
        // Read before the start so the expected code uses the same step the service reads.
        long serverNow = OtpLib.secondsSince(store.offset);
        service.startCommand(0, 2);

        View root = widgets.getViewFor(id[0]);
        assertEquals(View.VISIBLE, root.findViewById(R.id.otp_container).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.msg).getVisibility());
        assertEquals(code(serverNow), digits(root));

        // The refresh alarm is set for the start of the next step, on the clock that counts while asleep.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The non-wakeup elapsed clock, so the alarm does not wake the device.
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        long delay = alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
        // One second of the step has passed, so the next step is at most 29 s (29,000 ms) away; on
        // failure the message shows the actual delay.
        assertTrue(String.valueOf(delay), delay > 0 && delay <= 29000);
        // The alarm's saved intent is replayed below, as firing the alarm would deliver it.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(UPDATE, fired.getAction());

        // The alarm fires one step later (the server's clock 30 s on): the widget shows the next password.
        store.offset -= 30;
        // withIntent makes this start carry the alarm's intent.
        service.withIntent(fired).startCommand(0, 3);
        assertEquals(code(serverNow + 30), digits(widgets.getViewFor(id[0])));
    }

    @Test
    public void whileTheTokenMovesToTheCompanionAppEveryDigitIsMasked() {
        int[] id = new int[1];
        ServiceController<OtpWidgetUpdateService> service = placeWidget(id);
        activated();
        // The server's notice of the migration, as the migration keeps it.
        GameLockApi.Banner notice = new GameLockApi.Banner();
        // Only the saved block status matters; the assertions below check the images, not this
        // text.
        notice.tip = "将军令正在迁移";
        // Saved before the next start, so the service sees the migration when it redraws.
        MigrateHelper.saveBlockStatus(context, notice);
        service.startCommand(0, 2);

        View root = widgets.getViewFor(id[0]);
        assertEquals(View.VISIBLE, root.findViewById(R.id.otp_container).getVisibility());
        for (int digit : OtpWidgetUpdateService.DIGIT_VIEW_IDS) {
            assertEquals(R.drawable.otp_block, shadowOf(((ImageView) root.findViewById(digit)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void withoutASecretOrBehindALaunchPatternTheDigitsStayHidden() {
        int[] id = new int[1];
        // No token yet, so the first drawing shows only the message.
        placeWidget(id);
        View root = widgets.getViewFor(id[0]);
        assertEquals("未验证", ((TextView) root.findViewById(R.id.msg)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.otp_container).getVisibility());
        // Not activated: it looks again in ten seconds.
        assertEquals(SystemClock.elapsedRealtime() + 10000, alarms.getNextScheduledAlarm().getTriggerAtMs());

        // Activated now, but the key suffix still keeps the digits hidden; the second placement
        // checks a fresh start intent and writes a new id into id.
        activated();
        store.keySuffix = "0123";
        placeWidget(id);
        root = widgets.getViewFor(id[0]);
        assertEquals("解锁将军令", ((TextView) root.findViewById(R.id.msg)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.otp_container).getVisibility());
    }

    @Test
    public void screenOffDropsThePendingRefreshAndScreenOnRestartsTheService() {
        // The receiver is called directly, without a broadcast.
        OtpWidgetProvider.AlarmReceiver receiver = new OtpWidgetProvider.AlarmReceiver();
        // One refresh 5 s ahead, so there is something for screen-off to cancel.
        receiver.scheduleUpdate(context, SystemClock.elapsedRealtime() + 5000);
        assertEquals(1, alarms.getScheduledAlarms().size());

        // Screen-off leaves no alarm and starts no service.
        receiver.onReceive(context, new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(alarms.getNextScheduledAlarm());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        receiver.onReceive(context, new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(OtpWidgetUpdateService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aWidgetLeftKeepsTheServiceAndItsAlarm() {
        // Id 7 was never placed; the widget placed below keeps one widget alive after it is
        // deleted.
        OtpWidgetProvider provider = new OtpWidgetProvider();
        new OtpWidgetProvider.AlarmReceiver().scheduleUpdate(context, SystemClock.elapsedRealtime() + 5000);
        int[] removed = new int[] { 7 };

        int[] left = new int[1];
        placeWidget(left);
        provider.onDeleted(context, removed);
        // A widget is still on screen, so the alarm stays and no stop is queued.
        assertTrue(alarms.getNextScheduledAlarm() != null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
    }

    @Test
    public void theLastWidgetGoneStopsTheServiceAndItsAlarm() {
        new OtpWidgetProvider.AlarmReceiver().scheduleUpdate(context, SystemClock.elapsedRealtime() + 5000);
        // No widget was placed, so deleting 7 leaves none: the alarm is cancelled and the service
        // stopped.
        new OtpWidgetProvider().onDeleted(context, new int[] { 7 });
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(OtpWidgetUpdateService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
