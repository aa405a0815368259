/*
 * A pager adapter for the skin pages that also gives the tab strip a custom view for each tab.
 * Pages and titles come from TabPagerAdapter. Each tab is inflated from the skin manager tab
 * layout, and only its text view is filled here, with the page title.
 */
package com.netease.mkey.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.astuetz.PagerSlidingTabStrip;
import com.netease.mkey.R;
import com.netease.mkey.widget.TabPagerAdapter;

/**
 * Written from its caller SkinManagerActivity (no copy stands in the tree): the skin pages, each
 * with its tab view holding the title and the count badge the screen looks up.
 */
class SkinPagerAdapter extends TabPagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {
    private final Activity activity;

    SkinPagerAdapter(Activity activity, Context context, FragmentManager fm) {
        super(context, fm);
        this.activity = activity;
    }

    @Override
    public View getCustomTabView(ViewGroup parent, int position) {
        // The parent supplies only layout params; with attachToRoot false the returned view is the
        // tab itself, and the strip adds it.
        View tab = activity.getLayoutInflater().inflate(R.layout.skin_manager_tab, parent, false);
        ((TextView) tab.findViewById(R.id.text)).setText(getPageTitle(position));
        return tab;
    }
}
