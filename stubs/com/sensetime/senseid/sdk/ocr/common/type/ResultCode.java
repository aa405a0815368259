// Stand-in for SenseTime's bank-card recognition SDK (SenseID OCR, a native engine no registry serves):
// its result codes (those the scanner names).
package com.sensetime.senseid.sdk.ocr.common.type;

public enum ResultCode {
    STID_E_DETECT_FAIL,
    STID_E_TIMEOUT,
    STID_E_SERVER_ACCESS,
    STID_E_SERVER_DETECT_FAIL,
    STID_E_SERVER_TIMEOUT
}
