/*
 * Asks the server to issue a certificate: the body carries the pre-apply random and sign plus a
 * CSR for a freshly generated key pair, and on success the returned certificate is saved with that
 * key pair before the caller hears of it. The keyPair field carries the pair from body building to
 * reply handling.
 */
package com.netease.epay.sdk.rsa.epay_certificate;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.IParamsCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.rsa.model.CertificateIssuedResp;

import java.security.KeyPair;

import org.json.JSONObject;

public class CertificateIssuedRequest {
    private FragmentActivity activity;
    /**
     * Written while the body is built and read in success, where its private key is stored with
     * the certificate.
     */
    private KeyPair keyPair;

    public CertificateIssuedRequest(FragmentActivity activity) {
        this.activity = activity;
    }

    public void start(final String random, final String sign, final String certDn, final NetCallback<Object> callback, boolean isShowDialog) {
        // Through IParamsCallback, key generation and CSR signing run when HttpClient asks for the
        // parameters, not when start is called.
        HttpClient.startRequest("certificate_issued.htm",
                new IParamsCallback() {
                    @Override
                    public JSONObject getJsonObject() {
                        JSONObject jsonObject = new JsonBuilder().build();
                        LogicUtil.jsonPut(jsonObject, "certificateProvider", BaseData.certificateProvider);
                        LogicUtil.jsonPut(jsonObject, "random", random);
                        LogicUtil.jsonPut(jsonObject, "sign", sign);
                        // On failure this is null, generatePemCSR then returns null too, and
                        // success skips saving.
                        keyPair = BouncyCastleHelper.generateKeyPair();
                        LogicUtil.jsonPut(jsonObject, "csr", BouncyCastleHelper.generatePemCSR(keyPair, certDn));
                        return jsonObject;
                    }
                },
                false,
                activity,
                new NetCallback<CertificateIssuedResp>() {

                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse newResponse) {
                        if (callback != null) {
                            return callback.parseFailureBySelf(newResponse);
                        }
                        return super.parseFailureBySelf(newResponse);
                    }

                    @Override
                    public void success(FragmentActivity activity, CertificateIssuedResp info) {
                        // The caller hears of success only if a key pair exists, a reply arrived
                        // and saveCertificate stored it; otherwise nothing is reported.
                        if (keyPair != null && info != null) {
                            if (BouncyCastleHelper.saveCertificate(activity, keyPair, info.x509Certificate)) {
                                if (callback != null) {
                                    callback.success(activity, info);
                                }
                            }
                        }
                    }
                },
                isShowDialog ? 1 : 0
        );
    }
}
