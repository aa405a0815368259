/*
 * Hosts CreditPayFragment over a transparent layout. start() uses FLAG_ACTIVITY_CLEAR_TOP, so an
 * existing instance can be reused, and onNewIntent then runs initPage to show a new
 * CreditPayFragment.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.pay.R;

public class CreditPayActivity extends SdkActivity {
    public static void start(Context context){
        Intent intent = new Intent(context,CreditPayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        initPage();
    }

    private void initPage(){
        showCreditPayFragment();
    }

    public void showCreditPayFragment(){
        LogicUtil.showFragmentInActivity(new CreditPayFragment(),this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initPage();
    }
}
