/*
 * Abstract strategy that derives a string from a TaskInfo.
 */
package app.download.info;

public abstract class InfoParser {

    public  abstract String parse(TaskInfo info);
}
