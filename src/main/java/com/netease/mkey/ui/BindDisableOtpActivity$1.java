/*
 * Forwards each click on the submit button to BindDisableOtpActivity's submitListener, where the
 * input checks and the confirmation happen.
 */
package com.netease.mkey.ui;

import android.view.View;

class BindDisableOtpActivity$1 implements View.OnClickListener {
	final BindDisableOtpActivity activity;
	BindDisableOtpActivity$1(BindDisableOtpActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		   activity.submitListener.onClick(v);
	}

}
