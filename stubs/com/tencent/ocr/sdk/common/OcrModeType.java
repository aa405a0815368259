// Stand-in for the Tencent OCR SDK (no registry serves it): how a scan is taken.
package com.tencent.ocr.sdk.common;

public enum OcrModeType {
    OCR_DETECT_AUTO
}
