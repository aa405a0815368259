/*
 * Holds one fixed integer resource id, colorResId, as a compile-time constant.
 */
package com.netease.permission;

public final class ColorIds {
	static public final int colorResId = 2131099959;
}
