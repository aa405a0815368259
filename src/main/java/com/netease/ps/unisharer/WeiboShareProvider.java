/*
 * Configures QqShareProvider2 with targetId 1, so shares use the second base URL of
 * QqShareUrlBuilder and ids ending in :1, with its own icon and label.
 */
package com.netease.ps.unisharer;

import android.app.Activity;
import android.content.res.Resources;

import app.share.res.ShareIcons;
import app.share.res.ShareStrings;

/**
 * 分享到QQ空间。
 * */
public class WeiboShareProvider extends QqShareProvider2 {

	public WeiboShareProvider(Activity activity) {
		super(activity);
		Resources res = activity.getResources();
		icon = res.getDrawable(ShareIcons.weiboIcon);
		label = res.getString(ShareStrings.weiboLabel);
		super.targetId = 1;
	}
	
}
