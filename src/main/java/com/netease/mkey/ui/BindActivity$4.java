/*
 * Checks the bind form when the bind button fires and, if all three inputs pass, starts BindTask.
 * The checks run in order: account, then password, then alias. The first failure shows its
 * validator's message through BindActivity.showMessageFor and stops, so later fields are not
 * checked.
 */
package com.netease.mkey.ui;

import android.view.View;

import com.netease.mkey.widget.EmailValidator;
import com.netease.mkey.widget.PasswordValidator;
import com.netease.mkey.widget.RemarkNameValidator;
import com.netease.ps.widget.ThrottledClickListener;

class BindActivity$4 extends ThrottledClickListener {
	final BindActivity activity;
	BindActivity$4(BindActivity activity){
		this.activity = activity;
	}
	@Override
	protected void onThrottledClick(View view) {
		// When the activity was given an account, the field is disabled and shows displayUrs, so
		// the value to bind is taken from account.urs instead of the text.
		String urs = activity.account != null ? activity.account.urs : activity.mUrsView.getText().toString();

		EmailValidator ursValidator = new EmailValidator();
		if (!ursValidator.validate(urs)){
			BindActivity.showMessageFor(activity, ursValidator.getErrorMessage(), "返回");
			return;
		}

		String password = activity.mPasswordView.getText().toString();
		PasswordValidator passwordValidator = new PasswordValidator("通行证密码");
		if (!passwordValidator.validate(password)){
			BindActivity.showMessageFor(activity, passwordValidator.getErrorMessage(), "返回");
			return;
		}

		String urs_alias = activity.mUrsAliasView.getText().toString();
		RemarkNameValidator aliasValidator = new RemarkNameValidator();
		if (!aliasValidator.validate(urs_alias)){
			BindActivity.showMessageFor(activity, aliasValidator.getErrorMessage(), "返回");
			return;
		}

		// Arguments go as account, alias, password in that order, each from its validator's
		// getValue(), plus the switch state; in enable-only mode the switch is on and hidden.
		new BindTask(activity, ursValidator.getValue(), aliasValidator.getValue(), passwordValidator.getValue(), activity.mEnableOtp.isChecked()).execute(new Void[0]);
	}

}
