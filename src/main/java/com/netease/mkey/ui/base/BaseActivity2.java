/*
 * Base for older screens. It exposes the inherited ekeyDb as the public dataStore, records the
 * skin current at creation, and wraps the title, back-arrow and window-feature calls.
 */
package com.netease.mkey.ui.base;

import android.os.Bundle;

import com.netease.mkey.activity.BaseActivity;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.util.SkinManager;

/**
 * Written from its callers (no copy stands in the tree): the base of the older screens, with the
 * database under the name they use and their title.
 */
public class BaseActivity2 extends BaseActivity {
    public EkeyDb dataStore;
    /** The skin in use when the screen was made. */
    protected DataStructure.SkinTheme theme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are assigned after super.onCreate, so they are still null in any code the
        // superclass runs during its own onCreate.
        dataStore = ekeyDb;
        theme = SkinManager.getInstance(this).getCurrentSkin();
    }

    /**
     * Asks for the window feature (5, the progress spinner in the title); before setContentView.
     */
    protected void setFeatureOptions(int feature) {
        supportRequestWindowFeature(feature);
    }

    protected void setTitleText(String title) {
        setTitle(title);
    }

    protected void setBackEnabled(boolean enabled) {
        // Only for screens that have a support action bar, because the result is used without a
        // null check.
        getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
    }
}
