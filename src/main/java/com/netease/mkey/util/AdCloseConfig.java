/*
 * Loads, once per process, a list of package names from server JSON chosen by the app version
 * "5.5.3" and the install channel, and keeps it in a singleton. loadCloseAdPackages is
 * synchronized, so concurrent callers wait for the first load. Every later call returns the same
 * stored list without a request.
 */
package com.netease.mkey.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.init.AppHolder;

import app.channel.ChannelUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdCloseConfig {
    private static volatile AdCloseConfig instance;

    private AdCloseConfig() {
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static AdCloseConfig getInstance() {
        if (instance == null) {
            synchronized (AdCloseConfig.class) {
                if (instance == null) {
                    instance = new AdCloseConfig();
                }
            }
        }
        return instance;
    }

    private final List<String> closeAdPackages = new ArrayList<>();
    private final AtomicBoolean loaded = new AtomicBoolean(false);

    /**
     * Performs the fetch synchronously on the caller's thread. The expected shape is {"5.5.3":
     * {"default": {"close_mkey_ad": ["pkg", ...]}}}. The returned list is the internal one, not a
     * copy.
     */
    public synchronized List<String> loadCloseAdPackages(Context context) {
        if (loaded.get()) {
            return closeAdPackages;
        }

        ServerApi api = new ServerApi(context, AppHolder.getApp().getDatabase().getServerTimeOffset());
        String str = null;
        try {
            // A failed request leaves str null, so the list keeps its current contents, which are
            // empty on the first load.
            str = api.fetchChannelId();
        } catch (HttpClient2.HttpException e) {
            e.printStackTrace();
        }

        // 按版本号和渠道读取 close_mkey_ad 列表
        if (str != null && !str.isEmpty()) {
            JsonObject jsonObject = JsonUtil.parseJsonObject(str);
            closeAdPackages.clear();
            if (jsonObject != null) {
                // Splitting "5.5.3 Build 93" on spaces gives "5.5.3", the key of the first JSON
                // level.
                String[] ver = "5.5.3 Build 93".split(" ");
                if (ver.length > 0 && jsonObject.has(ver[0])) {
                    JsonObject parsed = jsonObject.getAsJsonObject(ver[0]);
                    String channel = ChannelUtil.getChannel(context);
                    // A missing channel, or the channel "def", reads the "default" entry.
                    if (null == channel || "def".equals(channel)) {
                        channel = "default";
                    }
                    if (parsed != null && parsed.has(channel)) {
                        parsed = parsed.getAsJsonObject(channel);
                        if (parsed != null && parsed.has("close_mkey_ad")) {
                            JsonArray array = parsed.getAsJsonArray("close_mkey_ad");

                            if (null != array && array.size() > 0) {
                                for (JsonElement element : array) {
                                    if (null != element) {
                                        String s = element.getAsString();
                                        if (TextUtils.isEmpty(s)) {
                                            continue;
                                        }
                                        closeAdPackages.add(s);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Marked loaded even when the fetch or parsing produced nothing, so a failure is not
        // retried in this process.
        loaded.set(true);
        return closeAdPackages;
    }
}
