/*
 * Dialog-style activity hosting one SdkFragment for the add-card flow. startActivity stores the
 * fragment in a static field, then launches this activity, which shows it in onCreateSdkActivity.
 * onDestroy clears the field, so an instance created with no stored fragment finishes at once.
 * Back presses go to the hosted fragment first.
 */
package com.netease.epay.sdk.base_card.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.ui.FragmentDialogActivity;
import com.netease.epay.sdk.base.ui.IAddCardPage;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.R;

public class AddCardDialogActivity extends FragmentDialogActivity implements IAddCardPage {


    private static SdkFragment dialogFragment;


    public static void startActivity(Context context, SdkFragment fragment) {
        if (context == null) {
            // With no context, the current activity from FrameworkActivityManager is used.
            context = FrameworkActivityManager.getInstance().currentActivity();
        }
        // Stored before the launch because the fragment is not passed in the Intent.
        dialogFragment = fragment;
        Intent t = new Intent(context, AddCardDialogActivity.class);
        try {
            context.startActivity(t);
        } catch (Exception e) {
            // Launch failures are reported with code EP01GJ instead of being thrown.
            ExceptionUtil.handleException(e, "EP01GJ");
        }
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);

        if (dialogFragment == null) {
            finish();
            return;
        }

        LogicUtil.showFragmentInActivity(dialogFragment, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dialogFragment = null;
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // The fragment can consume back through onDialogBackPressed; otherwise the activity
        // finishes.
        if (fragment instanceof SdkFragment && ((SdkFragment) fragment).onDialogBackPressed()) {
            return;
        }
        finish();
    }


}
