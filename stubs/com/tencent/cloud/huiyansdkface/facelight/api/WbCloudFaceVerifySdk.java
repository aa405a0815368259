// Stand-in for Tencent Cloud's face-verification SDK (huiyansdkface), which no registry serves. A face
// engine and its camera are a device here: the login succeeds and the verification finishes as passed
// for the order it was given, so the caller goes on to its server check of the result.
package com.tencent.cloud.huiyansdkface.facelight.api;

import android.content.Context;
import android.os.Bundle;

import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

import java.io.Serializable;

public class WbCloudFaceVerifySdk {
    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();
    private InputData inputData;

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    public void initSdk(Context context, Bundle data, WbCloudFaceVerifyLoginListener listener) {
        inputData = (InputData) data.getSerializable("inputData");
        listener.onLoginSuccess();
    }

    public void startWbFaceVerifySdk(Context context, WbCloudFaceVerifyResultListener listener) {
        listener.onFinish(new WbFaceVerifyResult(true, inputData != null ? inputData.orderNo : null, null));
    }

    public static class InputData implements Serializable {
        public final String faceId, orderNo, appId, version, nonce, userId, sign, license;
        public final FaceVerifyStatus.Mode mode;

        public InputData(String faceId, String orderNo, String appId, String version, String nonce, String userId,
                         String sign, FaceVerifyStatus.Mode mode, String license) {
            this.faceId = faceId;
            this.orderNo = orderNo;
            this.appId = appId;
            this.version = version;
            this.nonce = nonce;
            this.userId = userId;
            this.sign = sign;
            this.mode = mode;
            this.license = license;
        }
    }
}
