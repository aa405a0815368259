// Stand-in for SenseTime's bank-card recognition SDK (SenseID OCR, a native engine no registry serves):
// a device here. It loads no license or model and recognises nothing: each frame it is given while
// scanning finds no card (STID_E_DETECT_FAIL), so the caller goes on to its retry-or-manual step.
package com.sensetime.senseid.sdk.ocr.bank;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;

import com.sensetime.senseid.sdk.ocr.common.type.ResultCode;

public final class BankCardApi {
    private static OnBankCardScanListener listener;
    private static boolean scanning;

    public static void init(Context context, String licensePath, String modelPath, OnBankCardScanListener scanListener) {
        listener = scanListener;
        scanning = true;
    }

    public static void inputData(byte[] data, Camera.Size previewSize, Rect scanRect, int orientation) {
        if (scanning && listener != null) {
            listener.onFailure(new ResultStatus(ResultCode.STID_E_DETECT_FAIL), null);
        }
    }

    public static void start() {
        scanning = true;
    }

    public static void stop() {
        scanning = false;
    }
}
