/*
 * Supplies one pager page per category in the game center metadata, titled with that category's
 * name.
 */
package com.netease.mkey.gamecenter.applist;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.netease.mkey.gamecenter.DataStructure;
import com.netease.mkey.gamecenter.GameCenterListFragment;

public class GameCenterPagerAdapter extends FragmentStatePagerAdapter {
    private DataStructure.GameCenterInfo gameCenterInfo;

    public GameCenterPagerAdapter(FragmentManager fm, DataStructure.GameCenterInfo info) {
        super(fm);
        this.gameCenterInfo = info;
    }

    @Override
    public int getCount() {
        return gameCenterInfo.metadata.categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return gameCenterInfo.metadata.categories.get(position).name;
    }

    @Override
    public Fragment getItem(int position) {
        // The state pager may destroy and recreate pages, so each call builds a new list fragment
        // from the shared info and this category's id.
        return GameCenterListFragment.newInstance(gameCenterInfo, gameCenterInfo.metadata.categories.get(position).id);
    }
}
