/*
 * WeChat channel that sends to a chat session. It sets its scene, icon and label after the parent
 * constructor has registered the app.
 */
package com.netease.ps.unisharer;

import android.content.Context;
import android.content.res.Resources;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public class WeChatSessionChannel extends WeChatChannel {
	
	public WeChatSessionChannel(Context context) {
		super(context);
		
		scene = SendMessageToWX.Req.WXSceneSession;
		final Resources res = context.getResources();
		icon = res.getDrawable(app.res.DrawableIds.wechatSessionIcon);
		label = res.getString(app.res.StringIds.wechatSessionLabel);
	}
}
