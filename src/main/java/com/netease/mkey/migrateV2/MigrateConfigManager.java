/*
 * Lazily creates one shared holder for the upgrade config and loads the config from the server
 * until a load succeeds. fetchConfig returns a cold Observable that runs on a new thread when
 * subscribed. It calls the server only while the cached config is unset, parses non-empty JSON
 * into the cache, then emits the cached value and completes. getConfig reads the same field
 * without fetching.
 */
package com.netease.mkey.migrateV2;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mkey.core.ServerApi;
import com.netease.mkey.migrate.bean.MkeyMigrateConfig;
import com.netease.mkey.util.JsonUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

public class MigrateConfigManager {

    private static volatile MigrateConfigManager instance = null;

    private MkeyMigrateConfig config;

    private MigrateConfigManager() {

    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from each creating one.
     */
    public static MigrateConfigManager getInstance() {
        if (instance == null) {
            synchronized (MigrateConfigManager.class) {
                if (instance == null) {
                    instance = new MigrateConfigManager();
                }
            }
        }

        return instance;
    }

    public MkeyMigrateConfig getConfig() {
        return config;
    }

    public Observable<MkeyMigrateConfig> fetchConfig(final Context context) {
        return Observable.create(new ObservableOnSubscribe<MkeyMigrateConfig>() {
            @Override
            public void subscribe(ObservableEmitter<MkeyMigrateConfig> emitter) throws Exception {
                if (config == null) {
                    ServerApi serverApi = new ServerApi(context);
                    String configData = serverApi.fetchAppKey();
                    if (!TextUtils.isEmpty(configData)) {
                        config = JsonUtil.fromJsonClass(configData, MkeyMigrateConfig.class);
                    }
                }

                emitter.onNext(config);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread());
    }
}
