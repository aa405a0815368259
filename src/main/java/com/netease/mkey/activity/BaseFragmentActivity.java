/*
 * Gives fragment-hosting screens an initActivity that stands in for a plain super.onCreate call
 * and can send the user back to StarterActivity.
 */
package com.netease.mkey.activity;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mkey.init.AppHolder;

/**
 * Base of the screens that host fragments of another library.
 */
public class BaseFragmentActivity extends BaseActivity {

    /**
     * Runs the base's start, then, as asked, checks that the token is activated and that the
     * app's launch pattern (when one is set) was drawn in this run; a screen that fails a check
     * closes and the app starts over from StarterActivity, which asks for what is missing. The
     * launch pattern's own screen asks for neither.
     */
    protected void initActivity(Bundle savedInstanceState, boolean requireActivated, boolean requireUnlocked) {
        super.onCreate(savedInstanceState);
        // The unlock check applies only when a key suffix is stored and StarterActivity still asks
        // for an unlock; a failed activation check sends the user back without looking at the
        // lock.
        if ((requireActivated && !AppHolder.getApp().isActivated())
                || (requireUnlocked && ekeyDb.getOptionalKeySuffix() != null && StarterActivity.shouldRequireUnlock())) {
            Intent intent = new Intent(this, StarterActivity.class);
            // CLEAR_TOP brings back an existing StarterActivity in the task and closes the screens
            // above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
