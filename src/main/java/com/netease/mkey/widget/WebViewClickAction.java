package com.netease.mkey.widget;

import android.view.View;

import com.netease.mkey.core.DataStructure;

class WebViewClickAction extends SplashAdDialog.AdClickAction {
    final SplashAdDialog dialog;
    final DataStructure.SplashAdConfig config;

    WebViewClickAction(SplashAdDialog dialog, DataStructure.SplashAdConfig config) {
        // The qualified super call ties this click action to the given dialog instance that it
        // will dismiss.
        dialog.super();
        this.dialog = dialog;
        this.config = config;
    }

    @Override
    protected void onAdClicked(View v) {
        dialog.openWebView(config);
    }
}
