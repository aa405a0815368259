package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Lists {

    /**
     * The items as a list that cannot be changed.
     */
    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        List<T> list = new ArrayList<>(items.length);
        Collections.addAll(list, items);
        return Collections.unmodifiableList(list);
    }
}
