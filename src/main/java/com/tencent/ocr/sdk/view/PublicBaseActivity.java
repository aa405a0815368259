/*
 * Base for the SDK screens. Before any resources load, it swaps the base context for one localized
 * by LanguageManager and records it in OcrSdkCore. On create it requests dark status-bar icons.
 */
package com.tencent.ocr.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.tencent.ocr.sdk.common.OcrSdkCore;
import com.tencent.ocr.sdk.manager.LanguageManager;

import java.lang.ref.WeakReference;

public class PublicBaseActivity extends Activity {

    @Override
    public void attachBaseContext(Context newBase) {
        Log.e("PublicBaseActivity", "attachBaseContext");
        Context langContext = LanguageManager.Holder.instance.applyLanguageStyle(newBase);
        // applyLanguageStyle returns null only for a null base, and then the original is attached.
        // The core holds the localized context weakly, so it does not keep the context alive.
        if (langContext != null) {
            OcrSdkCore.Holder.instance.contextReference = new WeakReference<>(langContext);
            super.attachBaseContext(langContext);
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR draws dark status-bar icons, meant for a light
        // status-bar background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
