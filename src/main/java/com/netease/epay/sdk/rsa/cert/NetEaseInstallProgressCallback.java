/*
 * Drives the loading UI while CertificateManager installs a NetEase certificate during
 * sign-with-install. Progress value 0 shows the installing message, 10 shows the success toast,
 * and 20 resets the text to the payment message; any other value is ignored. After an ACTIVE
 * result it runs NetEaseInstallDoneRunnable 500 ms later, and any other result ends the outer
 * request with FC14A3.
 */
package com.netease.epay.sdk.rsa.cert;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.network.LoadingHandler;
import com.netease.epay.sdk.base.ui.LoadingFragment;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.rsa.epay_certificate.CertificateManager;

/**
 * 网易证书安装进度回调
 */
class NetEaseInstallProgressCallback implements CertificateManager.ProgressCallback {

    final NetEaseSignWithInstallCallback outer;
    final FragmentActivity fragmentActivity;

    NetEaseInstallProgressCallback(NetEaseSignWithInstallCallback outer, FragmentActivity host) {
        this.outer = outer;
        fragmentActivity = host;
    }

    @Override
    public void onProgress(int progress) {
        if (progress == 0) {
            // Each checkpoint is an exact value, so skipped or intermediate progress values change
            // nothing on screen.
            CertificateInstallHelper.showInstallingProgress(fragmentActivity);
        }
        if (progress == 10) {
            CertificateInstallHelper.showInstallingSuccess(fragmentActivity);
        }
        if (progress == 20) {
            // 重置到支付文案
            LoadingFragment loadingFragment = LoadingHandler.getInstance().getCurrentLoadingFragment(fragmentActivity);
            // The reset is skipped when no loading fragment is current.
            if (loadingFragment != null) {
                loadingFragment.resetToPayDotting();
            }
        }
    }

    @Override
    public void onSuccess(CertificateService.CertificateStatus status) {
        if (status == CertificateService.CertificateStatus.ACTIVE) {
            // The 500 ms delay matches the delay after the install success toast.
            UIDispatcher.runOnUiThread(null, new NetEaseInstallDoneRunnable(this), 500);
        } else {
            // 证书安装失败
            outer.callback.onError("FC14A3", "证书安装失败");
        }
    }
}
