/*
 * Asks the server about the pending mobile-number change for a token id, and keeps the activity's
 * loading flag set while the request runs. A reply with a time is saved as the sync time and
 * restarts the countdown. An empty reply turns the sync toggle off and recreates the screen. A
 * failure shows its message in a toast.
 */
package com.netease.mkey.ui;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.ServerApi;

/**
 * Written from its callers (no copy stands in the tree): asks the server about the pending change of
 * mobile number. The reply is the time (in seconds) it takes effect, or empty once no change is
 * pending; the screen then shows the stored state again.
 */
class QueryMobileChangeTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<String>> {
	private final ChangeMobileNumPreActivity activity;
	private final String ekeyId;

	QueryMobileChangeTask(ChangeMobileNumPreActivity activity, String ekeyId) {
		this.activity = activity;
		this.ekeyId = ekeyId;
	}

	@Override
	protected void onPreExecute() {
		// Set on the main thread before the request starts; onPostExecute clears it whatever the
		// outcome.
		activity.loading = true;
	}

	@Override
	protected DataStructure.ResultBuilder<String> doInBackground(Void... params) {
		return new ServerApi(activity).queryMobileChange(ekeyId);
	}

	@Override
	protected void onPostExecute(DataStructure.ResultBuilder<String> result) {
		activity.loading = false;
		if (!result.hasValue) {
			activity.showToast(result.message);
			return;
		}
		if (TextUtils.isEmpty(result.value)) {
			activity.dataStore.setSyncToggle(false);
			activity.recreate();
		} else {
			// The value is parsed as a decimal long, so a non-empty reply must be digits only.
			activity.dataStore.saveSyncTime(Long.valueOf(result.value));
			activity.refreshCountdown();
		}
	}
}
