/*
 * Exposes three fixed integer resource ids and a popup animation style id read from the app's R
 * class.
 */
package com.netease.permission;

public final class StyleRes {
	static public final int firstStringRes = 2131886849;

	static public final int secondStringRes = 2131886850;

	static public final int thirdStringRes = 2131886851;

	static public final int popup_animation = com.netease.mkey.R.style.PermissionPopupAnimation;
}
