/*
 * Shared loading-UI helpers for the HKE and NetEase certificate install flows. One check tells
 * whether the host activity's class simple name contains "H5CWebViewActivity", and the other two
 * update whichever loading fragment is currently showing, first with an installing message and
 * then with a success toast and a delayed dismiss.
 */
package com.netease.epay.sdk.rsa.cert;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.network.LoadingHandler;
import com.netease.epay.sdk.base.ui.LoadingFragment;

/**
 * 证书安装
 */
public class CertificateInstallHelper {

    /**
     * A null host gives false. The match is a substring test on the simple class name, so any
     * class whose name contains that text counts.
     */
    public static boolean isH5cWebView(FragmentActivity host) {
        if (host == null) {
            return false;
        }
        return host.getClass().getSimpleName().contains("H5CWebViewActivity");
    }

    public static void showInstallingProgress(FragmentActivity host) {
        // Does nothing when no loading fragment is current, so callers may call it without
        // checking first.
        LoadingFragment loadingFragment = LoadingHandler.getInstance().getCurrentLoadingFragment(host);
        if (loadingFragment != null) {
            loadingFragment.updateStyleProgress("正在安装证书");
        }
    }

    public static void showInstallingSuccess(FragmentActivity host) {
        LoadingFragment loadFragment = LoadingHandler.getInstance().getCurrentLoadingFragment(host);
        if (loadFragment != null) {
            loadFragment.updateToastStyle("安装成功");
            // The dismiss is only scheduled when a loading fragment exists, and it runs 500 ms
            // after the success toast is set.
            LoadingHandler.getInstance().dismissLoadingAppend(host,500L);
        }
    }
}
