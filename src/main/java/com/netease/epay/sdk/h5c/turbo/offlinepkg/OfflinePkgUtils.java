/*
 * Adds a hidden debug gesture to a view and builds the text for a dialog about the app, the SDK,
 * offline packages and the device. Click timing is kept in static fields, so every view wired this
 * way shares one counter. When the gesture is completed, the four info sections are appended to
 * one StringBuilder in a fixed order and shown in a message fragment. Each section catches its own
 * exceptions, so a failure ends only that section and leaves earlier text in place.
 */
package com.netease.epay.sdk.h5c.turbo.offlinepkg;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.h5c.ui.H5CWebViewDelegate;

import java.util.List;

public class OfflinePkgUtils {

    /**
     * Shared across all views and touched only from UI listener callbacks.
     */
    private static int clickCount;
    private static long lastClickTime;

    private static void addAppInfo(StringBuilder sb) {
        if (sb == null) {
            return;
        }
        try {
            sb.append("应用包名: ");
            sb.append(BaseData.appId);
            sb.append("\n");

            sb.append("应用名称: ");
            sb.append(BaseData.appNameFromSelf);
            sb.append("\n");

            sb.append("应用版本: ");
            sb.append(BaseData.appVersionFromSelf);
            sb.append("\n");

            sb.append("应用版本号: ");
            sb.append(BaseData.appVersionCodeFromSelf);
            sb.append("\n");
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    public static void addEggViewClick(View view, H5CWebViewDelegate delegate) {
        if (view == null) {
            return;
        }

        // 快速连续点击后再长按，显示调试信息
        view.setOnClickListener(view1 -> {
            // A click more than 2000 ms after the previous one restarts the count at 0, and a
            // quicker one increments it. Since the first click after idle sets 0, four clicks each
            // under 2 s apart reach 3.
            if (SystemClock.uptimeMillis() - lastClickTime > 2000) {
                clickCount = 0;
            } else {
                clickCount++;
            }
            lastClickTime = SystemClock.uptimeMillis();
        });
        view.setOnLongClickListener(view1 -> {
            // Requires a count of at least 3. The delegate is only asked for hit info when the
            // threshold is met, and the count is cleared either way so the taps must be repeated.
            if (clickCount >= 3) {
                OfflinePkgUtils.showEggInfoDialog(view1, delegate.offlinePkgHitInfo());
            }
            clickCount = 0;
            // Returning false leaves the long press unconsumed, so the view's normal handling
            // continues.
            return false;
        });
    }

    private static void addOfflinePkgInfo(StringBuilder sb, String hitInfo) {
        if (sb == null) {
            return;
        }
        try {
            final List<OfflinePkgInfo> infos = OfflinePkgInfo.queryAll();
            // A null list skips the whole section, including the hit info line. An empty list
            // still prints the header and hit info with no package lines.
            if (infos == null) {
                return;
            }

            sb.append("离线包信息: \n");
            for (OfflinePkgInfo info : infos) {
                sb.append("  --  ");
                sb.append(info.name);
                sb.append(": ");
                sb.append(info.version);
                sb.append("\n");
            }

            sb.append("离线包命中情况: ");
            sb.append(hitInfo);
            sb.append("\n");
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    private static void addSdkInfo(StringBuilder sb) {
        if (sb == null) {
            return;
        }
        try {
            sb.append("SDK版本: ");
            sb.append("android7.13.5");
            sb.append("\n");

            sb.append("SDK版本号: ");
            sb.append(12408);
            sb.append("\n");

            sb.append("SDK构件版本: ");
            sb.append("7.13.5.0");
            sb.append("\n");

            sb.append("SDK构建号: ");
            sb.append("1774");
            sb.append("\n");

            sb.append("SDK构建分支: ");
            sb.append("6d462938d1cf391373fd33c4ff075da55f46b6bc");
            sb.append("\n");
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    private static void addSystemInfo(StringBuilder sb) {
        if (sb == null) {
            return;
        }
        try {
            sb.append("系统版本: ");
            sb.append(android.os.Build.VERSION.RELEASE);
            sb.append("\n");

            sb.append("设备型号: ");
            sb.append(android.os.Build.MODEL);
            sb.append("\n");

            sb.append("设备厂商: ");
            sb.append(android.os.Build.MANUFACTURER);
            sb.append("\n");

            sb.append("设备品牌: ");
            sb.append(android.os.Build.BRAND);
            sb.append("\n");
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    private static void showEggInfoDialog(View view, String hitInfo) {
        final Context context = view.getContext();
        // Other context types get no dialog, because the fragment helper needs a FragmentActivity.
        // Sections are appended as app, SDK, offline package and then system info.
        if ((context instanceof FragmentActivity)) {
            final StringBuilder sb = new StringBuilder();
            OfflinePkgUtils.addAppInfo(sb);
            OfflinePkgUtils.addSdkInfo(sb);
            OfflinePkgUtils.addOfflinePkgInfo(sb, hitInfo);
            OfflinePkgUtils.addSystemInfo(sb);
            // The fragment is shown under the tag "AlertErrorFragment".
            LogicUtil.showFragmentKeepAll(OnlyMessageFragment.getInstance(sb.toString()), "AlertErrorFragment", (FragmentActivity)context);
        }
    }
}
