package com.netease.mkey.migrateV2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.mkey.migrate.AdConfigManager;
import com.netease.mkey.util.ActivationManager;
import com.netease.mkey.widget.CommonUtils;

public class MigrateLauncher {

    // pendingUri表示上一次未处理的uri
    public static Uri pendingUri;

    // 打开 com.netease.gl 应用
    public static void launchGame(Context context) {
        try {
            // Does nothing when the game app has no launch intent, as when it is not installed.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.netease.gl");
            if (intent != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 设置pending uri，返回是否有效
    public static synchronized boolean setPendingUri(Uri uri) {
        if (isMigrateUri(uri)) {
            pendingUri = uri;
            return true;
        }

        return false;
    }

    public static boolean handlePendingUri(Activity activity) {
        return handleUri(activity, null);
    }

    // 处理Uri，处理成功返回true
    public static boolean handleUri(Activity activity, Uri uri) {
        // A null argument means retry the pending URI; an explicit URI is used even when another
        // one is pending.
        if (uri == null) {
            uri = pendingUri;
        }

        if (uri == null) {
            return false;
        }

        if (!isMigrateUri(uri)) {
            return false;
        }

        // 判断是否激活
        if (!ActivationManager.getInstance().isAgreed(activity)) {
            // Parking the URI here lets handlePendingUri retry it once the agreement is accepted;
            // meanwhile the caller sees false.
            setPendingUri(uri);
            return false;
        }

        // 处理action
        boolean handled = false;
        // A missing or unknown action leaves handled false, so pendingUri is kept and the method
        // returns false.
        String action = getUriParam("action", uri);
        if (TextUtils.equals(action, "send")) {
            String entrance = getUriParam("entrance", uri);
            if (TextUtils.isEmpty(entrance)) {
                entrance = "";
            }

            MigrateHelper.startMigrateIfNeeded(activity, entrance);
            handled = true;
        } else if (TextUtils.equals(action, "report")) {
            // 状态上报
            String status = getUriParam("status", uri);
            if (TextUtils.equals(status, "activated")) {
                // 刷新将军令状态
                MigrateHelper.refreshBlockStatus();
            }
            // A report counts as handled whatever its status; only the activated status refreshes
            // the block status.
            handled = true;
        }

        if (handled) {
            // Clears the pending URI even when the handled URI was passed in explicitly.
            pendingUri = null;
        }
        return handled;
    }

    public static void sendTokenToGame(Context context, String token) {
        try {
            String uid = MigrateHelper.getAccount();
            String game = AdConfigManager.getLastQrGame();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.netease.gl");
            if (intent != null) {
                // 参数名与参数值均经bytesToHex编码，依次为action、token、entrance、game
                String uriStr = "gl://migrateV2?" +
                        CommonUtils.bytesToHex("action".getBytes()) + "=" + CommonUtils.bytesToHex("receive".getBytes()) + "&" +
                        CommonUtils.bytesToHex("token".getBytes()) + "=" + CommonUtils.bytesToHex(token.getBytes()) + "&" +
                        CommonUtils.bytesToHex("entrance".getBytes()) + "=" + CommonUtils.bytesToHex(uid.getBytes()) + "&" +
                        CommonUtils.bytesToHex("game".getBytes()) + "=" + CommonUtils.bytesToHex(game.getBytes());
                intent.setData(Uri.parse(uriStr));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same hex encoding with action check; the entrance pair is appended only when
     * entrance is non-empty.
     */
    public static void sendCheckToGame(Context context, String entrance) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.netease.gl");
            if (intent != null) {
                String uriStr = "gl://migrateV2?" +
                        CommonUtils.bytesToHex("action".getBytes()) + "=" + CommonUtils.bytesToHex("check".getBytes());
                if (!TextUtils.isEmpty(entrance)) {
                    uriStr += "&";
                    uriStr += CommonUtils.bytesToHex("entrance".getBytes()) + "=" + CommonUtils.bytesToHex(entrance.getBytes());
                }
                intent.setData(Uri.parse(uriStr));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 判断是否为升级uri：scheme为mkey且host为migrateV2
    private static boolean isMigrateUri(Uri uri) {
        // Any exception while reading the scheme or host leaves the result false.
        boolean matched = false;
        try {
            if (uri != null && TextUtils.equals(uri.getScheme(), "mkey") && TextUtils.equals(uri.getHost(), "migrateV2")) {
                matched = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return matched;
    }

    // 获取Uri参数，参数名与参数值均为hex编码
    private static String getUriParam(String key, Uri uri) {
        // Looks up the key under its hex-encoded name and hex-decodes the value with the platform
        // default charset. A missing or empty parameter, or a failed decode, yields an empty
        // string, never null.
        String value = "";
        try {
            String lastQrken = uri.getQueryParameter(CommonUtils.bytesToHex(key.getBytes()));
            if (lastQrken != null && lastQrken.length() > 0) {
                value = new String(CommonUtils.hexToBytes(lastQrken));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }
}
