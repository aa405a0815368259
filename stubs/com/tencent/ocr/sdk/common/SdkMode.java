// Stand-in for the Tencent OCR SDK (no registry serves it): what the YouTu engine is set up for.
package com.tencent.ocr.sdk.common;

public enum SdkMode {
    OTHER, OCR
}
