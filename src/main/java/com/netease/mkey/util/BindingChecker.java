/*
 * Loads, once per process, the list of feature ids the server config closes for this app version
 * and channel. requestCloseFeatures fetches the config on an IO thread, parses it there, and hands
 * the list to the callback on the main thread. After a parse has completed, later calls answer at
 * once from the cached list. A failed fetch or a thrown parse reports an empty list and leaves the
 * cache unloaded, so the next request tries again.
 */
package com.netease.mkey.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.core.ServerApi;

import app.channel.ChannelUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BindingChecker {

    public interface LoadCallback {
        void onLoaded(List<String> closedFeatures);
    }

    /**
     * Set only at the end of a parse, even one that found nothing. A config without this version
     * or channel is therefore cached as empty.
     */
    private final AtomicBoolean loaded = new AtomicBoolean(false);
    /**
     * A single list reused by every parse and handed to callers as is. A new parse clears it
     * first.
     */
    private final List<String> closedFeatureIds = new ArrayList<>();

    private static volatile BindingChecker instance;

    public static BindingChecker getInstance() {
        if (instance == null) {
            synchronized (BindingChecker.class) {
                if (instance == null) {
                    instance = new BindingChecker();
                }
            }
        }
        return instance;
    }

    private BindingChecker() {}

    /**
     * Reads root[version][channel].close_feature_ids and keeps the non-empty strings. Example:
     * with channel "def" and payload {"5.5.3":{"default":{"close_feature_ids":["a",""]}}}, the
     * result is ["a"]. An unparsable payload gives a null root and an empty list. A value of the
     * wrong JSON type makes getAsJsonObject or getAsString throw, and that error reaches the
     * observer's onError.
     */
    private List<String> parseCloseFeatures(Context context, String payload) throws Exception {
        JsonObject root = JsonUtil.parseJsonObject(payload);
        closedFeatureIds.clear();
        if (root != null) {
            // The version key is the first space-separated token of this string.
            String[] versionParts = "5.5.3 Build 93".split(" ");
            if (versionParts.length > 0 && root.has(versionParts[0])) {
                JsonObject versionObj = root.getAsJsonObject(versionParts[0]);
                String channel = ChannelUtil.getChannel(context);
                if (channel == null || "def".equals(channel)) {
                    // 渠道名为def时按default处理
                    channel = "default";
                }
                if (versionObj != null && versionObj.has(channel)) {
                    JsonObject channelObject = versionObj.getAsJsonObject(channel);
                    if (channelObject != null) {
                        if (channelObject.has("close_feature_ids")) {
                            JsonArray ids = channelObject.getAsJsonArray("close_feature_ids");
                            if (ids != null && ids.size() > 0) {
                                for (JsonElement idElement : ids) {
                                    if (idElement != null) {
                                        String idValue = idElement.getAsString();
                                        if (!TextUtils.isEmpty(idValue)) {
                                            closedFeatureIds.add(idValue);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        loaded.set(true);
        return closedFeatureIds;
    }

    public void requestCloseFeatures(Context context, LoadCallback callback) {
        if (callback == null) {
            return;
        }
        // On the cached path the callback runs on the caller's thread; it is not posted to the
        // main thread.
        if (loaded.get()) {
            callback.onLoaded(closedFeatureIds);
            return;
        }
        // Two calls made before the first finishes each start their own fetch.
        io.reactivex.Observable.<String>create(emitter -> {
            ServerApi serverApi = new ServerApi(context, AppHolder.getApp().getDatabase().getServerTimeOffset());
            emitter.onNext(serverApi.fetchFeatureConfig());
            emitter.onComplete();
        }).map(payload -> parseCloseFeatures(context, payload))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.observers.DisposableObserver<List<String>>() {
                    @Override
                    public void onError(Throwable e) {
                        // Errors report a new empty list, not the shared one, and loaded stays
                        // false.
                        callback.onLoaded(new ArrayList<>());
                        dispose();
                    }

                    @Override
                    public void onComplete() {
                        dispose();
                    }

                    @Override
                    public void onNext(List<String> closedFeatureIds) {
                        callback.onLoaded(closedFeatureIds);
                    }
                });
    }
}
