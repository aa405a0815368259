package com.netease.mkey.activity;

import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;
import com.netease.ps.widget.view.SwipeRefreshLayoutIntercepted;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The event alarms set for the game in extra "1", titled after the feature in extra "3"; an alarm
 * opens to its description, a pull reloads the list.
 */
public class GameAssistantAlarmActivity extends BaseActivity {
    @BindView(R.id.events)
    protected ExpandableListView mExpEventsView;
    @BindView(R.id.swipe_container)
    protected SwipeRefreshLayoutIntercepted mSwipeToRefreshContainer;

    private DataStructure.SecretRecord product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_assistant_alarm);
        ButterKnife.bind(this);
        product = (DataStructure.SecretRecord) getIntent().getSerializableExtra("1");
        DataStructure.UserAccount account = (DataStructure.UserAccount) getIntent().getSerializableExtra("3");
        setTitle(account == null ? "游戏闹钟" : account.userName);
        mSwipeToRefreshContainer.setOnRefreshListener(() -> {
            showAlarms();
            mSwipeToRefreshContainer.setRefreshing(false);
        });
        showAlarms();
    }

    private void showAlarms() {
        List<Map<String, String>> groups = new ArrayList<>();
        List<List<Map<String, String>>> children = new ArrayList<>();
        for (DataStructure.EventAlarmRecord alarm : ekeyDb.queryAlarms(null, product == null ? null : product.account, 0)) {
            groups.add(Collections.singletonMap("text", alarm.name));
            children.add(Collections.singletonList(Collections.singletonMap("text", alarm.desc)));
        }
        String[] from = {"text"};
        int[] to = {android.R.id.text1};
        mExpEventsView.setAdapter(new SimpleExpandableListAdapter(this, groups, android.R.layout.simple_expandable_list_item_1,
                from, to, children, android.R.layout.simple_list_item_1, from, to));
    }
}
