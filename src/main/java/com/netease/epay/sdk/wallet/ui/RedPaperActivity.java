package com.netease.epay.sdk.wallet.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.wallet.R;

/**
 * The wallet's red packets: the page the account names (key_redpaper_url).
 */
public class RedPaperActivity extends SdkActivity {

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_redpaper);
        String url = getIntent().getStringExtra("key_redpaper_url");
        if (!TextUtils.isEmpty(url)) {
            ((WebView) findViewById(R.id.webview)).loadUrl(url);
        }
    }
}
