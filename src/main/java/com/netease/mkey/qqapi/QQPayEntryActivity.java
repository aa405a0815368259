/*
 * Posts an empty QqPayResultEvent to the default EventBus and finishes at once, so it shows no
 * screen of its own; onDestroy only logs.
 */
package com.netease.mkey.qqapi;

import android.app.Activity;
import android.os.Bundle;

import com.netease.mkey.core.Logger;
import com.netease.mkey.core.QqPayResultEvent;

import org.greenrobot.eventbus.EventBus;

public class QQPayEntryActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.debug("onCreate()");
		EventBus.getDefault().post(new QqPayResultEvent());
		this.finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.debug("onDestroy()");
	}

}
