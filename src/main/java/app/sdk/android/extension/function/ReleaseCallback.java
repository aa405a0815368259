/*
 * A callback with no arguments and no result.
 */
package app.sdk.android.extension.function;

public interface ReleaseCallback {
    void call();
}
