/*
 * Shows a non-cancellable progress dialog, then queries the server through a ServerApi built with
 * the offset currently stored. OtpLib.secondsSince turns the returned server time into the new
 * offset, which is saved. The dialog lives in the activity's timer field, which onPostExecute also
 * uses as its guard.
 */
package com.netease.mkey.ui;

import android.os.AsyncTask;

import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.core.OtpLib;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.widget.MessageDialogFragment;

/**
 * Asks the server for its time (the argument is the device id) and stores the clock offset.
 */
class CalibrateTimeTask extends AsyncTask<String, Void, DataStructure.ResultBuilder<Long>> {
    private final CalibrateActivity activity;

    CalibrateTimeTask(CalibrateActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.timer = MessageDialogFragment.newInstanceDefaultStyle(R.layout.dialog_progress, R.id.text, "校准中，请稍候……", false);
        activity.timer.show(activity.getSupportFragmentManager(), "progress_dialog");
    }

    @Override
    protected DataStructure.ResultBuilder<Long> doInBackground(String... deviceId) {
        EkeyDb database = AppHolder.getApp().getDatabase();
        DataStructure.ResultBuilder<Long> b = new DataStructure.ResultBuilder<>();
        try {
            // Only the first argument is read, so execute must be given the device id. The offset
            // is saved only after the request returns, so a failed request leaves the stored value
            // unchanged.
            long offset = OtpLib.secondsSince(new ServerApi(activity, database.getServerTimeOffset()).requestServerTime(deviceId[0]));
            database.setServerTimeOffset(offset);
            b.setValue(offset);
        } catch (ServerApi.ApiException e) {
            // Only ApiException becomes an error result; this block catches nothing else.
            b.setError(e.getCode(), e.getErrorMessage());
        }
        return b;
    }

    @Override
    protected void onPostExecute(DataStructure.ResultBuilder<Long> result) {
        // If the field was cleared after onPreExecute set it, the result is dropped without any
        // message.
        if (activity.timer == null) {
            return;
        }
        // Dismissal tolerates state loss, because the result may arrive after the activity has
        // saved its state.
        activity.timer.dismissAllowingStateLoss();
        activity.timer = null;
        activity.showMessage(result.hasValue ? "时间已经成功校准" : result.message);
    }
}
