/*
 * Shows a url in a WebViewDialogFragment hosted by a dialog-style activity and routes back presses
 * to that fragment.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;

public class WebViewDialogActivity extends FragmentDialogActivity {
    private static final String URL = "url";

    public static void startActivity(Context context, String url){
        // With a null context, the activity tracked as current by FrameworkActivityManager starts
        // the page instead.
        if(context == null){
            context = FrameworkActivityManager.getInstance().currentActivity();
        }
        Intent intent = new Intent(context,WebViewDialogActivity.class);
        intent.putExtra(URL,url);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back never closes the activity directly; the fragment's back
        // decides, and without that fragment the press does nothing.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if(fragment instanceof WebViewDialogFragment){
            ((WebViewDialogFragment)fragment).back();
        }
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);
        LogicUtil.showFragmentInActivity(WebViewDialogFragment.newInstance(true,false,getIntent().getStringExtra(URL),null,null),this);
    }
}
