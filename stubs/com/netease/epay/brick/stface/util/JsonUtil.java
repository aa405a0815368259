// Stand-in for the SenseTime brick's JSON helper (part of an outside engine no registry serves).
package com.netease.epay.brick.stface.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}
