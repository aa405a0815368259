/*
 * Main screen of the app. It holds four pager tabs, a drawer with a header and six entries, and a
 * toolbar whose icons carry badges. onCreate builds the views, tabs and badges, starts the
 * messenger service and may start a sync. onPostResume restarts the message observer, refreshes
 * the badges and indicators, loads game center data, offers a pending update, shows the QR login
 * ad and restores the saved tab. The polling timers and callbacks in the numbered helper classes
 * read and change the package-visible fields here, and onCreate assigns those fields before any
 * resume work runs.
 */
package com.netease.mkey.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.astuetz.PagerSlidingTabStrip;
import com.netease.mkey.R;
import com.netease.mkey.config.Preferences;
import com.netease.mkey.core.AccountInfo;
import com.netease.mkey.core.AccountManager;
import com.netease.mkey.core.StateCache;
import com.netease.mkey.core.ThemeColors;
import com.netease.mkey.core.UpdateInfo;
import com.netease.mkey.service.MessageObserver;
import com.netease.mkey.service.MessengerService;
import com.netease.mkey.ui.base.BaseActivity;
import com.netease.mkey.ui.util.ActivityTracker;
import com.netease.mkey.ui.util.Session;
import com.netease.mkey.ui.util.SplashAdDialog;
import com.netease.mkey.ui.util.UpdateDownloader;
import com.netease.mkey.view.BadgeView;
import com.netease.mkey.widget.FragmentTabsAdapter;
import com.netease.ps.gamecenter.GameCenterLoader;
import com.netease.ps.widget.ProgressDialog;
import com.netease.ps.widget.StringHolder;

public class NtSecActivity extends BaseActivity {
    /**
     * Static, so it is shared across instances. It starts at 150, is replaced after each tab strip
     * layout by the strip height plus g().b(), and is used as the splash ad dialog height.
     */
    static int headerHeight = 150;
    @InjectView(R.id.nav_header_bg)
    ImageView mNavHeaderBg;
    private DrawerLayout drawerLayout;
    Toolbar toolbar;
    ProgressDialog timerWidget;
    MessageObserver messengerClient;
    TextView navUrsText;
    /**
     * Stays null until the message badge timer finds the action_msg_list view and builds the badge
     * from it.
     */
    BadgeView msgListBadge;
    BadgeView gameCenterBadge;
    BadgeView aboutBadge;
    TextView navUrsAliasText;
    PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private FragmentTabsAdapter pagerAdapter;

    /**
     * Returns null for a null view. Otherwise it returns a badge at position 2 with the dark new
     * icon background and margin and size taken from dimension resources. createBadge differs only
     * in having no background and a zero margin.
     */
    private BadgeView createNewBadge(View view) {
        BadgeView badge = view == null ? null : new BadgeView(this, view);
        if (badge != null) {
            badge.setBackgroundResource(R.drawable.icon_new_dark);
            badge.setBadgePosition(2);
            badge.setBadgeMargin(getResources().getDimensionPixelSize(R.dimen.action_bar_new_indicator_margin));
            badge.setBadgeSize(getResources().getDimensionPixelSize(R.dimen.action_bar_new_indicator));
        }
        return badge;
    }

    /**
     * Static bridge so the message badge timer class can reach the private createNewBadge.
     */
    static BadgeView access$800(NtSecActivity activity, View view) {
        return activity.createNewBadge(view);
    }

    /**
     * The tab strip's first child is a row of tab views; this finds the tab at index and shows its
     * new_indicator for a positive count. For zero or less it makes the indicator invisible, which
     * keeps its space in the layout.
     */
    private void setTabNewIndicator(int index, Integer count) {
        View indicator = ((LinearLayout) tabStrip.getChildAt(0)).getChildAt(index);
        View newIndicator = indicator.findViewById(R.id.new_indicator);
        newIndicator.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    private BadgeView createBadge(View view) {
        BadgeView badge = view == null ? null : new BadgeView(this, view);
        if (badge != null) {
            badge.setBadgePosition(2);
            badge.setBadgeMargin(0);
            badge.setBadgeSize(getResources().getDimensionPixelSize(R.dimen.action_bar_new_indicator));
        }
        return badge;
    }

    /**
     * Sets all four tab titles to light grey, then sets the one at index to white. index must
     * therefore be 0 to 3, and the strip must already hold four tabs.
     */
    final void highlightTab(int index) {
        LinearLayout layout = ((LinearLayout) tabStrip.getChildAt(0));
        ((TextView) layout.getChildAt(0).findViewById(R.id.text)).setTextColor(0xffdddddd);
        ((TextView) layout.getChildAt(1).findViewById(R.id.text)).setTextColor(0xffdddddd);
        ((TextView) layout.getChildAt(2).findViewById(R.id.text)).setTextColor(0xffdddddd);
        ((TextView) layout.getChildAt(3).findViewById(R.id.text)).setTextColor(0xffdddddd);
        ((TextView) layout.getChildAt(index).findViewById(R.id.text)).setTextColor(Color.WHITE);
    }

    /**
     * The ad is shown only when the stored preference is Boolean true; a missing key or false
     * skips it.
     */
    private void showQrcodeLoginAd() {
        Boolean showAd = (Boolean) Preferences.get("show_qrcode_login_ad");
        if (showAd != null && showAd) {
            SplashAdDialog splashAdDialog = new SplashAdDialog(this);
            splashAdDialog.setOwner(this);
            // Uses the height set by the latest tab strip layout, or 150 if no layout has run yet.
            splashAdDialog.setHeight(headerHeight);
            splashAdDialog.setListener(new NtSecActivity$4(this));
            splashAdDialog.show();
        }
    }

    /**
     * Only a pending update whose state is 1 counts here; refreshPendingUpdate applies the same
     * test before offering the update dialog.
     */
    private static boolean hasPendingMessage() {
        return MessengerService.pendingUpdate != null && MessengerService.pendingUpdate.state == 1;
    }

    /**
     * Called at the end of onPostResume and when the ad is tapped. It first calls b() on the
     * drawer layout and then moves the pager to the saved index.
     */
    final void restoreTabIndex() {
        Integer value = (Integer) Preferences.get("ntsec_tab_index");
        if (value != null) {
            drawerLayout.b();
            selectTab(value);
        }
    }

    /**
     * The result goes to NtSecActivity$5, which sets the game center badge and then starts the nav
     * icon timer.
     */
    private void loadGameCenterData() {
        GameCenterLoader.load("https://gamedata.example/static/game_center/data_mkey_android.json", this, new NtSecActivity$5(this));
    }

    /**
     * If an account manager exists, this looks up the account for the saved user name and shows
     * its name, plus its alias when one is stored. If no account matches, both views keep their
     * previous state. If there is no manager, it hides both views and starts LoadUserTask.
     */
    final void updateUrsDisplay() {
        if (AccountManager.instance != null) {
            AccountInfo info = AccountManager.instance.getAccount(settings.getUserName());
            if (info != null) {
                navUrsText.setVisibility(View.VISIBLE);
                navUrsText.setText(info.name);
                String alias = this.settings.getAlias(info.id);
                if (alias != null) {
                    navUrsAliasText.setVisibility(View.VISIBLE);
                    navUrsAliasText.setText(alias);
                } else {
                    navUrsAliasText.setVisibility(View.GONE);
                }
            }
        } else {
            navUrsAliasText.setVisibility(View.GONE);
            navUrsText.setVisibility(View.GONE);
            new LoadUserTask(this).execute();
        }
    }

    /**
     * Works in seconds. With no recorded last sync, the whole current time in seconds is compared
     * with the interval. Example: now 1000, last sync 400 and an interval of 600 give 600 >= 600,
     * so a sync is due. Disabled sync always gives false.
     */
    final boolean isSyncDue() {
        boolean shouldSync = false;
        if (settings.isSyncEnabled()) {
            long interval = System.currentTimeMillis() / 1000;
            Long lastTime = settings.getLastSyncTime();
            if (lastTime != null) {
                interval -= lastTime;
            }
            if (interval >= settings.getSyncInterval()) {
                shouldSync = true;
            }
        }
        return shouldSync;
    }

    /**
     * Adds the toolbar, the tab strip and the drawer header image to the base theming.
     * onThemeChanged calls this, so a theme change restyles these views too.
     */
    @Override
    protected void applyTheme(ThemeColors theme) {
        super.applyTheme(theme);
        toolbar.setBackgroundColor(theme.primaryColor);
        tabStrip.setBackgroundColor(theme.primaryColor);
        tabStrip.setIndicatorColor(theme.indicatorColor);
        Session.getInstance(this).setHeaderTheme(mNavHeaderBg, theme);
    }

    /**
     * Uses the alternate message and the in-app download only when the downloader can download and
     * both alternate fields are present; otherwise it shows the normal message. The version is
     * stored as last seen as soon as the dialog is requested, and refreshPendingUpdate checks that
     * stored version before offering the dialog.
     */
    public void showUpdateDialog(final UpdateInfo info) {
        final UpdateDownloader downloader = new UpdateDownloader(this);
        final boolean hasAlternateUrl = downloader.canDownload() && info.altUrl != null && info.altMessage != null;
        String msg = hasAlternateUrl ? info.altMessage : info.message;
        dialogHelper.showDialog(info.title, msg, new NtSecActivity$8(this, hasAlternateUrl, downloader, info), "暂不更新", null, false);
        settings.setLastSeenUpdateVersion(info.version);
    }

    /**
     * Does nothing until onCreate has assigned the pager.
     */
    public void selectTab(int index) {
        if (this.viewPager != null) {
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    protected void onThemeChanged(ThemeColors theme) {
        applyTheme(theme);
    }

    /**
     * Shows the about badge while a pending update in state 1 exists, then starts the nav icon
     * timer so the toolbar icon follows the badge.
     */
    public void updateMessageBadges() {
        if (hasPendingMessage()) {
            aboutBadge.show();
        } else {
            aboutBadge.hide();
        }
        startNavIconTimer();
    }

    public void startNavIconTimer() {
        // Each call builds a new timer object; 10 and 10000 go straight to PollingTimer.
        new NtSecActivity$6(this, 10L, 10000L);
    }

    public void startMsgBadgeTimer() {
        new NtSecActivity$7(this, 10L, 10000L);
    }

    /**
     * Sets the new indicator of the tab at index 3 from whether the current serial has a new
     * notice. With no serial, the indicator keeps its current state.
     */
    public void updateSafetyIndicator() {
        String currentDevice = settings.getSerial();
        if (currentDevice != null) {
            if (settings.hasNewNotice(currentDevice)) {
                setTabNewIndicator(3, 1);
            } else {
                setTabNewIndicator(3, 0);
            }
        }
    }

    /**
     * Offers the update dialog only when a pending update is in state 1 and its version differs
     * from the last one stored by showUpdateDialog.
     */
    public void refreshPendingUpdate() {
        UpdateInfo info = MessengerService.pendingUpdate;
        if (info != null && info.state == 1) {
            if (settings.getLastSeenUpdateVersion() != info.version) {
                showUpdateDialog(info);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 4 is the one onNavLaunchPassClicked uses for LockPatternActivity. A
        // successful result with a non-empty string under the key "1" goes to handleMessage, the
        // same path that launch-intent text takes. Other codes go only to the base class.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            String text = data.getStringExtra("1");
            if (text != null && !text.equals("")) {
                handleMessage(text);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // While e(Gravity.START) is true, a back press only calls b() on the drawer layout and
        // does not reach the default back handling.
        if (drawerLayout.e(Gravity.START)) {
            drawerLayout.b();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ntsec);
        // Must follow setContentView, because the injector looks up the header image and the six
        // navigation entries in the inflated layout.
        ButterKnife.inject(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        a(toolbar);
        android.support.v7.app.a_2 ab = g();
        ab.b(true);
        ab.d(false);
        ab.c(true);
        ab.d(R.drawable.ic_menu);
        ab.b(R.drawable.logo_actionbar_no_icon);
        ab.a(true);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The listener refreshes the header account text through updateUrsDisplay.
        drawerLayout.setDrawerListener(new NtSecActivity$1(this));
        navUrsText = (TextView) findViewById(R.id.nav_urs);
        navUrsAliasText = (TextView) findViewById(R.id.nav_urs_alias);
        // The order in which tabs are added fixes their indices: 0 login, 1 recharge, 2 safety, 3
        // game assistant. highlightTab and setTabNewIndicator rely on these positions.
        pagerAdapter = new TabsAdapter(this, getApplicationContext(), f());
        pagerAdapter.addTab(getString(R.string.ntsec_tab_title_otp), LoginFragment.class, null);
        pagerAdapter.addTab(getString(R.string.ntsec_tab_title_recharge), RechargeFragment.class, null);
        pagerAdapter.addTab(getString(R.string.ntsec_tab_title_safety), SafetyFragment.class, null);
        pagerAdapter.addTab(getString(R.string.ntsec_tab_title_game_assistant), GameAssistantFragment.class, null);
        viewPager = (ViewPager) findViewById(R.id.pager);
        // A limit of 3 with four tabs means every fragment page stays alive while any tab is
        // selected.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setViewPager(viewPager);
        // The adapter also receives the page change events that go through the strip.
        tabStrip.setOnPageChangeListener(pagerAdapter);
        ViewTreeObserver vto = tabStrip.getViewTreeObserver();
        // The listener is never removed, so headerHeight is recomputed on every layout of the
        // strip.
        vto.addOnGlobalLayoutListener(new NtSecActivity$2(this));
        this.highlightTab(0);
        // Either badge can be null if its title view is missing, because createBadge returns null
        // for a null view.
        gameCenterBadge = createBadge(findViewById(R.id.nav_game_center_title));
        aboutBadge = createBadge(findViewById(R.id.nav_about_title));
        // The service is started before the observer is created. The observer itself starts and
        // stops only in onPostResume and onPause.
        Intent intent = new Intent(this, MessengerService.class);
        intent.setAction("com.netease.mkey.MessengerService.ACTION_LAUNCH");
        startService(intent);
        messengerClient = new MessageObserver(this, new ConnectionCallback(this));
        Bundle data = getIntent().getExtras();
        if (data != null) {
            // Text held in a StringHolder under the key "1" is handled 300 ms later through the
            // activity's handler, not inside onCreate.
            StringHolder holder = (StringHolder) data.getSerializable("1");
            if (holder != null) {
                String text = (String) holder.getValue();
                if (text != null) {
                    handler.postDelayed(new NtSecActivity$3(this, text), 300L);
                }
            }
        }

        // When a sync is due, SyncTask runs for the stored user id.
        boolean shouldSync = isSyncDue();
        if (shouldSync) {
            new SyncTask(this, settings.getUserId()).execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ntsec, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @OnClick(R.id.nav_launch_pass)
    void onNavLaunchPassClicked() {
        // The result comes back to onActivityResult under request code 4.
        startActivityForResult(new Intent(NtSecActivity.this, LockPatternActivity.class), 4);
    }

    @OnClick(R.id.nav_ekey_sn)
    void onNavEkeySnClicked() {
        // Request codes 0, 1, 2 and 5 used by the drawer entries have no branch in
        // onActivityResult and reach only the base class.
        startActivityForResult(new Intent(NtSecActivity.this, ViewEkeySnActivity.class), 0);
    }

    @OnClick(R.id.nav_game_center)
    void onNavGameCenterClicked() {
        // The badge is hidden before the game center opens, so the new-game mark clears once the
        // user visits it.
        gameCenterBadge.hide();
        startActivity(new Intent(NtSecActivity.this, GameCenterSplashActivity.class));
    }

    @OnClick(R.id.nav_calibrate)
    void onNavCalibrateClicked() {
        startActivityForResult(new Intent(NtSecActivity.this, CalibrateActivity.class), 1);
    }

    @OnClick(R.id.nav_skin)
    void onNavSkinClicked() {
        startActivityForResult(new Intent(NtSecActivity.this, SkinManagerActivity.class), 2);
    }

    @OnClick(R.id.nav_about)
    void onNavAboutClicked() {
        startActivityForResult(new Intent(NtSecActivity.this, AboutListActivity.class), 5);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean foward = true;
        int id = item.getItemId();
        // The home item calls d(Gravity.START) on the drawer layout and the message list item
        // opens MsgListActivity; both return true. Any other item gets the base class's answer.
        if (id == android.R.id.home) {
            drawerLayout.d(Gravity.START);
        } else if (id == R.id.action_msg_list) {
            Intent intent = new Intent(NtSecActivity.this, MsgListActivity.class);
            startActivity(intent);
        } else {
            foward = super.onOptionsItemSelected(item);
        }
        return foward;
    }

    @Override
    protected void onPause() {
        // Stops the observer started in onPostResume, then saves the cached state value if one is
        // present, before the base pause runs.
        messengerClient.stop();
        if (StateCache.cached) {
            settings.saveCachedValue(StateCache.cachedValue);
        }
        super.onPause();
    }

    /**
     * Runs on every resume, so the badges, the tab indicator and the update prompt pick up changes
     * made while the activity was in the background.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        messengerClient.start();
        ActivityTracker.track(this);
        startMsgBadgeTimer();
        updateMessageBadges();
        updateSafetyIndicator();
        loadGameCenterData();
        startNavIconTimer();
        refreshPendingUpdate();
        // Reads the stored value back only when StateCache reports nothing cached; onPause writes
        // it out when something is cached.
        if (!StateCache.cached) {
            StateCache.cachedValue = settings.loadCachedValue();
        }
        showQrcodeLoginAd();
        restoreTabIndex();
    }


}
