/*
 * Main screen of the app: builds five tabs in a ViewPager and keeps the pager and the bottom tab
 * row in step in both directions. On creation it also starts push handling and enables the
 * messenger service. On each resume it takes a tab index left in FlagStore, then either a pending
 * link from MigrateLauncher or, if none was handled, a pending request from GlRequestHelper. Other
 * screens and fragments call selectTab, refreshSafetyBadge and getCurrentFragment, and
 * hasPendingAuthorization reads the messenger's cached status.
 */
package com.netease.mkey.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.netease.mkey.R;
import com.netease.mkey.fragment.GameAssistantFragment;
import com.netease.mkey.fragment.LoginFragment;
import com.netease.mkey.fragment.MoreFragment;
import com.netease.mkey.fragment.RechargeFragment;
import com.netease.mkey.fragment.SafetyFragment;
import com.netease.mkey.migrateV2.MigrateLauncher;
import com.netease.mkey.push.NgPushHandler;
import com.netease.mkey.push.NgPushManager;
import com.netease.mkey.service.MessengerService;
import com.netease.mkey.sync.GlRequestHelper;
import com.netease.mkey.util.FlagStore;
import com.netease.mkey.widget.BottomTabLayout;
import com.netease.mkey.widget.TabPagerAdapter;

/**
 * Main screen: five tab pages in a pager, switched by the bottom tab row.
 */
public class NtSecActivity extends BaseActivity {
    private ViewPager viewPager;
    private BottomTabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ntsec);
        viewPager = findViewById(R.id.pager);
        tabLayout = findViewById(R.id.bottom_tabs);
        pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager());
        // Tab order sets the indexes that selectTab and the badge use: 0 login, 1 recharge, 2
        // safety, 3 game assistant, 4 more.
        pagerAdapter.addTab(getString(R.string.ntsec_tab_title_otp), LoginFragment.class, null);
        pagerAdapter.addTab(getString(R.string.ntsec_tab_title_recharge), RechargeFragment.class, null);
        pagerAdapter.addTab(getString(R.string.ntsec_tab_title_safety), SafetyFragment.class, null);
        pagerAdapter.addTab(getString(R.string.ntsec_tab_title_game_assistant), GameAssistantFragment.class, null);
        pagerAdapter.addTab(getString(R.string.ntsec_tab_title_more), MoreFragment.class, null);
        // Every page stays alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        // The adapter follows page changes itself, alongside the listener below that moves the tab
        // row.
        viewPager.addOnPageChangeListener(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A page change moves the tab row, and the tab listener below moves the pager
                // without animation, so each follows the other.
                tabLayout.selectTab(position, true);
            }
        });
        tabLayout.setOnTabSelectedListener(new BottomTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int which) {
                viewPager.setCurrentItem(which, false);
            }
        });
        // Push starts with the main screen, which also takes a payload kept from a tapped push notification.
        NgPushManager.init(getApplicationContext(), null);
        NgPushHandler.handleNgPush(this);
        // The messenger's launch run: config, status, splash, messages and settings fetched together.
        MessengerService.setServiceEnabled(this, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ntsec, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_msg_list) {
            startActivity(new Intent(this, MsgListActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A tab asked for by another screen (a link or an ad) is taken once.
        Object index = FlagStore.remove("ntsec_tab_index");
        if (index != null) {
            // The stored value must be an Integer, as the cast requires.
            selectTab((Integer) index);
        }
        // An outside link the launcher kept is taken here, once the agreement and activation are behind.
        if (!MigrateLauncher.handlePendingUri(this)) {
            // Runs only when no launcher link was handled, so at most one of the two pending items
            // is taken per resume.
            GlRequestHelper.consumePendingRequest(this);
        }
    }

    /**
     * Safe to call before the pager is set up; the call is then ignored.
     */
    public void selectTab(int index) {
        if (viewPager != null) {
            viewPager.setCurrentItem(index, false);
            tabLayout.selectTab(index, false);
        }
    }

    /**
     * True while the messenger's last status check reported the account's status as 1.
     */
    public static boolean hasPendingAuthorization() {
        // Null before the first status check, which counts as no pending authorization.
        return MessengerService.cachedStatus != null && MessengerService.cachedStatus.status == 1;
    }

    /**
     * The game assistant tab's dot shows while a feature of the current product is marked new.
     */
    public void refreshSafetyBadge() {
        String productId = ekeyDb.getCurrentProduct();
        // With no product selected the dot is hidden as well.
        if (productId != null && ekeyDb.hasShownFeatureForProduct(productId)) {
            // 3 is the game assistant tab's index in the order the tabs are added in onCreate.
            tabLayout.showNewMsgDot(3);
        } else {
            tabLayout.hideNewMsgDot(3);
        }
    }

    public Fragment getCurrentFragment() {
        // Null before onCreate has built the adapter.
        return pagerAdapter == null ? null : pagerAdapter.getCurrentFragment();
    }
}
