/*
 * Throttled handler for the get-SMS-code button. While the resend countdown runs, it only reports
 * the wait time. Otherwise it requests a new code.
 */
package com.netease.mkey.ui;

import android.view.View;

import com.netease.ps.widget.ThrottledClickListener;

class ChangePasswordActivity$1  extends ThrottledClickListener
{
	final ChangePasswordActivity activity;

	ChangePasswordActivity$1(ChangePasswordActivity activity)
	{
		this.activity = activity;
	}

	@Override
	protected void onThrottledClick(View v) {
		
		if (activity.countdownTimer != null && activity.countdownTimer.isRunning()) {
			// Rounds to the nearest second, so 4600 ms remaining reads as 5.
			long seconds = (activity.countdownTimer.getRemaining() + 500) / 1000;
			activity.showToast(seconds + "秒后可再次获取验证码");
		} else {
			new GetSmsCodeTask(activity).execute();
		}
	}

}
