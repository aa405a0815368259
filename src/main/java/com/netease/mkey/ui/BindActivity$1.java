/*
 * Forwards each click on the bind button to BindActivity's submitListener, where the input checks
 * and the bind request live.
 */
package com.netease.mkey.ui;

import android.view.View;

class BindActivity$1 implements View.OnClickListener {
	final BindActivity activity;
	BindActivity$1(BindActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		   activity.submitListener.onClick(v);
	}

}
