/*
 * A checked exception that carries only a message.
 */
package app.sdk.android.extension.error;

public class ExtensionException extends Exception {
    public ExtensionException(String message) {
        super(message);
    }
}
