/*
 * Shows the skins not yet downloaded in a grid sized the same way as the downloaded tab. Each view
 * creation loads the list from the Session and then starts a FetchSkinsTask given this fragment. A
 * SkinRemovedEvent marks the list stale, and it is reloaded from the Session 200 ms after the page
 * next reports itself visible. a(Bundle) must run before the view is built, since that is where
 * skinManager is set.
 */
package com.netease.mkey.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.netease.mkey.R;
import com.netease.mkey.core.BaseEvent;
import com.netease.mkey.core.SkinRemovedEvent;
import com.netease.mkey.core.ThemeColors;
import com.netease.mkey.ui.base.BaseFragment;
import com.netease.mkey.ui.util.Session;
import com.netease.mkey.widget.PageLifecycle;

import java.util.ArrayList;

public class SkinUnDownloadedFragment extends BaseFragment implements PageLifecycle {

    ArrayList<ThemeColors> skins;
    Session skinManager;
    Handler handler;
    /**
     * Set only by a SkinRemovedEvent, cleared only by reloadSkins.
     */
    private boolean pendingRefresh;
    private android.support.v7.widget.GridLayoutManager gridLayoutManager;
    private RecyclerView.Adapter adapter;

    @InjectView(R.id.skins)
    protected RecyclerView mSkinGrid;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =
                inflater.inflate(R.layout.fragment_skin_undownloaded, container, false);
        ButterKnife.inject(this, view);
        skins = skinManager.getUnDownloadedSkins();
        mSkinGrid.setHasFixedSize(true);
        gridLayoutManager = new android.support.v7.widget.GridLayoutManager(k(), calcColumnCount());
        mSkinGrid.setLayoutManager(gridLayoutManager);
        adapter = new UnDownloadedSkinAdapter(this);
        mSkinGrid.setAdapter(adapter);
        // Started every time the view is built, after the adapter is attached to the grid.
        new FetchSkinsTask(this).execute();
        return view;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        handler = new Handler();
        skinManager = Session.getInstance(k());
    }

    @Override
    public void onPageVisibilityChanged(boolean isVisible) {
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
        // Example: 1600 px at 240 dpi is about 6.67 inches, past every threshold, so 5 columns.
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
        skins = skinManager.getUnDownloadedSkins();
        adapter.c();
        pendingRefresh = false;
    }

    @Override
    public void onEvent(BaseEvent e) {
        super.onEvent(e);
        if (e instanceof SkinRemovedEvent) {
            pendingRefresh = true;
        }
    }

    /**
     * Matches on id, not on the same object, and stops at the first match. Example: ids [3, 5, 8]
     * and id 5 give index 1, the list becomes [3, 8] and the adapter gets c(1) then a(1, 2). No
     * match leaves both the list and the adapter untouched.
     */
    private void removeSkin(ThemeColors skin) {
        int index = -1;
        for (int i = 0; i < skins.size(); i++) {
            if (skins.get(i).id == skin.id) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            skins.remove(index);
            adapter.c(index);
            adapter.a(index, skins.size());
        }
    }
}
