/*
 * Unchecked exception that carries an integer code alongside its message, which getCode reads
 * back.
 */
package app.error;

public class CodedException extends RuntimeException{

    private static final long serialVersionUID = 1L;

    private int code;

    public CodedException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
