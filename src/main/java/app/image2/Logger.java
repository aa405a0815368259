package app.image2;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger {
	
	/**
	 * The logging level, meaning anything of this or of a level
	 * greater than this will be written to the standard logging
	 * facility.
	 * 
	 * Note: The values follow the constants of Log, 2=VERBOSE, 3=DEBUG, 
	 * 4=INFO, 5=WARN, 6=ERROR, 7=ASSERT
	 */
	private static int level = Log.INFO;
	
	/**
	 * Logs the error.
	 */
	public static final void log(String errorMsg) {
		if ( isLoggable(Log.VERBOSE) ) {
			Log.e(callerTag(), errorMsg);
		}
	}
	
	/**
	 * Returns the tag to be used for the log.  As the calling class
	 * if possible.
	 *  
	 * @return The tag to be used for the log.
	 */
	public static final String callerTag() {
		StackTraceElement[] stackElements = Thread.currentThread().getStackTrace();
		String calledByClass = null;
		
		for (int i=1; i<stackElements.length; i++) {
			if ( stackElements[i-1].getClassName().equals(Logger.class.getName()) && 
						!(stackElements[i].getClassName().equals(Logger.class.getName())) ) {
				calledByClass = stackElements[i].getClassName().replaceAll("", "");
				break;
			}
		}
		if ( calledByClass == null ) {
			calledByClass = "Logging";
		}
		return calledByClass;
	}
	
	/**
	 * @param level The level of the log.
	 * @return true if the level of this log is higher or equals the 
	 * logger level.
	 */
	public static boolean isLoggable(int level) {
		return Logger.level <= level;
	}
	
	/**
	 * Will log the error/warning to a writer and the resulting string. 
	 */
	public static final void logError(Throwable t) {
		if ( Logger.isLoggable(Log.VERBOSE) ) {
			Throwable throwable = t;
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			throwable.printStackTrace(pw);
			sw.flush();
			Logger.log(sw.toString());
		}
	}

}
