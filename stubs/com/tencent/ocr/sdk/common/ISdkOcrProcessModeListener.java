// Stand-in for the Tencent OCR SDK (no registry serves it): the answer to a scan in the process mode
// (the images read by the OCR service with a token).
package com.tencent.ocr.sdk.common;

import com.tencent.ocr.sdk.entity.OcrProcessModeError;
import com.tencent.ocr.sdk.entity.OcrProcessModeResult;

public interface ISdkOcrProcessModeListener {
    void onProcessSucceed(OcrProcessModeResult result);

    void onProcessFailed(OcrProcessModeError error);
}
