/*
 * Shows progress as soon as it is created and asks SyncHelper to fetch data for the request id
 * taken from its intent. All three callbacks dismiss the progress and finish the activity. On
 * success, the main screen is opened first.
 */
package com.netease.mkey.sync.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mkey.activity.BaseActivity;
import com.netease.mkey.sync.SyncHelper;

/**
 * Written from its caller (GlRequestHelper): takes the token's data that the companion app left
 * under the given id, then opens the main screen, or tells why it could not.
 */
public class CoexistReceiveActivity extends BaseActivity {
    public static void start(Activity activity, String requestId) {
        activity.startActivity(new Intent(activity, CoexistReceiveActivity.class).putExtra("request_id", requestId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showProgress("");
        SyncHelper.fetchSyncData(this, getIntent().getStringExtra("request_id"), new SyncHelper.DownloadCallback() {
            @Override
            public void onSuccess(String content) {
                dismissProgress();
                // The main screen is started before finish, while this activity still exists to
                // start it from.
                SyncHelper.openMainActivity(CoexistReceiveActivity.this);
                finish();
            }

            @Override
            public void onDownloadFailed(long code, String msg) {
                // A download failure is folded into the no-data path, so its code is dropped and
                // only its message is shown as a toast.
                onNoRemoteData(msg);
            }

            @Override
            public void onNoRemoteData(String msg) {
                dismissProgress();
                showToast(msg);
                finish();
            }
        });
    }
}
