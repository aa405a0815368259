/*
 * A callback that receives one boolean result.
 */
package app.sdk.android.extension.function;

public interface BooleanCallback {
    void call(boolean result);
}
