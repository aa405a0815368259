/*
 * Shows the downloaded skins in a grid and lets the user choose or remove one through a context
 * menu. a(Bundle) sets up the handler, the Session and the chosen id, and the view-building a(...)
 * then reads the skin list from that Session, so that order is required. A SkinDownloadedEvent
 * only marks a refresh as pending; the list is reloaded once the page reports itself visible.
 * Choosing or removing a skin writes the chosen id back to the Session and posts SkinChangedEvent
 * or SkinRemovedEvent on the default EventBus.
 */
package com.netease.mkey.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.netease.mkey.R;
import com.netease.mkey.core.BaseEvent;
import com.netease.mkey.core.SkinChangedEvent;
import com.netease.mkey.core.SkinDownloadedEvent;
import com.netease.mkey.core.SkinRemovedEvent;
import com.netease.mkey.core.ThemeAnalyticsEvent;
import com.netease.mkey.core.ThemeColors;
import com.netease.mkey.ui.base.BaseFragment;
import com.netease.mkey.ui.util.Analytics;
import com.netease.mkey.ui.util.Session;
import com.netease.mkey.widget.ContextMenuBuilder;
import com.netease.mkey.widget.MenuItemListener;
import com.netease.mkey.widget.PageLifecycle;
import com.netease.ps.widget.DialogClickListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SkinDownloadedFragment extends BaseFragment implements PageLifecycle {

    /**
     * Replaced by a new list from the Session on each view creation and each reload, rather than
     * changed in place here.
     */
    ArrayList<ThemeColors> skins;
    Session skinManager;
    private Handler handler;
    DownloadedSkinAdapter adapter;
    /**
     * Local copy of the Session's chosen id, kept in step with the Session on choose and on
     * removal, where it falls back to 0.
     */
    long chosenSkinId;
    /**
     * Set only by a SkinDownloadedEvent and cleared only by reloadSkins.
     */
    private boolean pendingRefresh;
    private android.support.v7.widget.GridLayoutManager gridLayoutManager;

    @InjectView(R.id.skins)
    protected RecyclerView mSkinGrid;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =
                inflater.inflate(R.layout.fragment_skin_downloaded, container, false);
        ButterKnife.inject(this, view);
        // skinManager is assigned in a(Bundle); if this ran first it would throw a
        // NullPointerException.
        skins = skinManager.getDownloadedSkins();
        mSkinGrid.setHasFixedSize(true);
        // The column count is worked out once per view creation, so it does not follow later
        // changes to the display width.
        gridLayoutManager = new android.support.v7.widget.GridLayoutManager(k(), calcColumnCount());
        mSkinGrid.setLayoutManager(gridLayoutManager);
        adapter = new DownloadedSkinAdapter(this);
        mSkinGrid.setAdapter(adapter);
        return view;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        handler = new Handler();
        skinManager = Session.getInstance(k());
        chosenSkinId = Session.getInstance(k()).getChosenSkinId();
    }

    @Override
    public void onPageVisibilityChanged(boolean isVisible) {
        // Both conditions are needed: a visible page with nothing pending, or a pending refresh on
        // a hidden page, posts nothing. The reload runs 200 ms later on the handler made in
        // a(Bundle).
        if (isVisible && pendingRefresh) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadSkins();
                }
            }, 200);
        }
    }


    // Column count depends on the screen width in inches
    private int calcColumnCount() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        k().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Example: 1080 px wide at 480 dpi gives 2.25 inches, which fails the first test and
        // passes the second, so 3 columns.
        double widthInch = (double) displayMetrics.widthPixels / displayMetrics.densityDpi;
        if (widthInch < 2.2) {
            return 2;
        }
        if (widthInch < 3) {
            return 3;
        }
        if (widthInch < 5) {
            return 4;
        }
        return 5;
    }

    final void reloadSkins() {
        skins = skinManager.getDownloadedSkins();
        adapter.c();
        // Clearing here means further visibility changes do nothing until the next download event.
        pendingRefresh = false;
    }

    @Override
    public void onEvent(BaseEvent e) {
        super.onEvent(e);
        if (e instanceof SkinDownloadedEvent) {
            pendingRefresh = true;
        }
    }

    /**
     * Choose stores the id in both the field and the Session, calls c() on the adapter, announces
     * the change with a SkinChangedEvent, shows a toast and records analytics. Delete refuses id
     * 0, which confirmRemove treats as the default theme, and otherwise asks for confirmation.
     */
    private void showOperationMenu(final ThemeColors theme) {
        new ContextMenuBuilder(k()).setMenu(R.menu.skin_operation)
                .setListener(new MenuItemListener() {
                    @Override
                    public void onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.choose: {
                                chosenSkinId = theme.id;
                                Session.getInstance(k()).setChosenSkinId(theme.id);
                                adapter.c();
                                EventBus.getDefault().post(new SkinChangedEvent(theme));
                                showToast("设置主题成功");
                                Analytics.track(new ThemeAnalyticsEvent("Event_Choose_Theme", theme));
                                break;
                            }
                            case R.id.delete: {
                                if (theme.id == 0) {
                                    showToast("默认主题不能删除");
                                } else {
                                    confirmRemove(theme);
                                }
                                break;
                            }
                        }
                    }
                }).show();
    }

    /**
     * The removal runs only when the confirm button is pressed; the cancel button gets no
     * listener. Removing the chosen skin first resets the choice to 0 and posts the default theme,
     * so listeners are not left with a deleted skin as current. SkinUnDownloadedFragment.onEvent
     * turns the SkinRemovedEvent into a pending refresh of its own list.
     */
    private void confirmRemove(final ThemeColors theme) {
        dialogHelper.showConfirm("移除主题后，再次使用该主题需重新下载。是否确定移除？",
                "确定", new DialogClickListener() {
                    @Override
                    protected void onClicked(DialogInterface dialog, int which) {
                        Analytics.track(new ThemeAnalyticsEvent("Event_Remove_Theme", theme));
                        skinManager.deleteSkin(theme.id);
                        if (theme.id == chosenSkinId) {
                            chosenSkinId = 0;
                            Session.getInstance(k()).setChosenSkinId(0);
                            EventBus.getDefault().post(new SkinChangedEvent(ThemeColors.DEFAULT_THEME));
                            adapter.c();
                        }
                        adapter.removeSkin(theme);
                        EventBus.getDefault().post(new SkinRemovedEvent(theme.id));
                    }
                }, "取消", null, true);
    }
}
