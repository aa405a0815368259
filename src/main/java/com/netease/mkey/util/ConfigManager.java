/*
 * Reports through a callback whether a feature is on for this app version, based on a game-center
 * config that is fetched once and saved in the local database. The first checkEdition call fetches
 * and parses on an io thread and delivers on the main thread. Later calls, and any error on the
 * first, read the saved config through checkLocalConfig. Both paths use one rule: if "5.5.3" is in
 * the config's edition switch list, the answer is whether android equals "1"; otherwise it is
 * true.
 */
package com.netease.mkey.util;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.init.AppHolder;


import java.util.concurrent.atomic.AtomicBoolean;

public class ConfigManager {
    private static volatile ConfigManager instance;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    private final AtomicBoolean configLoaded = new AtomicBoolean(false);

    public interface EditionCallback {
        void onResult(boolean on);
    }

    /**
     * Returns true only when the config and its editionSwitch list both exist and one entry equals
     * "5.5.3". Any exception during the check gives false.
     */
    private boolean isEditionSwitchOn(DataStructure.GameCenterConfig config) {
        boolean on = false;
        // 判断当前版本号是否在开关列表中
        try {
            String[] ver = "5.5.3 Build 93".split(" ");
            if (ver.length > 0) {
                if (config != null && config.editionSwitch != null) {
                    for (String control : config.editionSwitch) {
                        if (TextUtils.equals(control, ver[0])) {
                            on = true;
                            break;
                        }
                    }
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return on;
    }

    private void deliverFalse(EditionCallback cb) {
        if (cb == null) {
            return;
        }
        cb.onResult(false);
    }

    private void deliverTrue(EditionCallback cb) {
        if (cb == null) {
            return;
        }

        cb.onResult(true);
    }

    /**
     * Example: editionSwitch ["5.5.3"] with android "0" gives false, while ["5.5.2"] or no saved
     * config gives true.
     */
    private void checkLocalConfig(EditionCallback cb) {
        DataStructure.GameCenterConfig config = AppHolder.getApp().getDatabase().getGameCenterConfig();
        if (isEditionSwitchOn(config)) {
            if (TextUtils.equals(config.android, "1")) {
                deliverTrue(cb);
            } else {
                deliverFalse(cb);
            }
        } else {
            deliverTrue(cb);
        }
    }

    /**
     * A null callback returns before any request is made.
     */
    public void checkEdition(final Context context, final EditionCallback cb) {
        if (cb == null) {
            return;
        }

        if (configLoaded.get()) {
            checkLocalConfig(cb);
            return;
        }

        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                emitter.onNext(new ServerApi(context, AppHolder.getApp().getDatabase().getServerTimeOffset()).fetchGameCenterConfig());
                emitter.onComplete();
            }
        }).map(new io.reactivex.functions.Function<String, Boolean>() {
            @Override
            public Boolean apply(String s) throws Exception {
                DataStructure.GameCenterConfig config = JsonUtil.fromJsonClass(s, DataStructure.GameCenterConfig.class);
                // Set before the parsed result is checked, so any response, even one that parses
                // to null, makes later calls use the saved config without fetching again.
                configLoaded.set(true);
                if (config != null) {
                    AppHolder.getApp().getDatabase().saveGameCenterConfig(config);

                    if (isEditionSwitchOn(config)) {
                        return TextUtils.equals(config.android, "1");
                    }
                } else {
                    // RxJava 2 turns a null returned from map into an error, so this path ends in
                    // onError and falls back to the saved config.
                    return null;
                }
                return true;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.observers.DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean on) {
                if (on.booleanValue()) {
                    deliverTrue(cb);
                } else {
                    deliverFalse(cb);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Covers both a failed fetch and a null parse result by answering from the locally
                // saved config.
                checkLocalConfig(cb);
                dispose();
            }

            @Override
            public void onComplete() {
                dispose();
            }
        });
    }
}
