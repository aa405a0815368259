// Stand-in for the Tencent OCR SDK (no registry serves it): ends a process-mode scan whose automatic
// detection timed out.
package com.tencent.ocr.sdk.helper;

public class TimeoutExitRunnable implements Runnable {
    private final OcrProcessModeHelper.InsideEventCallBack callBack;

    public TimeoutExitRunnable(OcrProcessModeHelper.InsideEventCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void run() {
        callBack.outer.failWithCode("OcrSdk.AutoModeTimeOut", "OcrSdk.AutoModeTimeOut", true);
    }
}
