/*
 * Collects classes into a copy-on-write set that any thread may add to.
 */
package app.sdk.net.storage.client.util;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The upload client's configuration classes, registered as they load.
 */
public class ClassRegistry {
    private static final Set<Class<?>> classes = new CopyOnWriteArraySet<>();

    public static void register(Class<?> type) {
        // Registering a class again leaves a single entry.
        classes.add(type);
    }
}
