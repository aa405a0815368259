/*
 * A handler first claims an action through shouldHandle; handle then runs it.
 */
package epay.diagnostic;

/**
 * Carries out a suggested action of a server error (RouteHandlerRegistry finds it by the action).
 */
public interface ActionHandler {
    boolean shouldHandle(String action);

    void handle(RouteParams params);
}
