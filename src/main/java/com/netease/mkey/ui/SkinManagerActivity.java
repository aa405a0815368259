/*
 * Hosts the skin manager screen: a toolbar with up navigation and a ViewPager of two tabs,
 * downloaded and not downloaded, with a PagerSlidingTabStrip above them. Theme changes recolour
 * the strip's background and indicator. Each SkinDownloadedEvent raises a "+n" badge on the tab
 * row that fades in, counts further downloads while shown, and hides 2.5 s after the last one.
 */
package com.netease.mkey.ui;

import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.netease.mkey.R;
import com.netease.mkey.core.BusEvent;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.SkinDownloadedEvent;
import com.netease.mkey.fragment.SkinDownloadedFragment;
import com.netease.mkey.fragment.SkinUnDownloadedFragment;
import com.netease.mkey.ui.base.BaseActivity;
import com.netease.mkey.widget.TabPagerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

public class SkinManagerActivity extends BaseActivity {


    private TabPagerAdapter pagerAdapter;
    private ViewPager pager;
    private PagerSlidingTabStrip tabStrip;
    private Toolbar toolbar;

    /**
     * Greys the first two tab labels, then whitens the one at index. Expects the strip's first
     * child to be a row holding at least two tab views, each with a text child; an index with no
     * tab view makes getChildAt return null and the call throws.
     */
    private void highlightTab(int index) {
        LinearLayout wrapper = (LinearLayout) tabStrip.getChildAt(0);
        View view = wrapper.getChildAt(0);
        TextView tv = (TextView) view.findViewById(R.id.text);
        tv.setTextColor(0xffdddddd);
        view = wrapper.getChildAt(1);
        tv = (TextView) view.findViewById(R.id.text);
        tv.setTextColor(0xffdddddd);
        view = wrapper.getChildAt(index);
        tv = (TextView) view.findViewById(R.id.text);
        tv.setTextColor(0xffffffff);
    }

    @Override
    protected void onThemeChanged(DataStructure.SkinTheme c) {
        applyTheme(c);
    }

    @Override
    protected void applyTheme(DataStructure.SkinTheme c) {
        super.applyTheme(c);
        tabStrip.setBackgroundColor(c.actionbarColor);
        tabStrip.setIndicatorColor(c.tabIndicatorColor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_skin_manager);
        setTitle("设置主题");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        pagerAdapter = new SkinPagerAdapter(this, getApplicationContext(), getSupportFragmentManager());
        pagerAdapter.addTab(getString(R.string.skin_manager_downloaded), SkinDownloadedFragment.class, null);
        pagerAdapter.addTab(getString(R.string.skin_manager_un_downloaded), SkinUnDownloadedFragment.class, null);

        pager = (ViewPager) findViewById(R.id.pager);
        // A limit of 3 is more than the two tabs need, so both fragments stay alive while the
        // other one is shown.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(pagerAdapter);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setViewPager(pager);
        // The strip holds the pager's page-change listener itself, so the adapter is registered
        // through the strip instead of the pager.
        tabStrip.setOnPageChangeListener(pagerAdapter);
        highlightTab(0);

        // Looked up after setViewPager so the tab views exist; findViewById searches the whole tab
        // row and takes the first match.
        countIndicator = (TextView) tabStrip.getChildAt(0).findViewById(R.id.count_indicator);
    }

    /**
     * Fades the badge out and marks it invisible, which makes the next download start a fresh
     * count at 1.
     */
    private Runnable hideIndicatorTask = new Runnable() {
        @Override
        public void run() {
            ObjectAnimator animator = ObjectAnimator.ofFloat(countIndicator, "alpha", 1.0f, 0.0f);
            animator.setDuration(300);
            animator.start();
            countIndicator.setVisibility(View.INVISIBLE);
        }
    };
    TextView countIndicator;
    /**
     * Downloads counted since the badge last became visible.
     */
    private int indicatorCount;

    @Override
    public void onEvent(BusEvent e) {
        super.onEvent(e);
        if (e instanceof SkinDownloadedEvent) {
            showCountIndicator();
        }
    }

    /**
     * Example: a first download finds the badge hidden, sets the count to 1, shows "+1", fades in
     * over 1 s and schedules hiding at 2.5 s. A second one 1 s later finds it visible, makes it
     * "+2", cancels the pending hide and schedules a new one 2.5 s out, with no second fade-in.
     */
    private void showCountIndicator() {
        if (countIndicator.getVisibility() == View.VISIBLE) {
            indicatorCount++;
            mainHandler.removeCallbacks(hideIndicatorTask);
        } else {
            indicatorCount = 1;
        }
        countIndicator.setText(String.format("+%d", indicatorCount));
        countIndicator.setVisibility(View.VISIBLE);
        if (indicatorCount == 1) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(countIndicator, "alpha", 0.0f, 1.0f);
            animator.setDuration(1000);
            animator.start();
        }
        mainHandler.postDelayed(hideIndicatorTask, 2500);
    }
}
