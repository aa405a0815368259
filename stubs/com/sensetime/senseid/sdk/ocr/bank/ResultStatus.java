// Stand-in for SenseTime's bank-card recognition SDK (SenseID OCR, a native engine no registry serves):
// a failure's code.
package com.sensetime.senseid.sdk.ocr.bank;

import com.sensetime.senseid.sdk.ocr.common.type.ResultCode;

public class ResultStatus {
    private final ResultCode resultCode;

    public ResultStatus(ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }
}
