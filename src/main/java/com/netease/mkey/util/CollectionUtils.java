/*
 * Returns the first list element the predicate accepts. It returns null for a null or empty list,
 * or when nothing matches.
 */
package com.netease.mkey.util;

import java.util.List;

public class CollectionUtils {
    public interface Predicate<T> {
        boolean test(T obj);
    }

    public static <T> T find(List<T> collection, Predicate<T> predicate) {
        if (collection == null || collection.isEmpty()) {
            return null;
        }
        for (T item : collection) {
            if (predicate.test(item)) {
                return item;
            }
        }
        return null;
    }
}
