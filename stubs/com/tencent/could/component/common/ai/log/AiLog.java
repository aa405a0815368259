// Stand-in for the Tencent Cloud AI components' log (com.tencent.could.component.common.ai), which no
// registry serves: the OCR SDK's in-tree pieces log through it; here it writes to Android's log.
package com.tencent.could.component.common.ai.log;

import android.util.Log;

public class AiLog {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
