/*
 * Brackets the cancel request with the activity's loading flag and its progress dialog. On success
 * it clears the store's sync toggle and rebuilds the activity.
 */
package com.netease.mkey.ui;

import android.os.AsyncTask;

import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.ServerApi;

/**
 * Written from its caller (no copy stands in the tree): cancels the pending change of mobile number;
 * the screen then shows the old number alone.
 */
class CancelMobileChangeTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<String>> {
	private final ChangeMobileNumPreActivity activity;
	private final String ekeyId;

	CancelMobileChangeTask(ChangeMobileNumPreActivity activity, String ekeyId) {
		this.activity = activity;
		this.ekeyId = ekeyId;
	}

	@Override
	protected void onPreExecute() {
		// loading stays true for the whole request and is cleared first thing in onPostExecute,
		// whatever the outcome.
		activity.loading = true;
		activity.showProgress("正在取消...");
	}

	@Override
	protected DataStructure.ResultBuilder<String> doInBackground(Void... params) {
		return new ServerApi(activity).cancelMobileChange(ekeyId);
	}

	@Override
	protected void onPostExecute(DataStructure.ResultBuilder<String> result) {
		activity.loading = false;
		activity.dismissProgress();
		if (!result.hasValue) {
			activity.dialogHelper.showMessage(result.message, "返回");
			return;
		}
		activity.dataStore.setSyncToggle(false);
		// recreate rebuilds the whole screen instead of updating its views here.
		activity.recreate();
	}
}
