/*
 * Small null-aware helpers for checks, equality, hashing and text comparison.
 */
package app.util;

import android.text.TextUtils;

import java.util.Arrays;

/**
 * Null-safe object helpers.
 */
public class ObjectUtils {
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static boolean equal(Object a, Object b) {
        // Two nulls are equal, and a null never equals a non-null value.
        return a == b || (a != null && a.equals(b));
    }

    public static int hash(Object... values) {
        // Hashes the arguments in order, so hash(a, b) and hash(b, a) usually differ.
        return Arrays.hashCode(values);
    }

    public static boolean textEquals(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }
}
