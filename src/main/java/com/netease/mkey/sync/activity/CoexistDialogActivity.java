/*
 * Both starters launch the same activity and differ only in the boolean "active" extra, which
 * onCreate reads to pick one of two dialogs. Without the extra, the not-activated dialog is handed
 * to SyncHelper and this class does nothing more. With it, a one-button tip is shown, and any
 * dismissal of that tip finishes the activity.
 */
package com.netease.mkey.sync.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.mkey.R;
import com.netease.mkey.activity.BaseActivity;
import com.netease.mkey.sync.SyncHelper;
import com.netease.mkey.widget.SyncTipsDialog;

/**
 * Written from its caller (GlRequestHelper): hosts the tip shown when the companion app asks
 * for the token while it is not active here, or asks to send one while it already is.
 */
public class CoexistDialogActivity extends BaseActivity {
    public static void startUploadNoActive(Activity activity) {
        activity.startActivity(new Intent(activity, CoexistDialogActivity.class));
    }

    public static void startAlreadyActive(Activity activity) {
        activity.startActivity(new Intent(activity, CoexistDialogActivity.class).putExtra("active", true));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaulting to false sends any launch that lacks the extra down the not-activated branch.
        if (!getIntent().getBooleanExtra("active", false)) {
            SyncHelper.showNotActivatedDialog(this, true);
            // The return keeps the already-active dialog from also being built and shown.
            return;
        }
        final SyncTipsDialog dialog = new SyncTipsDialog();
        dialog.setContent(getString(R.string.coexist_already_active));
        dialog.setButton(getString(R.string.dialog__ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Finishing here, rather than in the button listener, ends the activity on every path that
        // dismisses the dialog, the button's included.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        dialog.show(getFragmentManager(), "CoexistAlreadyActiveDialog");
    }
}
