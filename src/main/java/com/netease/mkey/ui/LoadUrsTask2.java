/*
 * Fetches the account store on a worker thread through a ServerApi that carries the stored time
 * offset, turning an ApiException into an error result. On the main thread, a finishing activity
 * is left alone and an error shows its message. A value is stored on the activity and then passed
 * to its two refresh hooks.
 */
package com.netease.mkey.ui;

import android.os.AsyncTask;

import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.ServerApi;

/**
 * Written from its caller (no copy stands in the tree): loads the bound accounts from the server into
 * the management screen; a list that came is fresh, so the store's refresh flag goes off.
 */
class LoadUrsTask2 extends AsyncTask<Void, Void, DataStructure.ResultBuilder<DataStructure.CredentialStore>> {
    private final BindingManagementActivity activity;

    LoadUrsTask2(BindingManagementActivity activity) {
        this.activity = activity;
    }

    @Override
    protected DataStructure.ResultBuilder<DataStructure.CredentialStore> doInBackground(Void... params) {
        DataStructure.ResultBuilder<DataStructure.CredentialStore> result = new DataStructure.ResultBuilder<>();
        try {
            return result.setValue(new ServerApi(activity, activity.dataStore.getServerTimeOffset())
                    .fetchNotificationConfig(activity.dataStore.getUserId()));
        } catch (ServerApi.ApiException e) {
            // Only ApiException becomes an error result; this block catches nothing else.
            return result.setError(e.getCode(), e.getErrorMessage());
        }
    }

    @Override
    protected void onPostExecute(DataStructure.ResultBuilder<DataStructure.CredentialStore> result) {
        if (activity.isFinishing()) {
            return;
        }
        if (!result.hasValue) {
            // On error the refresh flag keeps its current value, because setRefreshing(false) is
            // reached only on success.
            activity.dialogHelper.showMessage(result.message, "返回");
            return;
        }
        activity.setRefreshing(false);
        // The field is set before onUrsListLoaded and updateViews run, so both see the new list.
        activity.ursList = result.value;
        activity.onUrsListLoaded(result.value);
        activity.updateViews();
    }
}
