/*
 * Runs SDK startup and device registration on a page with no visible UI when
 * DeviceRegisterController needs one. onCreate settles the screen orientation before the base
 * class runs, and onCreateSdkActivity sets the layout and calls register. register requests the
 * demote config, then sets up offline packages, device fingerprint options, config query, speed
 * and memory monitoring and data collection, and sends RegisterDeviceRequest. The registration
 * result and a back press both go to the "register" controller's deal, whose success branch
 * finishes this activity.
 */
package com.netease.epay.sdk.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.epay.sdk.base.datacoll.DataCollect;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.memory.MemoryMonitor;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.qconfig.ConfigQuery;
import com.netease.epay.sdk.base.qconfig.ISyncCallBack;
import com.netease.epay.sdk.base.qconfig.SdkDmConfigs;
import com.netease.epay.sdk.base.speed.SpeedManager;
import com.netease.epay.sdk.base.ui.IPageWithoutUI;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.InitDelayedTaskQueue;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.biz.GetDemoteCfgBiz;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.datac.DataCollectInit;
import com.netease.epay.sdk.datac.SdkDataPointWrapper;
import com.netease.epay.sdk.datac.config.DataCollectConfig;
import com.netease.epay.sdk.h5c.AbsWebTurbo;
import com.netease.epay.sdk.h5c.WebTurboConfig;
import com.netease.epay.sdk.host.HostChecker;
import com.netease.epay.sdk.messenger.R;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.stable.StableManager;

import app.info.Config;
import lib.device.fingerprint.core.debug.DebugLog;

public class RegisterActivity extends SdkActivity implements IPageWithoutUI {

    private static final Object lock = new Object();

    /**
     * Both outcomes look up the controller when the reply arrives; if none is registered under
     * "register", the result is dropped and the page stays open.
     */
    private RegisterDeviceRequest.RegisterResponseCallback response = new RegisterDeviceRequest.RegisterResponseCallback() {
        @Override
        public void registerFail(NewBaseResponse response) {
            DeviceRegisterController controller = (DeviceRegisterController) ControllerRouter.getController("register");
            if (controller != null) {
                controller.deal(new BaseEvent(response, RegisterActivity.this));
            }
        }

        @Override
        public void registerSucc() {
            DeviceRegisterController controller = (DeviceRegisterController) ControllerRouter.getController("register");
            if (controller != null) {
                controller.deal(new BaseEvent("000000", null, RegisterActivity.this));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so BaseData.screenOrientation already holds its value when
        // the base class's onCreate runs.
        checkScreenOrientation();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        super.finish();
        // Calling this after finish also suppresses the closing animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        register();
    }

    private void register() {
        // These defaults match the controller's own defaults for the same keys, so a missing
        // intent or missing extras behave like an unset config.
        boolean isMustCookie = false;
        boolean isNeedLoading = true;
        if (getIntent() != null) {
            isMustCookie = getIntent().getBooleanExtra("isMustCookie", false);
            isNeedLoading = getIntent().getBooleanExtra("isNeedLoading", true);
        }

        // The steps after this call do not read its result, so registration and the other setup do
        // not wait for the demote config.
        new GetDemoteCfgBiz().execute(
                this,
                new GetDemoteCfgBiz.Callback() {

                    private void showHostWarning(String hc) {
                        RegisterActivity.this.showDebugWarningDialog(hc);
                    }

                    @Override
                    public void onSuccess(DemoteCfgData data) {
                        // On success, StableManager is entered and the delayed init tasks run as a
                        // batch before the host rule is checked.
                        StableManager.getInstance().enter(RegisterActivity.this);
                        InitDelayedTaskQueue.get().executeBatch();

                        // When processRuleResult returns true, the host check and the
                        // offline-package setup below are skipped.
                        if (DemoteCfgData.processRuleResult(RegisterActivity.this, data.hostChecker)) {
                            return;
                        }

                        // The host check runs only in debuggable builds; a non-empty result is
                        // sent to Sentry and shown in a dialog 1500 ms later.
                        if (isDebuggable()) {
                            HostChecker.init(getApplicationContext());
                            String hc = HostChecker.checkHost();
                            if (!TextUtils.isEmpty(hc)) {
                                ExceptionUtil.uploadSentry("EP1819", hc);
                                LogUtil.i("HostCheckerSummary");
                                new Handler().postDelayed(() -> {
                                    showHostWarning(hc);
                                }, 1500L);
                            }
                        }

                        // Remote offline-package flags are used only when no config was set
                        // earlier and data.h5cOfflinePkgConfig passes isGray; the four flags are
                        // copied into a new WebTurboConfig.
                        if (BaseData.h5cWebTurboConfig == null && DemoteCfgData.isGray(data.h5cOfflinePkgConfig)) {
                            BaseData.h5cWebTurboConfig = new WebTurboConfig.Builder()
                                    .enableWebViewPrepare(data.h5cOfflinePkgConfig.enableWebViewPrepare)
                                    .enableWebResourcePreload(data.h5cOfflinePkgConfig.enableWebResourcePreload)
                                    .enableDnsPrefetch(data.h5cOfflinePkgConfig.enableDnsPrefetch)
                                    .enableOfflinePkg(data.h5cOfflinePkgConfig.enableOfflinePkg)
                                    .build();
                            // The old instance is cleared so newH5cWebTurbo builds one from the
                            // new config; the null check below covers the case where none was set.
                            BaseData.h5cWebTurbo = null;
                            LogUtil.d("OfflinePkgRecord", "外部未传入离线包配置，使用Appolo配置: " + BaseData.h5cWebTurboConfig);

                            ControllerRouter.newH5cWebTurbo(RegisterActivity.this, BaseData.h5cWebTurboConfig);
                            if (BaseData.h5cWebTurbo != null) {
                                BaseData.h5cWebTurbo.initOfflinePkg(RegisterActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onFail() {

                    }
                }
        );

        // This initializes only an instance that already exists at this point; one built from the
        // remote config is initialized in the callback instead.
        initOfflinePkg();
        initDeviceFingerprint();
        ConfigQuery.getInstance().preInit();
        SpeedManager.getInstance().initSpeedManagerConfig(getPackageName());
        MemoryMonitor.getInstance().getMemoryInfo(this);
        // The request uses the bus stored under the "register" key and the flags from the intent;
        // its reply goes to the response callback above.
        new RegisterDeviceRequest(this, ControllerRouter.getBusByCtrlKey("register"), response, isMustCookie).needLoading(isNeedLoading).execute();
        // After the sync succeeds, the memory info collected by getMemoryInfo above is sent to
        // Sentry.
        ConfigQuery.getInstance().sync(this, new JsonBuilder().addNoSession().build(), new ISyncCallBack() {
            @Override
            public void success(SdkDmConfigs sdkDmConfigs) {
                MemoryMonitor.getInstance().sentToSentry();
            }
        });
        // Data collection is configured from the NEP_Loghub_Config entry, after which data points
        // stored on disk are uploaded.
        DATrackUtil.init(this, getDataCollectInit());
        DataCollect.uploadDiskDps();
    }

    private void checkScreenOrientation() {
        // Only landscape is handled, and value 1 is written when rotation is to be locked. API
        // level 26 always locks, the listed biz types lock only on screens smaller than 450 by 310
        // dp, and all other types always lock. For example, at density 2.0 the limit is 900 by 620
        // px, so a 1280 by 600 px screen locks because its height is too small.
        if (isLandScape()) {
            //Oreo  禁止旋转
            if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O) {
                BaseData.screenOrientation = 1;
            }

            //部分业务在屏幕足够大时允许横屏
            else if (CoreData.biz.type() == 802 || CoreData.biz.type() == 1 ||
                     CoreData.biz.type() == 963) {
                Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                int needWidth = UiUtil.dp2px(this, 450);
                int needHeight = UiUtil.dp2px(this, 310);
                if (metrics.widthPixels < needWidth || metrics.heightPixels < needHeight) {
                    BaseData.screenOrientation = 1;
                }
            }

            //其他禁止旋转
            else {
                BaseData.screenOrientation = 1;
            }
        }
    }

    private DataCollectInit getDataCollectInit() {
        DataCollectConfig dataCollectConfig = (DataCollectConfig) ConfigQuery.getInstance().queryCfg("NEP_Loghub_Config", new DataCollectConfig());
        String appKey;
        // The app key depends only on whether SdkConfig points at the test URL.
        if (SdkConfig.isTestUrl()) {
            appKey = "YOUR_TEST_APP_KEY";
        } else {
            appKey = "YOUR_APP_KEY";
        }
        DataCollectInit init = new DataCollectInit(dataCollectConfig.loghubEnable, dataCollectConfig.loghubUrl, appKey, dataCollectConfig.batchLoghubEnable, dataCollectConfig.batchSize, SdkDataPointWrapper.class);
        // With logging on, both data-collection debug mode and DebugLog output are turned on.
        if (SdkConfig.isLogEnable) {
            init.debug(true);
            DebugLog.enable();
            DebugLog.attach();
        }

        return init;
    }

    private void initDeviceFingerprint() {
        Config.Options opt = new Config.Options();
        opt.setAppId("android7.13.5");
        // The fingerprint library runs in debug mode against the test URL and in quiet mode for
        // lite target apps.
        opt.setDebug(SdkConfig.isTestUrl());
        opt.setQuiet(AppUtils.isLiteTargetApp(getApplicationContext()));
        Config.setOptions(opt);
        LogUtil.i("Replace DeviceId start");
    }

    private void initOfflinePkg() {
        AbsWebTurbo h5cWebTurbo = BaseData.h5cWebTurbo;
        if (h5cWebTurbo != null) {
            h5cWebTurbo.initOfflinePkg(this);
        }
    }

    @Override
    protected boolean shouldLockScreenOrientation() {
        return true;
    }

    @Override
    protected boolean shouldUnlockScreenOrientation() {
        return true;
    }

    private boolean isDebuggable() {
        ApplicationInfo info = getApplicationInfo();
        if (info != null) {
            // Checks the FLAG_DEBUGGABLE bit; a null ApplicationInfo counts as not debuggable.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        return false;
    }

    private void showDebugWarningDialog(String hc) {
        // Uses the current top activity rather than this one, since this page may have finished
        // within the delay; nothing is shown if that activity is null, finishing or destroyed.
        Activity activity = FrameworkActivityManager.getInstance().currentActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            // The dialog cannot be cancelled, so only its button closes it.
            final AlertDialog dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle("警告")
                    .setMessage(hc)
                    .setPositiveButton("知道了", (d, i) -> {
                                d.dismiss();
                            }
                    ).setCancelable(false).create();
            dialog.show();
        }
    }

    @Override
    public String getControllerAction() {
        return "register";
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called; the press is reported as USER_ABORT through the
        // controller, and does nothing if no controller is registered.
        DeviceRegisterController controller = (DeviceRegisterController) ControllerRouter.getController("register");
        if (controller != null) {
            controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, this));
        }
    }
}
