/*
 * Creates the binding web fragment, packing the post form data and the title flag into its
 * arguments under the "WebView_" keys.
 */
package com.netease.epay.sdk.bindurs.ui;

import android.os.Bundle;

import com.netease.epay.sdk.base.ui.WebViewFragment;

public class BindAccountWebFragment extends WebViewFragment {

    public static BindAccountWebFragment newInstance(boolean useTitle, String postFormData) {
        BindAccountWebFragment fragment = new BindAccountWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("WebView_postFormData", postFormData);
        bundle.putBoolean("WebView_isNeedTitle", useTitle);
        fragment.setArguments(bundle);
        return fragment;
    }
}
