package com.netease.mkey.ui;

import com.netease.ps.gamecenter.GameCenterCallback;

/**
 * Receives the game center data result. It shows the game center badge if new games were reported
 * and hides it otherwise, then starts a timer that refreshes the toolbar navigation icon from the
 * badges.
 */
class NtSecActivity$5 implements GameCenterCallback {
    final NtSecActivity activity;

    NtSecActivity$5(NtSecActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean hasNewGame) {
        if (hasNewGame) {
            activity.gameCenterBadge.show();
        } else {
            activity.gameCenterBadge.hide();
        }
        activity.startNavIconTimer();
    }
}
