/*
 * Implements the certificate service with the local NetEase certificate held by
 * CertificateManager, and signs through BouncyCastleHelper. Signing runs on a background thread
 * and delivers its result on the UI thread. signWithInstall checks the local status and, through
 * NetEaseSignWithInstallCallback, either signs at once or installs first. uninstall cancels the
 * certificate only when it is not already reported as NOTINSTALLED.
 */
package com.netease.epay.sdk.rsa.cert;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.util.BackgroundDispatcher;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.rsa.epay_certificate.BouncyCastleHelper;
import com.netease.epay.sdk.rsa.epay_certificate.CertificateManager;

public class NetEaseCertificateServiceImpl implements CertificateService {

    NetEaseCertificateServiceImpl() {
        // BouncyCastleHelper is initialized when the service is built, before any sign call can
        // use it.
        BouncyCastleHelper.initialize();
    }

    @Override
    public void checkLocalInstalledCertificate(Context context, Callback<CertificateStatus> callback) {
        FragmentActivity fragmentActivity = (FragmentActivity) context;
        // Assumes the context is a FragmentActivity. Only the success status is forwarded, so this
        // check never calls the callback's onError itself.
        CertificateManager.getInstance().verify(fragmentActivity, callback::onSuccess);
    }

    @Override
    public void sign(Context context, String signData, Callback<String> callback) {
        // Signing needs both an installed NetEase certificate and non-empty data. If either is
        // missing, FC1403 is reported at once on the calling thread.
        if (CertificateManager.getInstance().hasNeteaseCertificate() && !TextUtils.isEmpty(signData)) {
            BackgroundDispatcher.getInstance().execute(() -> {
                LogUtil.d("processSignData: signData = " + signData);
                // Signs the string's bytes in the platform default charset.
                String signResult = BouncyCastleHelper.signData(signData.getBytes());
                LogUtil.d("processSignData: result = " + signResult);

                // The result is posted back to the UI thread, so callers can touch views directly
                // from onSuccess.
                UIDispatcher.runOnUiThread(null, () -> callback.onSuccess(signResult));
            });
        } else {
            callback.onError("FC1403", "证书未安装或签名数据为空");
        }
    }

    @Override
    public void signWithInstall(Context context, String signData, Callback<String> callback) {
        checkLocalInstalledCertificate(context, new NetEaseSignWithInstallCallback(this, context, signData, callback));
    }

    @Override
    public void uninstall(Context context, Callback<Boolean> callback) {
        FragmentActivity fragmentActivity = (FragmentActivity) context;
        // A NOTINSTALLED result counts as a successful uninstall without calling cancel. Any other
        // status triggers cancel, and success is true only if the status afterwards is
        // NOTINSTALLED.
        CertificateManager.getInstance().verify(fragmentActivity, false, new CertificateManager.Callback() {
            @Override
            public void onSuccess(CertificateStatus status) {
                if (status == CertificateStatus.NOTINSTALLED) {
                    callback.onSuccess(true);
                } else {
                    CertificateManager.getInstance().cancel(fragmentActivity, new CertificateManager.Callback() {
                        @Override
                        public void onSuccess(CertificateStatus status) {
                            callback.onSuccess(status == CertificateStatus.NOTINSTALLED);
                        }
                    });
                }
            }
        });
    }
}
