/*
 * Filters widget launches. On resume it either forwards to StarterActivity in a new task with
 * activities above it cleared, or it just finishes. A relaunch from recent tasks restarts
 * StarterActivity only if this activity is the task root. An intent with the QR login widget
 * action is forwarded with that action, and every other intent is dropped.
 */
package com.netease.mkey.ui;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mkey.activity.StarterActivity;
import com.netease.mkey.ui.base.BaseActivity3;

/**
 * Act as a proxy to filter out invalid incomming intents. If all verfication succeed, it would start the StarterActivity
 */
public class OtpWidgetLaunchHelperActivity extends BaseActivity3 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before the base onCreate call, so that call already sees false.
        starting = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Intent widgetIntent = getIntent();
        String action = widgetIntent.getAction();
        int flags = widgetIntent.getFlags();
        // The history flag is tested first, so a relaunch from recents is handled as such even
        // when the intent carries the QR login action.
        if ((flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            // it is launched from recent task
            if (isTaskRoot()) {
                Intent intent = new Intent(OtpWidgetLaunchHelperActivity.this, StarterActivity.class);
                // With NEW_TASK and CLEAR_TOP, StarterActivity starts fresh or an existing
                // instance comes forward with the activities above it cleared; this helper then
                // finishes.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                // When this activity is not the task root, other activities lie beneath it, and
                // finishing it returns to them.
                finish();
            }
        } else if ("com.netease.mkey.StarterActivity.ACTION_OPEN_QRCODE_LOGIN_FROM_WIDGET".equals(action)) {
            // verfied.
            Intent intent = new Intent(OtpWidgetLaunchHelperActivity.this, StarterActivity.class);
            // The same flags as the recents path are used, and the action is copied so
            // StarterActivity receives the QR login request.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction("com.netease.mkey.StarterActivity.ACTION_OPEN_QRCODE_LOGIN_FROM_WIDGET");
            startActivity(intent);
            finish();
        } else {
            //cannot verify. ignore it.
            finish();
        }
    }
}
