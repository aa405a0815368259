// Stand-in for the YouTu SDK kit framework's names (obfuscated d in the SDK; no registry serves it):
// its log tag and the settings key of each framework type.
package com.tencent.youtu.sdkkitframework.pub.framework;

import java.util.EnumMap;
import java.util.Map;

public class d {
    public static final String a = "YtFramework";
    public static final Map<k_2.c, String> b_3 = new EnumMap<>(k_2.c.class);

    static {
        b_3.put(k_2.c.YT_FW_UNKNOWN, "unknown");
        b_3.put(k_2.c.YT_FW_OCR_TYPE, "ocr");
    }
}
