package app.res;

/**
 * Drawable resource id constants, used as plain int values.
 */
public final class DrawableIds {
    public static final int iconDrawable = 0x7f0c0007;
    public static final int logoDrawable = 0x7f0c01ab;
}
