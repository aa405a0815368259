/*
 * Thin static front for LogWriter that turns null text into an empty string and picks a file
 * default: error entries also go to the file unless told otherwise, while debug and info default
 * to logcat only.
 */
package com.netease.mkey.log;

public class Logger {
    public static final void debug(String tag, String text) {
        LogWriter.debug(tag, orEmpty(text), false);
    }

    public static final void debug(String tag, String text, boolean logToFile) {
        LogWriter.debug(tag, orEmpty(text), logToFile);
    }

    public static final void error(String tag, String text) {
        LogWriter.error(tag, orEmpty(text), true);
    }

    public static final void error(String tag, String text, boolean logToFile) {
        LogWriter.error(tag, orEmpty(text), logToFile);
    }

    public static final void info(String tag, String text) {
        LogWriter.info(tag, orEmpty(text), false);
    }

    public static final void setup(String logDir, int level) {
        LogWriter.setup(logDir, level);
    }

    private static String orEmpty(String text) {
        return text == null ? "" : text;
    }
}
