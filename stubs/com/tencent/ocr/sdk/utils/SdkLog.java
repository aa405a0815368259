// Stand-in for the Tencent OCR SDK's log switch (no registry serves it): the SDK's pieces log only
// while it is on; it starts off.
package com.tencent.ocr.sdk.utils;

public class SdkLog {
    public static final class Holder {
        public static final SdkLog instance = new SdkLog();
    }

    public boolean enabled;
}
