package com.netease.mkey.util;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.init.AppHolder;

import i.a.d;
import i.a.e_2;
import i.a.q.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide cache of QR code configs, keyed by string.
 */
public class QrCodeConfigCache {
    private static volatile QrCodeConfigCache instance;

    private QrCodeConfigCache() {
    }

    public static QrCodeConfigCache getInstance() {
        if (instance == null) {
            synchronized (QrCodeConfigCache.class) {
                if (instance == null) {
                    instance = new QrCodeConfigCache();
                }
            }
        }
        return instance;
    }

    private Map<String, DataStructure.QrCodeConfig> configs = new HashMap<>();

    /**
     * A null callback returns without fetching. If a cache exists, the callback gets it at once,
     * and then a fetch runs anyway. The callback can therefore fire twice, cached first and fresh
     * second. On error it is not called again and the cache keeps its old contents.
     */
    public void loadConfigs(final Context context, final ConfigLoadCallback callback) {
        if (callback == null) {
            return;
        }

        if (configs != null && !configs.isEmpty()) {
            callback.onLoaded(configs);
        }

        i.a.c.q(new e_2<String>() {
            @Override
            public void a(d<String> emitter) throws Exception {
                emitter.e(new ServerApi(context, AppHolder.getApp().getDatabase().getServerSetting()).fetchServerNonce());
                emitter.b();
            }
        }).J(new i.a.o.f_2<String, Map<String, DataStructure.QrCodeConfig>>() {
            @Override
            public Map<String, DataStructure.QrCodeConfig> apply(String s) throws Exception {
                return (Map<String, DataStructure.QrCodeConfig>) JsonUtil.fromJsonType(s, new TypeToken<Map<String, DataStructure.QrCodeConfig>>() {
                }.getType());
            }
        }).U(i.a.s.a.d())
                .L(i.a.l.b.a.a())
                .N(new a<Map<String, DataStructure.QrCodeConfig>>() {
                    @Override
                    public void a(Throwable e) {
                        c();
                    }

                    @Override
                    public void b() {
                        c();
                    }

                    @Override
                    public void e(Map<String, DataStructure.QrCodeConfig> stringQrCodeConfigMap) {
                        if (configs == null) {
                            configs = new HashMap<>();
                        }
                        // The same map instance is cleared and refilled, so a caller still holding
                        // the map from the cached delivery sees its contents replaced.
                        configs.clear();
                        configs.putAll(stringQrCodeConfigMap);
                        callback.onLoaded(stringQrCodeConfigMap);
                    }
                });
    }

    public interface ConfigLoadCallback {
        void onLoaded(Map<String, DataStructure.QrCodeConfig> configs);
    }
}
