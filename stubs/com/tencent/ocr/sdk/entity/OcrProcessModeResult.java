// Stand-in for the Tencent OCR SDK (no registry serves it): the result of a process-mode scan.
package com.tencent.ocr.sdk.entity;

public class OcrProcessModeResult {
    private String ocrToken, ocrImageBase64, ocrBackImageBase64, ocrResult, ocrBackResult;
    private boolean allOcrFinish;

    public void setOcrToken(String ocrToken) {
        this.ocrToken = ocrToken;
    }

    public void setAllOcrFinish(boolean finish) {
        allOcrFinish = finish;
    }

    public void setOcrImageBase64(String image) {
        ocrImageBase64 = image;
    }

    public void setOcrBackImageBase64(String image) {
        ocrBackImageBase64 = image;
    }

    public void setOcrResult(String result) {
        ocrResult = result;
    }

    public void setOcrBackResult(String result) {
        ocrBackResult = result;
    }
}
