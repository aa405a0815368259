/*
 * Static logging helpers that pass messages to android.util.Log under one shared tag and return
 * Log's int result; a separate static flag can be set and read.
 */
package app.log;

import android.util.Log;

public class ExtensionLogger {
  private static boolean enabled;
  private static String tag = "ExtensionLog";
  
  public static int error(String msg) {
    return Log.e(tag, msg);
  }
  
  public static int errorWithException(String msg, Throwable tr) {
    return Log.e(tag, msg, tr);
  }
  
  public static int info(String msg) {
    return Log.i(tag, msg);
  }
  
  public static void setEnabled(boolean enabled) {
    ExtensionLogger.enabled = enabled;
  }
  
  public static boolean isEnabled() {
    return ExtensionLogger.enabled;
  }
  
  public static int warn(String msg) {
    return Log.w(tag, msg);
  }
}
