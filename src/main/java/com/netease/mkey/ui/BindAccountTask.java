/*
 * Runs the bind call on a worker thread, using the activity's user name and session token together
 * with the three proof values. Back on the main thread, it either shows the server's message or
 * ends the activity with a result.
 */
package com.netease.mkey.ui;

import android.app.Activity;
import android.os.AsyncTask;

import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.DeviceInfo;
import com.netease.mkey.core.ServerApi;

/**
 * Written from its caller (no copy stands in the tree): binds the account with the proof the bind
 * asked for (the inputs not asked for are null); once bound, the screen closes with RESULT_OK.
 */
class BindAccountTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<String>> {
    private final BindSupplementActivity activity;
    private final String vcode;
    private final String serial;
    private final String otp;

    BindAccountTask(BindSupplementActivity activity, String vcode, String serial, String otp) {
        this.activity = activity;
        this.vcode = vcode;
        this.serial = serial;
        this.otp = otp;
    }

    @Override
    protected DataStructure.ResultBuilder<String> doInBackground(Void... params) {
        // The device id is fetched on the worker thread, beside the network call, rather than on
        // the main thread.
        return new ServerApi(activity).bindUrs(DeviceInfo.fetchDeviceId(activity), activity.userName, activity.sessionToken,
                vcode, serial, otp);
    }

    @Override
    protected void onPostExecute(DataStructure.ResultBuilder<String> result) {
        if (!result.hasValue) {
            // The activity's canSkip flag is the error dialog's last argument. The screen stays
            // open, so the task can be run again.
            activity.showDialog(result.message, "返回", null, activity.canSkip);
            return;
        }
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
