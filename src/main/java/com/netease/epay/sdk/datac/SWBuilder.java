/*
 * Fills a Watch.Builder with payment SDK context before a Watch report is built. The constructor
 * copies location, channel, app and device fields from BaseData and, when a customer data bus
 * exists, its session, order and time values. Callers chain addException, setLevel and
 * addTearApartUrl, which store values either in interceptParams under fixed hz_sentry_interceptor
 * keys or in the extra pairs. build then lets the parent create the Watch and adds screen, SDK,
 * emulator, CPU and sampling values to its main pairs.
 */
package com.netease.epay.sdk.datac;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.crypto.Base64Wrapper;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.util.AES;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ModuleUtils;
import com.netease.epay.sdk.base.util.SentryUploadUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.soldier.Watch;
import com.netease.epay.sdk.model.EmulatorInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SWBuilder extends Watch.Builder {

    /**
     * Every value is read from static state at construction time, so later changes to BaseData or
     * the bus do not reach this builder.
     */
    public SWBuilder() {
        longitude = String.valueOf(BaseData.lon1);
        latitude = String.valueOf(BaseData.lat1);
        appChannel = BaseData.appChannel;
        sdkChannel = "EPAY";
        hostAppVer = BaseData.appVersionFromSelf;
        hostAppId = BaseData.appId;
        deviceModel = BaseConstants.PHONE_MODEL_NAME;
        sdkVer = "android7.13.5";
        netWorkType = BaseData.networkType;
        // PacManHelper.eat reads a Watch's interceptor first and drops the report entirely when it
        // returns true.
        interceptor = SentryUploadUtil.HzSentryInterceptor.INTERCEPTOR;

        // Order fields are only filled when the router has a bus; without one, the order PID,
        // session, order ID, timestamp and crosId extra stay unset.
        final CustomerDataBus bus = ControllerRouter.getTheBus();
        if (bus != null) {
            orderPID = bus.orderPlatformId;
            sessionId(bus.sessionId);
            orderID(bus.orderId);
            timeStamp(LogicUtil.convertTimestampToTime(bus.timeStamp));
            extra("crosId", BaseData.getCrosId());
        }

        // The account ID is not sent as is: its MD5 digest becomes the user name and also the AES
        // key that encrypts the ID, whose Base64 form goes into the enName extra. If hashing or
        // encryption throws, the error is printed and anything already set, such as the user name,
        // stays.
        if (!TextUtils.isEmpty(BaseData.getCurrentAccountId())) {
            try {
                String k = DigestUtil.getMD5(BaseData.getCurrentAccountId());
                userName(k);
                extra("enName", Base64Wrapper.encode(AES.encode(BaseData.getCurrentAccountId(), k)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 添加异常
     */
    public SWBuilder addException(Throwable e) {

        if (e != null) {
            // The map is created lazily, so it stays null when neither addException nor setLevel
            // is called.
            if (interceptParams == null) {
                interceptParams = new HashMap<>();
            }
            // Null throwables are ignored, and a second call replaces the earlier exception
            // because the key is fixed.
            interceptParams.put("hz_sentry_interceptor_exception", e);
        }

        return this;
    }

    /**
     * 在发送哨兵时添加异常事件等级
     */
    public SWBuilder setLevel(int level) {

        if (interceptParams == null) {
            interceptParams = new HashMap<>();
        }

        // Unlike addException this always writes, and the level is stored boxed as an Integer.
        interceptParams.put("hz_sentry_interceptor_level", level);

        return this;
    }

    /**
     * Splits url with LogicUtil.tearApart and adds each returned pair as an extra named
     * prefix.key; for example, prefix h5 and pair (a, 1) give extra h5.a = 1. An empty prefix or
     * url, or a null or empty split result, adds nothing.
     */
    public SWBuilder addTearApartUrl(String prefix, String url) {
        if (TextUtils.isEmpty(prefix) || TextUtils.isEmpty(url)) {
            return this;
        }
        Map<String, String> p = LogicUtil.tearApart(url);
        if (p != null && !p.isEmpty()) {
            for (Map.Entry<String, String> entry : p.entrySet()) {
                extra(prefix + "." + entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    @Override
    public Watch build() {
        // Runtime info is added after the parent builds, and any error while collecting it is
        // swallowed, so a Watch is always returned even if screen or package queries fail.
        Watch w = super.build();
        try {
            addCommonRuntimeInfo(w);
        } catch (Throwable ignored) {
            //ignore
        }
        return w;
    }

    /**
     * Writes straight into the Watch's main pairs, overwriting earlier entries with the same keys;
     * keys that need a context are simply absent when none is available.
     */
    private void addCommonRuntimeInfo(Watch w) {
        if (w == null) {
            return;
        }

        Map<String, String> main = w.getMainPairs();

        Context context = getCurrentContext();
        if (context != null) {
            main.put("screenDirection", orientationToString(context.getResources().getConfiguration().orientation));

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                // API 30 and later use the current window bounds; earlier releases fall back to
                // the default display metrics, wrapped in their own try so a failure there does
                // not skip targetVersion and the later keys.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    WindowMetrics wmx = wm.getCurrentWindowMetrics();
                    if (wmx != null) {
                        Rect rect = wmx.getBounds();
                        if (rect != null) {
                            int width = rect.width();
                            int height = rect.height();

                            main.put("screenWidth", String.valueOf(width));
                            main.put("screenHeight", String.valueOf(height));

                            if (width > 0 && height > 0) {
                                // The ratio is height divided by width to two decimals in English
                                // formatting, e.g. 2400 by 1080 gives 2.22; it is skipped when
                                // either side is zero or less, which also avoids dividing by zero.
                                main.put("screenRatio", String.format(Locale.ENGLISH, "%.2f", (float) height / width));
                            }
                        }
                    }
                } else {
                    try {
                        DisplayMetrics disPlayMetrics = new DisplayMetrics();
                        wm.getDefaultDisplay().getMetrics(disPlayMetrics);

                        int width = disPlayMetrics.widthPixels;
                        int height = disPlayMetrics.heightPixels;

                        main.put("screenWidth", String.valueOf(width));
                        main.put("screenHeight", String.valueOf(height));

                        if (width > 0 && height > 0) {
                            main.put("screenRatio", String.format(Locale.ENGLISH, "%.2f", (float) height / width));
                        }
                    } catch (Throwable e) {
                        //some unknown exception, ignore
                    }

                }
            }

            ApplicationInfo info = context.getApplicationInfo();
            main.put("targetVersion", String.valueOf(info.targetSdkVersion));

            // ApplicationInfo.minSdkVersion only exists from API 24, so the key is omitted below
            // that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                main.put("minSdkVersion", String.valueOf(info.minSdkVersion));
            }
        }

        EmulatorInfo info = BaseData.emulatorInfo;
        if (info != null) {
            main.put("simulator", info.hasEmulator);
        }

        // Lists every supported ABI comma-separated, e.g. arm64-v8a,armeabi-v7a.
        main.put("cpu", TextUtils.join(",", Build.SUPPORTED_ABIS));

        main.put("pvSampled", String.valueOf(BaseData.pvSampled));
    }

    /**
     * Prefers the activity tracked by FrameworkActivityManager, so orientation and window size
     * describe the screen in front, and falls back to ModuleUtils.getContext; the caller still
     * checks the result for null.
     */
    private Context getCurrentContext() {
        FrameworkActivityManager frameworkActivityManager = FrameworkActivityManager.getRawInstance();
        if (frameworkActivityManager != null) {
            Activity activity = frameworkActivityManager.currentActivity();
            if (activity != null) {
                return activity;
            }
        }

        return ModuleUtils.getContext();
    }

    /**
     * Values other than the four Configuration constants become unknown_ followed by the number,
     * for example unknown_7.
     */
    private static String orientationToString(int orientation) {
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                return "portrait";
            case Configuration.ORIENTATION_LANDSCAPE:
                return "landscape";
            case Configuration.ORIENTATION_SQUARE:
                return "square";
            case Configuration.ORIENTATION_UNDEFINED:
                return "undefined";
            default:
                return "unknown_" + orientation;
        }
    }
}
