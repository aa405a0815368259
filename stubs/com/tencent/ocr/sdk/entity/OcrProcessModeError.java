// Stand-in for the Tencent OCR SDK (no registry serves it): the failure of a process-mode scan.
package com.tencent.ocr.sdk.entity;

public class OcrProcessModeError {
    private int errorCode;
    private String errorMsg, ocrToken, imageBase64, imageBackBase64;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setOcrToken(String ocrToken) {
        this.ocrToken = ocrToken;
    }

    public void setImageBase64(String image) {
        imageBase64 = image;
    }

    public void setImageBackBase64(String image) {
        imageBackBase64 = image;
    }
}
