// Stand-in for the Tencent OCR SDK (no registry serves it): what a scan hands back besides its result.
package com.tencent.ocr.sdk.entity;

public class OcrProcessResult {
    private final String requestId;

    public OcrProcessResult(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }
}
