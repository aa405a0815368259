/*
 * Starts MessengerService, using its start action, and NotificationToolService through
 * ServiceStarter when this receiver gets a broadcast. It does nothing unless AppStatus reports the
 * app as active.
 */
package com.netease.mkey.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.mkey.service.MessengerService;
import com.netease.mkey.service.NotificationToolService;
import com.netease.mkey.log.sink.AppLogger;
import com.netease.mkey.util.AppStatus;
import com.netease.mkey.util.ServiceStarter;

/**
 * BOOTINITIATOR<br/>
 * <p>
 * <li>描述:{@link BootInitiator}在系统启动后, 检查, 如果需要则启动{@link MessengerService}和{@link NotificationToolService}<li/>
 * </p>
 **/
public class BootInitiator extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An inactive app starts no services and logs nothing.
        if (!AppStatus.getInstance().isActive(context)) {
            return;
        }
        AppLogger.logReceiver(this);
        Intent messengerIntent = new Intent(context, MessengerService.class);
        messengerIntent.setAction("com.netease.mkey.MessengerService.ACTION_START");
        ServiceStarter.start(context, messengerIntent);

        Intent toolIntent = new Intent(context, NotificationToolService.class);
        ServiceStarter.start(context, toolIntent);
    }
}
