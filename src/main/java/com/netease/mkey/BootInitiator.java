/*
 * Starts MessengerService with its start action for any broadcast this receiver gets; it does not
 * check the incoming intent's action.
 */
package com.netease.mkey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootInitiator extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final Intent i = new Intent(context, MessengerService.class);
        i.setAction("com.netease.mkey.MessengerService.ACTION_START");
        context.startService(i);
    }
}
