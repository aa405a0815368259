/*
 * Turns JSON text into objects through android.util.JsonReader in two ways. convert builds a
 * ConfirmPaySchemeResp from its named fields, while handleArray and handleMap read any JSON value
 * into plain Java collections, calling each other for nested values so each call consumes one
 * whole array or object. Numbers become Long when they parse as integers and Double otherwise.
 * Only convert closes the reader.
 */
package com.netease.epay.sdk.pay.mmodel;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.Keep;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

@Keep
final public class MsonUtil {

    /**
     * Wraps the text in a new reader and passes true, so that reader is closed once parsing ends.
     */
    public static final <T> T convert(String json, Class<T> clss) {
        return convert(new JsonReader(new StringReader(json)), clss, true);
    }

    /**
     * Only ConfirmPaySchemeResp is supported, matched by class name; any other class returns null
     * without reading. Passing false for auth leaves the reader open for the caller. An
     * IOException is logged and becomes null; other exceptions from the reader are not caught.
     */
    public static final <T> T convert(JsonReader reader, Class<T> clss, Boolean auth) {
        try {
            if (TextUtils.equals(clss.getName(), ConfirmPaySchemeResp.class.getName())) {
                if (null == reader) {
                    return null;
                }
                reader.beginObject();
                ConfirmPaySchemeResp resp = new ConfirmPaySchemeResp();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    switch (name) {
                        case "paySchemaId":
                            resp.paySchemaId = nextStringOrNull(reader);
                            break;
                        case "redirectUrl":
                            resp.redirectUrl = nextStringOrNull(reader);
                            break;
                        default:
                            // Unknown keys are skipped whole, nested values included.
                            reader.skipValue();
                            break;
                    }
                }
                reader.endObject();
                return (T) resp;
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs after the return value is computed, so the reader is closed on success and
            // after a caught IOException alike.
            if (null != reader && auth) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A JSON null is consumed and mapped to null; for a number token JsonReader.nextString returns
     * its text.
     */
    private static String nextStringOrNull(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        return reader.nextString();
    }

    /**
     * Reads one JSON array into the given collection, or into a new LinkedHashSet when none is
     * given; that set keeps first-seen order and merges equal elements, so [1, 1, 2] yields {1,
     * 2}.
     */
    public static Collection handleArray(Collection array, JsonReader reader) throws IOException {
        reader.beginArray();
        if (array == null) {
            array = new LinkedHashSet();
        }
        while (reader.hasNext()) {
            switch (reader.peek()) {
                case BEGIN_OBJECT:
                    array.add(handleMap(null, reader));
                    break;
                case BEGIN_ARRAY:
                    array.add(handleArray(null, reader));
                    break;
                case STRING:
                    array.add(reader.nextString());
                    break;
                case BOOLEAN:
                    array.add(reader.nextBoolean());
                    break;
                case NUMBER:
                    // Reading the text first allows long then double: "42" becomes Long 42, "4.2"
                    // and "1e3" become Double 4.2 and 1000.0, and 9223372036854775808, beyond long
                    // range, also becomes a Double. A value neither parse accepts is logged and
                    // dropped.
                    String num = reader.nextString();
                    try {
                        long n = Long.parseLong(num);
                        array.add(n);
                    } catch (NumberFormatException e) {
                        try {
                            double d = Double.parseDouble(num);
                            array.add(d);
                        } catch (NumberFormatException e1) {
                            e1.printStackTrace();
                        }
                    }
                    break;
                case NULL:
                    reader.nextNull();
                    array.add(null);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endArray();
        return array;
    }

    /**
     * Reads one JSON object into the given map or a new HashMap, by the same per-type rules as
     * handleArray; a repeated key keeps its last value and a JSON null is stored as an explicit
     * null entry.
     */
    public static Map handleMap(Map target, JsonReader reader) throws IOException {
        reader.beginObject();
        if (target == null) {
            target = new HashMap();
        }
        while (reader.hasNext()) {
            String _key = reader.nextName();
            switch (reader.peek()) {
                case BEGIN_OBJECT:
                    target.put(_key, handleMap(null, reader));
                    break;
                case BEGIN_ARRAY:
                    target.put(_key, handleArray(null, reader));
                    break;
                case STRING:
                    target.put(_key, reader.nextString());
                    break;
                case BOOLEAN:
                    target.put(_key, reader.nextBoolean());
                    break;
                case NUMBER:
                    String num = reader.nextString();
                    try {
                        long n = Long.parseLong(num);
                        target.put(_key, n);
                    } catch (NumberFormatException e) {
                        try {
                            double d = Double.parseDouble(num);
                            target.put(_key, d);
                        } catch (NumberFormatException e1) {
                            e1.printStackTrace();
                        }
                    }
                    break;
                case NULL:
                    reader.nextNull();
                    target.put(_key, null);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return target;
    }
}
