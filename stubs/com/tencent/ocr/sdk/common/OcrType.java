// Stand-in for the Tencent OCR SDK (no registry serves it): what a scan reads.
package com.tencent.ocr.sdk.common;

public enum OcrType {
    BankCardOCR
}
