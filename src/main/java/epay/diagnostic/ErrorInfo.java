package epay.diagnostic;

/**
 * A problem a host check found: its type, code, message and the tip to fix it.
 */
public class ErrorInfo {
    public String type;
    public String code;
    public String message;
    public String tip;

    @Override
    public String toString() {
        return "[" + type + "] " + code + " " + message + (tip != null ? " (" + tip + ")" : "");
    }
}
