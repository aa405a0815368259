/*
 * Shows the local certificate status in one text view. The factory's service is asked once when
 * the page is created, and its answer fills the view. ACTIVE shows the installed text, and EXPIRED
 * and NOTINSTALLED both show the not-installed text. An error shows the service's own message.
 * Entering the page is tracked, and destroying it hands the controller code 000000 together with
 * this activity.
 */
package com.netease.epay.sdk.rsa.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.rsa.R;
import com.netease.epay.sdk.rsa.cert.CertificateService;
import com.netease.epay.sdk.rsa.cert.CertificateServiceFactory;

/**
 * 管理RSA数字证书界面 (ManageRSAController's businessType 0): shows whether the payment certificate of
 * the registered provider is installed; closing it ends the "rsa" controller.
 */
public class ManageRSAActivity extends SdkActivity {

    private TextView tvStatus;

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_manage_rsa);
        tvStatus = findViewById(R.id.tv_rsa_status);
        CertificateService service = CertificateServiceFactory.getService();
        // With no provider registered the service is null, and the status text stays as the layout
        // sets it.
        if (service != null) {
            service.checkLocalInstalledCertificate(this, new CertificateService.Callback<CertificateService.CertificateStatus>() {
                @Override
                public void onError(String code, String msg) {
                    tvStatus.setText(msg);
                }

                @Override
                public void onSuccess(CertificateService.CertificateStatus status) {
                    tvStatus.setText(status == CertificateService.CertificateStatus.ACTIVE
                            ? R.string.epaysdk_rsa_installed : R.string.epaysdk_rsa_not_installed);
                }
            });
        }
        DATrackUtil.trackEvent("enter", "certificateManage", "PcertificateManage", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // super.onDestroy runs first. The controller may already be gone, so null is checked
        // before deal.
        BaseController controller = ControllerRouter.getController("rsa");
        if (controller != null) {
            controller.deal(new BaseEvent("000000", null, this));
        }
    }
}
