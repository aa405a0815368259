package com.netease.mkey.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.netease.mkey.R;
import com.netease.mkey.util.SkinManager;

/**
 * Skins of the password tab; shows the one in use.
 */
public class SkinManagerActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecard_protect);
        setTitle("主题");
        ((TextView) findViewById(R.id.urs)).setText(SkinManager.getInstance(this).getCurrentSkin().name);
    }
}
