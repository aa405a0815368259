/*
 * Provides one shared Gson instance, which is thread-safe, with helpers that turn parse failures
 * into null.
 */
package com.netease.epay.sdk.base.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class SdkGson {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }

    public static <T> T toObject(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            // Malformed JSON or a type mismatch is reported and then null is returned, so callers
            // must check for null.
            ExceptionUtil.handleException(e, "SdkGson.toObject");
            return null;
        }
    }

    /**
     * The JSON object in the text, or null when it is no JSON object.
     */
    public static JsonObject parse(String json) {
        try {
            // A valid array or primitive, such as "[1]", fails getAsJsonObject and also gives
            // null.
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }
}
