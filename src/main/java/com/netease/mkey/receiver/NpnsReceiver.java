/*
 * Takes push payloads as JSON strings, parses them into NpnsPayload through CommonUtils and sends
 * each to a handler chosen by its notification type. The handlers show a latest-message
 * notification, force a message fetch in MessengerService, show a messenger notification and then
 * fetch, or show a balance notification for one account. The balance path fills the shared static
 * AccountCache from the database on an io thread if it is still empty, then posts the notification
 * on the main thread. Each handler parses the payload string again by itself. A second callback
 * reacts to a result code by registering with MessengerService or disabling it.
 */
package com.netease.mkey.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.netease.mkey.R;
import com.netease.mkey.activity.BalanceEnquiryActivity;
import com.netease.mkey.activity.MsgViewerLatestActivity;
import com.netease.mkey.activity.StarterActivity;
import com.netease.mkey.core.AccountCache;
import com.netease.mkey.core.AccountLoader;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.core.Logger;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.service.MessengerService;
import com.netease.mkey.util.NotificationHelper;
import com.netease.mkey.widget.CommonUtils;

public class NpnsReceiver extends com.netease.npnssdk.c.a_2 {

    /**
     * Returns body.extra.notificationType. A payload that fails to parse, whose getCompat result
     * is null, or that has no extra falls back to 2, which a() handles as a forced message fetch.
     */
    private int getNotificationType(String payload) {
        DataStructure.NpnsPayload npnsPayload = CommonUtils.fromJsonString(payload, DataStructure.NpnsPayload.class);
        npnsPayload = npnsPayload == null ? null : npnsPayload.getCompat();
        if (npnsPayload == null) {
            return 2;
        } else if (npnsPayload.body.extra == null) {
            return 2;
        } else {
            return npnsPayload.body.extra.notificationType;
        }
    }

    /**
     * Builds a tap target that opens BalanceEnquiryActivity for the account, with its parent stack
     * behind it. The hash of account.key serves both as the PendingIntent request code and as the
     * notification id under tag "balance". This gives each account one slot: a new push for the
     * same account replaces its notification and, through FLAG_UPDATE_CURRENT, its intent extras,
     * while different accounts are shown side by side.
     */
    private void showBalanceNotification(Context context, DataStructure.NpnsPayload npnsPayload, DataStructure.EncodedEntry account) {
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        taskStackBuilder.addParentStack(BalanceEnquiryActivity.class);
        Intent balanceEnquiry = new Intent(context, BalanceEnquiryActivity.class);
        balanceEnquiry.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        balanceEnquiry.putExtra("1", account);
        taskStackBuilder.addNextIntent(balanceEnquiry);
        PendingIntent resultPendingIntent = taskStackBuilder.getPendingIntent(account.key.hashCode(), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(npnsPayload.body.title)
                .setContentText(npnsPayload.body.content);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);
        builder.setContentIntent(resultPendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel("balance", account.key.hashCode());
        notificationManager.notify("balance", account.key.hashCode(), builder.build());
    }

    /**
     * Drops payloads that do not parse without any notice; NotificationHelper, bound to
     * MsgViewerLatestActivity, shows the title and content.
     */
    private void showLatestMessage(Context context, String payload) {
        DataStructure.NpnsPayload npnsPayload = CommonUtils.fromJsonString(payload, DataStructure.NpnsPayload.class);
        npnsPayload = npnsPayload == null ? null : npnsPayload.getCompat();
        if (npnsPayload == null) return;

        NotificationHelper messageNotifier = new NotificationHelper(context, MsgViewerLatestActivity.class);
        messageNotifier.showMessageNotification(npnsPayload.body.title, npnsPayload.body.content);
    }

    /**
     * The tag "messenger" and id 1 are fixed, so at most one such notification exists and each
     * push replaces the previous one. FLAG_CANCEL_CURRENT with request code 1 discards the earlier
     * PendingIntent before the new one is made.
     */
    private void showMessengerNotification(Context context, String payload) {
        DataStructure.NpnsPayload npnsPayload = CommonUtils.fromJsonString(payload, DataStructure.NpnsPayload.class);
        npnsPayload = npnsPayload == null ? null : npnsPayload.getCompat();
        if (npnsPayload == null) return;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon))
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(npnsPayload.body.title)
                .setContentText(npnsPayload.body.content);
        builder.setDefaults(Notification.DEFAULT_ALL);

        Intent onClickIntent = new Intent(context, StarterActivity.class);
        onClickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, onClickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel("messenger", 1);
        notificationManager.notify("messenger", 1, builder.build());
    }

    /**
     * Returns early when the payload does not parse or carries no urs. Account loading reads the
     * database, so it runs on the io scheduler; the notification itself is posted on the main
     * thread.
     */
    private void queryBalanceAndNotify(final Context context, final String payload) {
        DataStructure.NpnsPayload npnsPayload = CommonUtils.fromJsonString(payload, DataStructure.NpnsPayload.class);
        npnsPayload = npnsPayload == null ? null : npnsPayload.getCompat();
        if (npnsPayload == null) return;

        final String urs = npnsPayload.body.extra.urs;
        if (urs == null) return;

        // The final copy is needed because npnsPayload is reassigned above, so the anonymous
        // classes cannot capture it.
        final DataStructure.NpnsPayload parsedPayload = npnsPayload;
        // Load the account list once if needed, then look up the account this push refers to.
        Observable.create(new ObservableOnSubscribe<DataStructure.EncodedEntry>() {
            @Override
            public void subscribe(ObservableEmitter<DataStructure.EncodedEntry> emitter) {
                // AccountCache.accounts is static and shared. When it is null it is loaded once
                // here, using the stored user id and server time offset, and later pushes reuse
                // it. A failed load is logged and emitted as an error and leaves the cache null,
                // so the next balance push tries again.
                if (AccountCache.accounts == null) {
                    EkeyDb db = AppHolder.getApp().getDatabase();
                    AccountLoader accountLoader = new AccountLoader(context, db.getServerTimeOffset());
                    try {
                        AccountCache.accounts = accountLoader.loadAccounts(db.getUserId());
                    } catch (AccountLoader.LoadException e) {
                        Logger.debug(e.getReason());
                        emitter.onError(e);
                        return;
                    }
                }

                // An account is emitted only when the urs matches one. Otherwise the stream
                // completes without emitting and no notification is shown.
                DataStructure.EncodedEntry account = AccountCache.accounts.findEntry(urs);
                if (account != null) {
                    emitter.onNext(account);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DataStructure.EncodedEntry>() {
            @Override
            public void accept(DataStructure.EncodedEntry account) {
                showBalanceNotification(context, parsedPayload, account);
            }
        });

    }

    /**
     * Routes by type. 0 shows the latest message. 2, which is also the fallback for unparseable
     * payloads, starts MessengerService with the forced-fetch action. 999 shows the messenger
     * notification and then starts the same fetch. 5 runs the balance lookup. Any other type is
     * ignored.
     */
    @Override
    protected void a(Context context, int i, String s) {
        Logger.debug("pushNotificationReceived:" + s);
        int notificationType = getNotificationType(s);
        if (notificationType == 0) {
            showLatestMessage(context, s);
        } else if (notificationType == 2) {
            Intent intent = new Intent(context, com.netease.mkey.service.MessengerService.class);
            intent.setAction("com.netease.mkey.MessengerService.ACTION_FETCH_MESSAGES_FORCED");
            context.startService(intent);
        } else if (notificationType == 999) {
            showMessengerNotification(context, s);
            Intent intent = new Intent(context, com.netease.mkey.service.MessengerService.class);
            intent.setAction("com.netease.mkey.MessengerService.ACTION_FETCH_MESSAGES_FORCED");
            context.startService(intent);
        } else if (notificationType == 5) {
            queryBalanceAndNotify(context, s);
        }
    }

    /**
     * A code of 0 calls MessengerService.onPushRegistered; any other code turns the service off
     * through setServiceEnabled(false).
     */
    @Override
    protected void b(Context context, int i, String s) {
        if (i == 0) {
            MessengerService.onPushRegistered(context);
        } else {
            MessengerService.setServiceEnabled(context, false);
        }
    }
}
