package com.netease.mkey.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;

/**
 * Safety check of the account in extra "1".
 */
public class SafetyExamineActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecard_protect);
        setTitle("安全体检");
        DataStructure.EncodedEntry urs = (DataStructure.EncodedEntry) getIntent().getSerializableExtra("1");
        ((TextView) findViewById(R.id.urs)).setText(urs == null ? "" : urs.value);
    }
}
