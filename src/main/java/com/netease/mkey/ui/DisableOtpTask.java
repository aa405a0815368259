/*
 * Sends the device id, account and password off the main thread, with no progress shown. A failure
 * shows the server's message and keeps the screen; success sets RESULT_OK and finishes.
 */
package com.netease.mkey.ui;

import android.app.Activity;
import android.os.AsyncTask;

import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.DeviceInfo;
import com.netease.mkey.core.ServerApi;

/**
 * Written from its caller (no copy stands in the tree): turns the account's dynamic passwords off with
 * its password; once done, the screen closes with RESULT_OK.
 */
class DisableOtpTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<String>> {
    private final BindDisableOtpActivity activity;
    private final String urs;
    private final String password;

    DisableOtpTask(BindDisableOtpActivity activity, String urs, String password) {
        this.activity = activity;
        this.urs = urs;
        this.password = password;
    }

    @Override
    protected DataStructure.ResultBuilder<String> doInBackground(Void... params) {
        return new ServerApi(activity).disableOtp(DeviceInfo.fetchDeviceId(activity), urs, password);
    }

    @Override
    protected void onPostExecute(DataStructure.ResultBuilder<String> result) {
        if (!result.hasValue) {
            activity.dialogHelper.showMessage(result.message, "返回");
            return;
        }
        // Nothing is stored locally here; the caller learns of success only through the result
        // code.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
