/*
 * Holds the remote "NEPNetPerformanceMonitorConfig" settings found under the "aos" key: a package
 * whitelist, an SDK-version blacklist and a list of focused API names. getInstance queries the
 * config into a fresh object through ConfigQuery. It caches that object only if json() received a
 * non-null object by the time queryCfg returns, so an unloaded result is queried again on the next
 * call. isPackageAllowed combines the whitelist with a blacklist test of a fixed SDK version
 * string.
 */
package epay.diagnostic;

import android.content.Context;

import com.netease.epay.sdk.base.qconfig.ConfigQuery;
import com.netease.epay.sdk.base.qconfig.IConfigFromJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 配置文件NEPNetPerformanceMonitorConfig
 */
public class PerfMonitorConfig implements IConfigFromJson {

    /**
     * Set by json() for any non-null object, even when "aos" or its arrays are absent.
     */
    private boolean loaded;
    // 生效的安卓应用包名
    private List pkgWhiteList;

    // 存储黑名单中的版本号
    // 版本号 android...
    private List sdkVersionBlackList;

    /**
     * Cached instance once loaded; clearInstance resets it so the next getInstance queries again.
     */
    private static PerfMonitorConfig instance;

    // 配置文件下发h5c关注的接口名单
    public List h5cFocusApiList;

    public static PerfMonitorConfig getInstance() {
        if (instance != null) {
            return instance;
        }
        PerfMonitorConfig config = new PerfMonitorConfig();
        ConfigQuery.getInstance().queryCfg("NEPNetPerformanceMonitorConfig", config);
        if (config.loaded) {
            instance = config;
        }
        // An unloaded config is still returned, with every list null, so isPackageAllowed gives
        // false for it.
        return config;
    }

    public static void clearInstance() {
        instance = null;
    }

    @Override
    public IConfigFromJson json(JSONObject json) {
        if (json != null) {
            loaded = true;
            JSONObject aosJson = json.optJSONObject("aos");
            if (aosJson != null) {

                JSONArray pkgWhiteListJson = aosJson.optJSONArray("pkgWhiteList");
                if (pkgWhiteListJson != null) {
                    // Each list is rebuilt only when its array is present, and optString converts
                    // each element to a string.
                    pkgWhiteList = new ArrayList();
                    for (int i = 0; i < pkgWhiteListJson.length(); i++) {
                        pkgWhiteList.add(pkgWhiteListJson.optString(i));
                    }
                }

                JSONArray sdkVersionBlackListJson = aosJson.optJSONArray("sdkVersionBlackList");
                if (sdkVersionBlackListJson != null) {
                    sdkVersionBlackList = new ArrayList();
                    for (int i = 0; i < sdkVersionBlackListJson.length(); i++) {
                        sdkVersionBlackList.add(sdkVersionBlackListJson.optString(i));
                    }
                }

                JSONArray h5cFocusApiListJson = aosJson.optJSONArray("h5cFocusApiList");
                if (h5cFocusApiListJson != null) {
                    h5cFocusApiList = new ArrayList();
                    for (int i = 0; i < h5cFocusApiListJson.length(); i++) {
                        h5cFocusApiList.add(h5cFocusApiListJson.optString(i));
                    }
                }
            }
        }
        return this;
    }

    public boolean isPackageAllowed(Context context) {
        // For example, whitelist ["*"] with blacklist ["android7.13.5"] gives false, while the
        // same whitelist with no blacklist gives true.
        return isPackageWhitelisted(context) && !isSdkBlacklisted("android7.13.5");
    }

    private boolean isPackageWhitelisted(Context context) {
        if (context == null || pkgWhiteList == null) {
            return false;
        }
        // "*" admits any package, but a null context has already been rejected above.
        if (pkgWhiteList.contains("*")) {
            return true;
        }
        return pkgWhiteList.contains(context.getPackageName());
    }

    private boolean isSdkBlacklisted(String sdkVer) {
        if (sdkVersionBlackList == null || sdkVer == null) {
            return false;
        }
        return sdkVersionBlackList.contains(sdkVer);
    }
}
