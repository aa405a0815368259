/*
 * Looks up a system property by reflection, falling back to the given default.
 */
package app.info.util;

import java.lang.reflect.Method;

/**
 * Reads Android system properties (android.os.SystemProperties, by reflection).
 */
public class SystemProperties {
    public static String get(String key, String def) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getDeclaredMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
