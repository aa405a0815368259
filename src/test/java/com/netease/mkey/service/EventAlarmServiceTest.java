/*
 * Calls EventAlarmService.onHandleIntent directly with set, remove and fired intents, then
 * inspects the shadow AlarmManager and NotificationManager. A set intent schedules an RTC_WAKEUP
 * alarm whose PendingIntent comes back to the same service with action "alarm", the alarm id under
 * extra "1" and the title under "2". A fired intent posts a notification and deletes the alarm row
 * from the app's database. Each alarm carries its own data URI built from its id, which is what
 * lets a removal cancel only the matching alarm.
 */
package com.netease.mkey.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.netease.mkey.ui.GameAssistantAlarmActivity;
import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.init.AppHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class EventAlarmServiceTest {
    private Context context;
    private EventAlarmService service;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(EventAlarmService.class);
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private Intent firedBy(ShadowAlarmManager.ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    @Test
    public void aGameEventAlarmIsScheduledAtItsTimeToFireIntoTheService() {
        // This is two hours ahead (2 × 3600000 ms), so the time is still in the future when the
        // service checks it.
        long at = System.currentTimeMillis() + 2 * 3600000L;

        service.onHandleIntent(EventAlarmService.createSetIntent(context, 5, at, "帮派竞赛"));

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).getType());
        assertEquals(at, scheduled.get(0).getTriggerAtMs());
        Intent fired = firedBy(scheduled.get(0));
        assertEquals(EventAlarmService.class.getName(), fired.getComponent().getClassName());
        assertEquals("alarm", fired.getAction());
        // The alarm id travels as a long under extra "1", so 5 comes back as 5L.
        assertEquals(5L, fired.getLongExtra("1", 0));
        assertEquals("帮派竞赛", fired.getStringExtra("2"));
    }

    @Test
    public void theAlarmUriKeepsAlarmsApartSoRemoveCancelsOnlyItsOwn() {
        // The URI is a fixed prefix with the id appended, so ids 7 and 8 give different data and
        // their PendingIntents do not match each other.
        assertEquals("mkey://event-alarm/7", EventAlarmService.buildAlarmUri(7));
        long at = System.currentTimeMillis() + 3600000L;
        service.onHandleIntent(EventAlarmService.createSetIntent(context, 7, at, "a"));
        service.onHandleIntent(EventAlarmService.createSetIntent(context, 8, at, "b"));
        assertEquals(2, alarms.getScheduledAlarms().size());

        // Removing id 7 cancels only its alarm, so the alarm for 8 is the one left.
        service.onHandleIntent(EventAlarmService.createRemoveIntent(context, 7));

        List<ShadowAlarmManager.ScheduledAlarm> left = alarms.getScheduledAlarms();
        assertEquals(1, left.size());
        assertEquals(EventAlarmService.buildAlarmUri(8), firedBy(left.get(0)).getDataString());
    }

    @Test
    public void anAlarmWhoseTimeHasPassedIsNotScheduled() {
        long at = System.currentTimeMillis() + 3600000L;
        service.onHandleIntent(EventAlarmService.createSetIntent(context, 9, at, "early"));

        // Setting id 9 again with a time one second in the past cancels its earlier alarm and
        // schedules nothing, so no alarm is left over.
        service.onHandleIntent(EventAlarmService.createSetIntent(context, 9, System.currentTimeMillis() - 1000L, "late"));

        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void aGameEventAlarmFiresAsANotificationThatOpensTheAlarmListAndIsThenGone() {
        EkeyDb db = AppHolder.getApp().getDatabase();
        long start = System.currentTimeMillis() + 3600000L;
        // start is one hour ahead. The returned row id is used both for the scheduled alarm and,
        // cast to int, as the notification id under tag "alarm".
        long id = db.upsertAlarm("game_activity", "xyq", "evt-1", "daily", start - 600000L, start, start + 600000L,
                "帮派竞赛", "{\"pid\":\"xyq\",\"title\":\"帮派竞赛\"}");
        service.onHandleIntent(EventAlarmService.createSetIntent(context, id, start - 600000L, "帮派竞赛"));

        // The fired intent is fed straight back into onHandleIntent, in place of AlarmManager
        // delivering it.
        service.onHandleIntent(firedBy(alarms.getScheduledAlarms().get(0)));

        Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification("alarm", (int) id);
        assertEquals("活动提醒", shadowOf(shown).getContentTitle().toString());
        // start lies 3600000 ms ahead, so the text reports 60 minutes after the event title.
        assertEquals("帮派竞赛 在 60 分钟后开始", shadowOf(shown).getContentText().toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(GameAssistantAlarmActivity.class.getName(), tap.getComponent().getClassName());
        // The game rides where the alarm list and the tab's findSecret look for it.
        assertEquals("xyq", ((DataStructure.SecretRecord) tap.getSerializableExtra("1")).account);
        // Firing uses up the alarm: its row is deleted, so getAlarm returns null.
        assertNull(db.getAlarm(id));
    }
}
