package com.netease.mkey.ui;

import com.netease.mkey.R;
import com.netease.ps.widget.PollingTimer;

/**
 * Polling timer that keeps the toolbar's navigation icon in step with the drawer badges. Each tick
 * shows the marked menu icon if the about or game center badge is visible, and the plain icon if
 * not.
 */
class NtSecActivity$6 extends PollingTimer {
    final NtSecActivity activity;

    /**
     * t and i go to PollingTimer unchanged; every caller shown passes 10 and 10000.
     */
    NtSecActivity$6(NtSecActivity activity, long t, long i) {
        super(t, i);
        this.activity = activity;
    }

    @Override
    public boolean shouldRun() {
        return activity.toolbar != null;
    }

    @Override
    public void onTick() {
        if (activity.aboutBadge.isShown() || activity.gameCenterBadge.isShown()) {
            activity.toolbar.setNavigationIcon(R.drawable.ic_menu_with_new);
        } else {
            activity.toolbar.setNavigationIcon(R.drawable.ic_menu);
        }
    }
}
