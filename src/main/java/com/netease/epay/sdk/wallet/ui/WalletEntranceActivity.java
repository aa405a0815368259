package com.netease.epay.sdk.wallet.ui;

import android.os.Bundle;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.wallet.AccountDetailRequest;
import com.netease.epay.sdk.wallet.R;

/**
 * The wallet's first page, without UI of its own: it asks for the account of the wallet's channel,
 * which opens the account page in its place.
 */
public class WalletEntranceActivity extends SdkActivity {

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        new AccountDetailRequest(this).execute();
    }
}
