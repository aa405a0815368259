/*
 * Thin front end to Logger that replaces a null message with an empty string; error calls are also
 * written to the log file, while debug and info calls go to logcat only.
 */
package app.log2;

public class LogHelper {

    public static final void debug(String tag, String msg) {
        Logger.debug(tag, orEmpty(msg), false);
    }

    public static final void error(String tag, String msg) {
        Logger.error(tag, orEmpty(msg), true);
    }

    public static final void error(String tag, String msg, Throwable tr) {
        Logger.error(tag, orEmpty(msg), tr, true);
    }

    public static final void info(String tag, String msg) {
        Logger.info(tag, orEmpty(msg), false);
    }

    public static final void configure(String logDirectory, int logLevel) {
        Logger.configure(logDirectory, logLevel);
    }

    //确保msg 不为空
    private static String orEmpty(String msg) {
        return msg == null ? "" : msg;
    }
}
