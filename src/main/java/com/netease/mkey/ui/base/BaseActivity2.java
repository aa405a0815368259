package com.netease.mkey.ui.base;

import android.os.Bundle;

import com.netease.mkey.activity.BaseActivity;
import com.netease.mkey.core.EkeyDb;

/**
 * Written from its callers (no copy stands in the tree): the base of the older screens, with the
 * database under the name they use, their title, and whether the screen is in the foreground.
 */
public class BaseActivity2 extends BaseActivity {
    public EkeyDb dataStore;
    private boolean active;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataStore = ekeyDb;
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        active = false;
        super.onPause();
    }

    public boolean isActive() {
        return active;
    }

    protected void setTitleText(String title) {
        setTitle(title);
    }
}
