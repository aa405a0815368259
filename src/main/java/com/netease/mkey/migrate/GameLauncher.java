package com.netease.mkey.migrate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.netease.mkey.R;
import com.netease.mkey.core.Logger;
import com.netease.mkey.util.ApkDownloadManager;
import com.netease.mkey.util.AppSettingsOpener;
import com.netease.mkey.widget.CommonUtils;
import com.netease.mkey.widget.MessageDialog;
import com.netease.permission.PermissionCallback;
import com.netease.permission.PermissionManager;
import com.netease.permission.PermissionRequest2;
import com.netease.permission.core.RxPermissions;

import app.toast2.ToastHelper;

/**
 * 启动游戏 / 下载游戏
 * */
public class GameLauncher {

    /**
     * Reads whether notifications are enabled and treats an exception as disabled. When they are
     * disabled it shows a dialog offering the app settings page and returns false immediately,
     * without waiting for the user.
     */
    public static boolean checkNotificationPermission(Activity activity) {
        final Context context = activity;
        boolean enabled = true;
        try {
            enabled = NotificationManagerCompat.from(activity).areNotificationsEnabled();
        } catch (Exception er) {
            Logger.logException(er);
            enabled = false;
        }
        if (!enabled) {
            new MessageDialog(activity).showMessageWithButtons("请先进入设置-通知管理允许通知", "去设置", new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    AppSettingsOpener.open(context);
                }
            }, "取消", null, false);
        }
        return enabled;
    }

    private static void showDownloadStarted(Activity activity) {
        Toast.makeText(activity, "已开启下载，请留意通知栏下载进度", Toast.LENGTH_LONG).show();
        ApkDownloadManager.getInstance(activity).download(activity, "https://download.example/dl_app", "com.netease.gl");
    }

    /**
     * Returns false when the activity is gone or notifications are off. Otherwise it returns true
     * even while the permission request is pending or when no RxPermissions exists, and the
     * download starts only in onGranted.
     */
    public static boolean requestStorageAndDownload(Activity activity) {
        if (!isActivityAlive(activity)) {
            return false;
        }

        if (!checkNotificationPermission(activity)) {
            return false;
        }

        RxPermissions rxPermissions = PermissionManager.getInstance().getRxPermissionsForContext(activity);
        if (rxPermissions != null) {
            PermissionCallback callback = new PermissionCallback() {
                @Override
                public void onGranted() {
                    showDownloadStarted(activity);
                }

                @Override
                public void onDenied(boolean permanently) {
                    // Only a permanent denial shows the toast; a one-time denial stays silent.
                    if (permanently) {
                        ToastHelper.show(activity, "权限不足！请为将军令开启“存储”权限");
                    }
                }

                @Override
                public void onShowRationale() {
                    ToastHelper.show(activity, "权限不足！请为将军令开启“存储”权限");
                }
            };

            PermissionRequest2.Builder permissionRequest2 = new PermissionRequest2.Builder();
            permissionRequest2.addPermission("android.permission.WRITE_EXTERNAL_STORAGE");
            permissionRequest2.setRationale(activity.getString(R.string.permission_explanation_storage));
            permissionRequest2.setShowRationale(true);

            rxPermissions.request(callback, permissionRequest2.build());
        }
        return true;
    }

    public static boolean isActivityAlive(Activity activity) {
        // isDestroyed exists only from API 17, so older versions rely on isFinishing alone.
        return activity != null
                && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which maps to false.
     */
    public static boolean isGameInstalled(PackageManager packageManager) {
        try {
            packageManager.getPackageInfo("com.netease.gl", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException er) {
            return false;
        }
    }

    public static void jumpToGame(Activity activity) {
        if (!isActivityAlive(activity)) {
            return;
        }

        PackageManager packageManager = activity.getPackageManager();
        boolean isGameInstalled = isGameInstalled(packageManager);

        if (!isGameInstalled) {
            requestStorageAndDownload(activity);
        } else {
            // Always passes true, so the parameter value sent is "1".
            openGameWithParam(activity, true);
        }
    }

    /**
     * Both the parameter name and the value are hex-encoded from their bytes; value "1" becomes
     * "31", for example. With no launch intent it returns silently, and other exceptions are
     * printed and swallowed.
     */
    public static void openGameWithParam(Context context, boolean isGreyTestUser) {
        try {
            PackageManager pm = context.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage("com.netease.gl");
            if (intent == null) {
                return;
            }
            String key = "activationPage";
            String value = "0";
            if (isGreyTestUser) {
                value = "1";
            }
            key = CommonUtils.bytesToHex(key.getBytes());
            value = CommonUtils.bytesToHex(value.getBytes());
            String urlScheme = "gl://jumpMkey?" + key + "=" + value;
            intent.setData(Uri.parse(urlScheme));
            context.startActivity(intent);
        } catch (Exception er) {
            er.printStackTrace();
        }
    }
}
