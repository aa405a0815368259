package com.netease.mkey.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;

import java.util.ArrayList;

/**
 * The accounts bound to the token (extra "1"), the current one (extra "2") marked. Picking one
 * returns the accounts under "1" and the picked one under "2".
 */
public class BindingManagementActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_product);
        setTitle("账号管理");
        final DataStructure.CredentialStore userInfo = (DataStructure.CredentialStore) getIntent().getSerializableExtra("1");
        DataStructure.EncodedEntry selected = (DataStructure.EncodedEntry) getIntent().getSerializableExtra("2");
        final ArrayList<DataStructure.EncodedEntry> entries = userInfo == null || userInfo.entries == null
                ? new ArrayList<DataStructure.EncodedEntry>() : userInfo.entries;
        ArrayList<String> names = new ArrayList<>();
        for (DataStructure.EncodedEntry entry : entries) {
            names.add(entry.value);
        }
        ListView list = findViewById(R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        for (int i = 0; i < entries.size(); ++i) {
            if (selected != null && entries.get(i).key.equals(selected.key)) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("1", userInfo);
                data.putExtra("2", entries.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
