/*
 * Keeps the handlers in a static list, filled once when the class loads. find returns the first
 * handler whose shouldHandle accepts the action, or null if none does, so list order settles any
 * overlap.
 */
package epay.diagnostic;

import java.util.ArrayList;
import java.util.List;

/**
 * The handlers of suggested actions, asked in order.
 */
public class RouteHandlerRegistry {
    private static final List<ActionHandler> handlers = new ArrayList<>();

    static {
        handlers.add(new ControllerRouteHandler());
    }

    public static synchronized ActionHandler find(String action) {
        for (ActionHandler handler : handlers) {
            if (handler.shouldHandle(action)) {
                return handler;
            }
        }
        return null;
    }
}
