/*
 * Holds a styleable attribute array, and attrIndexZero gives the position of its first attribute.
 */
package app.res;

public final class StyleableIds {
    public static final int[] styleableAttrs = {0x7f0401c4, 0x7f04022a};

    public static final int attrIndexZero = 0;
}
