/*
 * Turns push SDK callbacks into notifications and clicks that the app handles. For each incoming
 * message, onReceiveNotifyMessage reads the "android" field of the message's ext JSON as an
 * NpnsPayload and uses its title and content in place of the SDK text. For the "niepush" service
 * type, showNotification then posts the app's own notification. Tapping it opens
 * NgPushReceiverActivity with the raw ext, or the app's launch intent when no payload was parsed.
 * Clicks on system-channel notifications go through onChannelNotiClickMessage, and a new device id
 * triggers NgPushManager.registerDevId.
 */
package com.netease.mkey.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.netease.inner.pushclient.PushManager;
import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.util.JsonUtil;
import com.netease.mkey.widget.CommonUtils;
import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;

import java.util.Map;
import java.util.Random;

public class NgPushClientReceiver extends PushClientReceiver {
    private static final Random random = new Random(System.currentTimeMillis());
    private static final String logTag = "NGPush_" + NgPushClientReceiver.class.getSimpleName();

    /**
     * On Android 8.0 and later, builders must be bound to a channel. An existing channel is looked
     * up and reused as it is. Whichever of this method or NgPushManager.createNotificationChannel
     * creates the shared channel id first fixes its name and vibration settings.
     */
    private NotificationCompat.Builder createNotificationBuilder(Context context, NotificationManager notificationManager) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "com.netease.mkey_channel_push";
            String channelName = "com.netease.mkey_channel_push_1";

            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            if (channel == null) {
                channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(channelName);
                channel.enableVibration(true);
                // Platform vibration pattern in milliseconds: the entries alternate between a wait
                // and a buzz, starting with a wait of 100.
                long[] pattern = new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400};
                channel.setVibrationPattern(pattern);
                notificationManager.createNotificationChannel(channel);
            }

            builder = new NotificationCompat.Builder(context, channelId);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        return builder;
    }

    /**
     * A null npnsPayload means the ext carried no usable "android" payload. The tap then just
     * launches the app instead of routing through NgPushReceiverActivity.
     */
    private void showNotification(Context context, NotifyMessage notifyMessage, DataStructure.NpnsPayload npnsPayload) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) return;

        Intent intent;
        if (npnsPayload != null) {
            intent = new Intent(context, NgPushReceiverActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The unparsed ext is passed on because NgPushReceiverActivity extracts the "android"
            // field again itself.
            intent.putExtra("ext", notifyMessage.getExt());
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }

        // A positive SDK id is reused, so two messages with notifyid 42 share one slot: the second
        // replaces the first. The request code is also shared, and with FLAG_UPDATE_CURRENT the
        // second message's extras replace the first's. An id of 0 or less gets a random int, so
        // such messages never replace each other.
        int notificationId = notifyMessage.getNotifyid() <= 0 ?  random.nextInt() : notifyMessage.getNotifyid();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = createNotificationBuilder(context, notificationManager);
        // Devices flagged by DeviceCompat.isLegacyDevice get a separate small-icon drawable; all
        // others use the app icon.
        notificationBuilder.setSmallIcon(DeviceCompat.isLegacyDevice() ? R.drawable.notification_icon : R.mipmap.icon);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon));
        notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        notificationBuilder.setContentTitle(notifyMessage.getTitle());
        notificationBuilder.setContentText(notifyMessage.getMsg());
        // These defaults only matter below Android 8.0. From 8.0 on, the channel's settings decide
        // sound and vibration.
        notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setTicker(notifyMessage.getMsg());
        // The big-text style repeats the message so that long text can be expanded rather than cut
        // to one line.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(notifyMessage.getMsg());
        notificationBuilder.setStyle(bigTextStyle);
        notificationBuilder.setContentIntent(pendingIntent);
        Notification notification = notificationBuilder.build();
        notificationManager.notify(notificationId, notification);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onChannelNotiClickMessage(Context context, NotifyMessage msg) {
        // The superclass handling runs first. The extra routing below only adds to it, for the one
        // service type checked.
        super.onChannelNotiClickMessage(context, msg);

        try {
            String serviceType = PushManager.getInstance().getServiceType(context);
            if ("flyme".equals(serviceType)) {
                // Here the message's ext is a JSON object whose "ext" key holds the value handed
                // to NgPushReceiverActivity. A missing key or an unparsable map starts nothing.
                Map map = JsonUtil.fromJsonClass(msg.getExt(), Map.class);
                if (map != null) {
                    Object o = map.get("ext");
                    if (o != null) {
                        NgPushReceiverActivity.start(context, String.valueOf(o));
                    }
                }
            }
        } catch (Exception e) {
            // Any parsing or lookup failure is swallowed, so a malformed click payload cannot
            // crash the receiver.
            e.printStackTrace();
        }
    }

    @Override
    public void onGetNewDevId(Context context, String regid) {
        // Registration with the server is guarded inside NgPushManager, so repeated device-id
        // callbacks send it at most once per process.
        NgPushManager.registerDevId(context);
        Log.d(logTag, "onGetNewDevId regid = " + regid);
    }

    @Override
    public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
        Log.d(logTag, "onReceiveNotifyMessage notifyMessage = " + notifyMessage);
        if (notifyMessage == null) return;

        DataStructure.NpnsPayload npnsPayload;
        // If ext has no "android" string, body is empty. npnsPayload then stays null and the SDK's
        // own title and text are kept.
        String body = JsonUtil.getString(JsonUtil.parseJsonObject(notifyMessage.getExt()), "android");
        npnsPayload = CommonUtils.fromJsonString(body, DataStructure.NpnsPayload.class);
        if (npnsPayload != null) {
            // getCompat may return null. In that case the notification below is built as if no
            // payload existed.
            npnsPayload = npnsPayload.getCompat();
            if (npnsPayload != null && npnsPayload.body != null) {
                // Empty payload fields do not overwrite the SDK text, so a payload with only a
                // title keeps the original message body.
                if (!TextUtils.isEmpty(npnsPayload.body.title)) {
                    notifyMessage.setTitle(npnsPayload.body.title);
                }
                if (!TextUtils.isEmpty(npnsPayload.body.content)) {
                    notifyMessage.setMsg(npnsPayload.body.content);
                }
            }
        }

        // Only this service type is posted by the app itself. Messages of any other type only have
        // their title and text updated here.
        if ("niepush".equals(notifyMessage.getServiceType())) {
            showNotification(context, notifyMessage, npnsPayload);
        }
    }
}
