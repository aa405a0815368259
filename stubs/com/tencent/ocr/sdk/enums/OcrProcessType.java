// Stand-in for the Tencent OCR SDK (no registry serves it): what a process-mode scan reads.
package com.tencent.ocr.sdk.enums;

public enum OcrProcessType {
    ID_CARD
}
