/*
 * Collects layout resource ids: two fixed integers and one read from the app's R class.
 */
package com.netease.permission;

public final class LayoutRes {
	static public final int dialogLayoutRes = 2131493265;
	static public final int secondaryLayoutRes = 2131493266;
	static public final int overlay = com.netease.mkey.R.layout.libpermission_overlay;
}
