package com.netease.mkey.ui;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.netease.mkey.R;
import com.netease.mkey.core.AccountInfo;
import com.netease.mkey.core.AlarmEvent;
import com.netease.mkey.core.AlarmRecord;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.FeatureItem;
import com.netease.mkey.core.GameInfo;
import com.netease.mkey.core.GameSession;
import com.netease.mkey.service.EventAlarmService;
import com.netease.mkey.ui.base.BaseActivity2;
import com.netease.mkey.ui.util.Analytics;
import com.netease.mkey.view.CheckerView;
import com.netease.mkey.widget.TaskRunner;
import com.netease.ps.widget.TextFormatter;
import com.netease.ps.widget.view.SwipeRefreshLayoutIntercepted;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

/**
 * Lists the game's events for today and tomorrow, lets the user expand an event's description, and
 * toggles a per-event alarm that is scheduled ahead of the event's start by the stored ahead time.
 */
public class GameAssistantAlarmActivity extends BaseActivity2 {
    /**
     * Indexed by group position in loadEvents, so GROUP_SIZE must never exceed the number of
     * colors here (four).
     */
    private static final int[] headerColors = new int[]{R.color.game_assist_alarm__header_1, R.color.game_assist_alarm__header_2, R.color.game_assist_alarm__header_3, R.color.game_assist_alarm__header_4};
    /**
     * Static so the silence hint is shown at most once per 24 hours of elapsed realtime across
     * instances of this activity; elapsed realtime also resets at reboot.
     */
    static long lastSilenceHintTime = 0L;
    /**
     * Read in loadEvents to allow an automatic sync only when more than two hours have passed;
     * zero means no sync yet.
     */
    static long lastSyncTime = 0L;

    final com.facebook.rebound.d springSystem = com.facebook.rebound.m.c();

    GameInfo gameInfo;
    AccountInfo activityInfo;
    FeatureItem serverInfo;
    @InjectView(R.id.events)
    protected ExpandableListView mExpEventsView;

    @InjectView(R.id.swipe_container)
    protected SwipeRefreshLayoutIntercepted mSwipeToRefreshContainer;

    private long timeZoneOffset;

    ArrayList<ArrayList<AlarmEvent>> groupedEvents;
    ArrayList<GroupHeader> groupHeaders;
    com.netease.ps.widget.GroupedAdapter adapter;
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

    ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, final View v, int groupPosition, int childPosition, long id) {
            GameAssistantAlarmActivity$AlarmItemViewHolder holder = GameAssistantAlarmActivity$AlarmItemViewHolder.obtain(v, springSystem);
            ArrayList<AlarmEvent> events = groupedEvents.get(groupPosition);
            if (events == null)
                return false;
            AlarmEvent ev = events.get(childPosition);
            if (ev == null)
                return false;

            String evKey = ev.getKey();
            if (!expandedEventKeys.contains(evKey)) {
                holder.descView.setVisibility(View.VISIBLE);
                expandedEventKeys.add(evKey);

                // Captured before the description becomes visible, so the delayed check sees how
                // much room was below the item before it grew.
                final int itemTop = v.getTop();
                final int availableSpace = mExpEventsView.getHeight() - itemTop;
                // The 50 ms delay lets layout run so v.getHeight() includes the newly shown
                // description.
                handler.postDelayed(new Runnable() {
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

    com.netease.ps.widget.GroupBinder groupBinder = new com.netease.ps.widget.GroupBinder() {
        @Override
        public void bindGroup(View view, int groupPosition) {
            TextView mDay = (TextView) view.findViewById(R.id.text);
            TextView mNoEvents = (TextView) view.findViewById(R.id.no_events);
            TextView mDate = (TextView) view.findViewById(R.id.date);
            GroupHeader header = groupHeaders.get(groupPosition);
            mDay.setText(header.title);
            mDay.setTextColor(getResources().getColor(header.colorRes));
            mDate.setText(header.date);

            ArrayList<AlarmEvent> events = groupedEvents.get(groupPosition);
            if (events == null || events.size() == 0) {
                mNoEvents.setVisibility(View.VISIBLE);
            } else {
                mNoEvents.setVisibility(View.GONE);
            }
        }
    };

    com.netease.ps.widget.ChildBinder childBinder = new com.netease.ps.widget.ChildBinder() {
        // Renders only hour and minute; the date is shown once in the group header.
        private String formatTime(long ts) {
            return TextFormatter.format("%H:%M", ts);
        }

        @Override
        public void bindChild(View view, int groupPosition, int childPosition) {
            AlarmEvent ev = groupedEvents.get(groupPosition).get(childPosition);
            GameAssistantAlarmActivity$AlarmItemViewHolder holder = GameAssistantAlarmActivity$AlarmItemViewHolder.obtain(view, springSystem);

            holder.nameView.setText(ev.info.name);
            holder.timeView.setText(formatTime(ev.startTime) + " - " + formatTime(ev.endTime));
            holder.descView.setText(ev.info.desc);
            // Runs on every bind because list rows are recycled and any row may be the one whose
            // description is toggled.
            setupLayoutTransition(holder.descContainer);

            String alarmKey = ev.getKey();
            if (expandedEventKeys.contains(alarmKey)) {
                holder.descView.setVisibility(View.VISIBLE);
            } else {
                holder.descView.setVisibility(View.GONE);
            }

            // Checked in order: started, then inside the ahead window, then later. Only the last
            // case shows the switch, so no alarm can be set for a time already passed.
            if (ev.startTime < System.currentTimeMillis()) {
                // the activity is ongoing, hide the alarm and show the label
                holder.alarmSwitchContainer.setVisibility(View.GONE);
                holder.activityOn.setVisibility(View.VISIBLE);
                holder.activityOn.setText("进行中");
            } else if (ev.startTime - storage.getAheadTime(gameInfo.pid) < System.currentTimeMillis()) {
                holder.alarmSwitchContainer.setVisibility(View.GONE);
                holder.activityOn.setVisibility(View.VISIBLE);
                holder.activityOn.setText("即将开始");
            } else {
                holder.activityOn.setVisibility(View.GONE);
                holder.alarmSwitchContainer.setVisibility(View.VISIBLE);

                AlarmRecord alarm = storage.getAlarm(alarmKey);
                if (alarm != null) {
                    holder.alarmSwitch.setChecked(true);
                } else {
                    holder.alarmSwitch.setChecked(false);
                }

                // The event travels with the switch as a tag because recycled rows make the
                // position unreliable when the click arrives.
                holder.alarmSwitch.setTag(R.id.game_assistant_alarm_switch_tag_event, ev);
                holder.alarmSwitch.setOnClickListener(alarmSwitchClickListener);
            }
        }
    };

    /**
     * Clicks closer together than 67 ms are dropped, so a double tap cannot add or remove the
     * alarm twice.
     */
    View.OnClickListener alarmSwitchClickListener = new com.netease.ps.widget.ThrottledClickListener(67L) {
        @Override
        protected void onThrottledClick(View view) {
            CheckerView v = (CheckerView) view;
            AlarmEvent ev;
            try {
                ev = (AlarmEvent) v.getTag(R.id.game_assistant_alarm_switch_tag_event);
            } catch (ClassCastException e) {
                showToast("无法获取该闹钟的数据");
                return;
            }

            SpringBinding sb = SpringBinding.from(v, springSystem);
            if (sb != null && sb.animator != null) {
                sb.animator.start();
            }

            if (v.isChecked()) {
                // set to off
                v.setVisibility(View.INVISIBLE);
                v.setChecked(false);
                v.setVisibility(View.VISIBLE);

                // The record is read before removal because its id is needed to cancel the
                // scheduled alarm.
                AlarmRecord r = storage.getAlarm(ev.getKey());
                storage.removeAlarm(ev.getKey());
                if (r != null) {
                    startService(EventAlarmService.createCancelIntent(getApplicationContext(), r.id));
                }
            } else {
                // set to on
                v.setChecked(true);

                DataStructure.GameActivityAlarmExtra extra = new DataStructure.GameActivityAlarmExtra(gameInfo.pid, serverInfo.forceRefresh);
                long alarmAt = ev.startTime;
                // A negative id means the record was not stored, so nothing is scheduled.
                long id = storage.addAlarm("game_activity", gameInfo.pid, ev.getKey(), "" + ev.info.groupId, 0, ev.startTime, ev.endTime, ev.info.name, TaskRunner.serialize(extra));
                if (id >= 0) {
                    // Fires ahead time before the start; e.g. start 20:00 with 10 minutes stored
                    // schedules 19:50.
                    startService(EventAlarmService.createScheduleIntent(getApplicationContext(), id, alarmAt - storage.getAheadTime(gameInfo.pid), ev.info.name));
                }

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
            // Converts the chosen value to milliseconds for storage; the popup passes minutes
            // (e.g. 10 becomes 600000), despite the parameter name.
            storage.setAheadTime(gameInfo.pid, 60 * hour * 1000);
            // Existing alarms were scheduled with the old ahead time, so all of them are
            // rescheduled; the rebind updates the started/upcoming labels.
            startService(EventAlarmService.createRescheduleIntent(getApplicationContext()));
            adapter.notifyDataSetChanged();
        }
    };

    private SyncEventsTask syncTask;
    /**
     * Rebuilds the list every 10 seconds while active so the labels and past-event filtering
     * follow the clock; onPause stops the cycle.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (isInForeground()) {
                loadEvents(storage.getEventAlarmConfig(gameInfo.pid), false);
                handler.postDelayed(refreshRunnable, 10000);
            }
        }
    };

    private void loadEvents(DataStructure.EventAlarmConfig ev, boolean allowSync) {
        // Only the raw offset is used, so daylight saving is not included in the local-midnight
        // math.
        timeZoneOffset = Calendar.getInstance().getTimeZone().getRawOffset();
        ArrayList<AlarmEvent> activities = ev == null ? new ArrayList<AlarmEvent>() : ev.flatten(gameInfo.pid);
        long now = System.currentTimeMillis();
        // Local midnight in UTC millis: shift to local time, truncate to whole days, shift back.
        // With offset +8h, 02:00 local gives the previous day's 16:00 UTC.
        long todayZero = (now + timeZoneOffset) / (86400000) * 86400000 - timeZoneOffset;
        final int GROUP_SIZE = 2;

        groupedEvents = new ArrayList<ArrayList<AlarmEvent>>();
        groupHeaders = new ArrayList<GroupHeader>();
        for (int i = 0; i < GROUP_SIZE; ++i) {
            groupedEvents.add(new ArrayList<AlarmEvent>());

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
            header.date = TextFormatter.format("%m-%d", todayZero + 86400000L * i);
            header.colorRes = headerColors[i];

            groupHeaders.add(header);
        }

        // Set when an event falls beyond the shown days; such data blocks the automatic sync
        // below.
        boolean postpond = false;
        for (AlarmEvent e : activities) {
            if (e.endTime < now) {
                continue;
            }

            int groupIndex;
            // Running events go to today's group even if they started on an earlier day.
            if (e.startTime < now && e.endTime > now) {
                // the event is on
                groupIndex = 0;
            } else {
                groupIndex = (int) ((e.startTime - todayZero) / 86400000L);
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
        for (ArrayList<AlarmEvent> ev2 : groupedEvents) {
            counts.add(ev2.size());
        }

        if (adapter == null) {
            adapter = new com.netease.ps.widget.GroupedAdapter(this);

            mExpEventsView.setAdapter(adapter);
        }

        // The group count is passed as 2, matching GROUP_SIZE; the two must change together.
        adapter.setData(2, counts, R.layout.game_assistant_alarm_header, R.layout.game_assistant_alarm_item,
                groupBinder, childBinder);

        adapter.notifyDataSetChanged();

        for (int i = 0; i < GROUP_SIZE; ++i) {
            mExpEventsView.expandGroup(i);
        }

        // keep the groups from collapsing
        mExpEventsView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView listView, View v, int groupPosition, long id) {
                // Consuming group clicks keeps every group expanded.
                return true;
            }
        });
        mExpEventsView.setOnChildClickListener(onChildClickListener);

        // Sync runs only when this call allows it, nothing lies beyond the shown days, and the
        // last sync is over two hours old.
        if (!postpond && allowSync && (lastSyncTime == 0L ||
                SystemClock.elapsedRealtime() - lastSyncTime > 2 * 60 * 60 * 1000L)) {
            startSyncTask(false);
        }
    }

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

        ButterKnife.inject(this);

        gameInfo = null;
        Intent intent = getIntent();
        if (intent != null) {
            // Extras "1", "2" and "3" must be set by the caller; without a game or feature item
            // the activity finishes with RESULT_CANCELED.
            gameInfo = (GameInfo) intent.getSerializableExtra("1");
            activityInfo = (AccountInfo) intent.getSerializableExtra("2");
            serverInfo = (FeatureItem) intent.getSerializableExtra("3");
        }

        if (gameInfo != null && serverInfo != null) {
            gameSession = new GameSession(this);
            gameSession.put("pid", gameInfo.pid);

            // Started before storage.prepare() and before the first local load, so cached data
            // shows while the sync is under way.
            startSyncTask(serverInfo.forceRefresh);

            storage.prepare();

            expandedEventKeys = new HashSet<String>();

            mExpEventsView.setChildDivider(getResources().getDrawable(R.color.game_assist_alarm__sep_color));

            DataStructure.EventAlarmConfig ev = storage.getEventAlarmConfig(gameInfo.pid);
            loadEvents(ev, false);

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
            mSwipeToRefreshContainer.setHeaderColor(theme.headerColor);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.game_assistant_alarm, menu);

        aheadTimeProvider = (GameAssistantAlarmActivity$AheadTimeSettingProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_set_ahead_time));
        // Assumes onCreate did not finish early, since gameInfo is read here.
        aheadTimeProvider.setAheadTime(storage.getAheadTime(gameInfo.pid));
        aheadTimeProvider.setListener(aheadTimeListener);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(refreshRunnable);
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Loads with sync allowed, so coming back to the screen may start a sync under the
        // two-hour rule.
        DataStructure.EventAlarmConfig ev = storage.getEventAlarmConfig(gameInfo.pid);
        loadEvents(ev, true);

        handler.postDelayed(refreshRunnable, 10000);
        Analytics.track(gameSession);
    }
}
