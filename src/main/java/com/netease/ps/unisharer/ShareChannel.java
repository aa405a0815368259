/*
 * Defines a share source: accepts() tests a resolved activity, and createTarget() turns content
 * plus that activity into a ShareTarget.
 */
package com.netease.ps.unisharer;

import android.content.pm.ResolveInfo;

public abstract class ShareChannel {
	public abstract boolean accepts(ResolveInfo resolveInfo);
	public abstract ShareTarget createTarget(ShareContent content, ResolveInfo resolveInfo);
}
