package com.netease.mkey.activity;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.netease.mkey.R;
import com.netease.mkey.fragment.SkinDownloadedFragment;
import com.netease.mkey.fragment.SkinUnDownloadedFragment;
import com.netease.mkey.widget.TabPagerAdapter;

/**
 * Skins of the password tab: the downloaded ones (the one in use ticked) and those to download.
 */
public class SkinManagerActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_manager);
        setTitle("主题");
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager());
        pagerAdapter.addTab(getString(R.string.skin_manager_downloaded), SkinDownloadedFragment.class, null);
        pagerAdapter.addTab(getString(R.string.skin_manager_un_downloaded), SkinUnDownloadedFragment.class, null);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(pagerAdapter);
    }
}
