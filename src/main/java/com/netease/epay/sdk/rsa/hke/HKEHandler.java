/*
 * Wraps one lazily created HKEApi and turns each of its synchronous calls into a callback answer:
 * the returned value goes to onSuccess, an HKEException goes to onError. Each call runs on the
 * caller's thread and has answered before it returns. The server-random, authenticate,
 * business-sign and download steps use the field as it is. So initialize, or a sign, must have run
 * first. sign creates the API from its activity when needed.
 */
package com.netease.epay.sdk.rsa.hke;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import cn.com.cfca.sdk.hke.HKEApi;
import cn.com.cfca.sdk.hke.HKEException;
import cn.com.cfca.sdk.hke.data.AuthenticateInfo;
import cn.com.cfca.sdk.hke.data.CFCACertificate;

import com.netease.epay.sdk.base.api.IHKEService;

/**
 * IHKEService on the CFCA key SDK: each step's answer or the SDK's error goes to the callback.
 */
public class HKEHandler implements IHKEService {
    private HKEApi api;

    private HKEApi api(Context context) {
        if (api == null) {
            // The application context is used so the API holds no activity. Later calls reuse this
            // instance whatever context they pass.
            api = new HKEApi(context.getApplicationContext());
        }
        return api;
    }

    @Override
    public void initialize(Context context) {
        api(context);
    }

    @Override
    public void requestHKEServerRandom(String trueNameIndex, String idType, String identityNoIndex, String phoneNoIndex, String deviceId, Callback<String> callback) {
        try {
            // Only HKEException is caught; any other exception passes to the caller uncaught.
            callback.onSuccess(api.requestHKEServerRandom(trueNameIndex, idType, identityNoIndex, phoneNoIndex, deviceId));
        } catch (HKEException e) {
            callback.onError(e);
        }
    }

    @Override
    public void authenticateWithServerSignature(String serverSignature, Callback<AuthenticateInfo> callback) {
        try {
            callback.onSuccess(api.authenticateWithServerSignature(serverSignature));
        } catch (HKEException e) {
            callback.onError(e);
        }
    }

    @Override
    public void signMessageWithBusinessMessage(String businessMessage, String serverSignature, Callback<String> callback) {
        try {
            callback.onSuccess(api.signMessageWithBusinessMessage(businessMessage, serverSignature));
        } catch (HKEException e) {
            callback.onError(e);
        }
    }

    @Override
    public void sign(FragmentActivity activity, String signData, Callback<String> callback) {
        try {
            callback.onSuccess(api(activity).sign(signData));
        } catch (HKEException e) {
            callback.onError(e);
        }
    }

    @Override
    public void downloadCertificate(Callback<CFCACertificate> callback) {
        try {
            callback.onSuccess(api.downloadCertificate());
        } catch (HKEException e) {
            callback.onError(e);
        }
    }
}
