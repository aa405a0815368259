// Stand-in for the push client SDK's inner PushManager (com.netease.inner.pushclient), which no
// registry serves: the channel in use is the SDK's own ("niepush"); no vendor channel runs here.
package com.netease.inner.pushclient;

import android.content.Context;

public class PushManager {
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public String getServiceType(Context context) {
        return "niepush";
    }
}
