/*
 * Stand-in for the object-storage upload SDK (lib.sdk.storage.client), which no registry serves. Its upload
 * hosts are the fixed addresses of app.net.lbs.LbsConfig, which no run here may reach: an upload reports its
 * start and then fails as an unreachable host does. The resume contexts are kept in SharedPreferences.
 */
package lib.sdk.storage.client.core.transfer;

/** What an upload goes to: the token's version, app name and package name, and the file's content type. */
public class LbsObject {
    private String version;
    private String appName;
    private String packageName;
    private String value;

    public void setVersion(String version) {
        this.version = version;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
