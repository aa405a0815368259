/*
 * Reports whether a raw List is null or has no elements.
 */
package app.util;

import java.util.List;

public class ListUtils {

    public static boolean isEmpty(List list) {
        return list==null || list.size()<=0;
    }
}
