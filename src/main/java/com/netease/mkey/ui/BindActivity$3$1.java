/*
 * Handles the second button of the OTP warning by turning the switch back on. That fires
 * BindActivity$3 with true, which shows nothing, so the dialog does not reopen.
 */
package com.netease.mkey.ui;

import android.content.DialogInterface;

class BindActivity$3$1 implements DialogInterface.OnClickListener {
	final BindActivity$3 owner;
	BindActivity$3$1(BindActivity$3 owner){
		this.owner = owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.activity.mEnableOtp.setChecked(true);
	}
}
