/*
 * A process-wide static key-to-object map shared by all callers; put and remove return the
 * previous value, or null.
 */
package com.netease.mkey.util;

import java.util.HashMap;

public class FlagStore {

    private static HashMap<String, Object> store = new HashMap<>();

    public static Object get(String key) {
        return store.get(key);
    }

    public static Object remove(String key) {
        return store.remove(key);
    }

    public static Object put(String key, Object value) {
        return store.put(key, value);
    }
}
