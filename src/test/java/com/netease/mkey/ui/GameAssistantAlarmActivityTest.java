package com.netease.mkey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.netease.mkey.R;
import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.service.EventAlarmService;
import com.netease.mkey.view.CheckerView;
import com.netease.mkey.widget.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class GameAssistantAlarmActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final EkeyDb db = AppHolder.getApp().getDatabase();

    // The game's events as the events address serves them: one in two hours (whole minutes, UTC+8 days).
    private long storeEventInTwoHours(String name) {
        long start = (System.currentTimeMillis() + 2 * 3600000L) / 60000 * 60000;
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat time = new SimpleDateFormat("H:mm", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        time.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String from = time.format(new Date(start));
        String to = (Integer.parseInt(from.split(":")[0]) + 1) + ":" + from.split(":")[1];
        String json = "{\"recent_events\":[{\"id\":7,\"name\":\"" + name + "\",\"description\":\"帮派总管处报名\","
                + "\"occur_type\":1,\"occurences\":[{\"date\":\"" + day.format(new Date(start)) + "\",\"from_time\":\""
                + from + "\",\"to_time\":\"" + to + "\"}]}]}";
        db.saveEventAlarmConfig("xyq", CommonUtils.fromJsonString(json, DataStructure.EventAlarmConfig.class).getCompat());
        return start;
    }

    private static Intent alarmsOfXyq(Context context) {
        DataStructure.SecretRecord game = new DataStructure.SecretRecord();
        game.account = "xyq";
        Intent intent = new Intent(context, GameAssistantAlarmActivity.class);
        intent.putExtra("1", game);
        intent.putExtra("3", new DataStructure.UserAccount("clock", "游戏闹钟", null, null, false, 2));
        return intent;
    }

    private static View eventRow(GameAssistantAlarmActivity activity) {
        ExpandableListView list = activity.findViewById(R.id.events);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.alarm_switch) != null) return list.getChildAt(i);
        }
        throw new AssertionError("no event row");
    }

    // Runs what the screen started in the alarm service.
    private void runStartedService() throws Exception {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Method handle = EventAlarmService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(Robolectric.setupService(EventAlarmService.class), started);
    }

    @Test
    public void theListShowsTheStoredEventAndItsSwitchSetsAndCancelsTheAlarm() throws Exception {
        long start = storeEventInTwoHours("帮派竞赛");
        GameAssistantAlarmActivity activity = Robolectric.buildActivity(GameAssistantAlarmActivity.class, alarmsOfXyq(context)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View row = eventRow(activity);
        assertEquals("帮派竞赛", ((TextView) row.findViewById(R.id.name)).getText().toString());
        CheckerView alarmSwitch = row.findViewById(R.id.alarm_switch);
        assertFalse(alarmSwitch.isChecked());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        alarmSwitch.performClick();
        assertTrue(alarmSwitch.isChecked());
        runStartedService();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(start, alarms.getScheduledAlarms().get(0).getTriggerAtMs());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        alarmSwitch.performClick();
        assertFalse(alarmSwitch.isChecked());
        runStartedService();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(db.queryAlarms("game_activity", "xyq", 0).isEmpty());
    }
}
