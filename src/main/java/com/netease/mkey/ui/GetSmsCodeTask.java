/*
 * Requests the code using the store's user id and the activity's account id. On success, the
 * button's label is replaced by a once-a-second countdown and restored when the countdown ends.
 */
package com.netease.mkey.ui;

import android.os.AsyncTask;

import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.ServerApi;

import app.image2.CountdownTimer;

/**
 * Written from its caller (no copy stands in the tree): sends the SMS code for the password change
 * to the account's linked mobile; another may be asked for after 60 seconds.
 */
class GetSmsCodeTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<String>> {
	private final ChangePasswordActivity activity;

	GetSmsCodeTask(ChangePasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	protected DataStructure.ResultBuilder<String> doInBackground(Void... params) {
		return new ServerApi(activity).requestPasswordSmsCode(activity.dataStore.getUserId(), activity.account.accountId);
	}

	@Override
	protected void onPostExecute(DataStructure.ResultBuilder<String> result) {
		if (!result.hasValue) {
			activity.dialogHelper.showMessage(result.message, "返回");
			return;
		}
		// The label is captured before the countdown overwrites it, so onFinish can put it back.
		final CharSequence text = activity.mGetSmsCodeButton.getText();
		activity.countdownTimer = new CountdownTimer() {
			public void onTick() {
				// Adding 500 before the division rounds to the nearest second: 59400 ms shows 59,
				// and 59600 ms shows 60.
				activity.mGetSmsCodeButton.setText((getRemaining() + 500) / 1000 + "秒");
			}

			public void onStop() {
				// A stopped countdown restores the label exactly as a finished one does.
				onFinish();
			}

			public void onFinish() {
				activity.mGetSmsCodeButton.setText(text);
			}
		}.start(60000, 1000);
	}
}
