package com.netease.mkey.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;

import java.util.ArrayList;

/**
 * The event alarms set for the game in extra "1", titled after the feature in extra "3".
 */
public class GameAssistantAlarmActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_product);
        DataStructure.SecretRecord product = (DataStructure.SecretRecord) getIntent().getSerializableExtra("1");
        DataStructure.UserAccount account = (DataStructure.UserAccount) getIntent().getSerializableExtra("3");
        setTitle(account == null ? "游戏闹钟" : account.userName);
        ArrayList<String> alarms = new ArrayList<>();
        for (DataStructure.EventAlarmRecord alarm : ekeyDb.queryAlarms(null, product == null ? null : product.account, 0)) {
            alarms.add(alarm.name + "  " + alarm.desc);
        }
        ((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, alarms));
    }
}
