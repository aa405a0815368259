package com.netease.mkey.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.netease.mkey.R;

/**
 * First step of changing the token's mobile number: the serial it is for.
 */
public class ChangeMobileNumPreActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_ekey_sn);
        setTitle("更换手机号");
        ((TextView) findViewById(R.id.ekey_sn)).setText(ekeyDb.getSessionToken());
    }
}
