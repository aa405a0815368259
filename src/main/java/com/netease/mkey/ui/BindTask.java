/*
 * Sends the device id, account, password and dynamic-code choice off the main thread. The alias is
 * never sent to the server; it is written locally, and only after the server confirms the bind.
 */
package com.netease.mkey.ui;

import android.app.Activity;
import android.os.AsyncTask;

import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.DeviceInfo;
import com.netease.mkey.core.ServerApi;

/**
 * Written from its caller (no copy stands in the tree): binds the account to the token with its
 * password (and the dynamic code when asked); once bound, its alias is kept and the screen closes
 * with RESULT_OK.
 */
class BindTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<String>> {
    private final BindActivity activity;
    private final String urs;
    private final String alias;
    private final String password;
    private final boolean enableOtp;

    BindTask(BindActivity activity, String urs, String alias, String password, boolean enableOtp) {
        this.activity = activity;
        this.urs = urs;
        this.alias = alias;
        this.password = password;
        this.enableOtp = enableOtp;
    }

    @Override
    protected DataStructure.ResultBuilder<String> doInBackground(Void... params) {
        return new ServerApi(activity).bindUrs(DeviceInfo.fetchDeviceId(activity), urs, password, enableOtp);
    }

    @Override
    protected void onPostExecute(DataStructure.ResultBuilder<String> result) {
        if (!result.hasValue) {
            // On failure nothing is saved and the screen stays open, showing the server's message.
            BindActivity.showMessageFor(activity, result.message, "返回");
            return;
        }
        // The alias is written before RESULT_OK is set and the screen finishes, so it is already
        // stored when the result is delivered.
        activity.dataStore.saveUrsAlias(urs, alias);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
