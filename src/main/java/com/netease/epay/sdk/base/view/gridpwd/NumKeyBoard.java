/*
 * Stores one confirm listener and an attached flag that onAttachedToWindow sets and
 * onDetachedFromWindow clears.
 */
package com.netease.epay.sdk.base.view.gridpwd;

import android.view.View;

/**
 * The SDK's number keyboard of an input: its confirm key goes to the listener while the input is
 * on screen.
 */
public class NumKeyBoard {
    private View.OnClickListener confirmListener;
    private boolean attached;

    public void addInputComfirmListener(View.OnClickListener listener) {
        // A later call replaces the earlier listener.
        confirmListener = listener;
    }

    public void onAttachedToWindow() {
        attached = true;
    }

    public void onDetachedFromWindow() {
        attached = false;
    }
}
