/*
 * Builds the navigation page shown as one tab. onCreateView inflates the layout, binds the
 * annotated views through ButterKnife, creates the badge overlays, and then configures the nav
 * items and the sync row. setupNavItems sets game center visibility from an edition check followed
 * by an update check, and it shows the account appeal row only when the database holds an appeal
 * config. The sync row is refreshed by updateSyncLayout on creation and on bus events, with
 * currentAccount caching the last product so repeat work is skipped. setActive toggles the
 * change-mobile badge from a stored preference, and each click handler opens an activity and then
 * logs a click event with the page name and a location label.
 */
package com.netease.mkey.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.netease.mkey.AppConfig2;
import com.netease.mkey.R;
import com.netease.mkey.activity.AboutListActivity;
import com.netease.mkey.activity.AccountAppealWebActivity;
import com.netease.mkey.activity.GameCenterEkeyActivity2;
import com.netease.mkey.ui.CalibrateActivity;
import com.netease.mkey.ui.ChangeMobileNumPreActivity;
import com.netease.mkey.ui.GameCenterSplashActivity;
import com.netease.mkey.ui.LockPatternActivity;
import com.netease.mkey.activity.NtSecActivity;
import com.netease.mkey.ui.SkinManagerActivity;
import com.netease.mkey.activity.EkeyAndOtpHelpActivity;
import com.netease.mkey.pagelog.PageLogger;
import com.netease.mkey.pagelog.event.PageEventType;
import com.netease.mkey.pagelog.tracker.PageItem;
import com.netease.mkey.pagelog.tracker.PageKey;
import com.netease.mkey.pagelog.tracker.PageUtils;
import com.netease.mkey.core.BusEvent;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.core.ProductChangedEvent;
import com.netease.mkey.core.SyncSwitcherReadyEvent;
import com.netease.mkey.gamecenter.DataStructure.AppInfo;
import com.netease.mkey.gamecenter.GameCenterCache;
import com.netease.mkey.gamecenter.GameCenterUtils;
import com.netease.mkey.migrate.GameLauncher;
import com.netease.mkey.sync.SyncHelper;
import com.netease.mkey.sync.SyncSwitcher;
import com.netease.mkey.util.ConfigManager;
import com.netease.mkey.util.ImageLoader;
import com.netease.mkey.util.PreferenceStore;
import com.netease.mkey.view.BadgeView;
import com.netease.mkey.widget.TabPagerAdapter;

import app.image2.ViewUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoreFragment extends BaseProgressFragment implements
        TabPagerAdapter.PageActiveListener {

    /**
     * Filled in when ButterKnife.bind runs in onCreateView, so it is null before that and after
     * the binding is cleared.
     */
    @BindView(R.id.icon_new_game)
    ImageView mNewGameView;

    @BindView(R.id.layout_game_center)
    LinearLayout mGameCenterLayout;

    @BindView(R.id.nav_ds_mkey_sync)
    RelativeLayout mNavDsMkeySyncLayout;

    @BindView(R.id.nav_appeal_title)
    TextView mAccountAppealView;

    /**
     * Overlay badges created in onCreateView; any of them may be null when createBadge had no
     * anchor view or activity, which the setter helpers below tolerate.
     */
    private BadgeView gameCenterBadge;
    private BadgeView gameCenterUpdateBadge;
    private BadgeView aboutBadge;
    private BadgeView changeMobileBadge;
    /**
     * Set once loadNewGameInfo finds an updatable app; it makes the second game center entry open
     * on its installed category.
     */
    private boolean hasGameInfo;

    private void setupNavItems(View rootView) {
        // The about badge mirrors whether NtSecActivity reports a pending authorization, and it
        // only takes effect because aboutBadge is created before this method runs.
        if (NtSecActivity.hasPendingAuthorization()) {
            setAboutBadgeVisible(true);
        } else {
            setAboutBadgeVisible(false);
        }
        // checkEdition answers through the callback; a true result shows the game center block and
        // then asks whether an update is available.
        ConfigManager.getInstance().checkEdition(getActivity(), new ConfigManager.EditionCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    mGameCenterLayout.setVisibility(View.VISIBLE);
                    final AppConfig2.UrlConfig defUrlConfig = null;
                    GameCenterUtils.checkUpdate(defUrlConfig.dataConfigUrl, getActivity(),
                            new GameCenterUtils.BooleanCallback() {
                                @Override
                                public void onResult(boolean result) {
                                    // When an update exists, the plain badge is shown; otherwise
                                    // that badge is cleared and loadNewGameInfo looks for an
                                    // updatable app to feature instead.
                                    if (result) {
                                        setGameCenterBadgeVisible(true);
                                    } else {
                                        setGameCenterBadgeVisible(false);
                                        loadNewGameInfo();
                                    }
                                }
                            });
                } else {
                    mGameCenterLayout.setVisibility(View.GONE);
                }
            }
        });

        // setup account appeal item
        RelativeLayout accountAppealLayout = (RelativeLayout) rootView.findViewById(R.id.nav_appeal);
        // getDatabase may return null, in which case config stays null and the appeal row is
        // hidden.
        EkeyDb database = getDatabase();
        DataStructure.Configuration.AccountAppealConfig config = null;
        if (database != null) {
            config = database.getAccountAppealConfig();
        }
        if (config != null) {
            accountAppealLayout.setVisibility(View.VISIBLE);
            mAccountAppealView.setText(config.title);
            // Captured in a final local so the click listener opens the URL read at setup time.
            final String url = config.url;
            accountAppealLayout
                    .setOnClickListener(new ViewUtils.DebouncedViewListener() {
                        @Override
                        protected void onDebouncedClick(View v) {
                            AccountAppealWebActivity.start(getActivity(), url);
                        }
                    });
        } else {
            accountAppealLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Show and hide calls that do nothing on a missing badge, so callers need not check whether
     * createBadge succeeded; the two helpers below follow the same pattern.
     */
    private void setAboutBadgeVisible(boolean visible) {
        if (aboutBadge == null) {
            return;
        }
        if (visible) {
            aboutBadge.show();
        } else {
            aboutBadge.hide();
        }
    }

    private void setChangeMobileBadgeVisible(boolean visible) {
        if (changeMobileBadge == null) {
            return;
        }
        if (visible) {
            changeMobileBadge.show();
        } else {
            changeMobileBadge.hide();
        }
    }

    private void setGameCenterBadgeVisible(boolean visible) {
        if (gameCenterBadge == null) {
            return;
        }
        if (visible) {
            gameCenterBadge.show();
        } else {
            gameCenterBadge.hide();
        }
    }

    private void loadNewGameInfo() {
        // Returns early when the fragment is detached, since the cache lookup needs the activity
        // as context.
        if (getActivity() == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<AppInfo>() {
                    @Override
                    public void subscribe(ObservableEmitter<AppInfo> emitter) throws Exception {
                        // Runs on the io scheduler, and when no app is found nothing is emitted,
                        // so the consumer never runs and the icon and badge stay unchanged.
                        AppInfo info = GameCenterCache.getUpdatableApp(getActivity());
                        if (info != null) {
                            emitter.onNext(info);
                        }
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AppInfo>() {
                    @Override
                    public void accept(AppInfo item) throws Exception {
                        // observeOn moves this callback to the main thread, which is required
                        // because it updates views.
                        hasGameInfo = true;
                        ImageLoader.display(mNewGameView, item.iconUrl);
                        gameCenterUpdateBadge.show();
                    }
                });
    }

    /**
     * Returns null when there is no anchor view or the fragment is detached; the setter helpers
     * check for that case.
     */
    private BadgeView createBadge(View view) {
        if (view == null || getActivity() == null) {
            return null;
        }
        BadgeView badge = new BadgeView(getActivity(), view);
        badge.setBadgePosition(7);
        badge.setBadgeMargin(0);
        // The badge size comes from a dimension resource, converted to pixels for the current
        // screen density.
        badge.setBadgeSize(getResources().getDimensionPixelSize(R.dimen.action_bar_new_indicator));
        return badge;
    }

    private void updateSyncLayout(String product) {
        // Example: the first call passes an empty product, which does not equal the initial null,
        // so the product is read from the database, say A, and cached. A later ProductChangedEvent
        // for A returns here, but another empty-product call still proceeds and rechecks the sync
        // flag.
        if (TextUtils.equals(currentAccount, product)) {
            return;
        }

        if (TextUtils.isEmpty(product)) {
            product = getDatabase().getCurrentProduct();
        }
        // Cached before the visibility is applied so that a repeated event for the same product is
        // skipped.
        currentAccount = product;

        final boolean enabled = SyncSwitcher.getInstance(mNavDsMkeySyncLayout.getContext()).isGameSyncEnabled(product);
        if (mNavDsMkeySyncLayout != null) {
            // post queues the visibility change on the view's UI thread message queue instead of
            // applying it inline.
            mNavDsMkeySyncLayout.post(new Runnable() {
                @Override
                public void run() {
                    mNavDsMkeySyncLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    @Override
    public void setActive(boolean active) {
        if (active) {
            Boolean show = new PreferenceStore(getActivity()).getBoolean("show_change_mobile_hint");
            // A missing preference comes back null and counts as false, so the hint shows only
            // once true has been stored.
            if (show != null && show.booleanValue()) {
                setChangeMobileBadgeVisible(true);
            } else {
                setChangeMobileBadgeVisible(false);
            }
        }
    }

    @Override
    public PageItem createPageItem() {
        return new PageItem(new PageKey("5"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_more, container, false);
        // Binding must come first because the steps below read bound fields such as
        // mGameCenterLayout and mNavDsMkeySyncLayout.
        ButterKnife.bind(this, rootView);
        // Badges are created before setupNavItems because that method sets the about badge
        // straight away.
        gameCenterBadge = createBadge(rootView.findViewById(R.id.nav_game_center_badge2));
        gameCenterUpdateBadge = createBadge(rootView.findViewById(R.id.nav_game_center_update_badge));
        aboutBadge = createBadge(rootView.findViewById(R.id.nav_about_badge));
        changeMobileBadge = createBadge(rootView.findViewById(R.id.nav_change_mobile_badge));
        setupNavItems(rootView);
        // An empty product makes updateSyncLayout use the database's current product.
        updateSyncLayout("");
        return rootView;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusEvent event) {
        // The base class handles every event first, before the activity check below.
        super.onEvent(event);

        // Events can arrive after the hosting activity is gone, and in that case the UI work is
        // skipped.
        if (!GameLauncher.isActivityAlive(getActivity())) {
            return;
        }

        // A switcher-ready event carries no product, so the current one is reread; a product
        // change passes its new product, which is ignored if it equals the cached one.
        if (event instanceof SyncSwitcherReadyEvent) {
            updateSyncLayout("");
        } else if (event instanceof ProductChangedEvent) {
            updateSyncLayout(((ProductChangedEvent) event).product);
        }
    }

    @OnClick(R.id.nav_about)
    void onNavAboutClicked() {
        startActivity(new Intent(getActivity(), AboutListActivity.class));
        // Logs a zone click with this page's name and a fixed location label; every handler below
        // follows the same pattern with its own label.
        PageLogger.logEventWithParamPair(PageEventType.CLK_5_ZONE, "page_id", PageUtils.getFragmentPageName(this), "location", "设置");
    }

    @OnClick(R.id.nav_calibrate)
    void onNavCalibrateClicked() {
        startActivity(new Intent(getActivity(), CalibrateActivity.class));
        PageLogger.logEventWithParamPair(PageEventType.CLK_5_ZONE, "page_id", PageUtils.getFragmentPageName(this), "location", "校准时间");
    }

    @OnClick(R.id.nav_change_mobile)
    void onNavChangeMobileClicked() {
        // Clearing the badge and storing false keeps setActive from showing the hint again on
        // later activations.
        setChangeMobileBadgeVisible(false);
        new PreferenceStore(getActivity()).putBoolean2("show_change_mobile_hint", false);
        startActivity(new Intent(getActivity(), ChangeMobileNumPreActivity.class));
        PageLogger.logEventWithParamPair(PageEventType.CLK_5_ZONE, "page_id", PageUtils.getFragmentPageName(this), "location", "更换手机号码");
    }

    @OnClick(R.id.nav_ds_mkey_sync)
    void onNavDsMkeySyncClicked() {
        SyncHelper.startSync(this);
        PageLogger.logEventWithParamPair(PageEventType.CLK_5_ZONE, "page_id", PageUtils.getFragmentPageName(this), "location", "同步大神将军令");
    }

    @OnClick(R.id.nav_ekey_sn)
    void onNavEkeySnClicked() {
        Intent intent = new Intent(getActivity(), EkeyAndOtpHelpActivity.class);
        // The help activity receives the layout to display and its title through intent extras.
        intent.putExtra("layout", R.layout.ekey_and_otp_help);
        intent.putExtra("title", "查看序列号");
        startActivity(intent);
        PageLogger.logEventWithParamPair(PageEventType.CLK_5_ZONE, "page_id", PageUtils.getFragmentPageName(this), "location", "查看序列号");
    }

    @OnClick(R.id.nav_game_center2)
    void onNavGameCenter2Clicked() {
        // Both game center entries clear the two badges and the new-game icon so that the hint is
        // gone once the user has visited.
        setGameCenterBadgeVisible(false);
        gameCenterUpdateBadge.hide();
        mNewGameView.setVisibility(View.GONE);
        final Intent intent = new Intent(getActivity(), GameCenterEkeyActivity2.class);
        // When loadNewGameInfo found an updatable app, the activity is asked to open on its
        // installed category.
        if (hasGameInfo) {
            intent.putExtra("default_category", "installed");
        }
        startActivity(intent);
        PageLogger.logEventWithParamPair(PageEventType.CLK_5_ZONE, "page_id", PageUtils.getFragmentPageName(this), "location", "游戏中心");
    }

    @OnClick(R.id.nav_game_center)
    void onNavGameCenterClicked() {
        setGameCenterBadgeVisible(false);
        gameCenterUpdateBadge.hide();
        mNewGameView.setVisibility(View.GONE);
        startActivity(new Intent(getActivity(), GameCenterSplashActivity.class));
        PageLogger.logEventWithParamPair(PageEventType.CLK_5_ZONE, "page_id", PageUtils.getFragmentPageName(this), "location", "游戏中心");
    }

    @OnClick(R.id.nav_launch_pass)
    void onNavLaunchPassClicked() {
        startActivity(new Intent(getActivity(), LockPatternActivity.class));
        PageLogger.logEventWithParamPair(PageEventType.CLK_5_ZONE, "page_id", PageUtils.getFragmentPageName(this), "location", "启动密码");
    }

    @OnClick(R.id.nav_skin)
    void onNavSkinClicked() {
        startActivity(new Intent(getActivity(), SkinManagerActivity.class));
        PageLogger.logEventWithParamPair(PageEventType.CLK_5_ZONE, "page_id", PageUtils.getFragmentPageName(this), "location", "主题");
    }

    /**
     * The last product whose sync flag was applied; null until the first updateSyncLayout call and
     * compared there to skip repeat work.
     */
    private String currentAccount = null;
}
