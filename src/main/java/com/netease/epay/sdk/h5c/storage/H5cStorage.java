/*
 * Process-wide key/value store for H5 messages: each request names a key and whether it persists,
 * reads fill the message's value in place, and writes go either to a private SharedPreferences
 * file or to an in-memory map that lives only as long as the singleton.
 */
package com.netease.epay.sdk.h5c.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.epay.sdk.h5c.msg.H5cStorageMsg;

import java.util.LinkedHashMap;
import java.util.Map;

public class H5cStorage {

    private static H5cStorage INSTANCE;
    private final Map<String, String> memoryCache;
    private Context context;

    private H5cStorage(Context context) {
        this.context = context.getApplicationContext();
        memoryCache = new LinkedHashMap<>();
    }

    /**
     * Drops the memory map and the singleton so the next get(Context) builds a fresh one;
     * persisted entries stay in the preferences file.
     */
    public static void clear() {
        if (INSTANCE == null) {
            return;
        }

        INSTANCE.memoryCache.clear();
        INSTANCE = null;
    }


    static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences("h5c_storage", Context.MODE_PRIVATE);
    }

    public void get(H5cStorageMsg msg) {

        // A key never saved yields null from either source.
        msg.value = msg.isPersistence ?
                getSp(context).getString(msg.getKey(), null) :
                memoryCache.get(msg.getKey());
    }

    public void save(H5cStorageMsg msg) {
        if (msg.isPersistence) {
            // apply() writes to disk asynchronously, and a null value removes the key from the
            // file.
            getSp(context)
                    .edit()
                    .putString(msg.getKey(), msg.value)
                    .apply();
        } else {
            memoryCache.put(msg.getKey(), msg.value);
        }
    }

    public synchronized static H5cStorage get(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new H5cStorage(context);
        }
        return INSTANCE;
    }
}
