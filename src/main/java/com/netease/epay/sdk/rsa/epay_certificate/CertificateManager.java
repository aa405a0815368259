/*
 * Coordinates the certificate lifecycle: install runs a pre-apply request and then an issue
 * request, verify checks local storage and server status, and cancel revokes the certificate and
 * deletes the local copy. One shared instance carries state between calls: install keeps the
 * random token both its requests send, and verify keeps certNo, which cancel sends, so a
 * successful verify should come before cancel. Outcomes reach the caller as a CertificateStatus
 * through Callback.onSuccess, failures included.
 */
package com.netease.epay.sdk.rsa.epay_certificate;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.biz.DataCollectBiz;
import com.netease.epay.sdk.rsa.CertificateDataCollectBiz;
import com.netease.epay.sdk.rsa.Utils;
import com.netease.epay.sdk.rsa.cert.CertificateInstallHelper;
import com.netease.epay.sdk.rsa.cert.CertificateService;
import com.netease.epay.sdk.rsa.model.CertificateCancelResp;
import com.netease.epay.sdk.rsa.model.CertificatePreApplyResp;
import com.netease.epay.sdk.rsa.model.CertificateQueryResp;
import com.netease.epay.sdk.rsa.ui.ManageRSAActivity;

import org.json.JSONObject;

public class CertificateManager {
    private static CertificateManager instance;
    /**
     * Serial number from the last successful verify; null until then.
     */
    private String certNo;
    public String certStatus;
    /**
     * Token from the latest install, sent to both the pre-apply and the issue request.
     */
    private String random;

    private CertificateManager() {}

    /**
     * Lazily creates the single instance, checking again inside the lock so two threads cannot
     * both create one.
     */
    public static CertificateManager getInstance() {
        if (instance == null) {
            synchronized (CertificateManager.class) {
                if (instance == null)
                    instance = new CertificateManager();
            }
        }
        return instance;
    }

    /**
     * A failure the request layer leaves unhandled reports ACTIVE, since the certificate still
     * stands. A success deletes the local certificate and reports NOTINSTALLED only when
     * cencelPersonalCert is true; otherwise the callback is never called.
     */
    public void cancel(FragmentActivity activity, Callback callback) {
        if (callback == null) return;

        CertificateCancelRequest certificateCancelRequest = new CertificateCancelRequest(activity);
        certificateCancelRequest.start(certNo, new NetCallback<CertificateCancelResp>() {

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse newResponse) {
                callback.onSuccess(CertificateService.CertificateStatus.ACTIVE);
                super.onUnhandledFail(activity, newResponse);
            }

            @Override
            public void success(FragmentActivity activity, CertificateCancelResp info) {
                if (info.cencelPersonalCert) {
                    BouncyCastleHelper.deleteCertificate();
                    callback.onSuccess(CertificateService.CertificateStatus.NOTINSTALLED);
                }
            }
        }, false);
    }

    /**
     * When the provider check below matches, the locally stored certificate decides; for any other
     * provider Utils.hasCa answers.
     */
    public boolean hasCertificate(FragmentActivity activity) {
        if (hasNeteaseCertificate()) {
            return BouncyCastleHelper.hasCertificateInstalled();
        }
        return Utils.hasCa(activity);
    }

    public boolean hasNeteaseCertificate() {
        return "NETEASE".equals(BaseData.certificateProvider);
    }

    /**
     * Two round trips: pre-apply with a new token, then, using the returned sign and certDn, the
     * issue request that generates keys and saves the certificate. A ProgressCallback gets 0 on
     * the UI thread first. If pre-apply fails, only default NetCallback handling runs and callback
     * is not called.
     */
    public void install(FragmentActivity activity, boolean isShowDialog, Callback callback) {
        if (callback == null) return;

        random = BouncyCastleHelper.generateToken();
        if (callback instanceof ProgressCallback) {
            UIDispatcher.runOnUiThread(null, new Runnable() {
                @Override
                public void run() {
                    ((ProgressCallback)callback).onProgress(0);
                }
            });
        }
        CertificatePreApplyRequest certificatePreApplyRequest = new CertificatePreApplyRequest(activity);
        certificatePreApplyRequest.start(random, new NetCallback<CertificatePreApplyResp>() {

            @Override
            public void success(FragmentActivity activity, CertificatePreApplyResp info) {
                CertificateIssuedRequest certificateIssuedRequest = new CertificateIssuedRequest(activity);
                certificateIssuedRequest.start(random, info.sign, info.certDn, new NetCallback<Object>() {

                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse newResponse) {
                        // Issue failures report NOTINSTALLED and log a FAILED CERTIFICATE_VERIFY
                        // event with the server's retcode and retdesc before default handling
                        // continues.
                        callback.onSuccess(CertificateService.CertificateStatus.NOTINSTALLED);
                        new CertificateDataCollectBiz("CERTIFICATE_VERIFY", new DataCollectBiz.DataProvider() {
                            @Override
                            public JSONObject provideData() {
                                JSONObject jsonObject = new JSONObject();
                                LogicUtil.jsonPut(jsonObject, "accountId", BaseData.getBus().accountId);
                                LogicUtil.jsonPut(jsonObject, "certProvider", BaseData.getCertificateProvider());
                                LogicUtil.jsonPut(jsonObject, "result", "FAILED");
                                LogicUtil.jsonPut(jsonObject, "errorMsg", newResponse.retdesc);
                                LogicUtil.jsonPut(jsonObject, "errorCode", newResponse.retcode);
                                return jsonObject;
                            }
                        }).execute(activity);
                        return super.parseFailureBySelf(newResponse);
                    }

                    @Override
                    public void success(FragmentActivity activity, Object info) {
                        // Unlike the initial 0, this value is not posted through UIDispatcher but
                        // delivered on whatever thread runs success.
                        if (callback instanceof ProgressCallback) {
                            ((ProgressCallback) callback).onProgress(10);
                        }
                        callback.onSuccess(CertificateService.CertificateStatus.ACTIVE);
                        new CertificateDataCollectBiz("CERTIFICATE_VERIFY", new DataCollectBiz.DataProvider() {
                            @Override
                            public JSONObject provideData() {
                                JSONObject jsonObject = new JSONObject();
                                LogicUtil.jsonPut(jsonObject, "accountId", BaseData.getBus().accountId);
                                LogicUtil.jsonPut(jsonObject, "certProvider", BaseData.getCertificateProvider());
                                LogicUtil.jsonPut(jsonObject, "result", "SUCCESS");
                                return jsonObject;
                            }
                        }).execute(activity);
                    }
                }, isShowDialog);
            }
        }, isShowDialog);
    }

    public boolean isCfCaProvider() {
        return "CFCA".equals(BaseData.certificateProvider);
    }

    /**
     * Reports NOTINSTALLED without a network call when nothing is stored locally. Otherwise it
     * queries the server, keeps certNo and certStatus, and maps ACTIVE, NOTINSTALLED and EXPIRED
     * to matching statuses; any other status string leaves the callback uncalled.
     */
    public void verify(FragmentActivity activity, boolean isShowDialog, Callback callback) {
        if (callback == null) return;

        if (!BouncyCastleHelper.hasCertificateInstalled()) {
            callback.onSuccess(CertificateService.CertificateStatus.NOTINSTALLED);
            return;
        }
        CertificateQueryRequest certificateQueryRequest = new CertificateQueryRequest(activity);
        certificateQueryRequest.start(new NetCallback<CertificateQueryResp>() {

            @Override
            public boolean parseFailureBySelf(NewBaseResponse newResponse) {
                // Any failed query counts as NOTINSTALLED; the value returned to the request layer
                // is false only when the activity is a ManageRSAActivity.
                callback.onSuccess(CertificateService.CertificateStatus.NOTINSTALLED);
                return !(activity instanceof ManageRSAActivity);
            }

            @Override
            public void success(FragmentActivity activity, CertificateQueryResp info) {
                // A reply without a status counts as not installed and leaves certNo unchanged.
                if (info == null || info.certStatus == null) {
                    callback.onSuccess(CertificateService.CertificateStatus.NOTINSTALLED);
                    return;
                }
                CertificateManager.this.certNo = info.certNo;
                certStatus = info.certStatus;
                if ("ACTIVE".equals(certStatus)) {
                    callback.onSuccess(CertificateService.CertificateStatus.ACTIVE);
                } else if ("NOTINSTALLED".equals(info.certStatus)) {
                    callback.onSuccess(CertificateService.CertificateStatus.NOTINSTALLED);
                } else if ("EXPIRED".equals(info.certStatus)) {
                    callback.onSuccess(CertificateService.CertificateStatus.EXPIRED);
                }
            }
        }, isShowDialog);
    }

    public void verify(FragmentActivity activity, Callback callback) {
        // The loading dialog is shown unless CertificateInstallHelper.isH5cWebView(activity) is
        // true.
        verify(activity, !CertificateInstallHelper.isH5cWebView(activity), callback);
    }

    public void install(FragmentActivity activity, Callback callback) {
        install(activity, true, callback);
    }

    /**
     * Failures arrive here as a status too; there is no separate error method.
     */
    public interface Callback {
        void onSuccess(CertificateService.CertificateStatus status);
    }

    /**
     * During install, onProgress gets 0 at the start and 10 once the certificate is issued and
     * saved.
     */
    public interface ProgressCallback extends Callback {
        void onProgress(int progress);
    }
}
