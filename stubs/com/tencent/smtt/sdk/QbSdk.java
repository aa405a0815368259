// Stand-in for the X5 web view SDK (com.tencent.smtt), which no registry serves: it hands on to
// Android's own WebView. Called members only.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {
    // No X5 core is ever loaded: pages always run in the system WebView.
    public static boolean canLoadX5(Context context) {
        return false;
    }
}
