/*
 * Performs SDK startup work when the app process starts, since Android creates content providers
 * before the application's onCreate. onCreate records the start time and package name, then
 * reloads the saved privacy permissions. When they match the current app version, device info
 * collection waits for the main thread's first idle moment and then runs on a background
 * dispatcher; otherwise the saved value is erased.
 */
package com.netease.epay.sdk.provider;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.BackgroundDispatcher;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;

import app.info.DeviceInfoCollector;

public class EpayInitProvider extends ContentProvider {

    /**
     * Wall-clock time at which onCreate ran, read through getColdTimeStamp; it stays 0 until
     * onCreate runs.
     */
    private static long startTimeStamp;

    @Keep
    public static long getColdTimeStamp() {
        return startTimeStamp;
    }

    @Override
    public boolean onCreate() {
        try {
            startTimeStamp = System.currentTimeMillis();

            BaseData.appId = getContext().getPackageName();
            // Lite target apps stop here, so neither the permissions nor the device info are
            // loaded.
            if (AppUtils.isLiteTargetApp(getContext())) {
                return true;
            }

            BaseData.privacyPermissions = SharedPreferencesUtil.readString(getContext(), "epaysdk_privacy_permissions", "");
            if (!TextUtils.isEmpty(BaseData.privacyPermissions)) {
                // The saved value must begin with the current version name: with version 2.1, a
                // value starting with 2.0 is cleared below, while a null version keeps the value.
                BaseData.appVersionFromSelf = AppUtils.getAppVersionName(getContext());

                // 如果保存的权限前缀和当前版本不一致，这个权限存储要废弃
                if (BaseData.appVersionFromSelf == null || BaseData.privacyPermissions.startsWith(BaseData.appVersionFromSelf)) {
                    Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                        @Override
                        public boolean queueIdle() {
                            BackgroundDispatcher.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    initDeviceFingerprint();
                                }
                            });
                            // Returning false removes the idle handler, so the job is posted only
                            // once.
                            return false;
                        }
                    });
                } else {
                    // Clearing both the field and the stored value makes later launches skip this
                    // check.
                    BaseData.privacyPermissions = null;
                    SharedPreferencesUtil.writeString(getContext(), "epaysdk_privacy_permissions", "");
                }
            }
        } catch (Exception e) {
            // Errors are only logged, and onCreate still returns true, so the provider reports a
            // successful start.
            LogUtil.d(e, null);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s,
                        String[] strings1, String s1) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s,
                      String[] strings) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private void initDeviceFingerprint() {
        if (LogicUtil.canExecuteCode(getContext()))
            DeviceInfoCollector.init((Application) getContext().getApplicationContext(), null);
    }
}
