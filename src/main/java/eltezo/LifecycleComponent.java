/*
 * Declares just two calls, init and destroy, neither taking arguments nor returning a result.
 */
package eltezo;

/**
 * A part that is set up and torn down.
 */
public interface LifecycleComponent {
    void init();

    void destroy();
}
