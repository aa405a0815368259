// Stand-in for the Tencent OCR SDK (no registry serves it): the settings of a two-sided scan.
package com.tencent.ocr.sdk.common;

public class DoubleSideConfig {
    public OcrType firstType, secondType;
    public boolean ocrTokenMode, showDialog;

    public void setFirstType(OcrType type) {
        firstType = type;
    }

    public void setSecondType(OcrType type) {
        secondType = type;
    }

    public void setOcrTokenMode(boolean tokenMode) {
        ocrTokenMode = tokenMode;
    }

    public void setShowDialog(boolean show) {
        showDialog = show;
    }

    public OcrType getFirstType() {
        return firstType;
    }

    public OcrType getSecondType() {
        return secondType;
    }

    public boolean isOcrTokenMode() {
        return ocrTokenMode;
    }

    public boolean isShowDialog() {
        return showDialog;
    }
}
