/*
 * Shows one category tab of the game center as a list of apps, or the installed apps when the
 * category id is "installed". buildItems derives the rows from the shared game center info every
 * time the list is refreshed. Opening or resetting an app rebuilds the current list and posts an
 * event on the default EventBus, so the tabs on the other side of the installed/not installed
 * split rebuild too. The fragment stays registered with the bus from onCreate to onDestroy.
 */
package com.netease.mkey.gamecenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.mkey.R;
import com.netease.mkey.activity.GameCenterDetailsEkeyActivity;
import com.netease.mkey.gamecenter.applist.AppListAdapter;
import com.netease.mkey.gamecenter.download.AppDownloadManager;
import com.netease.mkey.setting.URLs;
import com.netease.mkey.util.ActivityHelper;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameCenterListFragment extends Fragment {

    /**
     * Set only by newInstance; while it is null, buildItems returns an empty list.
     */
    private DataStructure.GameCenterInfo gameCenterInfo;
    private String categoryId;
    private AppListAdapter adapter;

    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;


    /**
     * The category id is kept in arguments. The game center info is passed through a field, so a
     * fragment recreated by the system has null data and shows an empty list.
     */
    public static GameCenterListFragment newInstance(DataStructure.GameCenterInfo gameCenterInfo,
            String categoryId) {
        GameCenterListFragment f = new GameCenterListFragment();
        f.gameCenterInfo = gameCenterInfo;
        f.categoryId = categoryId;
        Bundle args = new Bundle();
        args.putString("category_id", categoryId);
        f.setArguments(args);
        return f;
    }

    /**
     * Posted by a category tab after an app is opened, and only the installed tab reacts to it.
     * The constructor keeps nothing, so subscribers learn only that a change happened.
     */
    public static class AppAddedEvent {
        public AppAddedEvent(DataStructure.AppInfo app) {
        }
    }

    /**
     * Posted by the installed tab after an app is reset; every category tab reacts by rebuilding.
     */
    public static class AppRemovedEvent {
        public AppRemovedEvent(DataStructure.AppInfo app) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the argument restores the category id when the system recreates the fragment.
        if (getArguments() != null) {
            categoryId = getArguments().getString("category_id");
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.gamecenter__fragment_game_list, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here, after the view is bound, so the RecyclerView exists when the adapter is
        // attached.
        adapter = new AppListAdapter();
        adapter.setItems(buildItems(categoryId));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter);

        adapter.setItemClickListener(new AppListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View v, DataStructure.AppInfo appInfo) {
                Intent intent = new Intent(getActivity(),
                        GameCenterDetailsEkeyActivity.class);
                intent.putExtra("app_info", appInfo);

                // The icon, title and label views of the tapped row are handed to the helper along
                // with the intent.
                ActivityHelper.startActivityWithViews(
                        getActivity(),
                        intent,
                        v.findViewById(R.id.app_icon),
                        v.findViewById(R.id.title),
                        v.findViewById(R.id.label_icon)
                );

            }

        });

        adapter.setOpenListener(new AppListAdapter.OnAppOpenListener() {

            @Override
            public void onOpen(int position, DataStructure.AppInfo appInfo) {
                // Opening an app from a category tab rebuilds that tab and notifies the installed
                // tab, which then rebuilds; the installed tab ignores opens.
                if (!categoryId.equals("installed")) {
                    adapter.setItems(buildItems(categoryId));
                    EventBus.getDefault().post(
                            new AppAddedEvent(appInfo));
                }
            }
        });

        adapter.setResetListener(new AppListAdapter.OnAppResetListener() {

            @Override
            public void onReset(int position, DataStructure.AppInfo appInfo) {
                // A reset on the installed tab rebuilds it and notifies the category tabs; resets
                // on category tabs are ignored here.
                if (categoryId.equals("installed")) {
                    adapter.setItems(buildItems(categoryId));
                    EventBus.getDefault().post(
                            new AppRemovedEvent(appInfo));
                }
            }
        });

        loadPlayTimes();
    }

    /**
     * Both the cached map and the fresh map from the gift list URL go to the adapter's downloaded
     * sizes; a null map leaves the adapter unchanged.
     */
    private void loadPlayTimes() {
        GameCenterCache.loadGiftList(URLs.giftListUrl, getActivity(), new GameCenterCache.GiftListCallback() {
            @Override
            public void onCachedGiftList(Map<String, Long> gifts) {
                if (gifts != null)
                    adapter.setDownloadedSizes(gifts);
            }

            @Override
            public void onFreshGiftList(Map<String, Long> gifts) {
                if (gifts != null)
                    adapter.setDownloadedSizes(gifts);
            }
        });
    }


    /**
     * The installed tab lists the installed apps, then the installed game tools, with no headers,
     * and saves their versions. A category tab walks its sections in order: the sync_games,
     * applications and game_tools sections each add a header and their uninstalled apps only when
     * they have at least one, and sections with other ids add nothing. Sync games are left out of
     * applications and game_tools, so none of them appears twice.
     */
    private ArrayList<AppListAdapter.ListItem> buildItems(String categoryId) {
        ArrayList<AppListAdapter.ListItem> items = new ArrayList<AppListAdapter.ListItem>();
        if (gameCenterInfo == null) return items;
        if (TextUtils.equals(categoryId, "installed")) {
            ArrayList<DataStructure.AppInfo> appAndGameTools = new ArrayList<DataStructure.AppInfo>();
            for (DataStructure.AppInfo appInfo : gameCenterInfo.apps) {
                if (appInfo.isInstalled) {
                    appAndGameTools.add(appInfo);
                    items.add(new AppListAdapter.AppItem(appInfo));
                }
            }
            for (DataStructure.AppInfo appInfo : gameCenterInfo.gameTools) {
                if (appInfo.isInstalled) {
                    appAndGameTools.add(appInfo);
                    items.add(new AppListAdapter.AppItem(appInfo));
                }
            }
            persistInstalledApps(appAndGameTools);
        } else {
            // An unknown category id yields an empty list.
            DataStructure.Category category = gameCenterInfo.findCategoryById(categoryId);
            if (category == null) return items;
            for (DataStructure.Section section : category.sections) {
                ArrayList<AppListAdapter.AppItem> sectionItems = new ArrayList<AppListAdapter.AppItem>();
                if (section.id.equals("sync_games")) {
                    // Sync games follow the order of the syncGames id list, without any category
                    // filter, and ids with no matching app are skipped.
                    for (String id : gameCenterInfo.syncGames) {
                        DataStructure.AppInfo appInfo = gameCenterInfo.findAppById(id);
                        if (appInfo == null) continue;
                        if (!appInfo.isInstalled) sectionItems.add(
                                new AppListAdapter.AppItem(appInfo));
                    }
                    // For sections [sync_games, applications], syncGames [a], and uninstalled apps
                    // a and b in this category, the rows are: sync header, a, applications header,
                    // b.
                    if (sectionItems.size() != 0) {
                        items.add(new AppListAdapter.HeaderItem(section.name));
                        items.addAll(sectionItems);
                    }
                } else if (section.id.equals("applications")) {
                    for (DataStructure.AppInfo appInfo : gameCenterInfo.apps) {
                        if (!appInfo.isInstalled && appInfo.category.equals(categoryId)) {
                            if (!gameCenterInfo.isSyncGame(appInfo.id))
                                sectionItems.add(new AppListAdapter.AppItem(appInfo));
                        }
                    }
                    if (sectionItems.size() != 0) {
                        items.add(new AppListAdapter.HeaderItem(section.name));
                        items.addAll(sectionItems);
                    }
                } else if (section.id.equals("game_tools")) {
                    for (DataStructure.AppInfo appInfo : gameCenterInfo.gameTools) {
                        if (!appInfo.isInstalled && appInfo.category.equals(categoryId)) {
                            if (!gameCenterInfo.isSyncGame(appInfo.id))
                                sectionItems.add(new AppListAdapter.AppItem(appInfo));
                        }
                    }
                    if (sectionItems.size() != 0) {
                        items.add(new AppListAdapter.HeaderItem(section.name));
                        items.addAll(sectionItems);
                    }
                }

            }

            // A category with no sections shows its uninstalled apps and then its uninstalled game
            // tools as one flat list without headers; sync games are not excluded in this case.
            if (category.sections.size() == 0) {
                for (DataStructure.AppInfo appInfo : gameCenterInfo.apps) {
                    if (!appInfo.isInstalled && appInfo.category.equals(categoryId)) {
                        items.add(new AppListAdapter.AppItem(appInfo));
                    }
                }
                for (DataStructure.AppInfo appInfo : gameCenterInfo.gameTools) {
                    if (!appInfo.isInstalled && appInfo.category.equals(categoryId)) {
                        items.add(new AppListAdapter.AppItem(appInfo));
                    }
                }
            }

        }

        return items;
    }

    /**
     * Saving runs on its own thread, so buildItems does not wait for the versions to be stored.
     */
    private void persistInstalledApps(final ArrayList<DataStructure.AppInfo> apps) {
        new Thread() {
            public void run() {
                GameCenterCache.saveAppVersions(getActivity(), apps);
            }
        }.start();
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Only the installed tab rebuilds, to pick up an app just opened on another tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppAddedEvent event) {
        if (categoryId.equals("installed")) {
            adapter.setItems(buildItems(categoryId));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The installed tab asks the download manager to look for apps that were uninstalled.
        if (categoryId.equals("installed")) {
            AppDownloadManager.getInstance(getActivity()).checkUninstalled();
        }
    }

    /**
     * Category tabs rebuild so an app reset on the installed tab shows up in them again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppRemovedEvent event) {
        if (!categoryId.equals("installed")) {
            adapter.setItems(buildItems(categoryId));
        }
    }

}
