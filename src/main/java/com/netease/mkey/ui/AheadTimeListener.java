/*
 * Callback that carries the chosen lead time as a whole number of minutes.
 */
package com.netease.mkey.ui;

/**
 * Written from its callers (no copy stands in the tree): told the minutes chosen in the ahead-time popup.
 */
interface AheadTimeListener {
    void onAheadTimeChanged(long minutes);
}
