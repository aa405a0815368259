/*
 * Click listener that passes a click on to onSingleClick only if more than 500 ms have passed
 * since the last click it passed on; clicks in between are dropped.
 */
package com.netease.mkey.util;

import android.view.View;

public abstract class DebouncedClickListener implements  View.OnClickListener {
    /**
     * Starting at -1 lets the first click through.
     */
    private long lastClickTime = -1;
    private int debounceInterval = 500;

    public abstract void onSingleClick(View v);

    @Override
    public void onClick(View view) {
        long currentTimestamp= System.currentTimeMillis();
        if (currentTimestamp - lastClickTime > debounceInterval){
            onSingleClick(view);
            lastClickTime = currentTimestamp;
        }
    }
}
