/*
 * Checks the state of the HKE certificate through a four-step chain driven by a main-looper
 * Handler. The steps are: fetch or reuse the core factor, get a server random from the HKE
 * service, exchange it for a P1 signature at get_p_one_sign.htm, then authenticate with that
 * signature. Each step stores what the next one needs in instance fields and posts the next
 * message; a failure posts ERROR with the failed step in arg1. verify installs a wrapper callback
 * that dismisses loading, then starts the chain. getP1SignThenSignMessageWithBusinessMessage is a
 * separate request-then-sign path that bypasses the Handler.
 */
package com.netease.epay.sdk.rsa;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import cn.com.cfca.sdk.hke.HKECertificateExpiredException;
import cn.com.cfca.sdk.hke.data.AuthenticateInfo;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.api.ApiProxyManager;
import com.netease.epay.sdk.base.api.IHKEService;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.LoadingHandler;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.BackgroundDispatcher;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.rsa.cert.CertificateInstallHelper;
import com.netease.epay.sdk.rsa.cert.CertificateService;
import com.netease.epay.sdk.rsa.hke.HKEHandler;
import com.netease.epay.sdk.rsa.model.GetCoreFactorResp;
import com.netease.epay.sdk.rsa.model.GetPOneSignResp;

import org.json.JSONObject;

public class YZTVerify {

    /**
     * Message what values, one per step. The step number is also the code that the ERROR case
     * passes to Callback.onError, so a failed get_p_one_sign.htm request yields onError(3,
     * response).
     */
    private static final int GET_CORE_FACTOR = 1;
    private static final int GET_RANDOM_NUMBER = 2;
    private static final int GET_PONE_SIGN = 3;
    private static final int AUTHENTICATE = 4;
    private static final int ERROR = -1;
    /**
     * Filled by GetCoreFactorRequest and cleared by ManageRSAController.deal. While it is
     * non-null, the first step skips the network request.
     */
    public static GetCoreFactorResp coreFactorResp;
    private FragmentActivity activity;
    private boolean hideLoading;
    private Callback callback;
    private String randomNumber = null;
    private GetPOneSignResp pOneSignResp;
    /**
     * Bound to the main Looper, so every step runs on the main thread, including steps posted from
     * the background runnable in step 1.
     */
    private final Handler verifyHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case GET_CORE_FACTOR:
                    if (coreFactorResp == null) {
                        // GetCoreFactorRequest stores the reply in coreFactorResp itself, and the
                        // next step reads it from there. Passing false keeps this request from
                        // showing its own loading on top of the one verify shows.
                        new GetCoreFactorRequest(activity).start(new NetCallback<GetCoreFactorResp>() {
                            @Override
                            public boolean parseFailureBySelf(NewBaseResponse response) {
                                // Returning true keeps the failure out of the default handling;
                                // the response travels as obj to the ERROR case.
                                sendMessage(ERROR, GET_CORE_FACTOR, response);
                                return true;
                            }

                            @Override
                            public void success(FragmentActivity host, GetCoreFactorResp getCoreFactorResp) {
                                if (getCoreFactorResp != null && getCoreFactorResp.coreFactor != null) {
                                    // HKE initialisation runs on a background thread and only then
                                    // posts the next step, so the random request always follows
                                    // initialisation.
                                    BackgroundDispatcher.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            initializeHKEApi();
                                            sendMessage(GET_RANDOM_NUMBER);
                                        }
                                    });
                                } else {
                                    sendMessage(ERROR, GET_CORE_FACTOR);
                                }
                            }
                        }, false);
                    } else {
                        BackgroundDispatcher.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                initializeHKEApi();
                                sendMessage(GET_RANDOM_NUMBER);
                            }
                        });
                    }
                    break;

                case GET_RANDOM_NUMBER:

                    // Passes the core factor's name, ID type, identity, phone and device fields to
                    // the HKE service; the returned random is stored for GET_PONE_SIGN.
                    if (coreFactorResp != null) {
                        ApiProxyManager.get().visit(IHKEService.class).requestHKEServerRandom(coreFactorResp.coreFactor.trueNameIndex, coreFactorResp.coreFactor.idType,
                                coreFactorResp.coreFactor.identityNoIndex, coreFactorResp.coreFactor.phoneNoIndex, coreFactorResp.coreFactor.deviceId, new IHKEService.Callback<String>() {
                                    @Override
                                    public void onError(Exception error) {
                                        sendMessage(ERROR, GET_RANDOM_NUMBER, error);
                                        ExceptionUtil.uploadSentry("EP0513_P");
                                    }

                                    @Override
                                    public void onSuccess(String result) {
                                        randomNumber = result;
                                        sendMessage(GET_PONE_SIGN);
                                    }
                                });
                    }
                    break;

                case GET_PONE_SIGN:
                    JSONObject param = new JsonBuilder().build();
                    LogicUtil.jsonPut(param, "random", randomNumber);
                    HttpClient.startRequest("get_p_one_sign.htm", param, false, activity, new NetCallback<GetPOneSignResp>() {
                        @Override
                        public boolean parseFailureBySelf(NewBaseResponse response) {
                            // Posts ERROR but, unlike step 1, returns the superclass result
                            // instead of true.
                            sendMessage(ERROR, GET_PONE_SIGN, response);
                            return super.parseFailureBySelf(response);
                        }

                        @Override
                        public void success(FragmentActivity host, GetPOneSignResp getPOneSignResp) {
                            if (getPOneSignResp != null) {
                                pOneSignResp = getPOneSignResp;
                                sendMessage(AUTHENTICATE);
                            } else {
                                sendMessage(ERROR, GET_PONE_SIGN);
                            }

                        }

                    }, false);
                    break;

                case AUTHENTICATE:
                    // Uses the p1Sign stored by GET_PONE_SIGN. An expired certificate is reported
                    // as a success with status EXPIRED rather than as an error, and both kinds of
                    // failure are uploaded to Sentry as EP0514.
                    ApiProxyManager.get().visit(IHKEService.class).authenticateWithServerSignature(pOneSignResp.p1Sign, new IHKEService.Callback<AuthenticateInfo>() {
                        @Override
                        public void onError(Exception error) {
                            if (error instanceof HKECertificateExpiredException) {
                                callback.onSuccess(CertificateService.CertificateStatus.EXPIRED, null);
                            } else {
                                sendMessage(ERROR, AUTHENTICATE, error);
                            }
                            ExceptionUtil.uploadSentry("EP0514", error != null ? error.getMessage() : "");
                        }

                        @Override
                        public void onSuccess(AuthenticateInfo info) {
                            // Any certificate in the result means ACTIVE; a null or empty
                            // certificate list means NOTINSTALLED.
                            if (info.getCertificates() != null && info.getCertificates().size() > 0) {
                                callback.onSuccess(CertificateService.CertificateStatus.ACTIVE, info);
                            } else {
                                callback.onSuccess(CertificateService.CertificateStatus.NOTINSTALLED, info);
                            }
                        }
                    });

                    break;
                // arg1 holds the step that failed, and obj holds the response, the exception or
                // null; a null GetPOneSignResp gives onError(3, null).
                case ERROR:
                    ExceptionUtil.uploadSentry("EP0515");
                    callback.onError(message.arg1, message.obj);
                    break;
            }
        }

        // These overloads wrap obtainMessage so a step can post the next what, with an optional
        // failed-step arg1 and payload.
        private void sendMessage(int what, int arg1) {
            sendMessage(obtainMessage(what, arg1, 0));
        }

        private void sendMessage(int what) {
            sendMessage(obtainMessage(what));
        }

        private void sendMessage(int what, int arg1, Object obj) {
            sendMessage(obtainMessage(what, arg1, 0, obj));
        }
    };

    public YZTVerify(FragmentActivity host) {
        activity = host;
        // Inside an H5 web view, loading indicators are suppressed for both verify and the signing
        // request.
        hideLoading = CertificateInstallHelper.isH5cWebView(activity);
    }

    private void initializeHKEApi() {
        ApiProxyManager.get().visit(IHKEService.class).initialize(activity);
    }

    /**
     * Registers HKEHandler under IHKEService in ApiProxyManager, the key by which every HKE call
     * in this class is looked up.
     */
    public static void load() {
        ApiProxyManager.get().register(IHKEService.class, new HKEHandler());
    }

    /**
     * Requires authenticateInfo to hold at least one certificate, whose first serial number is
     * sent as certSN, and requires context to be a FragmentActivity because it is cast.
     * businessText is sent only when non-empty. The reply needs both p1Source and p1Sign before
     * the HKE service signs. A missing field or an HKE failure becomes HkeException FC1403; a
     * server failure keeps the server's retcode and retdesc.
     */
    public void getP1SignThenSignMessageWithBusinessMessage(String businessSource, AuthenticateInfo authenticateInfo, Context context, IHKEService.Callback<String> callback) {
        JSONObject param = new JsonBuilder().build();

        LogicUtil.jsonPut(param, "certSN", authenticateInfo.getCertificates().get(0).getSerialNumber());
        if (!TextUtils.isEmpty(businessSource)) {
            LogicUtil.jsonPut(param, "businessText", businessSource);
        }
        HttpClient.startRequest("get_pay_p1_sign.htm", param, false, (FragmentActivity) context, new NetCallback<GetPOneSignResp>() {
            @Override
            public void onUnhandledFail(FragmentActivity host, NewBaseResponse response) {
                callback.onError(new IHKEService.HkeException(response.retcode, response.retdesc));
            }

            @Override
            public void success(FragmentActivity host, GetPOneSignResp getPOneSignResp) {
                if (!TextUtils.isEmpty(getPOneSignResp.p1Sign) && !TextUtils.isEmpty(getPOneSignResp.p1Source)) {
                    ApiProxyManager.get().visit(IHKEService.class).signMessageWithBusinessMessage(getPOneSignResp.p1Source, getPOneSignResp.p1Sign, new IHKEService.Callback<String>() {

                        @Override
                        public void onError(Exception error) {
                            callback.onError(new IHKEService.HkeException("FC1403", "SDK内部出现错误退出"));
                            ExceptionUtil.uploadSentry("EP0512");
                        }

                        @Override
                        public void onSuccess(String result) {
                            callback.onSuccess(result);
                        }
                    });
                } else {
                    callback.onError(new IHKEService.HkeException("FC1403", null));
                }

            }
        }, !hideLoading);
    }

    /**
     * Affects verify or signing requests started after this call.
     */
    public void setHideLoading() {
        hideLoading = true;
    }

    public void verify(Callback callback) {
        // The wrapper dismisses loading (unless hidden) before forwarding, so both outcomes close
        // the indicator shown below; only errors are uploaded as EP0516.
        this.callback = new Callback() {

            @Override
            public void onError(int code, Object obj) {
                ExceptionUtil.uploadSentry("EP0516");
                if (!hideLoading) {
                    LoadingHandler.getInstance().dismissLoading(activity);
                }
                callback.onError(code, obj);
            }

            @Override
            public void onSuccess(CertificateService.CertificateStatus status, AuthenticateInfo info) {
                if (!hideLoading) {
                    LoadingHandler.getInstance().dismissLoading(activity);
                }
                callback.onSuccess(status, info);
            }
        };
        if (!hideLoading) {
            LoadingHandler.getInstance().showLoading(activity);
        }
        // Starts the chain at step 1; the result arrives later through the wrapped callback.
        verifyHandler.sendMessage(Message.obtain(verifyHandler, GET_CORE_FACTOR));

    }

    /**
     * onSuccess also covers not-installed and expired certificates, which are told apart by
     * status. onError receives the failed step number and its payload.
     */
    public interface Callback {
        void onSuccess(CertificateService.CertificateStatus status, AuthenticateInfo info);

        void onError(int code, Object obj);
    }


}
