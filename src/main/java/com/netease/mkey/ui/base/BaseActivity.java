/*
 * Base for skinned screens. The skin's colours are applied in onPostCreate, after the whole
 * onCreate chain, so a subclass has already set its content and any action bar. The screen stays
 * subscribed to the bus from onCreate until onDestroy, so a screen in the background also
 * recolours. Subclasses can override onThemeChanged or applyTheme to colour more of their views.
 */
package com.netease.mkey.ui.base;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.netease.mkey.core.BusEvent;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.SkinChangeEvent;
import com.netease.mkey.util.SkinManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Written from its callers (ui/SkinManagerActivity): the base of the skinned screens. Once the
 * content is set, the current skin colours the action bar and the status bar (applyTheme); a skin
 * change on the default EventBus goes to onThemeChanged, which applies the new one. The screen
 * receives the bus's events for as long as it exists.
 */
public class BaseActivity extends com.netease.mkey.activity.BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // register finds the @Subscribe onEvent method below, and the matching unregister in
        // onDestroy stops the bus from holding a destroyed screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        applyTheme(SkinManager.getInstance(this).getCurrentSkin());
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    protected void onThemeChanged(DataStructure.SkinTheme c) {
        applyTheme(c);
    }

    protected void applyTheme(DataStructure.SkinTheme c) {
        ActionBar ab = getSupportActionBar();
        // Screens without a support action bar still get the status bar colour.
        if (ab != null) {
            ab.setBackgroundDrawable(new ColorDrawable(c.actionbarColor));
        }
        getWindow().setStatusBarColor(c.statusbarColor);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusEvent e) {
        if (e instanceof SkinChangeEvent) {
            onThemeChanged(((SkinChangeEvent) e).skin);
        }
    }
}
