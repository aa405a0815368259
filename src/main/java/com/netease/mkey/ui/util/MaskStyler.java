package com.netease.mkey.ui.util;

import android.view.View;

/**
 * Written from its callers (no copy stands in the tree): a list row's mask, its level kept on the
 * mask's background and shown over the row when above 0.
 */
public class MaskStyler {
    public static void setLevel(View mask, int level) {
        mask.getBackground().setLevel(level);
    }

    public static void apply(View mask, View itemView) {
        mask.setVisibility(mask.getBackground().getLevel() > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
