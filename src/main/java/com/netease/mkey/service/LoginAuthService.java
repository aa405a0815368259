/*
 * Lets another app, through the bound ILoginAuthService binder, ask this device's OTP account to
 * authorize a login described by an upload URI, then reports an outcome code to that app's
 * callback. uploadOtp runs on a binder thread: it validates the input, identifies the caller by
 * its uid's package and APK signature, registers the callback and posts the request to the
 * main-thread handler. processRequest applies a per-package rate limit and local state checks,
 * then chains VerifySignatureTask and SendOtpTask against the server. Every outcome goes out
 * through broadcastResult, matched on the product id.
 */
package com.netease.mkey.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.netease.mkey.ILoginAuthService;
import com.netease.mkey.ILoginAuthServiceCallback;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.core.OtpLib;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.log.sink.AppLogger;
import com.netease.mkey.widget.CommonUtils;
import com.netease.mkey.widget.RateLimiter;

public class LoginAuthService extends Service {


    private EkeyDb database;
    /**
     * Holds callbacks from all clients; a result reaches only those whose getId equals the
     * request's pid.
     */
    private RemoteCallbackList<ILoginAuthServiceCallback> callbacks = new RemoteCallbackList<ILoginAuthServiceCallback>();
    /**
     * Created in a field initializer on the main thread, so it runs on the main looper. Requests
     * posted from binder threads are therefore processed there, which is also where the AsyncTasks
     * are started.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message message) {
            switch (message.what) {
                case 0:
                    processRequest(new AuthRequest(message.getData().getString("urs"), message.getData().getString("pid"), message.getData().getString("uuid"), message.getData().getString("sign"), message.getData().getString("apk_sign"), message.getData().getString("package_name")));
                    break;
                default:
                    super.handleMessage(message);
            }
        }

    };

    private static final String UPLOAD_OTP_KEY = LoginAuthService.class.getName() + "upload_otp";

    /**
     * The checks run in order, and the first failure reports its code: 7 when the caller's package
     * hits the rate limit, 10 when a gesture password is set, 1 when the OTP is not activated or
     * needs reactivation. The server chain starts only after all of them pass.
     */
    private void processRequest(AuthRequest request) {
        // The limiter key appends the caller's package name, so each calling app is limited on its
        // own.
        RateLimiter.register(new RateLimiter.RateLimitConfig(UPLOAD_OTP_KEY + request.packageName, 1, 5000L));

        if (!RateLimiter.tryAcquire(UPLOAD_OTP_KEY + request.packageName)) {
            broadcastResult(request.pid, 7, "调用太频繁,请稍后再试");
            return;
        }
        if (database.getOptionalKeySuffix() != null) {
            broadcastResult(request.pid, 10, "将军令已开启手势密码");
            return;
        }
        if (!isOtpAvailable()) {
            broadcastResult(request.pid, 1, "请先激活手机将军令");
            return;
        }

        new VerifySignatureTask(request).execute();

    }

    private boolean isOtpAvailable() {
        return this.database.getUserId() != null && !this.database.needsReactivation();
    }


    /**
     * Takes only urs, pid, uuid and sign from the URI and returns null if any of them is missing.
     * apkSign and packageName stay null here; uploadOtp fills them from the calling uid, so the
     * URI cannot set them.
     */
    private AuthRequest parseUploadUri(String uri) {
        Uri obj = Uri.parse(uri);

        if (obj == null) return null;

        String urs, pid, uuid, sign;

        urs = obj.getQueryParameter("urs");
        pid = obj.getQueryParameter("pid");
        uuid = obj.getQueryParameter("uuid");
        sign = obj.getQueryParameter("sign");

        if (urs == null || pid == null || uuid == null || sign == null) {
            return null;
        }

        return new AuthRequest(urs, pid, uuid, sign, null, null);
    }

    /**
     * beginBroadcast and finishBroadcast must be paired. A RemoteException from a dead client is
     * swallowed, so the remaining clients still receive the result.
     */
    private void broadcastResult(final String pid, final int code, final String text) {
        int n = callbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                String id = null;
                id = callbacks.getBroadcastItem(i).getId();


                if (id != null && id.equals(pid)) {
                    callbacks.getBroadcastItem(i).onResult(code, text);
                }


            } catch (RemoteException e) {
            }

        }
        callbacks.finishBroadcast();
    }

    private final ILoginAuthService.Stub binder = new ILoginAuthService.Stub() {


        // Invalid input, an unresolvable caller, a malformed URI or an unreadable signature throws
        // SecurityException, which the binder passes back to the calling app before any callback
        // is registered.
        @Override
        public void uploadOtp(String uploadUrl, ILoginAuthServiceCallback callback) throws RemoteException {

            if (uploadUrl == null || callback == null) {
                throw new SecurityException("invalid params");
            }

            int uid = Binder.getCallingUid();
            String[] packageNames = getPackageManager().getPackagesForUid(uid);

            if (packageNames == null || packageNames.length == 0) {
                throw new SecurityException("resolve package name failed");
            }
            AuthRequest r = parseUploadUri(uploadUrl);

            if (r == null) {
                throw new SecurityException("wrong data format");
            }

            AuthRequest request = r;
            // When several packages share the uid, the first one returned is used for both the
            // rate-limit key and the signature.
            request.packageName = packageNames[0];
            request.apkSign = CommonUtils.getSignatureMd5(LoginAuthService.this, packageNames[0]);


            if (request.apkSign == null) {
                throw new SecurityException("can't get apk signature");
            }

            callbacks.register(callback);

            // The request crosses to the handler as a Bundle under what 0. The handler rebuilds an
            // AuthRequest from the same six keys, so the key names must match on both sides.
            Message message = Message.obtain(handler, 0);
            Bundle bundle = new Bundle();
            bundle.putString("urs", request.urs);
            bundle.putString("uuid", request.uuid);
            bundle.putString("pid", request.pid);
            bundle.putString("sign", request.sign);
            bundle.putString("apk_sign", request.apkSign);
            bundle.putString("package_name", request.packageName);

            message.setData(bundle);


            message.sendToTarget();

        }
    };


    @Override
    public IBinder onBind(final Intent intent) {
        AppLogger.logServiceBind(this);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.logServiceCreate(this);

        database = AppHolder.getApp().getDatabase();
        AppLogger.logServiceCreated(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops all registered callbacks and any queued requests that have not yet been processed.
        callbacks.kill();
        handler.removeMessages(0);
        AppLogger.logServiceDestroy(this);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        AppLogger.logServiceStartCommand(this, intent);
        // The system does not recreate the service after killing it in started mode.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        AppLogger.logServiceUnbind(this);
        return super.onUnbind(intent);
    }


    private static final class AuthRequest {
        public String urs;
        public String pid;
        public String uuid;
        public String sign;
        public String apkSign;
        public String packageName;

        public AuthRequest(String urs, String pid, String uuid, String sign, String apkSign, String packageName) {

            this.urs = urs;
            this.pid = pid;
            this.uuid = uuid;
            this.sign = sign;
            this.apkSign = apkSign;
            this.packageName = packageName;
        }
    }

    /**
     * Asks the server, on a background thread, whether the pid and APK signature belong together.
     * Server code 0x1010 becomes result 3 (signature check failed), any other failure becomes
     * result 9 with the server message, and success starts SendOtpTask.
     */
    private class VerifySignatureTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<String>> {
        private AuthRequest request;
        private ServerApi api;


        public VerifySignatureTask(AuthRequest request) {
            this.request = request;

        }

        @Override
        protected DataStructure.ResultBuilder<String> doInBackground(Void... lists) {
            api = new ServerApi(LoginAuthService.this, database.getServerTimeOffset());

            return api.queryProductName(request.pid, request.apkSign);
        }

        @Override
        protected void onPostExecute(DataStructure.ResultBuilder<String> s) {
            super.onPostExecute(s);
            if (!s.hasValue) {
                if (s.code == 0x1010L) {
                    broadcastResult(request.pid, 3, "应用签名验证失败");

                } else {
                    broadcastResult(request.pid, 9, s.message);
                }
                return;
            }

            new SendOtpTask(request).execute();

        }
    }

    private class SendOtpTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<String>> {
        private AuthRequest request;
        private ServerApi api;


        public SendOtpTask(AuthRequest request) {
            this.request = request;

        }

        /**
         * Computes the current OTP from the server time offset, session token and seed, then
         * submits it with the request's fields. deviceTime is in whole seconds shifted by the
         * offset: 1000500 ms with an offset of 20 gives 1000 - 20 = 980.
         */
        @Override
        protected DataStructure.ResultBuilder<String> doInBackground(Void... lists) {
            String topt = OtpLib.computeOtp(database.getServerTimeOffset(), database.getSessionToken(), database.getSecretSeed());
            long deviceTime = System.currentTimeMillis() / 1000 - database.getServerTimeOffset();
            api = new ServerApi(LoginAuthService.this, database.getServerTimeOffset());
            return api.submitTransfer(database.getUserId(), request.urs, request.uuid, request.pid, request.sign, topt, deviceTime, request.apkSign);
        }

        @Override
        protected void onPostExecute(DataStructure.ResultBuilder<String> s) {
            super.onPostExecute(s);
            // Maps server failures: 0x10001 or 0x10006 become result 1 (activate first), 0x258
            // becomes 2 (account not bound to this token), and any other code becomes 9 with the
            // server message; success reports 0.
            if (!s.hasValue) {
                if (s.code == 0x10001L || s.code == 0x10006L) {
                    broadcastResult(request.pid, 1, "请先激活手机将军令");
                    return;
                }
                if (s.code == 0x258L) {
                    broadcastResult(request.pid, 2, "该账号没绑定本将军令");
                    return;
                }
                broadcastResult(request.pid, 9, s.message);
            } else {
                broadcastResult(request.pid, 0, "操作成功");
            }


        }
    }


}
