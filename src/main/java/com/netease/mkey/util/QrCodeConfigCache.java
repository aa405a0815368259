/*
 * Keeps a string-keyed map of QR code configs fetched from the server in a singleton. loadConfigs
 * first hands back any cached map. It then always fetches again on an io thread, replaces the
 * cache, and calls the callback again on the main thread with the new map.
 */
package com.netease.mkey.util;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.init.AppHolder;


import java.util.HashMap;
import java.util.Map;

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
     * The callback may run zero, one or two times: first with the cached map on the caller's
     * thread, then with fresh data on the main thread. On failure there is no second call, so a
     * caller with an empty cache hears nothing.
     */
    public void loadConfigs(final Context context, final ConfigLoadCallback callback) {
        if (callback == null) {
            return;
        }

        if (configs != null && !configs.isEmpty()) {
            callback.onLoaded(configs);
        }

        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                emitter.onNext(new ServerApi(context, AppHolder.getApp().getDatabase().getServerTimeOffset()).fetchServerNonce());
                emitter.onComplete();
            }
        }).map(new io.reactivex.functions.Function<String, Map<String, DataStructure.QrCodeConfig>>() {
            @Override
            public Map<String, DataStructure.QrCodeConfig> apply(String s) throws Exception {
                // The response string is parsed as JSON into a map of config objects keyed by
                // string.
                return (Map<String, DataStructure.QrCodeConfig>) JsonUtil.fromJsonType(s, new TypeToken<Map<String, DataStructure.QrCodeConfig>>() {
                }.getType());
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.observers.DisposableObserver<Map<String, DataStructure.QrCodeConfig>>() {
                    @Override
                    public void onError(Throwable e) {
                        // Errors are dropped; the cache keeps its previous contents.
                        dispose();
                    }

                    @Override
                    public void onComplete() {
                        dispose();
                    }

                    @Override
                    public void onNext(Map<String, DataStructure.QrCodeConfig> stringQrCodeConfigMap) {
                        if (configs == null) {
                            configs = new HashMap<>();
                        }
                        // The cache holds its own copy of the entries, while the callback receives
                        // the parsed map itself.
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
