/*
 * Shows the upcoming game events of one account, grouped into today and tomorrow in an expandable
 * list, and lets the user switch alarms per event and pick how far ahead alarms fire. Local config
 * from dataStore goes through loadEvents into groupedEvents and groupHeaders, which the adapter's
 * group and child binders read by position. Sync tasks fetch fresh data, a swipe forces a sync,
 * and refreshRunnable reloads the local data every 10 seconds while the screen is in the
 * foreground. Alarm switches write to dataStore and send intents to EventAlarmService. onCreate
 * needs the account and server extras, or the screen closes.
 */
package com.netease.mkey.ui;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import androidx.core.view.MenuItemCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.BindView;

import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.DataStructure.EventAlarmRecord;
import com.netease.mkey.core.DataStructure.ScheduledAlarm;
import com.netease.mkey.core.GameSession;
import com.netease.mkey.service.EventAlarmService;
import com.netease.mkey.ui.base.BaseActivity2;
import com.netease.mkey.ui.util.Analytics;
import com.netease.mkey.view.CheckerView;
import com.netease.mkey.widget.CommonUtils;
import com.netease.ps.widget.view.SwipeRefreshLayoutIntercepted;

import app.image2.GroupedListAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

public class GameAssistantAlarmActivity extends BaseActivity2 {
    /**
     * Indexed by group position, so no more than four groups can get a header colour.
     */
    private static final int[] headerColors = new int[]{R.color.game_assist_alarm__header_1, R.color.game_assist_alarm__header_2, R.color.game_assist_alarm__header_3, R.color.game_assist_alarm__header_4};
    /**
     * Static, so it is shared by every instance in the process; it holds elapsedRealtime values,
     * and 0 means the hint has not been shown yet.
     */
    static long lastSilenceHintTime = 0L;
    /**
     * Elapsed-realtime mark that loadEvents compares against to space automatic syncs at least two
     * hours apart; 0 means no sync has been recorded.
     */
    static long lastSyncTime = 0L;

    final com.facebook.rebound.SpringSystem springSystem = com.facebook.rebound.SpringSystem.create();

    DataStructure.SecretRecord gameInfo;
    DataStructure.EncodedEntry activityInfo;
    DataStructure.UserAccount serverInfo;
    @BindView(R.id.events)
    protected ExpandableListView mExpEventsView;

    @BindView(R.id.swipe_container)
    protected SwipeRefreshLayoutIntercepted mSwipeToRefreshContainer;

    /**
     * Raw offset of the default time zone, read again on every load and used to find local
     * midnight.
     */
    private long timeZoneOffset;

    /**
     * Index-aligned with groupHeaders and rebuilt on each load; the binders and the click handler
     * look up rows by the group and child positions in here.
     */
    ArrayList<ArrayList<ScheduledAlarm>> groupedEvents;
    ArrayList<GroupHeader> groupHeaders;
    GroupedListAdapter adapter;
    /**
     * Keys from toLogLine of events whose description is open; the set outlives rebinding, so
     * bindChild can restore each row's state.
     */
    HashSet<String> expandedEventKeys;
    private GameSession gameSession;
    private GameAssistantAlarmActivity$AheadTimeSettingProvider aheadTimeProvider;

    @TargetApi(11)
    private void setupLayoutTransition(ViewGroup viewGroup) {
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            LayoutTransition lt = viewGroup.getLayoutTransition();
            if (lt != null) {
                lt.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, null);
                lt.setAnimator(LayoutTransition.DISAPPEARING, null);
                lt.setAnimator(LayoutTransition.CHANGE_APPEARING, null);
                lt.setDuration(150);
            }
        }
    }

    /**
     * Toggles an event's description; the state is stored by event key rather than by row, because
     * row views are recycled.
     */
    ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, final View v, int groupPosition, int childPosition, long id) {
            GameAssistantAlarmActivity$AlarmItemViewHolder holder = GameAssistantAlarmActivity$AlarmItemViewHolder.obtain(v, springSystem);
            ArrayList<ScheduledAlarm> events = groupedEvents.get(groupPosition);
            if (events == null)
                return false;
            ScheduledAlarm ev = events.get(childPosition);
            if (ev == null)
                return false;

            String evKey = ev.toLogLine();
            if (!expandedEventKeys.contains(evKey)) {
                holder.descView.setVisibility(View.VISIBLE);
                expandedEventKeys.add(evKey);

                // Top and free space are read before the description lays out; the check 50 ms
                // later sees the expanded height. Example: list 1000 px, itemTop 800, space 200,
                // new height 350 scrolls by min(800, 150) = 150, so the top never scrolls past the
                // list top.
                final int itemTop = v.getTop();
                final int availableSpace = mExpEventsView.getHeight() - itemTop;
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int viewHeight = v.getHeight();
                        if (viewHeight > availableSpace) {
                            // needs smooth scroll
                            int scrollTop = Math.min(itemTop, viewHeight - availableSpace);
                            mExpEventsView.smoothScrollBy(scrollTop, 500);
                        }
                    }
                }, 50);
            } else {
                expandedEventKeys.remove(evKey);
                holder.descView.setVisibility(View.GONE);
            }
            return true;
        }
    };

    /**
     * Draws a day header from groupHeaders and shows the no-events label when that day's list is
     * empty.
     */
    GroupedListAdapter.GroupBinder groupBinder = new GroupedListAdapter.GroupBinder() {
        @Override
        public void bindGroup(View view, int groupPosition) {
            TextView mDay = (TextView) view.findViewById(R.id.text);
            TextView mNoEvents = (TextView) view.findViewById(R.id.no_events);
            TextView mDate = (TextView) view.findViewById(R.id.date);
            GroupHeader header = groupHeaders.get(groupPosition);
            mDay.setText(header.title);
            mDay.setTextColor(getResources().getColor(header.colorRes));
            mDate.setText(header.date);

            ArrayList<ScheduledAlarm> events = groupedEvents.get(groupPosition);
            if (events == null || events.size() == 0) {
                mNoEvents.setVisibility(View.VISIBLE);
            } else {
                mNoEvents.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Binds one event row: its name, its start and end as hours and minutes, its description
     * state, and either a status label or the alarm switch.
     */
    GroupedListAdapter.ChildBinder childBinder = new GroupedListAdapter.ChildBinder() {
        private String formatTime(long ts) {
            return CommonUtils.formatTime("%H:%M", ts);
        }

        @Override
        public void bindChild(View view, int groupPosition, int childPosition) {
            ScheduledAlarm ev = groupedEvents.get(groupPosition).get(childPosition);
            GameAssistantAlarmActivity$AlarmItemViewHolder holder = GameAssistantAlarmActivity$AlarmItemViewHolder.obtain(view, springSystem);

            holder.nameView.setText(ev.event.name);
            holder.timeView.setText(formatTime(ev.startMillis) + " - " + formatTime(ev.endMillis));
            holder.descView.setText(ev.event.desc);
            setupLayoutTransition(holder.descContainer);

            String alarmKey = ev.toLogLine();
            if (expandedEventKeys.contains(alarmKey)) {
                holder.descView.setVisibility(View.VISIBLE);
            } else {
                holder.descView.setVisibility(View.GONE);
            }

            // Ongoing events ("进行中", "in progress") can no longer get an alarm, so the switch is
            // hidden.
            if (ev.startMillis < System.currentTimeMillis()) {
                // the activity is ongoing, hide the alarm and show the label
                holder.alarmSwitchContainer.setVisibility(View.GONE);
                holder.activityOn.setVisibility(View.VISIBLE);
                holder.activityOn.setText("进行中");
            } else if (ev.startMillis - dataStore.getTimestampFor(gameInfo.account) < System.currentTimeMillis()) {
                holder.alarmSwitchContainer.setVisibility(View.GONE);
                holder.activityOn.setVisibility(View.VISIBLE);
                holder.activityOn.setText("即将开始");
            } else {
                holder.activityOn.setVisibility(View.GONE);
                holder.alarmSwitchContainer.setVisibility(View.VISIBLE);

                // The switch mirrors whether dataStore holds an alarm under this event's key.
                EventAlarmRecord alarm = dataStore.getAlarmByEventId(alarmKey);
                if (alarm != null) {
                    holder.alarmSwitch.setChecked(true);
                } else {
                    holder.alarmSwitch.setChecked(false);
                }

                // The event rides on the switch's tag, so one shared listener can serve every row.
                holder.alarmSwitch.setTag(R.id.game_assistant_alarm_switch_tag_event, ev);
                holder.alarmSwitch.setOnClickListener(alarmSwitchClickListener);
            }
        }
    };

    View.OnClickListener alarmSwitchClickListener = new com.netease.ps.widget.ThrottledClickListener(67L) {
        @Override
        protected void onThrottledClick(View view) {
            CheckerView v = (CheckerView) view;
            ScheduledAlarm ev;
            try {
                ev = (ScheduledAlarm) v.getTag(R.id.game_assistant_alarm_switch_tag_event);
            } catch (ClassCastException e) {
                showToast("无法获取该闹钟的数据");
                return;
            }

            SpringBinding sb = SpringBinding.from(v, springSystem);
            if (sb != null && sb.animator != null) {
                sb.animator.start();
            }

            // Turning off deletes the stored alarm by key; the record is read first so its groupId
            // is still there to cancel the scheduled alarm in the service.
            if (v.isChecked()) {
                // set to off
                v.setVisibility(View.INVISIBLE);
                v.setChecked(false);
                v.setVisibility(View.VISIBLE);

                EventAlarmRecord r = dataStore.getAlarmByEventId(ev.toLogLine());
                dataStore.deleteAlarm(ev.toLogLine());
                if (r != null) {
                    startService(EventAlarmService.createRemoveIntent(getApplicationContext(), r.groupId));
                }
            } else {
                // set to on
                v.setChecked(true);

                DataStructure.GameActivityAlarmExtra extra = new DataStructure.GameActivityAlarmExtra(gameInfo.account, serverInfo.userName);
                long alarmAt = ev.startMillis;
                // A negative ID means nothing was stored, and then no alarm is scheduled.
                long id = dataStore.upsertAlarm("game_activity", gameInfo.account, ev.toLogLine(), "" + ev.event.groupId, 0, ev.startMillis, ev.endMillis, ev.event.name, CommonUtils.toJsonString(extra));
                if (id >= 0) {
                    // The service is asked to fire at the start minus the lead time, e.g. 15
                    // minutes before with a stored lead of 900,000 ms.
                    startService(EventAlarmService.createSetIntent(getApplicationContext(), id, alarmAt - dataStore.getTimestampFor(gameInfo.account), ev.event.name));
                }

                // The silence hint shows only when 24 hours have passed since the last switch-on;
                // each switch-on resets the mark, so switching on at t and again at t+23h shows no
                // second hint.
                if (lastSilenceHintTime == 0 || SystemClock.elapsedRealtime() - lastSilenceHintTime > 24 * 60 * 60 * 1000L) {
                    showToast("闹钟响时 下拉 系统状态栏 关闭声音");
                }
                lastSilenceHintTime = SystemClock.elapsedRealtime();
            }
        }
    };

    AheadTimeListener aheadTimeListener = new AheadTimeListener() {
        @Override
        public void onAheadTimeChanged(long hour) {
            // The picked minutes are stored as milliseconds, e.g. 15 becomes 900,000. The service
            // is re-initialised, and the rows are rebound so the "starting soon" window uses the
            // new lead.
            dataStore.saveTimestampFor(gameInfo.account, 60 * hour * 1000);
            dataStore.addAlarmProduct(gameInfo.account);
            startService(EventAlarmService.createInitIntent(getApplicationContext()));
            adapter.notifyDataSetChanged();
        }
    };

    private SyncEventsTask syncTask;
    /**
     * Reloads from the local store without syncing and reposts itself every 10 seconds. Each
     * reload regroups the events, so rows move to "in progress" and ended events drop off. It
     * stops once the screen leaves the foreground or onPause removes it.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (isInForeground()) {
                loadEvents(dataStore.getEventAlarmConfig(gameInfo.account), false);
                mainHandler.postDelayed(refreshRunnable, 10000);
            }
        }
    };

    /**
     * Rebuilds both group lists from the config and then rebinds. A null config yields empty days
     * that still get headers and show the no-events label.
     */
    void loadEvents(DataStructure.EventAlarmConfig ev, boolean allowSync) {
        timeZoneOffset = Calendar.getInstance().getTimeZone().getRawOffset();
        ArrayList<ScheduledAlarm> activities = ev == null ? new ArrayList<ScheduledAlarm>() : ev.flatten(gameInfo.account);
        long now = System.currentTimeMillis();
        // Shifts to local time, floors to whole days and shifts back, giving the local midnight
        // that starts today. Example: with an offset of 28,800,000 and now + offset = 302,400,000,
        // the floor is 259,200,000, so todayZero = 230,400,000.
        long todayZero = (now + timeZoneOffset) / (86400000) * 86400000 - timeZoneOffset;
        // Two groups, today and tomorrow; this must stay no larger than headerColors and must
        // match the group count passed to configureSimple.
        final int GROUP_SIZE = 2;

        groupedEvents = new ArrayList<ArrayList<ScheduledAlarm>>();
        groupHeaders = new ArrayList<GroupHeader>();
        for (int i = 0; i < GROUP_SIZE; ++i) {
            groupedEvents.add(new ArrayList<ScheduledAlarm>());

            GroupHeader header = new GroupHeader();
            if (i == 0) {
                header.title = "今日活动";
            } else if (i == 1) {
                header.title = "明日活动";
            } else if (i == 2) {
                header.title = "后天活动";
            } else {
                header.title = Html.fromHtml("<b>" + i + "</b>天后的活动");
            }
            header.date = CommonUtils.formatTime("%m-%d", todayZero + 86400000L * i);
            header.colorRes = headerColors[i];

            groupHeaders.add(header);
        }

        // Set when any event starts beyond the shown days; it stops the automatic sync at the end
        // of this method.
        boolean postpond = false;
        for (ScheduledAlarm e : activities) {
            if (e.endMillis < now) {
                continue;
            }

            int groupIndex;
            // Ongoing events always go under today, whatever day they started.
            if (e.startMillis < now && e.endMillis > now) {
                // the event is on
                groupIndex = 0;
            } else {
                // Whole days from today's midnight, e.g. a start 108,000,000 ms after todayZero
                // gives 1 (tomorrow), and 172,800,000 gives 2, which is outside the shown range.
                groupIndex = (int) ((e.startMillis - todayZero) / 86400000L);
                if (groupIndex < 0) {
                    continue;
                }

                if (groupIndex >= GROUP_SIZE) {
                    // too far in the future
                    postpond = true;
                    continue;
                }
            }

            groupedEvents.get(groupIndex).add(e);
        }

        ArrayList<Integer> counts = new ArrayList<Integer>();
        for (ArrayList<ScheduledAlarm> ev2 : groupedEvents) {
            counts.add(ev2.size());
        }

        // The adapter is created and attached once, then reconfigured with new counts on each
        // load.
        if (adapter == null) {
            adapter = new GroupedListAdapter(this);

            mExpEventsView.setAdapter(adapter);
        }

        adapter.configureSimple(2, counts, R.layout.game_assistant_alarm_header, R.layout.game_assistant_alarm_item,
                groupBinder, childBinder);

        adapter.notifyDataSetChanged();

        // Groups are expanded again after every load, since the adapter has just been
        // reconfigured.
        for (int i = 0; i < GROUP_SIZE; ++i) {
            mExpEventsView.expandGroup(i);
        }

        // keep the groups from collapsing
        mExpEventsView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView listView, View v, int groupPosition, long id) {
                return true;
            }
        });
        mExpEventsView.setOnChildClickListener(onChildClickListener);

        // Syncs only when the caller allows it, no event lies beyond the shown days, and either no
        // sync is recorded or more than 7,200,000 ms (two hours) have passed.
        if (!postpond && allowSync && (lastSyncTime == 0L ||
                SystemClock.elapsedRealtime() - lastSyncTime > 2 * 60 * 60 * 1000L)) {
            startSyncTask(false);
        }
    }

    /**
     * Keeps at most one tracked sync task running; a new one replaces the field only after the
     * previous one has finished.
     */
    private void startSyncTask(boolean forceSync) {
        // create an AsyncTask to do sync
        if (syncTask == null || !syncTask.isRunning()) {
            syncTask = new SyncEventsTask(this, forceSync);
            syncTask.execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFeatureOptions(5);
        setContentView(R.layout.game_assistant_alarm);

        // Must run after setContentView, because the required lookups search the inflated layout.
        GameAssistantAlarmActivity$$ViewInjector.inject(this, getWindow().getDecorView());

        gameInfo = null;
        Intent intent = getIntent();
        if (intent != null) {
            // Extras "1" and "3" are required below; "2" is read but not checked.
            gameInfo = (DataStructure.SecretRecord) intent.getSerializableExtra("1");
            activityInfo = (DataStructure.EncodedEntry) intent.getSerializableExtra("2");
            serverInfo = (DataStructure.UserAccount) intent.getSerializableExtra("3");
        }

        if (gameInfo != null && serverInfo != null) {
            gameSession = new GameSession(this);
            gameSession.put("pid", gameInfo.account);

            // Started before the expired alarms are cleared and before the first local load, so cached data
            // shows while the sync is under way.
            startSyncTask(serverInfo.remember);

            // Expired alarms are removed before the first load, so rows do not read stale alarm
            // records.
            dataStore.deleteExpiredAlarms();

            expandedEventKeys = new HashSet<String>();

            mExpEventsView.setChildDivider(getResources().getDrawable(R.color.game_assist_alarm__sep_color));

            DataStructure.EventAlarmConfig ev = dataStore.getEventAlarmConfig(gameInfo.account);
            loadEvents(ev, false);

            // This task is not stored in syncTask, so the single-task guard in startSyncTask does
            // not see it.
            new SyncEventsTask(this, false).execute();

            mSwipeToRefreshContainer.setColorSchemeResources(
                    R.color.swipe_refresh_color_1,
                    R.color.swipe_refresh_color_2,
                    R.color.swipe_refresh_color_3,
                    R.color.swipe_refresh_color_4);
            mSwipeToRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    startSyncTask(true);
                }
            });
            mSwipeToRefreshContainer.setupHeader(this, R.layout.swiperefresh_header, R.id.header_container, getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material));
            // Matches the refresh header to the action bar colour of the current theme.
            mSwipeToRefreshContainer.setHeaderColor(theme.actionbarColor);
        } else {
            // Without account or server data the screen closes at once with a cancelled result.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.game_assistant_alarm, menu);

        // The menu item must declare this provider class. It shows the stored lead time and
        // reports picks to aheadTimeListener, which must be set before the user can choose.
        aheadTimeProvider = (GameAssistantAlarmActivity$AheadTimeSettingProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_set_ahead_time));
        aheadTimeProvider.setAheadTime(dataStore.getTimestampFor(gameInfo.account));
        aheadTimeProvider.setListener(aheadTimeListener);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        // Paired with the post in onPostResume, so a pause and resume cycle never leaves two
        // refresh loops queued.
        mainHandler.removeCallbacks(refreshRunnable);
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        DataStructure.EventAlarmConfig ev = dataStore.getEventAlarmConfig(gameInfo.account);
        // Unlike the load in onCreate, this one may start an automatic sync.
        loadEvents(ev, true);

        mainHandler.postDelayed(refreshRunnable, 10000);
        Analytics.track(gameSession);
    }
}
