/*
 * Gives static read access to a string-keyed map, a session id and a counter, each held in a
 * private static field.
 */
package app.store;

import java.util.HashMap;
import java.util.Map;

public class AppStore {

    private static String sessionId;
    private static Map<String, String> values = new HashMap<>();
    private static int counter = 0;

    public static String lookup(String key) {
        // Returns null for any key that is not present in the map.
        return values.get(key);
    }

    public static String getSessionId() {
        return sessionId;
    }

    /**
     * Starts at 0, and no method here changes it.
     */
    public static int getCounter() {
        return counter;
    }
}
