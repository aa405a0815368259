// Stand-in for the Tencent OCR SDK's entry (com.tencent.ocr.sdk.common.OcrSDKKit), which no registry
// serves. The scanner's camera is a device, and none is here: a scan started after the kit was set up
// ends as failed (the SDK's own code "OcrSdk.InnerOcrError"), so the caller goes on to its error
// handling and its report of the result to the server; a scan before setup fails as the SDK's
// "OcrSdk.CallInitFirst".
package com.tencent.ocr.sdk.common;

import android.app.Activity;
import android.content.Context;

import com.tencent.could.component.common.ai.net.IJsonDataListener;
import com.tencent.ocr.sdk.entity.OcrProcessResult;
import com.tencent.ocr.sdk.net.HostRequestTask;

public class OcrSDKKit {
    private static final OcrSDKKit INSTANCE = new OcrSDKKit();
    private OcrSDKConfig config;
    private String secretId;
    private OcrEventListener eventListener;

    public interface KitCallback {
        void onError(String errorCode, String message);
    }

    // the camera page's answer channel: its failures go to the scan's listener, its image to the OCR service
    public class OcrSdkKitCallback implements OcrCallback, KitCallback {
        public final OcrSDKKit outer = OcrSDKKit.this;
        private final ISDKKitResultListener listener;

        public OcrSdkKitCallback(ISDKKitResultListener listener) {
            this.listener = listener;
        }

        @Override
        public void onError(String errorCode, String message) {
            listener.onProcessFailed(errorCode, message, new OcrProcessResult(null));
        }

        public void onResult(String json) {
            listener.onProcessSucceed(json, new OcrProcessResult(null));
        }
    }

    public void sendAysnNetWork(String imageBase64, String backImageBase64) {
        sendSyncNetWork(imageBase64, backImageBase64);
    }

    public void sendSyncNetWork(String imageBase64, String backImageBase64) {
        final OcrCallback callback = OcrSdkCore.Holder.instance.resultCallback;
        if (!(callback instanceof OcrSdkKitCallback)) {
            return;
        }
        new Thread(new HostRequestTask(imageBase64, backImageBase64, new IJsonDataListener() {
            @Override
            public void onFailed(String msg) {
                ((OcrSdkKitCallback) callback).onError("OcrSdk.InnerOcrError", msg);
            }

            @Override
            public void onSuccess(String msg) {
                ((OcrSdkKitCallback) callback).onResult(msg);
            }
        })).start();
    }

    public static OcrSDKKit getInstance() {
        return INSTANCE;
    }

    public String getVersion() {
        // Returns a fixed text in this stub, unlike the SDK, which returns the version name of the
        // SDK in use.
        return "stand-in";
    }

    public void initWithConfig(Context context, OcrSDKConfig config) {
        this.config = config;
        OcrSdkCore core = OcrSdkCore.Holder.instance;
        core.languageStyle = config.languageStyle;
        core.ocrType = config.ocrType;
        core.sdkConfig = core.ocrSdkConfig = config;
        core.appContext = context.getApplicationContext();
    }

    public void updateFederationToken(String secretId, String secretKey, String token) {
        // Only secretId is kept in this stub, and secretKey and token are dropped, unlike the SDK,
        // which replaces all three credentials. Setting secretId is still what lets
        // startProcessOcr get past its check that setup was done.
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
