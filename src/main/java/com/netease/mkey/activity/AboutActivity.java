/*
 * Shows the app's version name, read from DeviceInfo, on a simple titled screen.
 */
package com.netease.mkey.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.netease.mkey.R;
import com.netease.mkey.core.DeviceInfo;

/**
 * Written from its caller (the settings list's "about" row): the app's version.
 */
public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById can reach the version field below.
        setContentView(R.layout.activity_about);
        setTitle("关于");
        ((TextView) findViewById(R.id.version)).setText(DeviceInfo.getVersionName());
    }
}
