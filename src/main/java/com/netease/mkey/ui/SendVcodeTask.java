/*
 * Requests the bind SMS code for the activity's user name and session token, together with this
 * device's id, off the main thread. On failure it shows the message in a dialog, and the dialog's
 * skip choice follows the activity's canSkip. On success it disables the send button and starts
 * the countdown with the activity's timeout and tick interval.
 */
package com.netease.mkey.ui;

import android.os.AsyncTask;

import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.DeviceInfo;
import com.netease.mkey.core.ServerApi;

/**
 * Written from its caller (no copy stands in the tree): sends the bind's SMS code to the account's
 * mobile; once sent, the button waits out the resend countdown.
 */
class SendVcodeTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<String>> {
    private final BindSupplementActivity activity;

    SendVcodeTask(BindSupplementActivity activity) {
        this.activity = activity;
    }

    @Override
    protected DataStructure.ResultBuilder<String> doInBackground(Void... params) {
        return new ServerApi(activity).requestBindVcode(DeviceInfo.fetchDeviceId(activity), activity.userName, activity.sessionToken);
    }

    @Override
    protected void onPostExecute(DataStructure.ResultBuilder<String> result) {
        if (!result.hasValue) {
            activity.showDialog(result.message, "返回", null, activity.canSkip);
            return;
        }
        activity.mGetVCodeButton.setEnabled(false);
        activity.vcodeCountdown.start(activity.vcodeTimeoutMs, activity.tickIntervalMs);
    }
}
