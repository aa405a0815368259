/*
 * Yixin channel with scene 0 and the session icon and label read from resources after
 * registration.
 */
package com.netease.ps.unisharer;

import android.content.Context;
import android.content.res.Resources;

public class YixinSessionChannel extends YixinChannel {
	
	public YixinSessionChannel(Context context) {
		super(context);
		
		scene = 0;
		final Resources res = context.getResources();
		icon = res.getDrawable(app.res.DrawableIds.yixinSessionIcon);
		label = res.getString(app.res.StringIds.yixinSessionLabel);
	}
}
