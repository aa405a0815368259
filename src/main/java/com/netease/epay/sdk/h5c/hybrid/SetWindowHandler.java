/*
 * Applies a page-requested status-bar icon style and color to the Activity that hosts the WebView.
 * handleRequest resolves that Activity from the WebView's own context, and any failure along the
 * way is answered with code 7. applyStyle then toggles the light-status-bar flag and, when a color
 * is given, paints a placeholder view and the status bar. Below API 23 nothing is changed, but
 * code 0 is still returned.
 */
package com.netease.epay.sdk.h5c.hybrid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.inbar.InnerBarUtils;
import com.netease.epay.sdk.h5c.R;
import com.netease.epay.sdk.h5c.msg.SetWindowMsg;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetWindowHandler extends FinanceHandler<SetWindowMsg> {

    @Override
    protected SetWindowMsg buildMsgFromJson(JSONObject jsonObject) {
        return new SetWindowMsg(jsonObject);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, SetWindowMsg jsMsg, JsCallback jsCallback) {
        if (webView == null || jsMsg == null) {
            jsCallback.confirm(createRep(7, null));
            return;
        }

        // Trace: "light" gives false, which later sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR and so dark
        // icons. "dark", null or any other value gives true, which clears that flag.
        boolean lightStatusBar = !TextUtils.equals("light", jsMsg.statusBarStyle);

        // The WebView's own context is unwrapped here, not the context argument, and it must
        // resolve to an Activity.
        Context realContext = getRealContext(webView.getContext());

        if (!(realContext instanceof Activity)) {
            jsCallback.confirm(createRep(7, null));
            return;
        }

        applyStyle(lightStatusBar, (Activity) realContext, jsMsg);

        jsCallback.confirm(createRep(0, null));
    }

    private void applyStyle(boolean lightStatusBar, Activity activity, SetWindowMsg setWindowMsg) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, so older versions skip the whole
        // method, color included.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            // The current flags are read first so that other system-UI bits stay as they are; only
            // the light-status-bar bit is toggled.
            int flags = decorView.getSystemUiVisibility();
            if (lightStatusBar) {
                // 状态栏图标为浅色
                flags = flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                // 状态栏图标为深色
                flags = flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
            if (!TextUtils.isEmpty(setWindowMsg.backgroundColor)) {
                // The placeholder may be missing from the layout; in that case only the status bar
                // color is set.
                View statusPlaceHolder = activity.findViewById(R.id.atb);
                try {
                    // Color.parseColor throws on a string it cannot read, such as "#12". The catch
                    // then reports the color and style, and the colors stay unchanged while the
                    // icon flag set above stays applied.
                    int backgroundColorInt = Color.parseColor(setWindowMsg.backgroundColor);
                    if (statusPlaceHolder != null) {
                        statusPlaceHolder.setBackgroundColor(backgroundColorInt);
                    }
                    InnerBarUtils.initStatusBarColor(activity, backgroundColorInt);
                } catch (Exception e) {
                    // 颜色解析失败时上报sentry
                    Map<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("backgroundColor", setWindowMsg.backgroundColor);
                    paramsMap.put("statusBarStyle", setWindowMsg.statusBarStyle);
                    ExceptionUtil.uploadSentry("setWindowHandler", "setWindowMsg.backgroundColor:" + setWindowMsg.backgroundColor, paramsMap);
                }
            }
        }
    }
}
