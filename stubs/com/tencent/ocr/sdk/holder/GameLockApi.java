// Stand-in for the Tencent OCR SDK's YouTu engine holder (no registry serves it). The engine is a
// device, and none is here: it is set up with nothing to run, and detection has nothing to restart.
package com.tencent.ocr.sdk.holder;

import android.content.Context;

import com.tencent.could.aicamare.CameraHolder;

import org.json.JSONObject;

public class GameLockApi {
    public YouTuSdkListener sdkListener;
    public Object stateCallback;

    public void initFramework(Context context, CameraHolder cameraHolder, JSONObject config, String token, boolean debugLog) {
        if (sdkListener != null) {
            sdkListener.logMessage("YouTuSdkHolder", "no engine");
        }
    }

    public void restartDetect() {
    }
}
