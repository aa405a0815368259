/*
 * Turns a millisecond interval into two display strings once, at construction.
 */
package com.netease.mkey.ui;

/**
 * Written from its callers (no copy stands in the tree): an ahead time (ms) as the action bar label
 * and as the popup's choice.
 */
class AheadTimeText {
    final String labelText;
    final String menuText;

    AheadTimeText(long interval) {
        // Integer division truncates: 90000 ms gives 1 minute, and any value under 60000 gives 0,
        // which selects the two fixed texts instead of ones that embed the minute count.
        long minutes = interval / 60000;
        labelText = minutes == 0 ? "准时" : "提前" + minutes + "分";
        menuText = minutes == 0 ? "活动开始时提醒" : "提前" + minutes + "分钟提醒";
    }
}
