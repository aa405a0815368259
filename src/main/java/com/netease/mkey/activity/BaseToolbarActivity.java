/*
 * Lets a screen install a toolbar from its own layout as the action bar and keeps a reference to
 * it for subclasses.
 */
package com.netease.mkey.activity;

import androidx.appcompat.widget.Toolbar;

/**
 * Base of the screens that bring their own toolbar in their layout.
 */
public class BaseToolbarActivity extends BaseActivity {
    protected Toolbar toolbar;

    protected void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        setSupportActionBar(toolbar);
    }
}
