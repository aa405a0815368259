/*
 * Holds four color resource ids as compile-time integer constants.
 */
package app.res;

public final class ColorIds {
    public static final int primaryColor = 0x7f090250;
    public static final int accentColor = 0x7f0903c8;
    public static final int textColor = 0x7f0903c9;
    public static final int backgroundColor = 0x7f090553;
}
