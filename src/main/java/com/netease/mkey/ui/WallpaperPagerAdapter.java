/*
 * A fragment pager with one WallpaperFragment for each wallpaper in the activity's current config,
 * which is read on each call.
 */
package com.netease.mkey.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.netease.mkey.fragment.WallpaperFragment;

/**
 * Written from its callers (no copy stands in the tree): a page for each wallpaper of the screen's set.
 */
class WallpaperPagerAdapter extends FragmentStatePagerAdapter {
    private final WallpaperActivity activity;

    WallpaperPagerAdapter(WallpaperActivity activity, FragmentManager fm) {
        // FragmentStatePagerAdapter saves and drops the fragments of pages far from the current
        // one, so getItem must be able to rebuild any page from config alone.
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        return WallpaperFragment.newInstance(activity.config.wallpapers.get(position));
    }

    @Override
    public int getCount() {
        return activity.config.wallpapers.size();
    }
}
