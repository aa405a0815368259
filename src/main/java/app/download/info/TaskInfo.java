/*
 * Plain holder of version, app name, channel and package name strings describing a download task.
 */
package app.download.info;

public class TaskInfo {

    private String version;
    private String appName;
    private String channel;
    private String packageName;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Only a getter exists for channel; no method of this class writes the field.
     */
    public String getChannel() {
        return channel;
    }

    /**
     * Accepts a delay but stores nothing, so calling it leaves the object unchanged.
     */
    public void setDelay(long delay) {
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
