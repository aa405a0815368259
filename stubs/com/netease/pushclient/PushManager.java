// Stand-in for the push client SDK's PushManager (com.netease.pushclient), which no registry serves.
// No push host is reachable here: init succeeds, and the device id is one made on this device and
// announced to the app's receiver the way the SDK announces a new one.
package com.netease.pushclient;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
    private static Context appContext;
    private static String devId;
    private static int niepushMode;
    private static boolean started;
    private static boolean sound;
    private static boolean vibrate;

    public interface PushManagerCallback {
        void onInitFailed(String msg);

        void onInitSuccess();
    }

    public static void init(Context context, PushManagerCallback callback) {
        appContext = context.getApplicationContext();
        callback.onInitSuccess();
    }

    public static void setNiepushMode(int mode) {
        niepushMode = mode;
    }

    public static void startService() {
        if (appContext == null) throw new IllegalStateException("init first");
        started = true;
        if (devId == null) {
            devId = UUID.randomUUID().toString().replace("-", "");
            appContext.sendBroadcast(new Intent(PushClientReceiver.ACTION_NEW_DEVID)
                    .setPackage(appContext.getPackageName()).putExtra("devid", devId));
        }
    }

    public static void enableSound(boolean enable) {
        sound = enable;
    }

    public static void enableVibrate(boolean enable) {
        vibrate = enable;
    }

    public static String getDevId() {
        return started ? devId : null;
    }
}
