package com.netease.mkey.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.init.AppHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventAlarmServiceTest {
    private Context context;
    private EkeyDb db;
    private EventAlarmService service;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = AppHolder.getApp().getDatabase();
        service = Robolectric.setupService(EventAlarmService.class);
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private long storeGameEvent(String eventId, long notifyAt, long startsAt) {
        return db.upsertAlarm("game_activity", "xyq", eventId, "", notifyAt, startsAt, startsAt + 3600000L, "帮派竞赛", null);
    }

    @Test
    public void initSchedulesStoredGameEventAtItsNotificationTime() {
        long startsAt = System.currentTimeMillis() + 2 * 3600000L;
        long id = storeGameEvent("evt-1", startsAt - 600000L, startsAt);

        service.onHandleIntent(EventAlarmService.createInitIntent(context));

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(startsAt - 600000L, scheduled.get(0).getTriggerAtMs());
        Intent fired = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertEquals("alarm", fired.getAction());
        assertEquals(EventAlarmService.buildAlarmUri(id), fired.getDataString());
    }

    @Test
    public void alarmUriKeepsAlarmsApartSoRemoveCancelsOnlyItsOwn() {
        assertEquals("mkey://event-alarm/7", EventAlarmService.buildAlarmUri(7));
        assertNotEquals(EventAlarmService.buildAlarmUri(7), EventAlarmService.buildAlarmUri(8));
        long at = System.currentTimeMillis() + 3600000L;
        service.onHandleIntent(EventAlarmService.createSetIntent(context, 7, at, "a"));
        service.onHandleIntent(EventAlarmService.createSetIntent(context, 8, at, "b"));
        assertEquals(2, alarms.getScheduledAlarms().size());

        service.onHandleIntent(EventAlarmService.createRemoveIntent(context, 7));

        List<ShadowAlarmManager.ScheduledAlarm> left = alarms.getScheduledAlarms();
        assertEquals(1, left.size());
        assertEquals(EventAlarmService.buildAlarmUri(8), shadowOf(left.get(0).operation).getSavedIntent().getDataString());
    }

    @Test
    public void setWithPastTriggerTimeSchedulesNothing() {
        service.onHandleIntent(EventAlarmService.createSetIntent(context, 9, System.currentTimeMillis() - 1000L, "late"));

        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void firingPostsNotificationAndDeletesTheRecord() {
        long startsAt = System.currentTimeMillis() + 10 * 60000L;
        long id = storeGameEvent("evt-2", startsAt - 60000L, startsAt);
        Intent fire = new Intent(context, EventAlarmService.class).setAction("alarm")
                .putExtra("1", id).putExtra("2", "帮派竞赛");

        service.onHandleIntent(fire);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("活动提醒", shadowOf(posted.get(0)).getContentTitle().toString());
        assertEquals("帮派竞赛 在 10 分钟后开始", shadowOf(posted.get(0)).getContentText().toString());
        assertNull(db.getAlarm(id));
    }

    @Test
    public void firingForRemovedRecordPostsNothing() {
        Intent fire = new Intent(context, EventAlarmService.class).setAction("alarm").putExtra("1", 12345L);

        service.onHandleIntent(fire);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
