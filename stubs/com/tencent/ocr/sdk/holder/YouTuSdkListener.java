// Stand-in for the Tencent OCR SDK (no registry serves it): the YouTu engine's log.
package com.tencent.ocr.sdk.holder;

public interface YouTuSdkListener {
    void logMessage(String tag, String message);
}
