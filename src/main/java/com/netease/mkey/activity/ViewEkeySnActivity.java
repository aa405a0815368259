package com.netease.mkey.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.netease.mkey.R;

/**
 * Shows the serial number of the token.
 */
public class ViewEkeySnActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_ekey_sn);
        setTitle("查看序列号");
        ((TextView) findViewById(R.id.ekey_sn)).setText(ekeyDb.getSessionToken());
    }
}
