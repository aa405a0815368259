/*
 * Copies the merchant's page address from WebActivity_h5PostUrl into the url extra, then lets the
 * base web activity start.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;

import com.netease.epay.sdk.base.ui.WebViewActivity;

/**
 * H5收银台：打开商户给出的支付页地址(WebActivity_h5PostUrl)
 */
public class WebActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Skipped when restoring from saved state. The copy has to happen before super.onCreate
        // runs the base setup.
        if (savedInstanceState == null && getIntent() != null && getIntent().hasExtra("WebActivity_h5PostUrl")) {
            getIntent().putExtra("url", getIntent().getStringExtra("WebActivity_h5PostUrl"));
        }
        super.onCreate(savedInstanceState);
    }
}
