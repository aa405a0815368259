/*
 * Sends the unbind request for an account, with the device id, off the main thread, then ends the
 * flow on the main thread according to the screen that started it. A failure shows the server's
 * message. On success the binding management screen refreshes its list and stays open, while any
 * other screen sets RESULT_OK and closes.
 */
package com.netease.mkey.ui;

import android.app.Activity;
import android.os.AsyncTask;

import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.DeviceInfo;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.ui.base.BaseActivity2;

/**
 * Written from its callers (no copy stands in the tree): unbinds an account; once done, the
 * management screen (an account without dynamic passwords) loads its list again, where the account
 * is gone, and the unbind screen (one with them) closes with RESULT_OK.
 */
class UnbindTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<String>> {
    private final BaseActivity2 activity;
    private final String urs;

    UnbindTask(BaseActivity2 activity, String urs) {
        this.activity = activity;
        this.urs = urs;
    }

    @Override
    protected DataStructure.ResultBuilder<String> doInBackground(Void... params) {
        return new ServerApi(activity).unbindUrs(DeviceInfo.fetchDeviceId(activity), urs);
    }

    @Override
    protected void onPostExecute(DataStructure.ResultBuilder<String> result) {
        // Nothing is shown on, or finished for, a screen that is already closing.
        if (activity.isFinishing()) {
            return;
        }
        if (!result.hasValue) {
            activity.dialogHelper.showMessage(result.message, "返回");
            return;
        }
        // The outcome depends on the screen's type: any caller other than the management screen
        // gets the close-with-result path.
        if (activity instanceof BindingManagementActivity) {
            ((BindingManagementActivity) activity).startRefreshTask();
            return;
        }
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
