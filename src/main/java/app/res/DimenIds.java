/*
 * Holds one dimension resource id as a compile-time integer constant.
 */
package app.res;

public final class DimenIds {
    public static final int paddingDimen = 0x7f070017;
}
