package com.netease.mkey.ui;

import android.os.AsyncTask;

import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.DeviceInfo;
import com.netease.mkey.core.ServerApi;

/**
 * Written from its caller (no copy stands in the tree): unbinds an account without dynamic passwords;
 * once done, the management screen loads its list again, where the account is gone.
 */
class UnbindTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<String>> {
    private final BindingManagementActivity activity;
    private final String urs;

    UnbindTask(BindingManagementActivity activity, String urs) {
        this.activity = activity;
        this.urs = urs;
    }

    @Override
    protected DataStructure.ResultBuilder<String> doInBackground(Void... params) {
        return new ServerApi(activity).unbindUrs(DeviceInfo.fetchDeviceId(activity), urs);
    }

    @Override
    protected void onPostExecute(DataStructure.ResultBuilder<String> result) {
        if (activity.isFinishing()) {
            return;
        }
        if (!result.hasValue) {
            activity.dialogHelper.showMessage(result.message, "返回");
            return;
        }
        activity.startRefreshTask();
    }
}
