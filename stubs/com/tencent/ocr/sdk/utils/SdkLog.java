// Stand-in for the Tencent OCR SDK's log switch (no registry serves it): the SDK's pieces log only
// while it is on; it starts off. Its pieces reach it under three holder names.
package com.tencent.ocr.sdk.utils;

import android.util.Log;

public class SdkLog {
    public static final class Holder {
        public static final SdkLog instance = new SdkLog();
    }

    public static final class InstanceHolder {
        public static final SdkLog instance = Holder.instance;
    }

    public static final class DebugConfig {
        public static final SdkLog INSTANCE = Holder.instance;
    }

    public boolean enabled, logEnabled;

    public void debug(String msg) {
        if (logEnabled) Log.d("OcrSdk", String.valueOf(msg));
    }

    public void error(String msg) {
        if (logEnabled) Log.e("OcrSdk", String.valueOf(msg));
    }
}
