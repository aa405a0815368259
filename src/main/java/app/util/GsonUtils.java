/*
 * Converts between JSON and objects through one shared Gson instance, with HTML escaping disabled
 * and a factory that wraps every type adapter. Conversion failures are logged and returned as
 * null, or as an empty string from `toJson`, instead of being thrown. The factory replaces a value
 * that fails to parse with null after asking the reader to skip it. It also calls `onReadFinished`
 * on each read value that implements PostReadCallback.
 */
package app.util;

import android.util.Log;

import app.log2.LogHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class GsonUtils {

    private static final String TAG = "f";
    private static final Gson gson = new GsonBuilder().registerTypeAdapterFactory(
            new CallbackAdapterFactory()).disableHtmlEscaping().create();

    static {
        new GsonBuilder().registerTypeAdapterFactory(
                new CallbackAdapterFactory()).disableHtmlEscaping().excludeFieldsWithoutExposeAnnotation().create();
    }

    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        T object = null;
        try {
            // Bad JSON gives null here. Gson also returns null for null or empty input, so callers
            // must handle null either way.
            object = gson.fromJson(json, typeToken.getType());
        } catch (Exception e) {
            LogHelper.error(TAG, e.getMessage());
            e.printStackTrace();
        }
        return object;
    }

    public static <T> T fromJson(String json, Class<T> type) {
        T object = null;
        try {
            object = gson.fromJson(json, type);
        } catch (Exception e) {
            LogHelper.error(TAG, e.getMessage());
            e.printStackTrace();
        }
        return object;
    }

    public static JsonObject toJsonObject(Object entity) {
        JsonObject element = null;
        try {
            // getAsJsonObject throws when the entity serializes to something other than an object,
            // such as a string or a list. The catch then returns null.
            element = gson.toJsonTree(entity).getAsJsonObject();
        } catch (Exception e) {
            LogHelper.error(TAG, e.getMessage());
            e.printStackTrace();
        }
        return element;
    }

    public static String toJson(JsonElement jsonElement) {
        // Failure leaves an empty string, unlike toJsonWithType, which returns null and logs only
        // through android.util.Log.
        String json = "";
        try {
            json = gson.toJson(jsonElement);
        } catch (Exception e) {
            LogHelper.error(TAG, e.getMessage());
            e.printStackTrace();
        }
        return json;
    }

    public static String toJsonWithType(Object entity, TypeToken typeToken) {
        String json = null;
        try {
            json = gson.toJson(entity, typeToken.getType());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return json;
    }

    public static class CallbackAdapterFactory implements TypeAdapterFactory {
        public interface PostReadCallback {
            public void onReadFinished();
        }

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            // The delegate is the adapter Gson would pick if this factory were skipped, so the
            // wrapper does not wrap itself again.
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, typeToken);

            return new TypeAdapter<T>() {
                @Override
                public T read(JsonReader in) throws IOException {
                    T value = null;
                    try {
                        // Every nested type's adapter is wrapped too, so the catch fires at the
                        // innermost failing value, which is skipped and becomes null.
                        value = delegate.read(in);
                    } catch (Exception e) {
                        in.skipValue();
                        LogHelper.debug(GsonUtils.class.getSimpleName(), e.getMessage());
                    }
                    // Runs after each read of a callback type, nested values included, so such
                    // objects can fill derived fields. A null value never triggers it.
                    if (value instanceof PostReadCallback) {
                        ((PostReadCallback) value).onReadFinished();
                    }
                    return value;
                }

                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    // Writing is passed through unchanged.
                    delegate.write(out, value);
                }
            };
        }
    }
}
