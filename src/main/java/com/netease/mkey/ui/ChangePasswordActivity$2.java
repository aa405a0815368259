/*
 * Throttled handler for the change-password button. It checks the inputs in a fixed order: SMS
 * code, account, new password, confirmation, and match. Each failure shows its own dialog and
 * stops. Only when every check passes does it log an analytics event and start ChangePasswordTask.
 */
package com.netease.mkey.ui;

import android.view.View;

import com.netease.mkey.core.AnalyticsEvent;
import com.netease.mkey.ui.util.Analytics;
import com.netease.mkey.widget.PasswordValidator;
import com.netease.mkey.widget.SmsCodeValidator;
import com.netease.ps.widget.ThrottledClickListener;

class ChangePasswordActivity$2 extends ThrottledClickListener
{
	final ChangePasswordActivity activity;

	ChangePasswordActivity$2(ChangePasswordActivity activity)
	{
		this.activity = activity;
	}

	@Override
	protected void onThrottledClick(View v) {
		String password = activity.mPasswordView.getText().toString();
		String passwordConfirm = activity.mPasswordConfirmView.getText()
				.toString();

		// The SMS code is checked before the account, so a bad code is reported even when the
		// account is blank.
		SmsCodeValidator smsCodeChecker = new SmsCodeValidator("短信验证码");
		if (!smsCodeChecker.validate(activity.mSmsCodeView.getText().toString())) {
			activity.dialogHelper.showMessage(smsCodeChecker.getErrorMessage(), "返回");
			return;
		}

		String urs = activity.mUrsView.getText().toString().trim();
		// The trimmed account must exactly equal one of the names passed in with the intent.
		if (!urs.equals("")) {

			// validate
			boolean found = false;
			for (String accountName : activity.accountNames) {
				if (urs.equals(accountName)) {
					found = true;
					break;
				}
			}

			if (!found) {
				activity.dialogHelper.showMessage("通行证帐号填写错误，请重新填写！",
						"返回");
				return;
			}
			PasswordValidator passwordChecker = new PasswordValidator("新密码");
			if (!passwordChecker.validate(password)) {
				activity.dialogHelper.showMessage(passwordChecker.getErrorMessage(), "返回");
				return;
			}

			// An empty confirmation gets its own message before the mismatch check.
			if (passwordConfirm.length() == 0) {
				activity.dialogHelper.showMessage("请再次填写新密码以确认", "返回");
				return;
			}

			if (!password.equals(passwordConfirm)) {
				activity.dialogHelper.showMessage("两次输入的密码不一致", "返回");
				return;
			}

			// The event is recorded when the request is sent, not when it succeeds.
			Analytics.track(new AnalyticsEvent(
					"Event_ChangedPassword", null));

			// Only validated values are sent: the checked SMS code and password.
			new ChangePasswordTask(
					activity, urs, smsCodeChecker.getValue(),
					passwordChecker.getValue()).execute();

		} else {
			activity.dialogHelper.showMessage("请填写通行证帐号！", "返回");
		}

	}
	
}
