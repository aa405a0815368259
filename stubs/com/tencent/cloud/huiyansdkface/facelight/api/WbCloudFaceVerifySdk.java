// Stand-in for Tencent Cloud's face-verification SDK (huiyansdkface), which no registry serves. Its login
// is a sign-in service here and succeeds; its verification needs the camera, and none is here: it ends as
// failed with the SDK's camera error (41003), so the caller takes its failure path.
package com.tencent.cloud.huiyansdkface.facelight.api;

import android.content.Context;
import android.os.Bundle;

import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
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
        listener.onFinish(new WbFaceVerifyResult(false, inputData != null ? inputData.orderNo : null,
                new WbFaceError("41003", "相机不可用", "no camera")));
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
