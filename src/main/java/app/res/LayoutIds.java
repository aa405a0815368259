/*
 * Holds three layout resource ids as compile-time integer constants.
 */
package app.res;

public final class LayoutIds {
    public static final int mainLayout = 0x7f030003;
    public static final int listLayout = 0x7f030004;
    public static final int dialogLayout = 0x7f030005;
}
