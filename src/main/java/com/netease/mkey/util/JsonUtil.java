/*
 * Wraps Gson parsing and serialising so that failures are logged and turned into a return value
 * instead of an exception. Reads give null, most writes give an empty string, and toJsonWithType
 * gives null. The shared Gson keeps HTML characters unescaped and registers
 * CallbackAdapterFactory. That factory reads a failing value as null and lets parsed objects
 * finish their own setup. getString and parseJsonObject work on the JsonObject tree, for code that
 * reads fields by hand.
 */
package com.netease.mkey.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

/**
 * json解析的工具类
 */
public class JsonUtil {
    private static final String TAG = "g0";
    /*
    registerTypeAdapterFactory(new CallbackAdapterFactory())可以在onPostRead接口中实现json数据的自定义赋值
    */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapterFactory(new CallbackAdapterFactory())
            .disableHtmlEscaping()
            .create();
    private static final Gson GSON_STRICT = new GsonBuilder()
            .registerTypeAdapterFactory(new CallbackAdapterFactory())
            .disableHtmlEscaping()
            .excludeFieldsWithoutExposeAnnotation()
            .create();

    /**
     * The token carries a full generic type, such as new TypeToken<Map<String, Integer>>(){},
     * which a Class cannot express.
     */
    public static <T> T fromJsonToken(String json, TypeToken<T> token) {
        try {
            return GSON.fromJson(json, token.getType());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T fromJsonClass(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T fromJsonType(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses an array tree that has already been built; the result is null when Gson fails.
     */
    public static <T> List<T> fromJsonArray(JsonArray jsonArray, TypeToken<List<T>> token) {
        List<T> list = null;
        try {
            list = (List<T>) GSON.fromJson(jsonArray, token.getType());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解析json，返回key对应的String对象
     */
    public static String getString(JsonObject jo, String key) {
        // A missing key or a JSON null gives null, an object gives its JSON text, and anything
        // else goes through getAsString. Example: for {"a":{"b":1}} the key a gives {"b":1}, and
        // for {"a":5} it gives "5". An array that is not exactly one element makes getAsString
        // throw, and a null jo throws at has; both are caught and give null.
        String result = null;
        try {
            JsonElement element = null;
            if (jo.has(key)) {
                element = jo.get(key);
            }
            if (element == null || element.isJsonNull()) {
                result = null;
            } else {
                if (element.isJsonObject()) {
                    result = element.toString();
                } else {
                    result = jo.get(key).getAsString();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getString", e);
        }
        return result;
    }

    /**
     * 返回json对象
     *
     * @param jsonStr json字符串
     * @return json对象
     */
    public static JsonObject parseJsonObject(String jsonStr) {
        JsonObject jo = null;
        try {
            // A null or unparsable string, or JSON that is not an object such as [1], throws here
            // and gives null.
            JsonParser jsonParser = new JsonParser();
            jo = jsonParser.parse(jsonStr).getAsJsonObject();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
        return jo;
    }

    public static String toJsonString(JsonElement je) {
        try {
            return GSON.toJson(je);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
            return "";
        }
    }

    public static String toJson(Object obj) {
        try {
            return GSON.toJson(obj);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Failure gives null here, unlike toJson and toJsonString, which give an empty string.
     */
    public static String toJsonWithType(Object obj, TypeToken token) {
        try {
            return GSON.toJson(obj, token.getType());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    public static <T> String listToJsonArray(List<T> obj, TypeToken<List<T>> typeToken) {
        try {
            // A null list becomes a JSON null tree, so getAsJsonArray throws and the result is an
            // empty string.
            JsonElement je = GSON.toJsonTree(obj, typeToken.getType());
            JsonArray jsonArray = je.getAsJsonArray();
            return jsonArray.toString();

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Wraps the adapter Gson would otherwise use for each type it is asked for. getDelegateAdapter
     * skips this factory, so the wrapper does not wrap itself.
     */
    public static class CallbackAdapterFactory implements TypeAdapterFactory {

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);

            return new TypeAdapter<T>() {
                @Override
                public T read(JsonReader in) throws IOException {
                    T obj = null;
                    try {
                        // A read that throws is logged, the rest of the value is skipped, and null
                        // takes its place, so the caller sees null there rather than an exception.
                        obj = delegate.read(in);

                    } catch (Exception e) {
                        in.skipValue();
                        Log.d(JsonUtil.class.getSimpleName(), e.getMessage());
                    }
                    // Runs after each read that produces a PostReadCallback, letting the object
                    // fill derived fields from what was parsed.
                    if (obj instanceof PostReadCallback) {
                        ((PostReadCallback) obj).onPostRead();
                    }
                    return obj;
                }

                @Override
                public void write(JsonWriter out, T obj) throws IOException {
                    delegate.write(out, obj);
                }
            };
        }

        /**
         * Hook called once Gson has filled an object's fields.
         */
        public interface PostReadCallback {
            void onPostRead();
        }
    }
}
