package com.netease.mkey.sync;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.netease.mkey.widget.CommonUtils;

/**
 * Launches the GL app, optionally with a request uri.
 */
public class GlLauncher {
    /**
     * 启动号令
     */
    public static void openGl(Context activity) {
        try {
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher activity, and the null check turns that into a silent no-op.
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.netease.gl");
            if (intent != null) {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开号令进行同步检测
     */
    public static void checkCoexistInGl(Context context) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.netease.gl");
            if (intent != null) {
                intent.setData(Uri.parse("gl://checkCoexist"));
                // setFlags replaces whatever flags the launch intent came with, so the request
                // always starts with exactly NEW_TASK and CLEAR_TOP; NEW_TASK also lets a
                // non-activity context start it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * pass the token to GL, name and value hex-encoded
     */
    public static void syncTokenToGl(Context context, String token) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.netease.gl");
            if (intent != null) {
                String paramName = CommonUtils.bytesToHex("token".getBytes());
                String paramValue = CommonUtils.bytesToHex(token.getBytes());
                intent.setData(Uri.parse("gl://coexistSync?" + paramName + "=" + paramValue));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void uploadCoexistToGl(Context context) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.netease.gl");
            if (intent != null) {
                intent.setData(Uri.parse("gl://coexistUpload"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
