package com.netease.mkey.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.netease.mkey.R;

/**
 * Wallpapers of the game in extra "product_id".
 */
public class WallpaperListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecard_protect);
        setTitle("壁纸");
        ((TextView) findViewById(R.id.urs)).setText(getIntent().getStringExtra("product_id"));
    }
}
