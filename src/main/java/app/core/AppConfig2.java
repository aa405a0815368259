/*
 * Holds a global, mutable app key in a static field with no default.
 */
package app.core;

public final class AppConfig2 {
    public static String appKey;
}
