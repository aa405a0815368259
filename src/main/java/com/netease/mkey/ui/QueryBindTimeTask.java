/*
 * Runs the bind-time query for one account off the main thread. Back on the main thread it shows
 * either the server's message in a dialog or the bind-time dialog with the bind date and the whole
 * days since. A result that arrives while the screen is finishing is dropped.
 */
package com.netease.mkey.ui;

import android.os.AsyncTask;

import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.ServerApi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Written from its caller (no copy stands in the tree): asks when the account was bound and shows the
 * date and the days since in the bind-time dialog.
 */
class QueryBindTimeTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<Long>> {
    private final BindingManagementActivity activity;
    private final String token;
    private final String urs;

    QueryBindTimeTask(BindingManagementActivity activity, String token, String urs) {
        this.activity = activity;
        this.token = token;
        this.urs = urs;
    }

    @Override
    protected DataStructure.ResultBuilder<Long> doInBackground(Void... params) {
        return new ServerApi(activity).queryBindTime(token, urs);
    }

    @Override
    protected void onPostExecute(DataStructure.ResultBuilder<Long> result) {
        // Once the screen is closing, the result has no screen left to show on, so nothing is
        // displayed.
        if (activity.isFinishing()) {
            return;
        }
        if (!result.hasValue) {
            activity.dialogHelper.showMessage(result.message, "返回");
            return;
        }
        // SimpleDateFormat uses the device's default time zone, so the date is the local calendar
        // day; Locale.CHINA affects only the format symbols.
        String bindDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(result.value));
        // result.value is epoch milliseconds, as new Date reads it; 86400000 ms is one day and the
        // integer division truncates, so a bind 36 hours ago gives 1 day.
        int bindDays = (int) ((System.currentTimeMillis() - result.value) / 86400000L);
        BindingManagementActivity.BindTimeDialogFragment.newInstance(urs, bindDate, bindDays)
                .show(activity.getSupportFragmentManager(), "bind_time");
    }
}
