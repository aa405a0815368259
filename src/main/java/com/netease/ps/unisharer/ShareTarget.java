/*
 * One selectable share destination: an id, a label, an icon, a sort priority field and the action
 * that performs the share.
 */
package com.netease.ps.unisharer;

import android.graphics.drawable.Drawable;

public abstract class ShareTarget {
	
	public float priority;
	
	public abstract String getId();

	public abstract String getLabel();

	public abstract Drawable getIcon();

	public abstract void share();
}
