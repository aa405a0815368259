// Stand-in for SenseTime's bank-card recognition SDK (SenseID OCR, a native engine no registry serves):
// the online check's request.
package com.sensetime.senseid.sdk.ocr.bank;

public class CloudInfo {
    private String requestId;

    public String getRequestId() {
        return requestId;
    }
}
