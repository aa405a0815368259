/*
 * Tells the page whether a package is installed by asking the PackageManager for its info and
 * treating NameNotFoundException as absent.
 */
package com.netease.epay.sdk.h5c.hybrid;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.HybridHandler;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

/**
 * Whether an app (data.packageName) is installed.
 */
public class IsAppInstalledHandler implements HybridHandler {

    @Override
    public void handle(WebView webView, String command, JSONObject data, JsCallback callback) {
        data = FinanceHandler.msgOf(data);
        // optString gives an empty string for a missing key, so both a missing packageName and a
        // missing message fall to the code 3 reply below.
        String packageName = data != null ? data.optString("packageName") : null;
        if (webView == null || TextUtils.isEmpty(packageName)) {
            callback.confirm(FinanceRep.createRep(3, command));
            return;
        }
        boolean installed;
        try {
            // Flags 0 asks for no extra package details; only whether the lookup throws matters.
            webView.getContext().getPackageManager().getPackageInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        JSONObject result = new JSONObject();
        LogicUtil.jsonPut(result, "isInstalled", installed);
        // A lookup that finds nothing is still code 0, with isInstalled false.
        FinanceRep rep = FinanceRep.createRep(0, command);
        rep.result = result;
        callback.confirm(rep);
    }
}
