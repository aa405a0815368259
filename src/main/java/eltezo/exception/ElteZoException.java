/*
 * A checked exception carrying only a message, so callers must catch or declare it.
 */
package eltezo.exception;

public class ElteZoException extends Exception {
    public ElteZoException(String message) {
        super(message);
    }
}
