/*
 * Implements the certificate service on top of the HKE service reached through ApiProxyManager.
 * checkLocalInstalledCertificate first reads a cached local status and only asks the server when
 * that status is 0. signWithInstall chains that check into HkeSignWithInstallCallback, which
 * either signs at once or runs identity verification, and verification then calls back into
 * install. install reports the certificate's details to confirm_install_certificate.htm, marks the
 * CA status as installed, and finishes with a delayed success callback. Every failure path reports
 * an error code through the caller's Callback.
 */
package com.netease.epay.sdk.rsa.cert;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import cn.com.cfca.sdk.hke.data.CFCACertificate;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.api.ApiProxyManager;
import com.netease.epay.sdk.base.api.IHKEService;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.LoadingHandler;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.biz.DataCollectBiz;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.rsa.CertificateDataCollectBiz;
import com.netease.epay.sdk.rsa.GetCoreFactorRequest;
import com.netease.epay.sdk.rsa.RSAConstants;
import com.netease.epay.sdk.rsa.Utils;
import com.netease.epay.sdk.rsa.YZTVerify;
import com.netease.epay.sdk.rsa.model.ConfirmInstallCert;
import com.netease.epay.sdk.rsa.model.GetCoreFactorResp;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * HKE 证书服务实现
 */
public class HkeCertificateServiceImpl implements CertificateService {

    /**
     * YZTVerify.load() runs once per service instance, before any verify call made by the install
     * flow.
     */
    public HkeCertificateServiceImpl() {
        YZTVerify.load();
    }

    @Override
    public void checkLocalInstalledCertificate(final Context context, final Callback<CertificateStatus> callback) {
        // Reads the cached status. For example, 1 maps to ACTIVE, any other non-zero value such as
        // 2 maps to NOTINSTALLED, and 0 means unknown, which triggers the server round trip below.
        int caStatus = Utils.hasCaPlus(context);
        if (caStatus != 0) {
            callback.onSuccess(caStatus == 1 ? CertificateStatus.ACTIVE : CertificateStatus.NOTINSTALLED);
        } else {
            if (context instanceof FragmentActivity) {
                // The request needs a FragmentActivity. Its final flag is true only when the host
                // app is not the Epay app.
                new GetCoreFactorRequest((FragmentActivity) context).start(new NetCallback<GetCoreFactorResp>() {
                    @Override
                    public void success(FragmentActivity fragmentActivity, GetCoreFactorResp resp) {
                        boolean hasCa = Utils.hasCa(context);
                        // Writes the result back as 1 or 2 only when
                        // RSAConstants.IDENTITY_NO_INDEX is non-empty, so later calls can skip the
                        // network. Otherwise the cache stays 0 and every check asks the server
                        // again.
                        if (!TextUtils.isEmpty(RSAConstants.IDENTITY_NO_INDEX)) {
                            Utils.updateCaPlusStatus(context, hasCa ? 1 : 2);
                        }
                        callback.onSuccess(Utils.hasCa(context) ? CertificateStatus.ACTIVE : CertificateStatus.NOTINSTALLED);
                    }

                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse response) {
                        callback.onError(response.retcode, response.retdesc);
                        return true;
                    }
                }, !AppUtils.isEpayApp(context));
            } else {
                // Reached when the context is not a FragmentActivity, because the core-factor
                // request cannot be started without one.
                callback.onError("FC1404", "SDK内部出现错误退出");
            }
        }
    }

    @Override
    public void sign(Context context, final String signData, final Callback<String> callback) {
        LogUtil.d("HkeService", "begin sign data...");
        // Assumes the context is a FragmentActivity; any other type throws ClassCastException
        // here.
        final FragmentActivity fragmentActivity = (FragmentActivity) context;
        boolean isH5cWebView = CertificateInstallHelper.isH5cWebView(fragmentActivity);
        // The H5C web view host gets no loading dialog. Both callbacks still call dismissLoading.
        if (!isH5cWebView) {
            LoadingHandler.getInstance().showLoading(fragmentActivity, "pay.htm");
        }
        ApiProxyManager.get().visit(IHKEService.class).sign(fragmentActivity, signData, new IHKEService.Callback<String>() {
            @Override
            public void onError(Exception exception) {
                LoadingHandler.getInstance().dismissLoading(fragmentActivity);

                // HKE errors pass their own code and message through to the caller. Any other
                // exception is uploaded as EP0510_P and mapped to FC1403.
                if (exception instanceof IHKEService.HkeException) {
                    IHKEService.HkeException hkeException = (IHKEService.HkeException) exception;
                    callback.onError(hkeException.getErrorCode(), hkeException.getMessage());
                } else {
                    ExceptionUtil.handleException(exception, "EP0510_P");//签名失败
                    callback.onError("FC1403", "SDK内部出现错误退出");
                }
            }

            @Override
            public void onSuccess(String result) {
                LoadingHandler.getInstance().dismissLoading(fragmentActivity);
                callback.onSuccess(result);
            }
        });
    }

    @Override
    public void signWithInstall(Context context, final String signData, final Callback<String> callback) {
        // The status check and the sign-or-install decision are both delegated to
        // HkeSignWithInstallCallback, which keeps this instance so it can call sign or install
        // later.
        checkLocalInstalledCertificate(context, new HkeSignWithInstallCallback(this, context, signData, callback));
    }

    @Override
    public void uninstall(Context context, Callback<Boolean> callback) {
        // Assumes the context is a FragmentActivity. The core-factor request must succeed before
        // the revoke request is sent.
        final FragmentActivity fragmentActivity = (FragmentActivity) context;
        new GetCoreFactorRequest(fragmentActivity).start(new NetCallback<GetCoreFactorResp>() {
            @Override
            public void success(FragmentActivity activity, GetCoreFactorResp resp) {
                HttpClient.startRequest("revoke_certificate.htm", new JsonBuilder().build(), false, fragmentActivity,
                        new NetCallback() {
                            @Override
                            public void success(FragmentActivity responseActivity, Object resp) {
                                // Only after the server confirms the revoke is the local CA status
                                // cleared and a success event tracked.
                                Utils.updateCaStatus(fragmentActivity, false);
                                DATrackUtil.trackEvent("confirmDel", "certificateManage", "PcertificateManage", null);
                                callback.onSuccess(true);
                            }

                            @Override
                            public void onUnhandledFail(FragmentActivity fragmentActivity, NewBaseResponse response) {
                                super.onUnhandledFail(fragmentActivity, response);

                                HashMap<String, String> paramsMap = new HashMap<>();
                                paramsMap.put("result", "fail");
                                paramsMap.put("resultdesc", response != null ? response.retdesc : "");
                                DATrackUtil.trackEvent("confirmDel", "certificateManage", "PcertificateManage", paramsMap);
                            }

                            @Override
                            public boolean parseFailureBySelf(NewBaseResponse response) {
                                // The caller hears the error here first. The return value is then
                                // left to the superclass, unlike the outer request, which always
                                // returns true.
                                callback.onError(response.retcode, response.retdesc);
                                return super.parseFailureBySelf(response);
                            }
                        }, false);
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                callback.onError(response.retcode, response.retdesc);
                return true;
            }
        }, false);
    }

    /**
     * 确认安装证书，cert 为空时先下载证书
     */
    final void install(final FragmentActivity host, final CFCACertificate cert, final Callback<Void> callback) {
        // install either confirms a certificate it is given or downloads one first. Both paths
        // meet in certificateCallback, so the server confirmation logic exists only once. The H5C
        // check is computed up front because it decides the flag of the confirm request.
        final boolean isH5cWebView = CertificateInstallHelper.isH5cWebView(host);

        IHKEService.Callback<CFCACertificate> certificateCallback = new IHKEService.Callback<CFCACertificate>() {
            @Override
            public void onError(Exception exception) {
                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("result", "fail");
                paramsMap.put("resultdesc", exception != null ? exception.getMessage() : "");
                DATrackUtil.trackEvent("getCertificateInstallStatus", "certificateManage", "PCertificateResult", paramsMap);
                callback.onError("FC14A6", "SDK内部出现错误退出");
                new CertificateDataCollectBiz("CERTIFICATE_VERIFY", new DataCollectBiz.DataProvider() {
                    @Override
                    public JSONObject provideData() {
                        JSONObject json = new JSONObject();
                        LogicUtil.jsonPut(json, "accountId", BaseData.getBus().accountId);
                        LogicUtil.jsonPut(json, "certProvider", BaseData.getCertificateProvider());
                        LogicUtil.jsonPut(json, "result", "FAILED");
                        return json;
                    }
                }).execute(host);
            }

            @Override
            public void onSuccess(CFCACertificate result) {
                // The request body starts from JsonBuilder's defaults. It carries the serial
                // number at the top level and again inside certJsonInfo, with the validity bounds
                // taken as their numeric getTime() values.
                JSONObject content = new JsonBuilder().build();
                LogicUtil.jsonPut(content, "certSN", result.getSerialNumber());

                JSONObject certJsonInfo = new JSONObject();
                LogicUtil.jsonPut(certJsonInfo, "certSN", result.getSerialNumber());
                LogicUtil.jsonPut(certJsonInfo, "issuerDN", result.getIssuerDN());
                LogicUtil.jsonPut(certJsonInfo, "notAfter", result.getNotAfter().getTime());
                LogicUtil.jsonPut(certJsonInfo, "notBefore", result.getNotBefore().getTime());
                LogicUtil.jsonPut(certJsonInfo, "subjectCN", result.getSubjectCN());
                LogicUtil.jsonPut(certJsonInfo, "subjectDN", result.getSubjectDN());
                LogicUtil.jsonPut(content, "certJsonInfo", certJsonInfo);
                // Marks the install as silent for the server.
                LogicUtil.jsonPut(content, "silentInstallCert", Boolean.TRUE);

                HttpClient.startRequest("confirm_install_certificate.htm", content, false,
                        host, new NetCallback<ConfirmInstallCert>() {
                            @Override
                            public void onResponseArrived() {
                                // Clears the inherited needToastError flag when the response
                                // arrives, before the superclass handles it, so the later failure
                                // path sees it as false.
                                needToastError = false;
                                super.onResponseArrived();
                            }

                            @Override
                            public boolean parseFailureBySelf(NewBaseResponse response) {
                                // A server rejection is recorded as FAILED with the server's code
                                // and message, and is then passed to the caller unchanged.
                                new CertificateDataCollectBiz("CERTIFICATE_VERIFY", new DataCollectBiz.DataProvider() {
                                    @Override
                                    public JSONObject provideData() {
                                        JSONObject json = new JSONObject();
                                        LogicUtil.jsonPut(json, "accountId", BaseData.getBus().accountId);
                                        LogicUtil.jsonPut(json, "certProvider", BaseData.getCertificateProvider());
                                        LogicUtil.jsonPut(json, "result", "FAILED");
                                        LogicUtil.jsonPut(json, "errorMsg", response.retdesc);
                                        LogicUtil.jsonPut(json, "errorCode", response.retcode);
                                        return json;
                                    }
                                }).execute(host);

                                callback.onError(response.retcode, response.retdesc);
                                return super.parseFailureBySelf(response);
                            }

                            @Override
                            public void success(FragmentActivity fragmentActivity, ConfirmInstallCert resp) {
                                // Sets the local CA status to installed before any UI work, so a
                                // later status check can treat the certificate as present.
                                Utils.updateCaStatus(fragmentActivity, true);
                                CertificateInstallHelper.showInstallingSuccess(fragmentActivity);

                                // After 500 ms the loading UI is dismissed immediately. The
                                // caller's success is then posted as a separate UI task, so it
                                // runs only after that dismiss.
                                UIDispatcher.runOnUiThread(null, new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingHandler.getInstance().dismissRightNow(fragmentActivity);
                                        UIDispatcher.runOnUiThread(null, new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onSuccess(null);
                                            }
                                        });
                                    }
                                }, 500);

                                new CertificateDataCollectBiz("CERTIFICATE_VERIFY", new DataCollectBiz.DataProvider() {
                                    @Override
                                    public JSONObject provideData() {
                                        JSONObject json = new JSONObject();
                                        LogicUtil.jsonPut(json, "accountId", BaseData.getBus().accountId);
                                        LogicUtil.jsonPut(json, "certProvider", BaseData.getCertificateProvider());
                                        LogicUtil.jsonPut(json, "result", "SUCCESS");
                                        return json;
                                    }
                                }).execute(fragmentActivity);
                            }
                        }, !isH5cWebView);
            }
        };

        if (cert != null) {
            // A certificate passed in from identity verification skips the download and goes
            // straight to server confirmation.
            certificateCallback.onSuccess(cert);
        } else {
            ApiProxyManager.get().visit(IHKEService.class).downloadCertificate(certificateCallback);
        }
    }

}
