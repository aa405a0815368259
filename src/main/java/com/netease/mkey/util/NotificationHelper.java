/*
 * Posts and cancels the app's single messenger notification, tag "messenger" with id 1.
 * showMessageNotification builds a back stack of MsgViewerLatestActivity's parents ending at the
 * configured target activity. On Android 8+ it creates the notifier channel if it is absent, then
 * replaces any current messenger notification. cancelMessengerNotification removes the same tag
 * and id pair, so both methods must keep identical values.
 */
package com.netease.mkey.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.netease.mkey.R;
import com.netease.mkey.activity.MsgViewerLatestActivity;

public class NotificationHelper {
    /**
     * 取消通知
     */
    public static final void cancelMessengerNotification(Context context) {
        // A missing NotificationManager makes the cancel a no-op.
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.cancel("messenger", 1);
        }
    }

    private Context context;
    private Class<?> targetClass;

    public NotificationHelper(Context context, Class<?> targetClass) {
        this.context = context;
        this.targetClass = targetClass;
    }

    /**
     * 显示未读系统信息通知
     */
    public void showMessageNotification(final String title, final String message) {
        // A null title or message shows nothing; empty strings are still posted.
        if (title == null || message == null) {
            return;
        }
        //声明创建一个常见的栈
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the parent activities declared for MsgViewerLatestActivity so Back from the target
        // walks up through them.
        stackBuilder.addParentStack(MsgViewerLatestActivity.class);

        Intent intent = new Intent(context, targetClass);
        stackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, updating its extras on
        // each call.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        /**
         *适配Android 8
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (mgr != null) {
                    // Created only when absent; the vibration pattern and description apply only
                    // at creation, since an existing channel is returned as it is. A failure here
                    // is logged and the notification is still posted.
                    NotificationChannel mChannel = mgr.getNotificationChannel("com.netease.mkey_channel_notifier");
                    if (mChannel == null) {
                        mChannel = new NotificationChannel("com.netease.mkey_channel_notifier",
                                "com.netease.mkey_channel_notifier", NotificationManager.IMPORTANCE_DEFAULT);
                        mChannel.enableVibration(true);
                        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                        mChannel.setDescription("com.netease.mkey_channel_notifier");
                        mgr.createNotificationChannel(mChannel);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //可以设置通知的背景和图标
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.netease.mkey_channel_notifier");

        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon));
        builder.setSmallIcon(R.mipmap.icon);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setDefaults(7);
        builder.setContentIntent(pendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            // Cancelling then notifying with the same tag and id replaces the previous message
            // instead of stacking a second one.
            mNotificationManager.cancel("messenger", 1);
            mNotificationManager.notify("messenger", 1,
                    builder.build());
        }
    }

}
