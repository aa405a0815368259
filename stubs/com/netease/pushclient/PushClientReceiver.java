// Stand-in for the push client SDK's receiver base (com.netease.pushclient), which no registry serves:
// it turns the SDK's broadcasts (actions below) into the callbacks the app overrides.
package com.netease.pushclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.push.utils.NotifyMessage;

public class PushClientReceiver extends BroadcastReceiver {
    public static final String ACTION_NEW_DEVID = "com.netease.pushclient.ACTION_NEW_DEVID";
    public static final String ACTION_NOTIFY_MESSAGE = "com.netease.pushclient.ACTION_NOTIFY_MESSAGE";
    public static final String ACTION_NOTIFY_CLICK = "com.netease.pushclient.ACTION_NOTIFY_CLICK";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_NEW_DEVID.equals(action)) {
            onGetNewDevId(context, intent.getStringExtra("devid"));
        } else if (ACTION_NOTIFY_MESSAGE.equals(action)) {
            onReceiveNotifyMessage(context, NotifyMessage.fromIntent(intent));
        } else if (ACTION_NOTIFY_CLICK.equals(action)) {
            onChannelNotiClickMessage(context, NotifyMessage.fromIntent(intent));
        }
    }

    public void onGetNewDevId(Context context, String devId) {
    }

    public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
    }

    public void onChannelNotiClickMessage(Context context, NotifyMessage notifyMessage) {
    }
}
