/*
 * Shows the game center screen: a recommendation banner above a tabbed pager of app categories,
 * filled from cached game center info and redrawn when a newer copy arrives. onCreate sets up the
 * handler and dialog, sizes the banner and calls loadData, which draws the cached data through
 * refreshContent and then requests an update. refreshContent rebuilds the banner at once, restores
 * each app's download state on an io thread, and only then builds the pager and its tabs on the
 * main thread. The banner auto-scrolls through autoScrollRunnable on the shared handler, and
 * touches, pause and resume stop and restart it.
 */
package com.netease.mkey.gamecenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.netease.mkey.R;
import com.netease.mkey.activity.GameCenterDetailsEkeyActivity;
import com.netease.mkey.gamecenter.applist.GameCenterPagerAdapter;
import com.netease.mkey.gamecenter.download.AppDownloadManager;
import com.netease.mkey.util.ActivityHelper;
import com.netease.mkey.util.ImageLoader;
import com.netease.mkey.widget.TextActionProvider;
import com.viewpagerindicator.CirclePageIndicator;

import androidx.core.view.MenuItemCompat;

import app.image2.AlertDialogHelper;
import app.image2.BasePagerAdapter;
import app.image2.ViewUtils;

public class GameCenterActivity2 extends AppCompatActivity {

    @BindView(R.id.gamecenter__banner)
    InterceptableViewPager mBanner;

    @BindView(R.id.gamecenter__banner_container)
    View mBannerContainer;

    @BindView(R.id.gamecenter__pager)
    ViewPager mViewPager;

    @BindView(R.id.gamecenter__tabs)
    TabLayout mTabs;

    private Handler handler;

    /**
     * Current data shared by the banner adapter, the pager adapter and the refresh path; it is
     * replaced whenever fresh info arrives while the activity is resumed.
     */
    private DataStructure.GameCenterInfo gameCenterInfo = null;
    private String defaultCategory;
    private AlertDialogHelper dialog;
    /**
     * True between onResume and onPause; fresh info that lands outside that window is dropped.
     */
    private boolean resumed;
    /**
     * Rebuilt on each setupBanner and installed as both the intercept listener and the touch
     * listener of the banner.
     */
    private InterceptTouchListener touchListener;

    /**
     * Advances the banner one page and reposts itself every 3000 ms, so a single post keeps it
     * running until it is removed from the handler; it stops rescheduling once the banner
     * container is gone.
     */
    Runnable autoScrollRunnable = new Runnable() {

        @Override
        public void run() {
            if (mBannerContainer.getVisibility() == View.GONE) return;
            int nextItem = mBanner.getCurrentItem() + 1;
            mBanner.setCurrentItem(nextItem);
            handler.postDelayed(this, 3000);
        }

    };

    /**
     * Protected so a subclass can supply another update source; the default comes from a string
     * resource.
     */
    protected String getUpdateJsonUrl() {
        return getResources().getString(R.string.gamecenter__update_json_url);
    }

    /**
     * Draws the cached info first, then asks for an update. If nothing is cached, a message dialog
     * is shown and no update is requested, so the screen stays empty.
     */
    private void loadData() {
        gameCenterInfo = GameCenterCache.getGameCenterInfo(getApplicationContext());

        if (gameCenterInfo == null) {
            dialog.showMessage(
                    "无法获取游戏中心数据",
                    "返回");
            return;
        }

        // Cached content goes up before the update request, so the user sees data without waiting
        // for it.
        refreshContent();


    /*
     * 检查更新
     */
        GameCenterCache.loadGameCenterInfo(getUpdateJsonUrl(), getApplicationContext(), 30 * 1000, new GameCenterCache.GameCenterInfoCallback() {
            @Override
            public void onFreshInfo(DataStructure.GameCenterInfo newInfo) {
                // Skips updates that arrive after onPause or carry no data; otherwise the new info
                // replaces the field and the whole screen is redrawn.
                if (!resumed || newInfo == null) return;
                gameCenterInfo = newInfo;

                refreshContent();
            }

            // Nothing to do here, because loadData has already drawn the cached copy.
            @Override
            public void onCachedInfo(DataStructure.GameCenterInfo newInfo) {
            }
        });
    }

    /**
     * Activity opened when a banner references an app; a subclass may return another
     * GameDetailActivity type.
     */
    protected Class<? extends GameDetailActivity> getDetailsActivityClass() {
        return GameCenterDetailsEkeyActivity.class;
    }

    /**
     * Hook called on banner clicks before navigation, with the matched app, or with null when a
     * URL is opened instead; it does nothing here.
     */
    protected void onAppClicked(DataStructure.AppInfo appInfo) {}

    /**
     * Needs gameCenterInfo to be set; calling it again after new info rebuilds the banner, the
     * pager and the tabs.
     */
    private void refreshContent() {
        if (gameCenterInfo == null) return;
        setupBanner();

        // Stores the version shown now only when it differs from the stored one, including when no
        // version is stored yet.
        String currentVisitedVersion = GameCenterCache.getVisitedVersion(GameCenterActivity2.this);
        if (currentVisitedVersion == null || !currentVisitedVersion.equals(gameCenterInfo.version)) {
            GameCenterCache.saveVisitedVersion(getApplicationContext(), gameCenterInfo.version);
        }

        // restoreState runs for every app and game tool off the main thread, and the pager is
        // built only after it finishes, so the list pages see restored download states when they
        // first bind.
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Boolean> e) throws Exception {
                for (DataStructure.AppInfo appInfo : gameCenterInfo.apps) {
                    AppDownloadManager.getInstance(GameCenterActivity2.this).restoreState(appInfo);
                }
                for (DataStructure.AppInfo appInfo : gameCenterInfo.gameTools) {
                    AppDownloadManager.getInstance(GameCenterActivity2.this).restoreState(appInfo);
                }
                e.onNext(true);
                e.onComplete();
            }

        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
          .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
          .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // The pager adapter must exist before setupTabs runs, since the tabs are built
                // from the pager.
                setupViewPager();
                setupTabs();
            }
        });
    }


    /**
     * Pauses auto-scroll while a finger is on the banner and restarts it when the gesture ends. It
     * is attached as both the intercept listener and the touch listener, so either path reports
     * the gesture.
     */
    private class InterceptTouchListener implements InterceptableViewPager.OnInterceptTouchListener,
            View.OnTouchListener {

        /**
         * Set on the first DOWN or MOVE, so stopAutoScroll runs once per gesture rather than on
         * every move event.
         */
        private boolean touching = false;

        private boolean handleTouch(MotionEvent e) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    if (!touching) {
                        stopAutoScroll();
                        touching = true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Restarting resets the full delay, so the next automatic page change comes
                    // 3000 ms after the finger lifts.
                    startAutoScroll();
                    touching = false;
                    break;
            }
            // The events are only observed and never consumed, so the pager still swipes normally.
            return false;
        }

        @Override
        public boolean onInterceptTouch(MotionEvent ev) {
            return handleTouch(ev);
        }


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return handleTouch(event);
        }
    }

    private int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    private void updateBannerHeight() {

        // Height is 7/16 of the screen width, rounded to the nearest pixel by adding half of 16
        // before dividing; a 1080 px wide screen gives (7560 + 8) / 16 = 473.
        int height = (getScreenWidth() * 7 + 8) / 16;
        mBanner.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, height));

    }

    /**
     * With no recommendations the whole container is hidden, which also stops autoScrollRunnable
     * from rescheduling and makes onResume skip restarting it.
     */
    private void setupBanner() {
        if (gameCenterInfo.recommends.size() == 0) {
            mBannerContainer.setVisibility(View.GONE);
            return;
        }
        mBannerContainer.setVisibility(View.VISIBLE);

        // A new listener and adapter are installed on every refresh, so the pages follow the
        // current recommends list.
        touchListener = new InterceptTouchListener();
        mBanner.setOnInterceptTouchListener(touchListener);
        mBanner.setOnTouchListener(touchListener);

        mBanner.setAdapter(new BasePagerAdapter() {

            @Override
            public int getCount() {
                return gameCenterInfo.recommends.size();
            }

            @Override
            public View createView(ViewGroup container, int position) {
                View item = ViewGroup.inflate(GameCenterActivity2.this, R.layout.gamecenter__banner_item,
                        null);
                final DataStructure.RecommendedInfo recommended = gameCenterInfo.recommends.get(position);

                item.setOnClickListener(new ViewUtils.DebouncedViewListener() {

                    @Override
                    protected void onDebouncedClick(View v) {

                        // A "reference" recommendation opens the detail page of the app whose name
                        // equals its target. An app whose package matches the calling package is
                        // skipped, and when no app is opened the recommendation falls back to its
                        // URL if it has one.
                        if (recommended.action.equals("reference") && recommended.target != null) {
                            for (DataStructure.AppInfo appInfo : gameCenterInfo.apps) {
                                if (appInfo.name.equals(recommended.target)) {
                                    // getCallingPackage returns a package only when this activity
                                    // was started for a result, so the skip applies only in that
                                    // case.
                                    if (appInfo.packageName.equals(getCallingPackage())) continue;
                                    onAppClicked(appInfo);
                                    openDetails(appInfo);
                                    return;
                                }
                            }
                            if (recommended.url != null) {
                                onAppClicked(null);
                                openUrl(recommended.url);
                            }
                        } else {
                            // Any other action calls the hook with null and opens the URL when one
                            // is present.
                            onAppClicked(null);
                            String url = recommended.url;
                            if (url != null) openUrl(url);
                        }
                    }

                    private void openDetails(DataStructure.AppInfo appInfo) {
                        // The app goes in the "app_info" extra, and the banner container is passed
                        // to the transition helper along with the intent.
                        Intent intent = new Intent(GameCenterActivity2.this, getDetailsActivityClass());
                        intent.putExtra("app_info", appInfo);
                        ActivityHelper.startTransitionActivity(GameCenterActivity2.this, intent, mBannerContainer);
                    }

                    private void openUrl(String url) {
                        // ACTION_VIEW leaves it to the system to choose whichever activity handles
                        // the URL.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }


                });

                String imageUrl = recommended.imageUrl;
                ImageView image = item.findViewById(R.id.gamecenter__banner_image);
                ImageLoader.display(image, imageUrl);

                return item;
            }
        });


        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.gamecenter__indicator);
        // The indicator and auto-scroll appear only when there is more than one page; a single
        // banner stays still.
        if (gameCenterInfo.recommends.size() > 1) {
            indicator.setVisibility(View.VISIBLE);
            indicator.setViewPager(mBanner);
            startAutoScroll();
        } else {
            indicator.setVisibility(View.GONE);
            stopAutoScroll();
        }
    }

    private void setupTabs() {
        mTabs.setupWithViewPager(mViewPager);
    }

    private void setupViewPager() {
        // On a refresh, setting a new adapter would move the pager to another page, so the current
        // index is read first and restored. On the first build, the page is chosen from
        // default_category instead.
        if (mViewPager.getAdapter() != null ) {
            int currentPage = mViewPager.getCurrentItem();
            mViewPager.setAdapter(new GameCenterPagerAdapter(getSupportFragmentManager(), gameCenterInfo));
            mViewPager.setCurrentItem(currentPage);
        } else {
            mViewPager.setAdapter(new GameCenterPagerAdapter(getSupportFragmentManager(), gameCenterInfo));
            if (defaultCategory != null) {
                // A category id that matches no category leaves position 0, the first tab.
                int position = 0;
                for (int i = 0; i < gameCenterInfo.metadata.categories.size(); ++i) {
                    if (gameCenterInfo.metadata.categories.get(i).id.equals(defaultCategory)) {
                        position = i;
                        break;
                    }
                }
                mViewPager.setCurrentItem(position);
            }
        }

    }

    private void startAutoScroll() {
        // Single-page banners never scroll. Removing before posting keeps at most one pending
        // runnable, so repeated starts do not speed the scrolling up.
        if (mBanner.getAdapter().getCount() == 1) return;
        handler.removeCallbacks(autoScrollRunnable);
        handler.postDelayed(autoScrollRunnable, 3000);
    }

    private void stopAutoScroll() {
        handler.removeCallbacks(autoScrollRunnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gamecenter__main);
        ButterKnife.bind(this);
        // Optional extra naming the category tab to open first; when it is null, the pager stays
        // on the first tab.
        defaultCategory = getIntent().getStringExtra("default_category");

        setTitle("游戏中心");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The handler and the dialog must exist before loadData, which may show the dialog and
        // start auto-scroll.
        handler = new Handler();
        dialog = new AlertDialogHelper(this, R.style.NtesPsGameCenter_DialogTheme);

        // From Lollipop on, the window draws the status bar background itself instead of using a
        // translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // The banner height is fixed before content loads, so the first pages are laid out at
        // their final size.
        updateBannerHeight();
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gamecenter, menu);
        // The gift menu item shows text through its action provider, and tapping it opens the gift
        // history.
        TextActionProvider ap = (TextActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.action_gift));
        ap.setText(getResources().getString(R.string.my_gift));
        ap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(GameCenterActivity2.this, GiftHistoryActivity.class));
            }
        });

        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up/home ends the activity with RESULT_CANCELED; every other item goes to the default
            // handling.
            setResult(Activity.RESULT_CANCELED);
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /*
    * 应用状态事件在onResume中广播
    */
    @Override
    protected void onPause() {
        super.onPause();
        // Clearing resumed makes late fresh info be ignored, and auto-scroll stops and all
        // downloads pause while the screen is hidden.
        resumed = false;
        stopAutoScroll();
        AppDownloadManager.getInstance(this).pauseAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Auto-scroll resumes only if a banner was built and is shown.
        if (mBanner.getAdapter() != null && mBannerContainer.getVisibility() != View.GONE) {
            startAutoScroll();
        }
        // After downloads are paused, install state is checked again and all states are broadcast,
        // so listeners receive the current states.
        AppDownloadManager.getInstance(this).pauseAll();
        AppDownloadManager.getInstance(this).checkInstalled();
        AppDownloadManager.getInstance(this).broadcastStates();
    }

}
