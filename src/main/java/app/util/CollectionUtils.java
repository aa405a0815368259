/*
 * Null-tolerant list helpers: an emptiness check, adding without duplicates, toggling membership,
 * and a first-match search using its own Predicate interface.
 */
package app.util;

import java.util.List;

public class CollectionUtils {
    public static boolean isEmpty(java.util.Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static <T> void addIfAbsent(List<T> list, T change) {
        if (list == null) {
            return;
        }
        // Nulls are never added. Duplicates are found by equals through contains, which scans the
        // whole list.
        if (change == null) {
            return;
        }
        if (list.contains(change)) {
            return;
        }
        list.add(change);
    }

    public static <T> void addOrRemove(List<T> list, T change, boolean add) {
        if (list == null) {
            return;
        }
        if (add) {
            addIfAbsent(list, change);
        } else {
            // Removes only the first equal element, so earlier duplicates added by other code may
            // remain.
            if (list.contains(change)) {
                list.remove(change);
            }
        }
    }

    public static <T> T find(List<T> list, Predicate<T> p) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        // Returns the first match in iteration order. p must be non-null whenever the list has
        // elements.
        for (T i : list) {
            if (p.test(i)) {
                return i;
            }
        }
        return null;
    }

    public interface Predicate<T> {
        boolean test(T t);
    }

}
