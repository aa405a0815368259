/*
 * Static helpers for a list row's mask view: one sets the level of its background drawable, and
 * the other shows the mask and clears the row's background.
 */
package com.netease.mkey.ui.util;

import android.view.View;

/**
 * Written from its callers (no copy stands in the tree): a plain list row shows its mask and no
 * link background (the row view may have been a link row before); the mask's look is its
 * background's level (0 plain, 1 selected).
 */
public class MaskStyler {
	public static void setLevel(View mask, int level) {
		// The mask must have a background drawable, since getBackground() is used without a null
		// check.
		mask.getBackground().setLevel(level);
	}

	public static void apply(View mask, View row) {
		mask.setVisibility(View.VISIBLE);
		// Resource id 0 removes the row's background.
		row.setBackgroundResource(0);
	}
}
