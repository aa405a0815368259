// Stand-in for the Tencent OCR SDK (no registry serves it): the answer to a two-sided scan, as the
// images taken or the failure's code and message.
package com.tencent.ocr.sdk.common;

import java.util.Map;

public interface ISDKDoubleSideListener {
    void onProcessSucceed(Map<String, String> params);

    void onProcessFailed(Map<String, String> params);
}
