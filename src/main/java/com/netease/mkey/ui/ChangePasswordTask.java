/*
 * Wraps the password change in a progress dialog. The request carries the store's user id together
 * with the account, the SMS code and the new password.
 */
package com.netease.mkey.ui;

import android.app.Activity;
import android.os.AsyncTask;

import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.ServerApi;

/**
 * Written from its caller (no copy stands in the tree): changes the account's password with the SMS
 * code; once changed, the screen closes with RESULT_OK.
 */
class ChangePasswordTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<String>> {
	private final ChangePasswordActivity activity;
	private final String urs;
	private final String smsCode;
	private final String password;

	ChangePasswordTask(ChangePasswordActivity activity, String urs, String smsCode, String password) {
		this.activity = activity;
		this.urs = urs;
		this.smsCode = smsCode;
		this.password = password;
	}

	@Override
	protected void onPreExecute() {
		activity.showProgress("正在修改密码...");
	}

	@Override
	protected DataStructure.ResultBuilder<String> doInBackground(Void... params) {
		return new ServerApi(activity).changePassword(activity.dataStore.getUserId(), urs, smsCode, password);
	}

	@Override
	protected void onPostExecute(DataStructure.ResultBuilder<String> result) {
		// The progress closes before either outcome is handled, so a failure leaves a usable
		// screen under the message dialog.
		activity.dismissProgress();
		if (!result.hasValue) {
			activity.dialogHelper.showMessage(result.message, "返回");
			return;
		}
		// The toast is shown before finish, and a toast stays visible after its activity closes.
		activity.showToast("密码修改成功");
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
