/*
 * A FragmentPagerAdapter built from a list of tabs, each holding a title, a fragment class and
 * arguments. getItem creates fragments by class name. The class also acts as the pager's
 * page-change listener. When a page is selected, it waits until instantiateItem has recorded at
 * least one fragment tag. It then tells every found fragment implementing PageActiveListener
 * whether it is the selected one. It also remembers the current primary fragment and the fragments
 * it created, by position.
 */
package com.netease.mkey.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.image2.PollingWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter implements
        ViewPager.OnPageChangeListener {

    /**
     * Filled only by getItem, so getFragmentAt returns null for a position whose fragment did not
     * come through getItem.
     */
    private Map<Integer, Fragment> fragmentsByPosition = new HashMap<>();

    /**
     * The fragment most recently set as the primary item.
     */
    private Fragment currentFragment;

    /**
     * Implemented by page fragments that want to hear whether their page is the selected one.
     */
    public interface PageActiveListener {
        public void setActive(boolean active);
    }

    /**
     * fragmentTag stays null until instantiateItem runs for that position.
     */
    private static final class TabInfo {
        public String title;
        public String fragmentTag;
        private Class<?> fragmentClass;
        private Bundle args;
    }

    private ArrayList<TabInfo> tabs;
    protected Context context;
    protected FragmentManager fragmentManager;

    // Tag under which the pager adapter registers the fragment.
    private static String pageTag(int viewPagerId, long id){
        // For pager id 7 and item id 2 this yields "android:switcher:7:2".
        return "android:switcher:"+viewPagerId+":"+id;
    }

    /**
     * True as soon as any single tab has a tag, not all of them.
     */
    private boolean hasTags() {
        for(int i = 0; i < tabs.size(); ++i) {
            if(tabs.get(i).fragmentTag != null)
                return true;
        }
        return false;
    }

    public TabPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        this.fragmentManager = fm;
        this.tabs = new ArrayList<>();
    }

    private void notifyPageSelected(int selected) {
        for(int i = 0; i < tabs.size(); ++i) {
            TabInfo info = tabs.get(i);
            // A tab with no tag yet passes null, and any fragment not found is skipped.
            Fragment f = fragmentManager.findFragmentByTag(info.fragmentTag);
            if(f != null && f instanceof PageActiveListener) {
                ((PageActiveListener)f).setActive(i == selected);
            }
        }
    }

    public void addTab(String title, Class<?> fragmentClass, Bundle args) {
        TabInfo newTab = new TabInfo();
        // A null title is stored as "" so getPageTitle never returns null.
        newTab.title = title == null ? "" : title;
        newTab.args = args;
        newTab.fragmentClass = fragmentClass;
        tabs.add(newTab);
        // Lets the pager pick up the new count.
        notifyDataSetChanged();
    }

    public Fragment getCurrentFragment() {
        return this.currentFragment;
    }

    public Fragment getFragmentAt(int position) {
        return fragmentsByPosition.get(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {
        // wait for tags
        new PollingWatcher(30L, 10000L) {

            @Override
            public boolean isComplete() {
                return hasTags();
            }

            @Override
            public void onComplete() {
                // Checked again so that notification happens only when a tag actually exists.
                if(hasTags())
                    notifyPageSelected(position);
            }

        };
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).title;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The tag is recorded before delegating, matching the tag format above, so
        // notifyPageSelected can look the fragment up.
        tabs.get(position).fragmentTag = pageTag(container.getId(), getItemId(position));
        return super.instantiateItem(container, position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position,
            Object object) {
        // primary item set
        if(getCurrentFragment() != object) {
            // The object is whatever instantiateItem returned, which here is a Fragment.
            this.currentFragment = (Fragment) object;
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = tabs.get(position);
        // A new fragment of the tab's class is created each call, with that tab's arguments.
        Fragment result = Fragment.instantiate(context, info.fragmentClass.getName(),
                info.args);
        fragmentsByPosition.put(position, result);
        return result;
    }

}
