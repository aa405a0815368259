// Stand-in for the Tencent OCR SDK (no registry serves it): the core's answer channel for a scan (its
// pieces hand it on as the kit's callback).
package com.tencent.ocr.sdk.common;

public interface OcrCallback {
}
