/*
 * Singleton device-token client with a shared token cache. initV2 validates its inputs and the
 * environment, chooses the service URL, loads configuration, stores the app id, secret and config
 * flags in static fields and builds a DeviceTokenClient. Both getToken forms first return a cached
 * token while it is fresh, then fetch one and, on code 200, store the token and its time in the
 * static cache. The callback form runs the fetch on one background thread and delivers results on
 * the main thread; the no-argument form blocks its caller and refuses to run on the main thread.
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


public class NTESCSDevice {
    public final static Handler mainHandler = new Handler(Looper.getMainLooper());
    public final static ExecutorService executor = Executors.newSingleThreadExecutor();
    public volatile boolean initialized = false;

    /**
     * Static and volatile, so every instance shares one cache and each thread sees the latest
     * write. The token and timestamp are two separate writes, not one atomic update.
     */
    public volatile static String cachedToken = null;
    public volatile static long tokenTimestamp = 0;
    public volatile static int cacheMinutes = 0;

    public static String appId = "";
    public static String appSecret = "";
    public static boolean devInfoEnabled = true;
    public static boolean overseas = false;
    public static boolean collectWifiInfo = false;

    public DeviceTokenClient client;

    /**
     * Same in-place transform as in NEDevice but with different mixing constants. A non-empty
     * array with an empty key throws ArithmeticException.
     */
    public static String decodeString(char chars[], String key) {
        int keyLength = key.length();
        for (int i = 0; i < chars.length; ++i) {
            char c = chars[i];
            if (c > 255) {
                chars[i] = (char) ((key.charAt(i % keyLength) & 0xff ^ c) & 0xffff);
            } else {
                c = (char) (((c << 7 | c >> 1) & 0xff) + i & 0xff ^ i);
                c = (char) ((c + 130) & 0xff);
                c = (char) ((c << 7 & 0xff ^ c >> 1 & 0xff) & 0xff);
                c = (char) ((c - 126) & 0xff);
                c = (char) ((c << 5 & 0xff | c >> 3 & 0xff) & 0xff);
                c = (char) ((key.charAt(i % keyLength) & 0xff ^ c) & 0xff);
                chars[i] = c;
            }
        }
        return new String(chars);
    }

    public static class Holder {
        public static final NTESCSDevice INSTANCE = new NTESCSDevice();
    }

    public static NTESCSDevice get() {
        return Holder.INSTANCE;
    }

    /**
     * The deprecated boolean forms are true only when initV2 returns 200.
     */
    @Deprecated
    public boolean init(Context context, String appId) {
        return initV2(context, appId, "", null) == 200;
    }

    public int initV2(Context context, String appId) {
        return initV2(context, appId, "", null);
    }

    @Deprecated
    public boolean init(Context context, String appId, String appSecret) {
        return initV2(context, appId, appSecret, null) == 200;
    }

    public int initV2(Context context, String appId, String appSecret) {
        return initV2(context, appId, appSecret, null);
    }

    @Deprecated
    public boolean init(Context context, String appId, String appSecret, NTESCSConfig config) {
        return initV2(context, appId, appSecret, config) == 200;
    }

    /**
     * Returns 1007 for a null context or empty appId, 1008 on a failed environment check, 200 if
     * already initialized, 1009 for a configured URL that fails validation and 1010 if config
     * loading throws. After that it returns 200 or 1011 depending on the initialized flag. A null
     * config means defaults from new NTESCSConfig.
     */
    public synchronized int initV2(Context context, String appId, String appSecret, NTESCSConfig config) {
        if (context == null || TextUtils.isEmpty(appId)) {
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

        NTESCSConfig cfg = (config == null) ? new NTESCSConfig() : config;
        String url = cfg.getUrl();
        // A configured URL is used only after it passes validation. With none configured, the URL
        // is chosen by the overseas flag.
        if (!TextUtils.isEmpty(url)) {
            if (!EnvironmentCheck.isValidUrl(url)) {
                return 1009;
            }
        } else {
            if (cfg.isOverseas()) {
                url = decodeString(new char[]{}, "");
            } else {
                url = decodeString(new char[]{}, "");
            }
        }

        try {
            String path = decodeString(new char[]{}, "");
            ConfigLoader loader = new ConfigLoader(new LoadStrategy(), new LoadHelper());
            loader.load(context, path, null, null);
        } catch (Exception e) {
            return 1010;
        }

        try {
            DeviceSession.init(context);

            // The static settings are assigned before initialized is set, so they keep these
            // values even when init ends with 1011.
            NTESCSDevice.appId = appId;
            NTESCSDevice.appSecret = appSecret;
            NTESCSDevice.devInfoEnabled = cfg.isDevInfo();
            NTESCSDevice.overseas = cfg.isOverseas();
            NTESCSDevice.collectWifiInfo = cfg.getCollectWifiInfo();

            initialized = com.netease.mobsec.xs.poly.a.e6615a3e4d79(context, context.getAssets());

            client = new DeviceTokenClient(context.getApplicationContext(), url, cfg.getTimeout(), cfg.getNetClient());

            // The cache time is clamped to the range 0 to 59 minutes and is applied only after a
            // successful init. For example, 75 becomes 59 and -5 becomes 0, and 0 turns caching
            // off.
            if (initialized) {
                NTESCSDevice.cacheMinutes = cfg.getCacheTime();
                if (NTESCSDevice.cacheMinutes <= 0) {
                    NTESCSDevice.cacheMinutes = 0;
                } else if (NTESCSDevice.cacheMinutes >= 59) {
                    NTESCSDevice.cacheMinutes = 59;
                }
            }
        } catch (Exception e) {
            // ignore
        }

        return initialized ? 200 : 1011;
    }

    /**
     * A null callback throws. A fresh cached token is returned synchronously on the calling
     * thread. Otherwise the fetch runs in the background and the cache is updated on the main
     * thread just before the callback runs.
     */
    public void getToken(NECallback callback) {
        if (callback == null) {
            throw new NEDeviceErrorException(decodeString(new char[]{}, ""));
        }

        if (!initialized) {
            callback.onResult(Result.fromCode(1003));
            return;
        }

        String localToken = NTESCSDevice.cachedToken;
        if (isCacheValid(localToken)) {
            callback.onResult(new Result(200, localToken));
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Result res = fetchToken();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (res.getCode() == 200) {
                            NTESCSDevice.cachedToken = res.getToken();
                            NTESCSDevice.tokenTimestamp = System.currentTimeMillis();
                        }
                        callback.onResult(res);
                    }
                });
            }
        });
    }

    /**
     * Uses the static settings captured by initV2. It blocks for the network request, so callers
     * run it off the main thread.
     */
    public final Result fetchToken() {
        DeviceSession.refresh();
        String app = DeviceSession.getApp();
        String tid = DeviceSession.getTid();
        return client.requestToken(app, tid, appId, appSecret, devInfoEnabled, overseas, collectWifiInfo);
    }

    /**
     * A token counts as fresh only with caching on, a length of at least 20 and an age under the
     * cache time. For example, with 10 minutes and a token stored at time T, it is valid while now
     * is below T + 600000 ms. The check uses wall-clock time, so changing the device clock moves
     * the expiry.
     */
    public final boolean isCacheValid(String token) {
        int minutes = NTESCSDevice.cacheMinutes;
        return minutes > 0 &&
                minutes <= 59 &&
                !TextUtils.isEmpty(token) &&
                token.length() >= 20 &&
                System.currentTimeMillis() - minutes * 60L * 1000 < tokenTimestamp;
    }

    /**
     * Blocking variant for worker threads. It returns 1003 before init and 1006 on the main
     * thread. It updates the cache on the calling thread, unlike the callback form.
     */
    public final Result getToken() {
        if (!initialized) {
            return Result.fromCode(1003);
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            return Result.fromCode(1006);
        }

        String localToken = NTESCSDevice.cachedToken;
        if (isCacheValid(localToken)) {
            return new Result(200, localToken);
        }

        Result res = fetchToken();
        if (res.getCode() == 200) {
            NTESCSDevice.cachedToken = res.getToken();
            NTESCSDevice.tokenTimestamp = System.currentTimeMillis();
        }
        return res;
    }
}
