/*
 * Wraps the push SDK for the app and talks to the server about push. init starts the SDK once per
 * process. On success it creates the notification channel, starts the push service, turns on sound
 * and vibration, and notifies the caller. registerDevId sends the account id, SDK device id and
 * device UDID to the server, at most once per process. getNgPushSwitch and setNgPushSwitch call
 * ServerApi on an IO thread and report back on the main thread through SwitchCallback. The
 * once-only guards are plain static booleans shared by all callers in the process.
 */
package com.netease.mkey.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.storage.UdidProvider;
import com.netease.pushclient.PushManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class NgPushManager {
    private static final String logTag = "NGPush_" + NgPushManager.class.getSimpleName();
    /**
     * Set before PushManager.init is called, so a failed init is never retried by later calls, and
     * isInitialized returns true even after a failure.
     */
    private static boolean initialized = false;
    /**
     * Set before the request is sent. A failed registration is therefore not retried again within
     * this process.
     */
    private static boolean registered = false;

    /**
     * Errors are caught here because this runs inside the SDK's success callback. A failure would
     * otherwise skip the rest of onInitSuccess.
     */
    private static void createNotificationChannel(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager == null) {
                    return;
                }

                String channelId = "com.netease.mkey_channel_push";
                NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
                if (channel == null) {
                    // Name and description are the channel id itself. NgPushClientReceiver uses a
                    // different name for the same id, and whichever side creates the channel first
                    // keeps its name.
                    channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
                    channel.setDescription(channelId);
                    channel.enableVibration(true);
                    long[] pattern = new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400};
                    channel.setVibrationPattern(pattern);
                    notificationManager.createNotificationChannel(channel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void init(final Context context, final InitCallback callback) {
        if (initialized) {
            return;
        }
        initialized = true;
        PushManager.init(context, new PushManager.PushManagerCallback() {
            @Override
            public void onInitFailed(String msg) {
                // A failure is only logged. The InitCallback is never called in this case.
                Log.e(logTag, "onInitFailed:" + msg);
            }

            @Override
            public void onInitSuccess() {
                createNotificationChannel(context);
                Log.d(logTag, "onInitSuccess");
                PushManager.setNiepushMode(1);
                try {
                    // A startService failure is swallowed, so sound and vibration are still
                    // enabled and the caller still receives onInitSuccess.
                    PushManager.startService();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PushManager.enableSound(true);
                PushManager.enableVibrate(true);
                // The device id is only logged here. It is sent to the server by registerDevId.
                String devId = PushManager.getDevId();
                Log.d(logTag, "devId=" + devId);
                if (callback != null) {
                    callback.onInitSuccess();
                }
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * With a null callback, no request is made at all. Exceptions thrown by ServerApi inside
     * subscribe are routed to onError by Observable.create.
     */
    public static void getNgPushSwitch(final Context context, final SwitchCallback callback) {
        if (callback == null) return;
        Observable.create(new ObservableOnSubscribe<DataStructure.ResultBuilder<String>>() {
            @Override
            public void subscribe(ObservableEmitter<DataStructure.ResultBuilder<String>> emitter) throws Exception {
                emitter.onNext(new ServerApi(context, AppHolder.getApp().getDatabase().getServerTimeOffset())
                        .getNgPushSwitch(AppHolder.getApp().getDatabase().getAccountId()));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<DataStructure.ResultBuilder<String>>() {
            @Override
            public void onError(Throwable e) {
                Log.d(logTag, "getNgPushSwitch error");
                // On error, onGetSwitch is never called. The caller only receives
                // onGetFinished(true) and must keep its current state.
                callback.onGetFinished(true);
                dispose();
            }

            @Override
            public void onComplete() {
                Log.d(logTag, "getNgPushSwitch complete");
                callback.onGetFinished(false);
                dispose();
            }

            @Override
            public void onNext(DataStructure.ResultBuilder<String> apiResult) {
                // Only the exact string "1" counts as on. A null value, "0" or anything else
                // reports false.
                boolean curValue = TextUtils.equals(apiResult.value, "1");
                callback.onGetSwitch(curValue);
            }
        });
    }

    public static void registerDevId(final Context context) {
        // Returns before touching the registered flag, so a later call, made once a secret seed
        // exists, can still register.
        if (!AppHolder.getApp().getDatabase().hasSecretSeed()) {
            return;
        }

        String devId = PushManager.getDevId();
        if (TextUtils.isEmpty(devId)) {
            return;
        }

        // Checked after the device-id test, so calls made while the SDK has no id yet do not use
        // up the single registration.
        if (registered) {
            return;
        }

        registered = true;

        Observable.create(new ObservableOnSubscribe<DataStructure.ResultBuilder<String>>() {
            @Override
            public void subscribe(ObservableEmitter<DataStructure.ResultBuilder<String>> emitter) throws Exception {
                // The device id is read again on the IO thread, not taken from the check above.
                emitter.onNext(new ServerApi(context, AppHolder.getApp().getDatabase().getServerTimeOffset())
                    .setMkeyNgPush(AppHolder.getApp().getDatabase().getAccountId(), PushManager.getDevId(), UdidProvider.getDeviceUdid()));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<DataStructure.ResultBuilder<String>>() {
            @Override
            public void onError(Throwable e) {
                Log.d(logTag, "setMkeyNgPush error");
                dispose();
            }

            @Override
            public void onComplete() {
                Log.d(logTag, "setMkeyNgPush complete");
                dispose();
            }

            // The server's reply is not used; only completion or error is logged.
            @Override
            public void onNext(DataStructure.ResultBuilder<String> apiResult) {
                //ignore
            }
        });
    }

    public static void setNgPushSwitch(final Context context, final boolean enable, final SwitchCallback callback) {
        if (callback == null) return;
        Observable.create(new ObservableOnSubscribe<DataStructure.ResultBuilder<String>>() {

            @Override
            public void subscribe(ObservableEmitter<DataStructure.ResultBuilder<String>> emitter) throws Exception {
                emitter.onNext(new ServerApi(context, AppHolder.getApp().getDatabase().getServerTimeOffset())
                        .setNgPushSwitch(AppHolder.getApp().getDatabase().getAccountId(), enable ? "1" : "0"));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<DataStructure.ResultBuilder<String>>() {
            @Override
            public void onError(Throwable e) {
                Log.d(logTag, "setNgPushSwitch error");
                callback.onSetFinished(true);
                dispose();
            }

            @Override
            public void onComplete() {
                Log.d(logTag, "setNgPushSwitch complete");
                callback.onSetFinished(false);
                dispose();
            }

            @Override
            public void onNext(DataStructure.ResultBuilder<String> apiResult) {
                // Reports the result's hasValue flag, not the enable value requested, so the
                // callback gets what the server response contained.
                callback.onSetSwitch(apiResult.hasValue);
            }
        });
    }

    /**
     * On success, onGetSwitch or onSetSwitch arrives first, followed by the matching finished call
     * with false. On error, only the finished call with true arrives. All calls run on the main
     * thread.
     */
    public interface SwitchCallback {
        void onGetSwitch(boolean newValue);
        void onSetSwitch(boolean newValue);
        void onSetFinished(boolean isError);
        void onGetFinished(boolean isError);
    }

    public interface InitCallback {
        void onInitSuccess();
    }
}
