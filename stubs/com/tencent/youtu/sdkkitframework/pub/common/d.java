// Stand-in for the YouTu SDK kit framework's log (obfuscated d in the SDK; no registry serves it):
// writes to Android's log; b is the log sink the host may set.
package com.tencent.youtu.sdkkitframework.pub.common;

import android.util.Log;

public class d {
    public static Object b;

    public static void a(String tag, Object message) {
        Log.d(tag, String.valueOf(message));
    }
}
