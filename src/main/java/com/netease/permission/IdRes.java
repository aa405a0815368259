package com.netease.permission;

import com.netease.mkey.R;

/**
 * View ids of the permission layouts.
 */
public final class IdRes {
	static public final int cancelButton = R.id.cancelButton;
	static public final int close = R.id.close;
	static public final int confirmButton = R.id.confirmButton;
	static public final int content = R.id.content;
	static public final int contentLayout = R.id.contentLayout;
	static public final int dividerView = R.id.dividerView;
	static public final int footerLayout = R.id.footerLayout;
	static public final int frameContainer = R.id.frameContainer;
	static public final int iconView = R.id.iconView;
	static public final int leftLayout = R.id.leftLayout;
	static public final int messageView = R.id.messageView;
	static public final int secondaryLayout = R.id.secondaryLayout;
	static public final int tertiaryLayout = R.id.tertiaryLayout;
	static public final int title = R.id.title;
	static public final int titleView = R.id.titleView;
}
