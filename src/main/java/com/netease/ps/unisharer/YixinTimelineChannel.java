/*
 * Yixin channel with scene 1 and the timeline icon and label read from resources after
 * registration.
 */
package com.netease.ps.unisharer;

import android.content.Context;
import android.content.res.Resources;

public class YixinTimelineChannel extends YixinChannel {
	
	public YixinTimelineChannel(Context context) {
		super(context);
		
		scene = 1;
		final Resources res = context.getResources();
		icon = res.getDrawable(app.res.DrawableIds.yixinTimelineIcon);
		label = res.getString(app.res.StringIds.yixinTimelineLabel);
	}
}
