/*
 * Watches the OTP switch and, only when it is turned off, shows a warning built from HTML with red
 * highlights.
 */
package com.netease.mkey.ui;

import android.text.Html;
import android.widget.CompoundButton;

class BindActivity$3 implements CompoundButton.OnCheckedChangeListener {
	final BindActivity activity;
	BindActivity$3(BindActivity activity){
		this.activity = activity;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Turning the switch on needs no warning, so checked events are ignored; this also keeps
		// BindActivity$3$1's setChecked(true) from reopening the dialog.
		if (!isChecked){
			// The first button has no listener, so the switch stays off; the second button runs
			// BindActivity$3$1, which switches it back on.
			activity.dialogHelper.showMessageWithButtons(Html.fromHtml("不开启动态密码验证，将<font color=\"#FF0000\">不能</font>用本将军令密保<font color=\"#FF0000\">登录藏宝阁</font>及领取相应<font color=\"#FF0000\">游戏奖励</font>等。"),
					"我知道了",  null,   "重新考虑下",  new BindActivity$3$1(this), false);
		}
	}


}
