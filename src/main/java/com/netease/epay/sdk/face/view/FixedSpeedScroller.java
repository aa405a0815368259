/*
 * Ignores the duration each caller passes and always scrolls for the same time, whatever the
 * distance.
 */
package com.netease.epay.sdk.face.view;

import android.content.Context;
import android.widget.Scroller;

/**
 * A pager's scroller that turns every page in the same time.
 */
public class FixedSpeedScroller extends Scroller {
    /**
     * In milliseconds, the unit Scroller uses for durations.
     */
    private static final int DURATION = 300;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
