package com.netease.mkey.ui.util;

import android.view.View;

/**
 * Written from its caller (no copy stands in the tree): a plain list row shows its mask and no
 * link background (the row view may have been a link row before).
 */
public class MaskStyler {
	public static void apply(View mask, View row) {
		mask.setVisibility(View.VISIBLE);
		row.setBackgroundResource(0);
	}
}
