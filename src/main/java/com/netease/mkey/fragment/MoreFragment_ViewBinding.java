/*
 * Connects a MoreFragment to its layout. The constructor resolves each bound view by id, stores
 * the four view fields the fragment declares, and wires debounced click listeners on nine nav rows
 * to the fragment's matching handler methods. unbind clears those fields, detaches all nine
 * listeners, and may be called only once, because a cleared target makes a second call throw. The
 * viewSource fields exist only so that unbind can reach the clickable views, most of which have no
 * field of their own in the fragment.
 */
package com.netease.mkey.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.mkey.R;

public class MoreFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, and null afterwards as the marker of a cleared
     * binding.
     */
    private MoreFragment target;

    private View viewSource;
    private View viewSource2;
    private View viewSource3;
    private View viewSource4;
    private View viewSource5;
    private View viewSource6;
    private View viewSource7;
    private View viewSource8;
    private View viewSource9;

    public MoreFragment_ViewBinding(final MoreFragment target, View source) {
        this.target = target;

        View view;
        target.mAccountAppealView = Utils.findRequiredViewAsType(source, R.id.nav_appeal_title, "field 'mAccountAppealView'", TextView.class);
        target.mNewGameView = Utils.findRequiredViewAsType(source, R.id.icon_new_game, "field 'mNewGameView'", ImageView.class);
        // The sync row is both a field and a click target, so it is fetched once as a plain View
        // and then cast.
        view = Utils.findRequiredView(source, R.id.nav_ds_mkey_sync, "field 'mNavDsMkeySyncLayout' and method 'onNavDsMkeySyncClicked'");
        // castView throws with the field description if the view found is not a RelativeLayout, so
        // a layout change to that row's type fails at bind time.
        target.mNavDsMkeySyncLayout = Utils.castView(view, R.id.nav_ds_mkey_sync, "field 'mNavDsMkeySyncLayout'", RelativeLayout.class);
        viewSource = view;
        // Debounced like every listener here, so a fast double tap does not start two sync flows.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNavDsMkeySyncClicked();
            }
        });
        target.mGameCenterLayout = Utils.findRequiredViewAsType(source, R.id.layout_game_center, "field 'mGameCenterLayout'", LinearLayout.class);
        // Rows bound only to a method keep their view solely in a viewSource field so that unbind
        // can detach the listener later.
        view = Utils.findRequiredView(source, R.id.nav_game_center2, "method 'onNavGameCenter2Clicked'");
        viewSource2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNavGameCenter2Clicked();
            }
        });
        // The two game center rows each get their own listener and call different fragment
        // handlers.
        view = Utils.findRequiredView(source, R.id.nav_game_center, "method 'onNavGameCenterClicked'");
        viewSource3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNavGameCenterClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.nav_calibrate, "method 'onNavCalibrateClicked'");
        viewSource4 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNavCalibrateClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.nav_launch_pass, "method 'onNavLaunchPassClicked'");
        viewSource5 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNavLaunchPassClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.nav_ekey_sn, "method 'onNavEkeySnClicked'");
        viewSource6 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNavEkeySnClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.nav_skin, "method 'onNavSkinClicked'");
        viewSource7 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNavSkinClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.nav_change_mobile, "method 'onNavChangeMobileClicked'");
        viewSource8 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNavChangeMobileClicked();
            }
        });
        // The last of the nine listeners; each registration here must have a matching detach in
        // unbind.
        view = Utils.findRequiredView(source, R.id.nav_about, "method 'onNavAboutClicked'");
        viewSource9 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNavAboutClicked();
            }
        });
    }

    @Override
    public void unbind() {
        MoreFragment target = this.target;
        // A repeated unbind fails fast instead of clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields lets the discarded view hierarchy be released while the fragment
        // lives on.
        target.mAccountAppealView = null;
        target.mNewGameView = null;
        target.mNavDsMkeySyncLayout = null;
        target.mGameCenterLayout = null;

        // Removing each listener releases the anonymous class's captured fragment reference that
        // the view would otherwise keep.
        viewSource.setOnClickListener(null);
        viewSource = null;
        viewSource2.setOnClickListener(null);
        viewSource2 = null;
        viewSource3.setOnClickListener(null);
        viewSource3 = null;
        viewSource4.setOnClickListener(null);
        viewSource4 = null;
        viewSource5.setOnClickListener(null);
        viewSource5 = null;
        viewSource6.setOnClickListener(null);
        viewSource6 = null;
        viewSource7.setOnClickListener(null);
        viewSource7 = null;
        viewSource8.setOnClickListener(null);
        viewSource8 = null;
        viewSource9.setOnClickListener(null);
        viewSource9 = null;
    }
}
