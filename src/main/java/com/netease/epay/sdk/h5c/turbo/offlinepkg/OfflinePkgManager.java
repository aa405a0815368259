/*
 * Runs the offline-package lifecycle for the web payment flow. init skips Android versions before
 * 8 and uses a stored hedge factor as a guard, then opens the database and calls checkUpdate.
 * checkUpdate sends each local package id and version to the server. A successful answer may start
 * the web turbo with its config, then hands the server package list to OfflinePkgUpdateUtil on the
 * background dispatcher, with this object as its listener. Through loadPackage(s) the listener
 * builds a WebResourceManager per package for interceptRequest, and onCompleteDownload ends a
 * prefetch-only run.
 */
package com.netease.epay.sdk.h5c.turbo.offlinepkg;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.model.EpayBiz;
import com.netease.epay.sdk.base.network.EpayNetRequest;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.SilentCallback;
import com.netease.epay.sdk.base.util.BackgroundDispatcher;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.h5c.AbsWebTurbo;
import com.netease.epay.sdk.h5c.WebTurboConfig;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflinePkgManager implements OfflinePkgLoadListener {

    /**
     * Filled by the listener callbacks, which the update can drive from the background dispatcher,
     * and read by interceptRequest. The concurrent map allows both at once.
     */
    private final Map<String, WebResourceManager> resourceManagerMap = new ConcurrentHashMap<>(16);

    private OfflinePkgUpdateUtil pkgUpdateUtil;

    private Context context;

    public static final String TAG = "OfflinePkgManager";

    private boolean enableOfflinePkgPrefetch;

    private static final String SP_KEY_DISMISS_LOADING_DELAY = "dismiss_loading_delay_millis";

    /**
     * In prefetch mode this only prints the package's record and builds no manager. Otherwise it
     * times verification. A package whose manager fails init is deleted from the database, so the
     * next checkUpdate no longer reports it as installed.
     */
    private void initWebResources(OfflinePkgInfo pkg) {
        if (pkg == null) {
            return;
        }
        if (enableOfflinePkgPrefetch) {
            OfflinePkgRecord.printRecord(OfflinePkgRecord.getRecordByName(pkg.name));
            return;
        }
        try {
            OfflinePkgRecord.recordVerifyStartTime(pkg.name, SystemClock.elapsedRealtime());
            WebResourceManager webResourceManager = new WebResourceManager(context);
            boolean isSuccess = webResourceManager.init(pkg);
            if (isSuccess) {
                // Keyed by package name.
                resourceManagerMap.put(pkg.name, webResourceManager);
                OfflinePkgRecord.recordVerifyResult(pkg.name, true);
            } else {
                OfflinePkgInfo.delete(pkg);
                OfflinePkgRecord.recordVerifyResult(pkg.name, false);
            }
            OfflinePkgRecord.recordVerifyEndTime(pkg.name, SystemClock.elapsedRealtime());
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C42");
        }
    }

    /**
     * Each manager is cleared before the map drops it, so no manager is released with its
     * resources still held.
     */
    public void clearAllResources() {
        try {
            final Collection<WebResourceManager> values = resourceManagerMap.values();
            for (WebResourceManager webResourceManager : values) {
                if (webResourceManager != null) {
                    webResourceManager.clear();
                }
            }
            resourceManagerMap.clear();
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C54");
        }
    }

    private boolean isAndroidVersionBelow8() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    /**
     * Needs the server config to be loaded. If sCfgData is still null, interception stays off.
     */
    private static boolean isOfflinePkgEnable() {
        return (BaseData.sCfgData != null) && DemoteCfgData.isGray(BaseData.sCfgData.h5cOfflinePkgConfig);
    }

    /**
     * Example request body: {"appId":"...","packageList":[{"packageId":"p1","version":3}]}. When
     * BaseData.appId is null, appId falls back to the activity's package name.
     */
    public void checkUpdate(final Activity activity) {
        OfflinePkgRecord.recordCheckUpdateStartTime(SystemClock.elapsedRealtime());
        List<OfflinePkgInfo> dbDataList = OfflinePkgInfo.queryAll();

        // Map from id to local row. The callback captures it, and it is later compared with the
        // server list.
        final Map<String, OfflinePkgInfo> localPkgInfoMap = new HashMap<>(8);
        if (dbDataList == null) {
            return;
        }
        JSONObject json = new JsonBuilder().addNoSession().build();

        LogicUtil.jsonPut(json, "appId", BaseData.appId == null ? activity.getPackageName() : BaseData.appId);

        JSONArray packageList = new JSONArray();

        for (int i = 0; i < dbDataList.size(); i++) {
            OfflinePkgInfo pkg = dbDataList.get(i);
            localPkgInfoMap.put(pkg.id, pkg);
            JSONObject jsonPkg = new JSONObject();
            LogicUtil.jsonPut(jsonPkg, "packageId", pkg.id);
            LogicUtil.jsonPut(jsonPkg, "version", pkg.version);
            packageList.put(jsonPkg);
        }

        LogicUtil.jsonPut(json, "packageList", packageList);

        EpayNetRequest epayNetRequest = new EpayNetRequest("offline_package_check_update.htm", false, json, null);
        HttpClient.sendSilentRequest(activity, epayNetRequest, new SilentCallback<OfflinePkgUpdateResponse>() {
            @Override
            public void onFailure(final String errorCode, final String errorMessage) {
                // Moves to the UI thread to log, end the run through onCompleteDownload and build
                // an error report with the server's code and message.
                UIDispatcher.runOnUiThread(null, new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.w(TAG, "#checkUpdate onFailure errorCode=%s, errorMessage=%s", errorCode, errorMessage);
                        onCompleteDownload();
                        new SWBuilder().errorCode(errorCode).errorDes(errorMessage).action(TAG).build();
                    }
                });
            }

            @Override
            public void onSuccess(OfflinePkgUpdateResponse response) {
                handleRequestSuccess(response);
            }

            @Override
            public ResponseConvertor<OfflinePkgUpdateResponse> responseConvertor() {
                return new ResponseConvertor<OfflinePkgUpdateResponse>() {
                    @Override
                    public OfflinePkgUpdateResponse convert(String result) {
                        OfflinePkgUpdateResponse response = null;
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(result);
                            String valueJson = jsonObject.optString("result");
                            String h5cPreloadConfig = jsonObject.optString("h5cPreloadConfig");
                            if (TextUtils.isEmpty(valueJson)) {
                                return null;
                            }
                            Gson gson = SdkGson.getGson();
                            response = gson.fromJson(valueJson, OfflinePkgUpdateResponse.class);
                            if (response != null && !TextUtils.isEmpty(h5cPreloadConfig)) {
                                response.config = gson.fromJson(h5cPreloadConfig, WebTurboConfig.class);
                            }
                        } catch (Throwable throwable) {
                            onCompleteDownload();
                            response = null;
                        }
                        return response;
                    }
                };
            }

            // startWebTurbo runs before the disable check, so a disabled response can still start
            // the turbo with its config. A null or disabled response ends the run without updating
            // packages.
            private void handleRequestSuccess(OfflinePkgUpdateResponse response) {
                startWebTurbo(response);
                OfflinePkgRecord.recordCheckUpdateEndTime(SystemClock.elapsedRealtime());
                if (response == null || response.disable()) {
                    onCompleteDownload();
                } else {
                    try {
                        // With a null context, or a failed construction, pkgUpdateUtil keeps its
                        // earlier value, and updatePackages does nothing while that value is null.
                        if (context != null) {
                            pkgUpdateUtil = new OfflinePkgUpdateUtil(OfflinePkgManager.this.context);
                        }
                    } catch (Throwable e) {
                        ExceptionUtil.handleException(e, "EP5C63");
                    }

                    final List<OfflinePkgModel> pkgList = response.packageList;
                    // The package update runs off the calling thread, on the background
                    // dispatcher.
                    Runnable action = () -> updatePackages(pkgList, localPkgInfoMap);
                    BackgroundDispatcher.getInstance().execute(action);
                }
            }

            private void updatePackages(List<OfflinePkgModel> pkgList, Map<String, OfflinePkgInfo> localPkgInfoMap) {
                if (pkgUpdateUtil != null && pkgList != null) {
                    pkgUpdateUtil.update(localPkgInfoMap, pkgList, OfflinePkgManager.this);
                }
            }

            private void startWebTurbo(OfflinePkgUpdateResponse response) {
                if (response == null || response.config == null) {
                    return;
                }

                if (BaseData.h5cWebTurbo != null) {
                    BaseData.h5cWebTurbo.start(response.config);
                }
                saveDismissLoadingDelayMillis(response.config.dismissLoadingDelayMillis);
            }
        });
    }

    /**
     * Returns at once below Android 8 (API 26) or while a stored hedge factor above 0 is present.
     * The factor is set to 1 before the work and reset to 0 only after checkUpdate returns. If
     * anything between throws, the catch skips the reset, and later init calls return at the
     * guard.
     */
    public void init(final Activity activity, boolean enableOfflinePkgPrefetch) {

        try {
            if (isAndroidVersionBelow8()) {
                return;
            }
            if (OfflinePkgRecord.getOfflinePkgInitHedgeFactor(activity) > 0) {
                return;
            }
            this.enableOfflinePkgPrefetch = enableOfflinePkgPrefetch;

            OfflinePkgRecord.recordOfflinePkgInitHedgeFactor(activity, 1);
            OfflinePkgRecord.recordInitTime(SystemClock.elapsedRealtime());

            // The application context is kept rather than the activity, because it is used after
            // the activity may be gone.
            context = activity.getApplicationContext();
            OfflinePkgDb.init(context);

            checkUpdate(activity);

            OfflinePkgRecord.recordOfflinePkgInitHedgeFactor(activity, 0);
        } catch (Throwable e) {
            ExceptionUtil.handleException(e, "EP5C57");
        }
    }

    /**
     * Releases the resource managers first, then the update helper, then the recorded timings.
     */
    public void destroy() {
        clearAllResources();
        if (pkgUpdateUtil != null) {
            pkgUpdateUtil.destroy();
            pkgUpdateUtil = null;
        }
        OfflinePkgRecord.clear();
    }

    /**
     * Null means the WebView loads the request normally. That is the result for empty input, a
     * disabled config, no manager, or any exception. The lookup uses the whole url string as the
     * map key.
     */
    public WebResourceResponse interceptRequest(WebView webView, String url, String method) {

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(method)) {
            return null;
        }

        try {
            if (!isOfflinePkgEnable()) {
                return null;
            }

            if (!resourceManagerMap.containsKey(url)) {
                return null;
            }

            WebResourceManager webResourceManager = resourceManagerMap.get(url);
            if (webResourceManager == null) {
                return null;
            }

            return webResourceManager.getResourceResponse(webView, url, method);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C53");
        }

        return null;
    }

    @Override
    public void loadPackage(OfflinePkgInfo pkg) {
        if (pkg == null) {
            return;
        }
        initWebResources(pkg);
    }

    @Override
    public void loadPackages(List<OfflinePkgInfo> pkgs) {
        if (pkgs == null || pkgs.isEmpty()) {
            return;
        }

        for (OfflinePkgInfo pkg : pkgs) {
            initWebResources(pkg);
        }
    }

    @Override
    public void onCompleteDownload() {
        UIDispatcher.runOnUiThread(null, new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, CoreData.biz + " onCompleteDownload, thread: " + Thread.currentThread());
                if (enableOfflinePkgPrefetch && BaseData.h5cWebTurbo != null && CoreData.biz == EpayBiz.ORIGINAL_BIZ) {
                    BaseData.h5cWebTurbo.destroy();
                    LogicUtil.finishPay();
                }
            }
        });
    }

    /**
     * Zero or negative delays are not written, so any earlier stored value stays.
     */
    private void saveDismissLoadingDelayMillis(long delayMillis) {
        if (delayMillis > 0 && context != null) {
            SharedPreferencesUtil.writeLong(context, SP_KEY_DISMISS_LOADING_DELAY, delayMillis);
            LogUtil.d(TAG, "保存 dismissLoadingDelayMillis 到 SP: " + delayMillis);
        }
    }
}
