/*
 * Shows a game list screen with a banner pager on top and a panel of game and tool rows, built
 * from an AppList that is first read from cache and then replaced by a remote fetch, plus a
 * gift-timestamp map fetched separately. onPostResume drives loading, setCurrentData records the
 * previous and the new list, and applyData does the rest: it strips the calling package, caches
 * icon sources, sets up banners, splits entries by asking PackageManager, rebuilds rows when its
 * check calls for it, then updates icon masks and gift badges. Rows are found again later through
 * their "app:" plus package-name tag. Asynchronous callbacks touch the views only while the
 * activity is resumed; otherwise they store their data for the next apply.
 */
package com.netease.ps.gamecenter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.ps.widget.ThrottledClickListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The activity for game center.
 *
 */
@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class GameCenterActivity extends android.support.v7.app.g {

    // Shared by every download button; it shows the mobile-network confirmation before a non-Wi-Fi
    // download.
    com.netease.ps.widget.AlertHelper confirmDialog;
    // Used only when no cached list exists on the first resume.
    private com.netease.ps.widget.AlertHelper errorDialog;
    /** The data we are working on. */
    AppList currentData = null;
    // Gift id to timestamp map from the last non-null gift callback; while it is null, applyData
    // leaves the badges untouched.
    Map<String, Long> giftTimestamps = null;
    // The list that was current before the last setCurrentData call; applyData compares it with
    // currentData to decide whether rows are rebuilt.
    private AppList previousData = null;
    // True between onPostResume and onPause; the asynchronous callbacks check it before touching
    // any view.
    protected boolean resumed = false;
    // Set at the end of applyData; once true, onPostResume reapplies currentData instead of
    // reading the cache and fetching again.
    protected boolean dataLoaded = false;
    // Maps icon URL to decoded icon source; cacheExtras fills it and onCreate hands it to the
    // image loader as its preloaded images.
    private HashMap<String, String> packageValues;
    com.netease.ps.widget.ImageLoader imageLoader;
    Handler handler = new Handler();
    // Self-reposting timer that advances the banner one page every 3000 ms; it stops when
    // stopAutoScroll removes it or when the pager is GONE, since it then doesn't repost.
    Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (bannerPager.getVisibility() != View.GONE) {
                int current = bannerPager.getCurrentItem();
                bannerPager.setCurrentItem(current + 1);
                handler.postDelayed(this, 3000);
            }
        }
    };
    // Height is fixed in onCreate; its adapter is replaced on each setupBanner call.
    InterceptableViewPager bannerPager;
    private ViewGroup bannerContainer;
    private int screenWidth;
    // Both banner dimensions are passed to the image loader for each banner page.
    int bannerWidth;
    int bannerHeight;
    BannerImageCallback bannerImageCallback;
    // Created anew in each setupBanner call and used as both the intercept and the touch listener
    // of the pager.
    private PagerTouchListener touchListener;
    private IconOptions iconOptions;
    /** Data of the "installed" / "not installed" / "tools"sections. */
    private GameLists lastData;

    /** It binds an app to an installed item. */
    private void bindInstalledItem(View item, Drawable icon, AppInfo app) {
        // Captured as final so the launch listener can resolve the launch intent when clicked
        // rather than when bound.
        final PackageManager pm = getPackageManager();

        ImageView iconView = (ImageView) item.findViewById(Ids.ntes_ps_gamecenter__app_icon);
        iconView.setImageDrawable(icon);

        TextView appName = (TextView) item.findViewById(Ids.ntes_ps_gamecenter__app_name);
        // Names and intros are rendered as HTML.
        appName.setText(Html.fromHtml(app.name));

        // A null shortIntro hides the intro view, so the row layout closes up around the name.
        if (app.shortIntro != null) {
            TextView intro = (TextView) item.findViewById(Ids.ntes_ps_gamecenter__app_intro);
            intro.setText(Html.fromHtml(app.shortIntro));
        } else {
            item.findViewById(Ids.ntes_ps_gamecenter__app_intro).setVisibility(View.GONE);
        }

        final String packageName = app.packageName;
        View launch = item.findViewById(Ids.ntes_ps_gamecenter__app_launch);
        launch.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                // getLaunchIntentForPackage returns null when the package has no launchable
                // activity or is gone; the click then does nothing.
                Intent i = pm.getLaunchIntentForPackage(packageName);
                if (i != null) {
                    startActivity(i);
                }
            }
        });

        final AppInfo clicked = app;
        item.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                // Looks the package up in currentData at click time, so a list refreshed after
                // binding gives the details screen the newer AppInfo; the bound entry is the
                // fallback when the package has left the list.
                AppInfo currentInfo = currentData.findApp(clicked.packageName);
                if (currentInfo == null) {
                    currentInfo = clicked;
                }
                Intent i = new Intent(GameCenterActivity.this, getDetailsActivityClass());
                i.putExtra("app_info", currentInfo);
                startActivity(i);
            }
        });

    }

    /** It binds an app to a not-installed item. */
    private void bindNotInstalledItem(View item, AppInfo app) {
        TextView appName = (TextView) item.findViewById(Ids.ntes_ps_gamecenter__app_name);
        appName.setText(Html.fromHtml(app.name));

        TextView intro = (TextView) item.findViewById(Ids.ntes_ps_gamecenter__app_intro);
        intro.setText(Html.fromHtml(app.description));

        ImageView icon = (ImageView) item.findViewById(Ids.ntes_ps_gamecenter__app_icon);
        // Hidden before the icon load is requested; the loader receives the icon URL as both the
        // source and the last argument.
        icon.setVisibility(View.INVISIBLE);
        imageLoader.loadIcon(
            icon, app.iconUrl,
            getResources().getDimensionPixelSize(Dimens.ntes_ps_gamecenter__icon_width),
            getResources().getDimensionPixelSize(Dimens.ntes_ps_gamecenter__icon_height),
            iconOptions, true, app.iconUrl);

        final AppInfo clicked = app;
        item.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                // Same lookup as on installed rows: the freshest AppInfo for this package, else
                // the bound one.
                AppInfo currentInfo = currentData.findApp(clicked.packageName);
                if (currentInfo == null) {
                    currentInfo = clicked;
                }
                Intent i = new Intent(GameCenterActivity.this, getDetailsActivityClass());
                i.putExtra("app_info", currentInfo);
                startActivity(i);
            }
        });

        View download = item.findViewById(Ids.ntes_ps_gamecenter__app_download);
        download.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                // On Wi-Fi the download URL opens at once; on any other network the user must
                // confirm first, and both paths call onDownloadStarted before starting the view
                // intent.
                if (NetworkUtils.isWifi(getApplicationContext())) {
                    onDownloadStarted(clicked);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The download URL passes through DownloadUrls.resolve with this activity
                    // before it is parsed into the intent's data.
                    intent.setData(Uri.parse(DownloadUrls.resolve(clicked.downloadUrl, GameCenterActivity.this)));
                    startActivity(intent);
                } else {
                    confirmDialog.showConfirm(getText(Strings.ntes_ps_gamecenter__download_network_alert),
                        getText(Strings.ntes_ps_gamecenter__download_network_alert_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onDownloadStarted(clicked);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(DownloadUrls.resolve(clicked.downloadUrl, GameCenterActivity.this)));
                                startActivity(intent);
                            }
                        }, getText(Strings.ntes_ps_gamecenter__download_network_alert_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling only closes the dialog; onDownloadStarted is not
                                // called.
                                dialog.dismiss();
                            }
                        }, true, null);
                }
            }
        });
    }

    /**
     * It adds the installed-app section.
     */
    private void addInstalledSection(LinearLayout container, ArrayList<InstalledApp> list) {
        // An empty list adds no subtitle or separator either, so the section vanishes entirely.
        if (list.size() == 0) {
            return;
        }

        LayoutInflater inflater = getLayoutInflater();
        Resources resources = getResources();
        PackageManager pm = getPackageManager();

        // subtitle
        View subtitle = inflater.inflate(Layouts.ntes_ps_gamecenter__app_list_subtitle, null);
        container.addView(subtitle);
        TextView subtitleTitle = (TextView) subtitle.findViewById(Ids.ntes_ps_gamecenter__subtitle);
        subtitleTitle.setText(resources.getString(Strings.ntes_ps_gamecenter__home_installed_games));
        // A separator follows the subtitle and each item, so n items add n + 2 views after the
        // subtitle's own.
        inflater.inflate(Layouts.ntes_ps_gamecenter__sep_line, container);

        // items
        for (InstalledApp entry : list) {
            View item = inflater.inflate(Layouts.ntes_ps_gamecenter__app_list_installed, null);
            // The tag lets updateGiftBadges and updateIconMasks find this row later with
            // findViewWithTag.
            String tag = appTag(entry.app.packageName);
            item.setTag(tag);
            container.addView(item);
            // The icon comes from the installed package itself rather than from the remote
            // iconUrl.
            Drawable icon = entry.packageInfo.applicationInfo.loadIcon(pm);
            bindInstalledItem(item, icon, entry.app);
            inflater.inflate(Layouts.ntes_ps_gamecenter__sep_line, container);
        }
    }

    /** Remove the calling package from the app list. */
    private void removeCallingPackage(AppList apps) {
        // getCallingPackage is null unless the activity was started for a result; equals(null) is
        // then false for every entry, so nothing is removed.
        String calling = getCallingPackage();
        int i;

        // Only the first match in each list is removed, and the break also stops the loop right
        // after the remove shifts the indices.
        for (i = 0; i < apps.installed.size(); i++) {
            AppInfo e = apps.installed.get(i);
            if (e.packageName.equals(calling)) {
                apps.installed.remove(i);
                break;
            }
        }

        for (i = 0; i < apps.notInstalled.size(); i++) {
            AppInfo e = apps.notInstalled.get(i);
            if (e.packageName.equals(calling)) {
                apps.notInstalled.remove(i);
                break;
            }
        }
    }

    // Works on apps.installed, the game catalog that buildGameLists splits into installed and
    // not-installed rows, so game rows of both sections are updated while tool rows are not.
    private void updateGiftBadges(AppList apps, Map<String, Long> timestamps) {
        if (apps == null || timestamps == null) {
            return;
        }

        // For each listed game that has a gift id, show the gift badge if the
        // gift id has a timestamp. Otherwise, hide it.
        LinearLayout gamesPanel = (LinearLayout) findViewById(Ids.ntes_ps_gamecenter__games);
        for (AppInfo entry : apps.installed) {
            String tag = appTag(entry.packageName);
            View item = gamesPanel.findViewWithTag(tag);
            // Rows that weren't rendered and entries without a gift id are left untouched.
            if (item == null || entry.giftId == null) {
                continue;
            }

            // Only the presence of the gift id counts; the timestamp value is not read. Example:
            // giftId "g1" with timestamps {g1: ...} makes the icon VISIBLE, with an empty map it
            // becomes GONE.
            if (timestamps.containsKey(entry.giftId)) {
                item.findViewById(Ids.ntes_ps_gamecenter__gift_icon).setVisibility(View.VISIBLE);
            } else {
                item.findViewById(Ids.ntes_ps_gamecenter__gift_icon).setVisibility(View.GONE);
            }
        }
    }

    /** Render "installed", "not installed", and "tools" sections. */
    private void renderGames(GameLists appLists) {
        // Find container
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout gamesPanel = (LinearLayout) findViewById(Ids.ntes_ps_gamecenter__games);
        // Clearing first makes every render start from an empty panel, beginning with one
        // separator above the first section.
        gamesPanel.removeAllViews();
        inflater.inflate(Layouts.ntes_ps_gamecenter__sep_line, gamesPanel);

        // Add sections
        addNotInstalledSection(gamesPanel, appLists.notInstalled);
        // Sections appear in this order: not-installed games, installed games, tools.
        addInstalledSection(gamesPanel, appLists.installed);
        addToolSection(gamesPanel, appLists.tools);
    }

    private static String appTag(String packageName) {
        // Example: "com.example.game" becomes "app:com.example.game"; banner pages use a different
        // tag, so they never match.
        return "app:" + packageName;
    }

    /**
     * It collects package names of the installed games and the installed tools.
     */
    private HashSet<String> collectPackageNames(GameLists appLists) {
        // Collects packages whose rows use the installed layout; applyData compares two such sets,
        // so a game or tool installed or removed while paused triggers a rebuild.
        HashSet<String> names = new HashSet<String>();
        for (InstalledApp entry : appLists.installed) {
            names.add(entry.app.packageName);
        }
        for (ToolApp entry : appLists.tools) {
            // Tools without package info are not installed and are left out, like not-installed
            // games.
            if (entry.packageInfo != null) {
                names.add(entry.app.packageName);
            }
        }
        return names;
    }

    /** It adds the not-installed section. */
    private void addNotInstalledSection(LinearLayout game, ArrayList<AppInfo> appList) {
        if (appList.size() == 0) {
            return;
        }

        LayoutInflater inflater = getLayoutInflater();
        Resources resources = getResources();

        // Built like the installed section: subtitle, separator, then each row followed by its own
        // separator.
        View subtitle = inflater.inflate(Layouts.ntes_ps_gamecenter__app_list_subtitle, null);
        game.addView(subtitle);

        TextView subtitleTitle = (TextView) subtitle.findViewById(Ids.ntes_ps_gamecenter__subtitle);
        subtitleTitle.setText(resources.getString(Strings.ntes_ps_gamecenter__home_not_installed_games));
        inflater.inflate(Layouts.ntes_ps_gamecenter__sep_line, game);

        for (AppInfo entry : appList) {
            View item = inflater.inflate(Layouts.ntes_ps_gamecenter__app_list_not_installed, null);
            // Tagged before binding so the icon-mask and gift-badge updates can find the row by
            // package.
            String tag = appTag(entry.packageName);
            item.setTag(tag);
            game.addView(item);
            bindNotInstalledItem(item, entry);
            inflater.inflate(Layouts.ntes_ps_gamecenter__sep_line, game);
        }
    }

    /** Cache the decoded icon sources by icon URL. */
    private void cacheExtras(AppList apps) {
        // Entries without an iconSource are skipped; a later entry with the same iconUrl
        // overwrites an earlier value.
        for (AppInfo entry : apps.installed) {
            if (entry.iconSource != null) {
                packageValues.put(entry.iconUrl, AppDataLoader.decode(entry.iconSource));
            }
        }
        for (AppInfo entry : apps.notInstalled) {
            if (entry.iconSource != null) {
                packageValues.put(entry.iconUrl, AppDataLoader.decode(entry.iconSource));
            }
        }
    }

    /** It adds the game tool section. */
    private void addToolSection(LinearLayout container, ArrayList<ToolApp> apps) {
        if (apps.size() == 0) {
            return;
        }

        LayoutInflater inflater = getLayoutInflater();
        Resources resources = getResources();
        PackageManager pm = getPackageManager();

        // subtitle
        View subtitle = inflater.inflate(Layouts.ntes_ps_gamecenter__app_list_subtitle, null);
        container.addView(subtitle);
        TextView subtitleTitle = (TextView) subtitle.findViewById(Ids.ntes_ps_gamecenter__subtitle);
        subtitleTitle.setText(resources.getString(Strings.ntes_ps_gamecenter__home_game_tools));
        inflater.inflate(Layouts.ntes_ps_gamecenter__sep_line, container);

        // items
        for (int i = 0; i < apps.size(); ++i) {
            ToolApp entry = apps.get(i);

            // A tool missing on the device gets the not-installed row with its download button; an
            // installed tool gets the installed row with its launch button.
            if (entry.packageInfo == null) {
                // The tool isn't installed yet.
                View item = inflater.inflate(Layouts.ntes_ps_gamecenter__app_list_not_installed, null);
                String tag = appTag(entry.app.packageName);
                item.setTag(tag);
                container.addView(item);
                bindNotInstalledItem(item, entry.app);
            } else {
                // The tool is installed
                View item = inflater.inflate(Layouts.ntes_ps_gamecenter__app_list_installed, null);
                String tag = appTag(entry.app.packageName);
                item.setTag(tag);
                container.addView(item);
                Drawable icon = entry.packageInfo.applicationInfo.loadIcon(pm);
                bindInstalledItem(item, icon, entry.app);
            }

            inflater.inflate(Layouts.ntes_ps_gamecenter__sep_line, container);
        }
    }

    /** Called when the {@link #currentData} is updated. */
    private void applyData(AppList apps) {
        // Pre process the apps.
        removeCallingPackage(apps);
        // Runs after the calling package is removed, so its icon source is not cached.
        cacheExtras(apps);

        // Setup banner
        if (apps.banners.size() == 0) {
            // With no banners the whole container is hidden, which also makes the auto-scroll task
            // stop reposting.
            bannerContainer.setVisibility(View.GONE);
        } else {
            bannerContainer.setVisibility(View.VISIBLE);
            setupBanner(apps);
        }

        // Build the sections and decide whether they have to be rendered again
        GameLists appLists = buildGameLists(apps);
        boolean rerender = false;
        // Rows are rebuilt when nothing was rendered yet or currentData is not equal to
        // previousData; otherwise only when the set of installed games and tools differs from the
        // last render. Callers pass currentData as apps.
        if (lastData == null || !currentData.equals(previousData)) {
            rerender = true;
        } else {
            HashSet<String> appNames = collectPackageNames(appLists);
            HashSet<String> lastNames = collectPackageNames(lastData);
            rerender = !appNames.equals(lastNames);
        }
        if (rerender) {
            renderGames(appLists);
        }

        // Must run after rendering, since it looks up rows by tag.
        updateIconMasks(appLists);

        // Update badges
        updateGiftBadges(apps, giftTimestamps);

        // Save
        lastData = appLists;
        // The stored version is written only when none is stored or it differs from the list's
        // version.
        String savedVersion = AppDataLoader.readVersion(getApplicationContext());
        if (savedVersion == null || !savedVersion.equals(apps.version)) {
            AppDataLoader.saveVersion(getApplicationContext(), apps.version);
        }
        // Marks the first apply done, which switches onPostResume to its reapply branch.
        dataLoaded = true;
    }

    /**
     * It adds newcomers (there are no masks for them) and removes unused icon
     * masks (the corresponding application has been uninstalled).
     */
    private void updateIconMasks(GameLists appLists) {
        // Masks are keyed by package name; a package found in the saved masks counts as already
        // seen.
        IconMaskState state = new IconMaskState(this);
        HashMap<String, IconMask> masks = state.getMasks();
        HashSet<String> visiblePackages = new HashSet<String>();
        LinearLayout game = (LinearLayout) findViewById(Ids.ntes_ps_gamecenter__games);

        // Not-installed games never get a mask entry here, so a newcomer keeps its visible mask
        // until it appears as installed.
        for (AppInfo entry : appLists.notInstalled) {
            String packageName = entry.packageName;
            visiblePackages.add(packageName);

            if (masks.containsKey(entry.packageName)) {
                // The mask is already read. Hide it.
                View item = game.findViewWithTag(appTag(packageName));
                // Assumes a row exists for each not-installed game, since renderGames adds one for
                // each of them.
                item.findViewById(Ids.ntes_ps_gamecenter__app_icon_mask).setVisibility(View.GONE);
            } else {
                // This is a newcomer. Show the mask.
                View item = game.findViewWithTag(appTag(packageName));
                item.findViewById(Ids.ntes_ps_gamecenter__app_icon_mask).setVisibility(View.VISIBLE);
            }
        }

        for (ToolApp entry : appLists.tools) {
            String packageName = entry.app.packageName;
            visiblePackages.add(packageName);

            // If the tool is installed, we need to add it to masks.
            // Otherwise, the mask is shown or hidden like a not-installed game.
            if (entry.packageInfo != null) {
                // An installed tool is marked as seen from now on.
                if (!masks.containsKey(packageName)) {
                    masks.put(packageName, new IconMask());
                }
            } else {
                if (masks.containsKey(packageName)) {
                    // The mask is already read. Hide it.
                    View item = game.findViewWithTag(appTag(packageName));
                    item.findViewById(Ids.ntes_ps_gamecenter__app_icon_mask).setVisibility(View.GONE);
                } else {
                    // This is a newcomer. Show the mask.
                    View item = game.findViewWithTag(appTag(packageName));
                    item.findViewById(Ids.ntes_ps_gamecenter__app_icon_mask).setVisibility(View.VISIBLE);
                }
            }
        }

        // If a mask corresponds to an app in installed list, it shouldn't be
        // removed.
        for (InstalledApp entry : appLists.installed) {
            String name = entry.app.packageName;
            // An installed game is marked as seen, so its mask stays hidden if it later becomes
            // not installed.
            if (!masks.containsKey(name)) {
                masks.put(name, new IconMask());
            }
            visiblePackages.add(name);
        }
        // Prunes the saved masks to packages still listed in any section; for example, a package
        // dropped from the catalog loses its entry here.
        HashMap<String, IconMask> newMasks = new HashMap<String, IconMask>();
        for (String name : visiblePackages) {
            if (masks.containsKey(name)) {
                newMasks.put(name, masks.get(name));
            }
        }
        state.saveMasks(newMasks);
    }

    /** It splits the apps into installed games, not-installed games and tools. */
    private GameLists buildGameLists(AppList apps) {
        // Each catalog entry is checked with getPackageInfo, and NameNotFoundException moves it to
        // the not-installed list, so the AppList's installed field is the game catalog, not the
        // device state.
        ArrayList<InstalledApp> installedList = new ArrayList<InstalledApp>();
        ArrayList<AppInfo> notInstalledList = new ArrayList<AppInfo>();

        PackageManager pm = getPackageManager();

        GameLists appLists = new GameLists();

        // The games, split by whether they are installed.
        for (AppInfo entry : apps.installed) {
            try {
                PackageInfo pi = pm.getPackageInfo(entry.packageName, 0);
                InstalledApp e = new InstalledApp();
                e.app = entry;
                e.packageInfo = pi;
                installedList.add(e);
            } catch (PackageManager.NameNotFoundException e) {
                notInstalledList.add(entry);
            }
        }

        appLists.installed = installedList;
        appLists.notInstalled = notInstalledList;
        appLists.tools = new ArrayList<ToolApp>();

        // The "tools" section.
        // Also record whether the tool is installed.
        for (AppInfo entry : apps.notInstalled) {
            // Every entry of the AppList's notInstalled field becomes a tool, whether installed or
            // not; packageInfo records which.
            ToolApp e = new ToolApp();
            e.app = entry;
            try {
                e.packageInfo = pm.getPackageInfo(entry.packageName, 0);
            } catch (PackageManager.NameNotFoundException ex) {
                // A null packageInfo is what marks a tool as not installed elsewhere in this
                // class.
                e.packageInfo = null;
            }
            appLists.tools.add(e);
        }
        return appLists;
    }

    /** Called when a banner is clicked, with the referenced app or null. */
    protected void onAppSelected(AppInfo selected) {
    }

    /** Called when a download starts. */
    protected void onDownloadStarted(AppInfo selected) {
    }

    // Finishes the activity and returns true.
    @Override
    public boolean h() {
        finish();
        return true;
    }

    /**
     * Override it to change what to display after clicking an app.
     */
    protected Class<? extends GameDetailsActivity> getDetailsActivityClass() {
        // Used by every row and by reference banners when opening details with the "app_info"
        // extra.
        return GameDetailsActivity.class;
    }

    /** Override it for customized update.json URL. */
    protected String getUpdateJsonUrl() {
        // Read on each first-resume fetch, so a subclass may return a different URL.
        return getResources().getString(Strings.ntes_ps_gamecenter__update_json_url);
    }

    /**
     * This URL will be fetched in background, and the gift timestamps will be
     * parsed.
     */
    protected String getGiftListUrl() {
        // Its result is passed to AppDataLoader.fetchGifts, which reports through onGiftsLoaded
        // and onGiftsUpdated.
        return getResources().getString(Strings.ntes_ps_gamecenter__gift_list_url);
    }

    @SuppressLint("InlinedApi")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixed title string rather than a resource.
        setTitle("游戏中心");

        // Set up the action bar
        android.support.v7.app.a_2 ab = g();
        ab.b(true);
        ab.c(true);

        confirmDialog = new com.netease.ps.widget.AlertHelper(this, Integer.valueOf(Styles.NtesPsGameCenter_DialogTheme));
        errorDialog = new com.netease.ps.widget.AlertHelper(this, Integer.valueOf(Styles.NtesPsGameCenter_DialogTheme));

        // Misc
        setContentView(Layouts.ntes_ps_gamecenter__game_center);
        bannerPager = (InterceptableViewPager) findViewById(Ids.ntes_ps_gamecenter__banner);
        bannerContainer = (ViewGroup) findViewById(Ids.ntes_ps_gamecenter__banner_container);
        // Created before the image loader so the same map can be handed to setPreloadedImages.
        packageValues = new HashMap<String, String>();
        imageLoader = (com.netease.ps.widget.ImageLoader) new com.netease.ps.widget.ImageLoader(
            this,
                ImageLoaderSettings.Defaults.first,
                ImageLoaderSettings.Defaults.second,
                ImageLoaderSettings.Defaults.third,
            AppDataLoader.DEFAULT)
            .setPreloadedImages(packageValues);
        screenWidth = getScreenWidth();
        bannerWidth = screenWidth;
        // Rounds screenWidth * 7 / 16 to the nearest pixel: 1080 px gives (7560 + 8) / 16 = 473,
        // where the exact value is 472.5.
        bannerHeight = (screenWidth * 7 + 8) / 16;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bannerHeight);
        bannerPager.setLayoutParams(params);
        bannerImageCallback = new BannerImageCallback(this, imageLoader);
        iconOptions = new IconOptions(this, imageLoader);
        // On API 21 and above the window draws the system bar backgrounds itself and the status
        // bar stops being translucent.
        if (Build.VERSION.SDK_INT >= 21) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onPause() {
        // Stopping the timer here keeps the banner from advancing while paused; setupBanner starts
        // it again.
        resumed = false;
        stopAutoScroll();
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        resumed = true;
        if (!dataLoaded) {
            // Data hasn't been loaded. Read the cache.
            setCurrentData(AppDataLoader.loadCache(getApplicationContext()));

            // Without a cache nothing is fetched and dataLoaded stays false, so the next resume
            // tries the cache again.
            if (currentData == null) {
                errorDialog.showMessage("无法获取游戏中心数据", "返回");
            } else {
                // Cached data is shown first; the fetched list replaces it later.
                applyData(currentData);

                // Fetch the update.json
                AppListCallback callback = new AppListCallback() {
                    @Override
                    public void onAppListLoaded(AppList apps) {
                        // The result is stored even while paused and applied on the next resume; a
                        // null result replaces currentData and nothing is applied.
                        setCurrentData(apps);
                        if (resumed && currentData != null) {
                            applyData(currentData);
                        }
                    }

                    @Override
                    public void onAppListFailed(AppList apps) {
                    }
                };
                AppDataLoader.fetchApps(getUpdateJsonUrl(), getApplicationContext(),
                    30000L, callback);

                // Fetch the gift timestamp
                loadGiftList();
            }
        } else {
            // On later resumes the same list is applied again, so buildGameLists asks
            // PackageManager afresh and install changes made meanwhile appear.
            if (currentData != null) {
                applyData(currentData);
            }
        }
    }

    private void setupBanner(final AppList apps) {
        touchListener = new PagerTouchListener(this);
        bannerPager.setOnInterceptTouchListener(touchListener);
        bannerPager.setOnTouchListener(touchListener);
        // The adapter captures apps, so its pages always reflect the list passed to this call.
        bannerPager.setAdapter(new com.netease.ps.widget.ViewPagerAdapter() {
            @Override
            public int getItemCount() {
                return apps.banners.size();
            }

            @Override
            public View createView(ViewGroup container, int position) {
                View banner = ViewGroup.inflate(GameCenterActivity.this, Layouts.ntes_ps_gamecenter__banner_item, null);
                // All banner pages share this tag.
                String tag = "banner";
                banner.setTag(tag);
                final Banner bannerEntry = apps.banners.get(position);
                banner.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    protected void onThrottledClick(View v) {
                        // Reference banners match the banner's package name against the app's
                        // package name. The calling app is never opened as a detail page;
                        // the URL is used as a fallback.
                        if (bannerEntry.type.equals("reference") && bannerEntry.packageName != null) {
                            for (AppInfo entry : apps.installed) {
                                if (entry.packageName.equals(bannerEntry.packageName)) {
                                    if (!entry.packageName.equals(getCallingPackage())) {
                                        onAppSelected(entry);
                                        openDetails(entry);
                                        return;
                                    }
                                }
                            }

                            // With no match and no link URL the click does nothing and
                            // onAppSelected is not called.
                            if (bannerEntry.linkUrl != null) {
                                onAppSelected(null);
                                openUrl(bannerEntry.linkUrl);
                            }

                        } else {
                            // Other banner types always report onAppSelected(null), even when
                            // there is no link URL to open.
                            onAppSelected(null);
                            if (bannerEntry.linkUrl != null) {
                                openUrl(bannerEntry.linkUrl);
                            }
                        }
                    }

                    private void openDetails(AppInfo app) {
                        Intent i = new Intent(GameCenterActivity.this, getDetailsActivityClass());
                        i.putExtra("app_info", app);
                        startActivity(i);
                    }

                    private void openUrl(String url) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });
                String url = bannerEntry.imageUrl;
                ImageView content = (ImageView) banner.findViewById(Ids.ntes_ps_gamecenter__banner_image);
                // Each banner image is loaded at screen width by the computed banner height.
                imageLoader.loadImage(content, url, bannerWidth, bannerHeight, bannerImageCallback);
                return banner;
            }
        });
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(Ids.ntes_ps_gamecenter__indicator);
        // The indicator and auto-scroll appear only with two or more banners; a single banner
        // stops any scroll left over from an earlier setup.
        if (apps.banners.size() > 1) {
            indicator.setVisibility(View.VISIBLE);
            indicator.setViewPager(bannerPager);
            startAutoScroll();
        } else {
            indicator.setVisibility(View.GONE);
            stopAutoScroll();
        }
    }

    /** Remembers the current data as the previous one and sets the new data. */
    final void setCurrentData(AppList apps) {
        previousData = currentData;
        currentData = apps;
    }

    private void loadGiftList() {
        GiftCallback callback = new GiftCallback() {
            @Override
            public void onGiftsLoaded(Map<String, Long> timestamps) {
                // A null map keeps the earlier timestamps but stops the update below.
                if (timestamps != null) {
                    giftTimestamps = timestamps;
                }
                // Stored timestamps are still used by the next applyData even when the views
                // aren't touched now.
                if (resumed == false || currentData == null || timestamps == null) {
                    return;
                }
                // If the list has not been applied yet, a full apply draws the badges as well.
                if (!dataLoaded) {
                    applyData(currentData);
                } else {
                    updateGiftBadges(currentData, timestamps);
                }
            }

            @Override
            public void onGiftsUpdated(Map<String, Long> timestamps) {
                if (timestamps != null) {
                    // Handled the same way as onGiftsLoaded.
                    giftTimestamps = timestamps;
                }
                if (resumed == false || currentData == null || timestamps == null) {
                    return;
                }
                if (!dataLoaded) {
                    applyData(currentData);
                } else {
                    updateGiftBadges(currentData, timestamps);
                }
            }
        };

        String url = getGiftListUrl();
        AppDataLoader.fetchGifts(url, getApplicationContext(), callback);
    }

    final void stopAutoScroll() {
        handler.removeCallbacks(autoScrollTask);
    }

    final void startAutoScroll() {
        // Returns early for a single page; the adapter must already be set, as setupBanner does
        // before calling this.
        if (bannerPager.getAdapter().getItemCount() == 1) {
            return;
        }
        // Removing first keeps only one pending task, so repeated calls never speed up the scroll.
        handler.removeCallbacks(autoScrollTask);
        handler.postDelayed(autoScrollTask, 3000);
    }

    private int getScreenWidth() {
        // Screen width
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

}
