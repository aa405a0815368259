/*
 * Abstract strategy that turns a TaskInfo into a formatted string.
 */
package app.download.info;

public abstract class InfoFormatter {

    public abstract String format(TaskInfo info);
}
