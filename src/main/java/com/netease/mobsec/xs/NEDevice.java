/*
 * Singleton device-token client. init checks the environment, loads configuration, sets up
 * DeviceSession and builds a DeviceTokenClient with a 5000 ms timeout; it is synchronized and
 * skips setup once it has succeeded. getToken checks its inputs on the calling thread, runs the
 * request on one shared background thread and posts the Result to the main thread. getToken must
 * follow a successful init, since the initialized flag is what lets requests reach the client.
 */
package com.netease.mobsec.xs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.mobsec.xs.network.Result;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * NE device id client
 **/

public class NEDevice {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public volatile boolean initialized = false;

    public DeviceTokenClient client;

    /**
     * Transforms the array in place and returns it as a String. Chars above 255 are XORed with the
     * key char at the same index modulo the key length; others go through fixed rotations,
     * additions and subtractions before the same XOR. A non-empty array with an empty key throws
     * ArithmeticException from the modulo.
     */
    public static String decodeString(char chars[], String key) {
        int keyLength = key.length();
        for (int i = 0; i < chars.length; ++i) {
            char c = chars[i];
            if (c > 255) {
                chars[i] = (char) ((key.charAt(i % keyLength) & 0xff ^ c) & 0xffff);
            } else {
                c = (char) (((c << 7 | c >> 1) & 0xff) + i & 0xff ^ i);
                c = (char) ((c + 149) & 0xff);
                c = (char) ((c << 7 & 0xff ^ c >> 1 & 0xff) & 0xff);
                c = (char) ((c - 107) & 0xff);
                c = (char) ((c << 5 & 0xff | c >> 3 & 0xff) & 0xff);
                c = (char) ((key.charAt(i % keyLength) & 0xff ^ c) & 0xff);
                chars[i] = c;
            }
        }
        return new String(chars);
    }

    /**
     * The nested holder creates the instance on first use of get() without explicit locking.
     */
    public static class Holder {
        public static final NEDevice INSTANCE = new NEDevice();
    }

    public static NEDevice get() {
        return Holder.INSTANCE;
    }

    /**
     * Returns 1007 for a null context and 1008 when either environment check fails, then 200 if
     * already initialized. The environment checks come before the initialized check, so a later
     * call can return 1008 even after a successful init.
     */
    public synchronized int init(Context context) {
        if (context == null) {
            return 1007;
        }

        if (!EnvironmentCheck.isSupported(context)) {
            return 1008;
        }

        if (EnvironmentCheck.isRestricted()) {
            return 1008;
        }

        if (initialized) {
            return 200;
        }

        try {
            String path = decodeString(new char[]{}, "");
            ConfigLoader loader = new ConfigLoader(new LoadStrategy(), new LoadHelper());
            // Any exception while loading the configuration ends init with 1010 before the session
            // is touched.
            loader.load(context, path, null, null);
        } catch (Exception e) {
            return 1010;
        }

        try {
            DeviceSession.init(context);

            // initialized becomes true only if this call returns true. If anything in this block
            // throws, the flag keeps its old value and client may stay null, and the method
            // returns 1011.
            initialized = com.netease.mobsec.xs.poly.a.e6615a3e4d79(context, context.getAssets());

            String url = decodeString(new char[]{}, "");
            client = new DeviceTokenClient(context.getApplicationContext(), url, 5000, null);
        } catch (Exception e) {
            // ignore
        }

        return initialized ? 200 : 1011;
    }

    public void getToken(String appId, NECallback callback) {
        getToken(appId, "", callback);
    }

    /**
     * A null callback throws at once. Otherwise exactly one result is delivered: 1003 if not
     * initialized, 1007 if appId is not exactly 32 characters, and otherwise the service Result on
     * the main thread.
     */
    public void getToken(final String appId, final String id, final NECallback callback) {
        if (callback == null) {
            throw new NEDeviceErrorException(decodeString(new char[]{}, ""));
        }

        if (!initialized) {
            callback.onResult(Result.fromCode(1003));
            return;
        }

        if (TextUtils.isEmpty(appId) || appId.length() != 32) {
            callback.onResult(Result.fromCode(1007));
            return;
        }

        // The single-thread executor runs requests one after another in submission order.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Result res = doService(appId, id);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(res);
                    }
                });
            }
        });
    }

    /**
     * The session is refreshed before app and tid are read, so each request uses current values.
     * An empty id is sent as "".
     */
    private Result doService(String bizId, String id) {
        DeviceSession.refresh();
        String app = DeviceSession.getApp();
        String tid = DeviceSession.getTid();
        id = TextUtils.isEmpty(id) ? "" : id;
        return client.requestToken(app, tid, bizId, id, true, false, false);
    }
}
