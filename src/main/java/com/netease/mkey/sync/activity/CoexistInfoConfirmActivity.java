/*
 * A confirm dialog opens the flow: OK starts an upload through SyncHelper with this activity as
 * the callback, and cancel just finishes. The four UploadCallback methods end the flow. Success
 * hands the returned url to GlLauncher and finishes. A warning shows a restart dialog and keeps
 * the activity open. An error or failure shows a toast and finishes.
 */
package com.netease.mkey.sync.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.mkey.R;
import com.netease.mkey.activity.BaseActivity;
import com.netease.mkey.sync.GlLauncher;
import com.netease.mkey.sync.SyncHelper;
import com.netease.mkey.util.RestartErrorHelper;
import com.netease.mkey.widget.SyncTipsDialog;

/**
 * Written from its caller (GlRequestHelper): asks before the token's data is left for the
 * companion app, uploads it and hands the companion app the id to take it by.
 */
public class CoexistInfoConfirmActivity extends BaseActivity implements SyncHelper.UploadCallback {
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, CoexistInfoConfirmActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SyncTipsDialog dialog = new SyncTipsDialog();
        dialog.setContent(getString(R.string.sure_to_sync_to_gl));
        dialog.setButton(getString(R.string.dialog__ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // This progress is closed by whichever upload callback arrives, which is why every
                // callback path starts with dismissProgress.
                showProgress("");
                // The current time in milliseconds, as a string, is the upload's third argument,
                // so each confirmation passes a different value.
                SyncHelper.uploadData(CoexistInfoConfirmActivity.this, CoexistInfoConfirmActivity.this,
                        String.valueOf(System.currentTimeMillis()));
            }
        });
        dialog.setSubAction(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show(getFragmentManager(), "CoexistConfirmDialog");
    }

    @Override
    public void onUploadSuccess(String url) {
        dismissProgress();
        GlLauncher.syncTokenToGl(this, url);
        finish();
    }

    @Override
    public void onUploadWarning(String message) {
        dismissProgress();
        // Unlike the other outcomes, this one does not finish; the activity stays under the
        // restart dialog.
        RestartErrorHelper.showRestartDialog(this, message);
    }

    @Override
    public void onUploadError(String message) {
        // Errors reuse the failure path with code -1; onUploadFailed shows only the message and
        // never reads the code.
        onUploadFailed(-1, message);
    }

    @Override
    public void onUploadFailed(long code, String message) {
        dismissProgress();
        showToast(message);
        finish();
    }
}
