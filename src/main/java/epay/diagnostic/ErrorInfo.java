/*
 * All fields are public and start null. toString drops the colon and tip when tip is null.
 */
package epay.diagnostic;

/**
 * One problem a host check found.
 */
public class ErrorInfo {
    public String type;
    public String code;
    public String message;
    public String tip;

    @Override
    public String toString() {
        return "[" + type + "] " + code + " " + message + (tip != null ? ": " + tip : "");
    }
}
