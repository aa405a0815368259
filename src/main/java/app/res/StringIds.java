package app.res;

/**
 * String resource id constants, used as plain int values.
 */
public final class StringIds {
    public static final int titleString = 0x7f04001b;
    public static final int messageString = 0x7f04015f;
    public static final int buttonString = 0x7f040298;
}
