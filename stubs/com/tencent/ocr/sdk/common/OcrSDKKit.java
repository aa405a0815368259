// Stand-in for the Tencent OCR SDK's entry (com.tencent.ocr.sdk.common.OcrSDKKit), which no registry
// serves. The scanner's camera is a device, and none is here: a scan started after the kit was set up
// ends as failed (the SDK's own code "OcrSdk.InnerOcrError"), so the caller goes on to its error
// handling and its report of the result to the server; a scan before setup fails as the SDK's
// "OcrSdk.CallInitFirst".
package com.tencent.ocr.sdk.common;

import android.app.Activity;
import android.content.Context;

import com.tencent.ocr.sdk.entity.OcrProcessResult;

public class OcrSDKKit {
    private static final OcrSDKKit INSTANCE = new OcrSDKKit();
    private OcrSDKConfig config;
    private String secretId;
    private OcrEventListener eventListener;

    public interface KitCallback {
        void onError(String errorCode, String message);
    }

    public static OcrSDKKit getInstance() {
        return INSTANCE;
    }

    public String getVersion() {
        return "stand-in";
    }

    public void initWithConfig(Context context, OcrSDKConfig config) {
        this.config = config;
        OcrSdkCore.Holder.instance.languageStyle = config.languageStyle;
    }

    public void updateFederationToken(String secretId, String secretKey, String token) {
        this.secretId = secretId;
    }

    public void setOcrEventListener(OcrEventListener listener) {
        this.eventListener = listener;
    }

    public void startProcessOcr(Activity activity, OcrType type, CustomConfigUi configUi, ISDKKitResultListener listener) {
        if (config == null || secretId == null) {
            listener.onProcessFailed("OcrSdk.CallInitFirst", "init first", new OcrProcessResult(null));
        } else {
            listener.onProcessFailed("OcrSdk.InnerOcrError", "no camera", new OcrProcessResult(null));
        }
    }

    public void release() {
        config = null;
        secretId = null;
        eventListener = null;
    }
}
