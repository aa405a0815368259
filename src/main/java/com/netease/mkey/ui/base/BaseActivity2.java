package com.netease.mkey.ui.base;

import android.os.Bundle;

import com.netease.mkey.activity.BaseActivity;
import com.netease.mkey.core.EkeyDb;

/**
 * Written from its callers (no copy stands in the tree): the base of the older screens, with the
 * database under the name they use and their title.
 */
public class BaseActivity2 extends BaseActivity {
    public EkeyDb dataStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataStore = ekeyDb;
    }

    protected void setTitleText(String title) {
        setTitle(title);
    }

    protected void setBackEnabled(boolean enabled) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
    }
}
