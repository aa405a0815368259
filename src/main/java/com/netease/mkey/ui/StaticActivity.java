/*
 * Shows the layout resource id given in extra "1" and takes the title from extra "2".
 */
package com.netease.mkey.ui;

import android.os.Bundle;

import com.netease.mkey.ui.base.BaseActivity2;

/**
 * Written from its callers (no copy stands in the tree): shows the layout given under extra "1" with
 * the title under "2".
 */
public class StaticActivity extends BaseActivity2 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must pass a layout id; without one the default 0 names no resource.
        setContentView(getIntent().getIntExtra("1", 0));
        setTitleText(getIntent().getStringExtra("2"));
    }
}
