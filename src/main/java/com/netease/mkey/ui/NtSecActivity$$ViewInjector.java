/*
 * Binds NtSecActivity's views through ButterKnife. inject looks up the header background image
 * into mNavHeaderBg and gives each of the six navigation entries its own forwarding click
 * listener, while reset clears only the image field. The description passed to findRequiredView
 * names the field or method that the view is bound to.
 */
package com.netease.mkey.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.netease.mkey.R;

public class NtSecActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final NtSecActivity target, Object source) {
        target.mNavHeaderBg = (ImageView) finder.findRequiredView(source, R.id.nav_header_bg, "field 'mNavHeaderBg'");
        // One local is reused for all six lookups because each listener is attached right after
        // its view is found.
        View view;
        view = finder.findRequiredView(source, R.id.nav_game_center, "method 'onNavGameCenterClicked'");
        view.setOnClickListener(
            new NtSecActivity$$ViewInjector$1(target)
        );
        view = finder.findRequiredView(source, R.id.nav_calibrate, "method 'onNavCalibrateClicked'");
        view.setOnClickListener(
            new NtSecActivity$$ViewInjector$2(target)
        );
        view = finder.findRequiredView(source, R.id.nav_launch_pass, "method 'onNavLaunchPassClicked'");
        view.setOnClickListener(
            new NtSecActivity$$ViewInjector$3(target)
        );
        view = finder.findRequiredView(source, R.id.nav_ekey_sn, "method 'onNavEkeySnClicked'");
        view.setOnClickListener(
            new NtSecActivity$$ViewInjector$4(target)
        );
        view = finder.findRequiredView(source, R.id.nav_skin, "method 'onNavSkinClicked'");
        view.setOnClickListener(
            new NtSecActivity$$ViewInjector$5(target)
        );
        view = finder.findRequiredView(source, R.id.nav_about, "method 'onNavAboutClicked'");
        view.setOnClickListener(
            new NtSecActivity$$ViewInjector$6(target)
        );
    }

    /**
     * The click listeners stay on their views, because only the injected field is set back to
     * null.
     */
    public static void reset(NtSecActivity target) {
        target.mNavHeaderBg = null;
    }
}
