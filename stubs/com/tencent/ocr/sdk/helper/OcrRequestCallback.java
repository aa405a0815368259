// Stand-in for the Tencent OCR SDK (no registry serves it): the answer of a process-mode request; the
// service's JSON goes to the helper's decoding, a failed request ends the scan as an inner error.
package com.tencent.ocr.sdk.helper;

import com.tencent.could.component.common.ai.log.AiLog;
import com.tencent.could.component.common.ai.net.IJsonDataListener;
import com.tencent.ocr.sdk.utils.SdkLog;

public class OcrRequestCallback implements IJsonDataListener {
    private final OcrProcessModeHelper helper;
    private final long start;

    public OcrRequestCallback(OcrProcessModeHelper helper, long start) {
        this.helper = helper;
        this.start = start;
    }

    @Override
    public void onSuccess(String msg) {
        if (SdkLog.InstanceHolder.instance.logEnabled) {
            AiLog.debug("OcrProcessModeHelper", "request took " + (System.currentTimeMillis() - start));
        }
        OcrProcessModeHelper.decodeResult(helper, msg);
    }

    @Override
    public void onFailed(String msg) {
        helper.failWithCode("OcrSdk.InnerOcrError", msg, true);
    }
}
