/*
 * Sets no layout of its own. A start that carries extra_exit_task as true finishes it at once, and
 * any other start leaves it open.
 */
package com.netease.epay.sdk.face.ui;

import android.os.Bundle;

import com.netease.epay.sdk.base.ui.SdkActivity;

/**
 * Begin page of the ID-card recognition (IDCardRecognizeController): restarted with
 * "extra_exit_task" once the controller has its result, it leaves the task.
 */
public class IDCardRecognizeBeginActivity extends SdkActivity {

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        if (getIntent().getBooleanExtra("extra_exit_task", false)) {
            finish();
        }
    }
}
