/*
 * Configures QqShareProvider2 for targetId 0, the first base URL of QqShareUrlBuilder, with its
 * own icon and label from the share resources.
 */
package com.netease.ps.unisharer;

import android.app.Activity;
import android.content.res.Resources;

import app.share.res.ShareIcons;
import app.share.res.ShareStrings;

/**
 * 分享给QQ好友。
 * */
public class QqShareProvider extends QqShareProvider2 {

	public QqShareProvider(Activity activity) {
		super(activity);
		Resources res = activity.getResources();
		icon = res.getDrawable(ShareIcons.qqIcon);
		label = res.getString(ShareStrings.qqLabel);
		super.targetId = 0;
	}
	
}
