/*
 * Performs the app action for a push payload, chosen by its notificationType. handleNgPush takes
 * the pending payload that NgPushReceiverActivity stored in FlagStore under "notification_ext",
 * then clears it and removes all of the app's notifications. It parses the payload, takes its
 * compat form and passes it to handleNotification. handleNotification dispatches login (0) to the
 * latest-message screen, balance change (5) to the balance screen, and both messenger (2) and
 * deactivate (999) to a forced message fetch in MessengerService.
 */
package com.netease.mkey.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.netease.mkey.activity.BalanceEnquiryActivity;
import com.netease.mkey.activity.MsgViewerLatestNewActivity;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.service.MessengerService;
import com.netease.mkey.util.FlagStore;
import com.netease.mkey.util.ServiceStarter;
import com.netease.mkey.widget.CommonUtils;

public class NgPushHandler {
    /**
     * Does nothing unless the payload carries extra.urs. The same urs value fills both string
     * fields of the EncodedEntry handed to the balance screen.
     */
    public static void handleBalanceNotify(Context context, DataStructure.NpnsPayload notificationPayload) {
        if (notificationPayload != null && notificationPayload.body != null && notificationPayload.body.extra != null) {
            String urs = notificationPayload.body.extra.urs;
            if (TextUtils.isEmpty(urs)) return;

            Log.d("NgPushHandler", "handleBalanceNotify");
            Intent intent = new Intent(context, BalanceEnquiryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // the balance screen reads the account under "1"
            intent.putExtra("1", new DataStructure.EncodedEntry(urs, urs, 0));
            context.startActivity(intent);
        }
    }

    public static void handleDeactivateNotification(Context context) {
        Log.d("NgPushHandler", "handleDeactivateNotification");
        Intent serviceIntent = new Intent(context, MessengerService.class);
        // Deactivation sends the same forced-fetch action as the messenger handler; the two paths
        // differ only in their log line.
        serviceIntent.setAction("com.netease.mkey.MessengerService.ACTION_FETCH_MESSAGES_FORCED");
        ServiceStarter.start(context, serviceIntent);
    }

    public static void handleLoginNotification(Context context) {
        Log.d("NgPushHandler", "handleLoginNotification");
        Intent intent = new Intent(context, MsgViewerLatestNewActivity.class);
        context.startActivity(intent);
    }

    public static void handleMessengerNotification(Context context) {
        Log.d("NgPushHandler", "handleMessengerNotification");
        Intent serviceIntent = new Intent(context, MessengerService.class);
        serviceIntent.setAction("com.netease.mkey.MessengerService.ACTION_FETCH_MESSAGES_FORCED");
        ServiceStarter.start(context, serviceIntent);
    }

    /**
     * Every failure, including a stored value that is not a String, is caught and logged. A bad
     * payload is therefore dropped without reaching the caller.
     */
    public static void handleNgPush(Context context) {
        try {
            String notificationExt = (String) FlagStore.get("notification_ext");
            if (!TextUtils.isEmpty(notificationExt)) {
                Log.d("NgPushHandler", "handleNgPush");
                // The flag is cleared before parsing, so each stored payload is handled at most
                // once. A malformed one is not retried on the next call.
                FlagStore.put("notification_ext", "");
                try {
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (null != manager) {
                        // This removes every notification the app has posted, not only the one
                        // that was tapped.
                        manager.cancelAll();
                        Log.d("NgPushHandler", "cancelAll");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DataStructure.NpnsPayload payload = CommonUtils.fromJsonString(notificationExt, DataStructure.NpnsPayload.class);
                if (payload != null) {
                    // Only the compat form is dispatched. A null compat result means no action is
                    // taken.
                    DataStructure.NpnsPayload compat = payload.getCompat();
                    if (compat != null) {
                        handleNotification(context, compat);
                    }
                }
            }
        } catch (Exception e) {
            Log.d("NgPushHandler", "handleNgPush exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Types outside the four listed fall through every branch: a payload with notificationType 7,
     * for example, logs and does nothing.
     */
    public static void handleNotification(Context context, DataStructure.NpnsPayload notificationPayload) {
        Log.d("NgPushHandler", "handleNotification");
        // Without a type the messenger handling (2) is used
        int notificationType = (notificationPayload == null || notificationPayload.body == null || notificationPayload.body.extra == null) ?
                2 :
                notificationPayload.body.extra.notificationType;
        // 0: login, 2: messenger, 999: deactivate, 5: balance change
        if (notificationType == 0) {
            handleLoginNotification(context);
        } else if (notificationType == 2) {
            handleMessengerNotification(context);
        } else if (notificationType == 999) {
            handleDeactivateNotification(context);
        } else if (notificationType == 5) {
            handleBalanceNotify(context, notificationPayload);
        }
    }
}
