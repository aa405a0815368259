// Stand-in for the Tencent OCR SDK (no registry serves it): how a process-mode scan is started (its
// token, sides, warnings, retries and timings).
package com.tencent.ocr.sdk.entity;

import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.enums.OcrProcessType;

public class OcrProcessStartConfig {
    public String ocrToken;
    public OcrProcessType ocrProcessType = OcrProcessType.ID_CARD;
    public CustomConfigUi customConfigUi;
    public boolean needBackSide, needWarn = true, showWarnDialog = true;
    public int warnRetryTimes = 2;
    public long ocrIntervalTime = 1000, ocrWarnExitTime = 5000;

    public String getOcrToken() {
        return ocrToken;
    }

    public OcrProcessType getOcrProcessType() {
        return ocrProcessType;
    }

    public CustomConfigUi getCustomConfigUi() {
        return customConfigUi;
    }

    public boolean isNeedBackSide() {
        return needBackSide;
    }

    public boolean isNeedWarn() {
        return needWarn;
    }

    public boolean isShowWarnDialog() {
        return showWarnDialog;
    }

    public int getWarnRetryTimes() {
        return warnRetryTimes;
    }

    public long getOcrIntervalTime() {
        return ocrIntervalTime;
    }

    public long getOcrWarnExitTime() {
        return ocrWarnExitTime;
    }
}
