// Stand-in for the YouTu SDK kit framework's set-up (obfuscated k in the SDK; no registry serves it):
// the framework types it is set up for.
package com.tencent.youtu.sdkkitframework.pub.framework;

public class k_2 {
    private static final k_2 INSTANCE = new k_2();

    public enum c {
        YT_FW_UNKNOWN, YT_FW_OCR_TYPE
    }

    public static k_2 a() {
        return INSTANCE;
    }
}
