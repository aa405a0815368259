/*
 * Robolectric tests of the game alarm screen for the game "xyq". Events are written to the shared
 * database as the events JSON, the screen is opened with the game in extra "1", and a row is found
 * by laying out the expandable list and matching its name. Switching a row starts
 * EventAlarmService. The test calls its onHandleIntent by reflection, so AlarmManager gets an
 * alarm set or cancelled, and the tests compare trigger times with the event start minus the
 * stored lead time. Other tests cover running and imminent labels, a failed pull-to-refresh, and a
 * missing game extra.
 */
package com.netease.mkey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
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
    /**
     * The same database the screen and the alarm service read, so events stored here are what they
     * show and schedule.
     */
    private final EkeyDb db = AppHolder.getApp().getDatabase();

    // The game's events as the events address serves them, each an hour long from the given start
    // (whole minutes, UTC+8 days).
    private void storeEvents(String[] names, long... starts) {
        // Both formats use a GMT+8 zone, so the stored date and time name the same instant as the
        // given millis whatever the JVM's zone is.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat time = new SimpleDateFormat("H:mm", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        time.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        StringBuilder events = new StringBuilder();
        for (int i = 0; i < starts.length; i++) {
            String from = time.format(new Date(starts[i]));
            // The end keeps the start's minutes one hour later, so a start of "13:05" ends at
            // "14:05".
            String to = (Integer.parseInt(from.split(":")[0]) + 1) + ":" + from.split(":")[1];
            // Ids count from 1 in array order, and a comma goes before every entry but the first,
            // so the array stays valid JSON for any count.
            events.append(i == 0 ? "" : ",").append("{\"id\":").append(i + 1).append(",\"name\":\"").append(names[i])
                    .append("\",\"description\":\"帮派总管处报名\",\"occur_type\":1,\"occurences\":[{\"date\":\"")
                    .append(day.format(new Date(starts[i]))).append("\",\"from_time\":\"").append(from)
                    .append("\",\"to_time\":\"").append(to).append("\"}]}");
        }
        String json = "{\"recent_events\":[" + events + "]}";
        // Saved under "xyq", the account alarmsOfXyq puts on the game record, so the opened screen
        // reads these events.
        db.saveEventAlarmConfig("xyq", CommonUtils.fromJsonString(json, DataStructure.EventAlarmConfig.class).getCompat());
    }

    private static long minutesFromNow(long minutes) {
        // Rounds down to a whole minute because the stored times keep only minutes. With now at
        // 12:00:42, 120 minutes gives 14:00:00.000, and the alarm's trigger time can then equal
        // this value exactly.
        return (System.currentTimeMillis() + minutes * 60000L) / 60000 * 60000;
    }

    private static Intent alarmsOfXyq(Context context) {
        DataStructure.SecretRecord game = new DataStructure.SecretRecord();
        game.account = "xyq";
        Intent intent = new Intent(context, GameAssistantAlarmActivity.class);
        intent.putExtra("1", game);
        intent.putExtra("3", new DataStructure.UserAccount("clock", "游戏闹钟", null, null, false, 2));
        return intent;
    }

    private static View eventRow(GameAssistantAlarmActivity activity, String name) {
        ExpandableListView list = activity.findViewById(R.id.events);
        // The list makes row views only once it is measured and laid out, so a fixed 1080×1920
        // pass is forced before the children are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without a name view are skipped; only rows laid out within the 1920 px
            // height can be found.
            TextView title = list.getChildAt(i).findViewById(R.id.name);
            if (title != null && title.getText().toString().equals(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    private GameAssistantAlarmActivity open() {
        GameAssistantAlarmActivity activity = Robolectric.buildActivity(GameAssistantAlarmActivity.class, alarmsOfXyq(context)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    // Runs what the screen started in the alarm service.
    private void runStartedService() throws Exception {
        // Each call takes the next queued start, so every switch or lead-time change needs its own
        // call, in the order they happened.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // onHandleIntent isn't public, so reflection is used to run the intent on the test thread
        // and finish the scheduling before the asserts.
        Method handle = EventAlarmService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(Robolectric.setupService(EventAlarmService.class), started);
    }

    @Test
    public void theListShowsTheStoredEventAndItsSwitchSetsAndCancelsTheAlarm() throws Exception {
        long start = minutesFromNow(120);
        storeEvents(new String[] {"帮派竞赛"}, start);
        View row = eventRow(open(), "帮派竞赛");
        CheckerView alarmSwitch = row.findViewById(R.id.alarm_switch);
        assertFalse(alarmSwitch.isChecked());

        // Lets a second pass after opening so the switch takes the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        alarmSwitch.performClick();
        assertTrue(alarmSwitch.isChecked());
        runStartedService();
        ShadowAlarmManager alarms = alarms();
        assertEquals(1, alarms.getScheduledAlarms().size());
        // No lead time is stored in this test, and the alarm fires exactly at the event start, so
        // the lead counts as zero.
        assertEquals(start, alarms.getScheduledAlarms().get(0).getTriggerAtMs());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        alarmSwitch.performClick();
        assertFalse(alarmSwitch.isChecked());
        runStartedService();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // Turning the switch off also drops the stored alarm row for the game, not only the
        // AlarmManager entry.
        assertTrue(db.queryAlarms("game_activity", "xyq", 0).isEmpty());
    }

    @Test
    public void aRunningEventIsMarkedOnAndOneWithinTheLeadTimeAsStartingSoonBothWithoutASwitch() {
        // A lead time of 10 minutes, kept in milliseconds for the game.
        db.saveTimestampFor("xyq", 10 * 60000L);
        // The first event started 10 minutes ago and runs until 50 minutes from now. The second
        // starts in 5 minutes, inside the 10-minute lead. The third starts in 30 minutes, outside
        // it.
        storeEvents(new String[] {"门派闯关", "宝图任务", "科举"}, minutesFromNow(-10), minutesFromNow(5), minutesFromNow(30));
        GameAssistantAlarmActivity activity = open();

        String[][] expected = {{"门派闯关", "进行中"}, {"宝图任务", "即将开始"}};
        for (String[] event : expected) {
            View row = eventRow(activity, event[0]);
            assertEquals(event[1], ((TextView) row.findViewById(R.id.activity_on)).getText().toString());
            assertEquals(View.GONE, row.findViewById(R.id.alarm_switch_container).getVisibility());
        }
        // Only the event beyond the lead time keeps its switch.
        assertEquals(View.VISIBLE, eventRow(activity, "科举").findViewById(R.id.alarm_switch_container).getVisibility());
    }

    @Test
    public void aNewLeadTimeIsKeptAndTheSetAlarmsFireThatMuchEarlier() throws Exception {
        long start = minutesFromNow(120);
        storeEvents(new String[] {"帮派竞赛"}, start);
        GameAssistantAlarmActivity activity = open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        eventRow(activity, "帮派竞赛").findViewById(R.id.alarm_switch).performClick();
        runStartedService();

        // The listener gets minutes: 10 becomes 600000 ms in the database. The service then moves
        // the alarm that is already set.
        activity.aheadTimeListener.onAheadTimeChanged(10);
        runStartedService();

        assertEquals(600000L, db.getTimestampFor("xyq"));
        assertEquals(1, alarms().getScheduledAlarms().size());
        // The start is 120 minutes out and the alarm comes 600000 ms (10 minutes) before it.
        assertEquals(start - 600000L, alarms().getScheduledAlarms().get(0).getTriggerAtMs());
    }

    @Test
    public void aPullToRefreshWithTheServerUnreachableSaysSoAndKeepsTheStoredList() throws Exception {
        storeEvents(new String[] {"帮派竞赛"}, minutesFromNow(120));
        GameAssistantAlarmActivity activity = open();
        // The refresh listener is a private field of SwipeRefreshLayout. Reading it lets the test
        // call onRefresh exactly as a pull would, without touch events.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // A pull shows the header band in the skin's colour until the sync answers.
        View header = activity.findViewById(R.id.header_container);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.mSwipeToRefreshContainer)).onRefresh();
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(DataStructure.SkinTheme.DEFAULT.actionbarColor, ((ColorDrawable) header.getBackground()).getColor());
        // The sync fails on a background thread, so real time must pass; 20 seconds caps the wait
        // if no toast ever comes.
        long end = System.currentTimeMillis() + 20000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            // Pulls again until the sync started with the screen has ended and the pulled one has failed.
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.mSwipeToRefreshContainer)).onRefresh();
            // The real sleep lets the background sync progress, and idle then delivers its result
            // to the screen.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("无法访问服务器，请检查网络设置！", ShadowToast.getTextOfLatestToast());
        // After the failure, the spinner stops, the header band hides again, and the stored event
        // is still listed.
        assertFalse(activity.mSwipeToRefreshContainer.isRefreshing());
        assertEquals(View.GONE, header.getVisibility());
        assertEquals("帮派竞赛", ((TextView) eventRow(activity, "帮派竞赛").findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void withoutTheGameTheScreenClosesCancelled() {
        // No extras at all, and only onCreate is run, which is enough for the screen to give up.
        GameAssistantAlarmActivity activity = Robolectric.buildActivity(GameAssistantAlarmActivity.class,
                new Intent(context, GameAssistantAlarmActivity.class)).create().get();

        assertTrue(activity.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
