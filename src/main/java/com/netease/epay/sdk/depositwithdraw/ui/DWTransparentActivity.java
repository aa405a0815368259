/*
 * Reads an optional quick pay id from its intent and at once runs DepositWithdrawHomeRequest with
 * this activity and that id; the request carries on from there.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.epay.sdk.base.ui.SdkActivity;

/**
 * The transparent page that asks for the card list (with the card just added selected) before
 * the amount page opens, and again when that page should refresh.
 */
public class DWTransparentActivity extends SdkActivity {
    private static final String KEY_QUICK_PAY_ID = "quickPayId";

    public static void startActivity(Context context, String quickPayId) {
        Intent intent = new Intent(context, DWTransparentActivity.class);
        intent.putExtra(KEY_QUICK_PAY_ID, quickPayId);
        // A non-Activity context such as the application has no task to start into, so
        // FLAG_ACTIVITY_NEW_TASK is needed or startActivity fails.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        // A null id, as passed by the controller's start, goes to the request as is.
        new DepositWithdrawHomeRequest(this, getIntent().getStringExtra(KEY_QUICK_PAY_ID)).execute();
    }
}
