/*
 * WeChat channel that posts to the timeline. It sets the timeline scene and its own icon and label
 * after the parent constructor has registered the app.
 */
package com.netease.ps.unisharer;

import android.content.Context;
import android.content.res.Resources;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public class WeChatTimelineChannel extends WeChatChannel {
	
	public WeChatTimelineChannel(Context context) {
		super(context);
		
		scene = SendMessageToWX.Req.WXSceneTimeline;
		final Resources res = context.getResources();
		icon = res.getDrawable(app.res.DrawableIds.wechatTimelineIcon);
		label = res.getString(app.res.StringIds.wechatTimelineLabel);
	}
}
