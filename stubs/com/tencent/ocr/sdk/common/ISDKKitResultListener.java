// Stand-in for the Tencent OCR SDK (no registry serves it): the answer to a scan.
package com.tencent.ocr.sdk.common;

import com.tencent.ocr.sdk.entity.OcrProcessResult;

public interface ISDKKitResultListener {
    void onProcessSucceed(String resultJson, OcrProcessResult result);

    void onProcessFailed(String errorCode, String errorMessage, OcrProcessResult result);
}
