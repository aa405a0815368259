// Stand-in for the NPNS push SDK's receiver base (com.netease.npnssdk.c.a_2), which no registry
// serves. Called members only. The push server is a host: nothing connects here; the receiver
// takes the SDK's two broadcasts, a pushed message and the answer to a registration.
package com.netease.npnssdk.c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class a_2 extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.netease.npnssdk.intent.MESSAGE";
    public static final String ACTION_REGISTRATION = "com.netease.npnssdk.intent.REGISTRATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_MESSAGE.equals(intent.getAction())) {
            a(context, intent.getIntExtra("msg_id", 0), intent.getStringExtra("payload"));
        } else if (ACTION_REGISTRATION.equals(intent.getAction())) {
            b(context, intent.getIntExtra("result", -1), intent.getStringExtra("device_token"));
        }
    }

    /** A pushed message: its id and payload. */
    protected abstract void a(Context context, int msgId, String payload);

    /** The answer to a registration: 0 when registered, and the device's token. */
    protected abstract void b(Context context, int result, String token);
}
