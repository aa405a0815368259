/*
 * Turns an engine result code into the integer a scan screen reports for a failure.
 */
package com.netease.epay.brick.ocrkit;

import com.sensetime.senseid.sdk.ocr.common.type.ResultCode;

/**
 * The kit's result codes: what a scan screen hands its caller for an engine failure.
 */
public final class OcrKit {
    /**
     * 3001 when there is no engine code, else 3002 on in the engine's order: never RESULT_OK or
     * RESULT_CANCELED, so the caller tells a failure from a success or a cancel.
     */
    public static int getErrorCode(ResultCode resultCode) {
        // For example, an engine code of ordinal 2 gives 3004.
        return null == resultCode ? 3001 : 3002 + resultCode.ordinal();
    }
}
