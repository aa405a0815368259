/*
 * Answers web-page requests on the "app" host by reporting an installed Android package's label
 * and version to a JavaScript callback named in the URL. shouldHandle claims every app-host URI
 * and sends the "/get" path to handleGetAppInfo. That method validates the callback name and asks
 * the stored web API package config whether the current page may query the requested package. It
 * then looks the package up through the PackageManager. Success and failure both go back through
 * callJs as one quoted JSON string argument.
 */
package com.netease.mkey.util.webhandler;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;

import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.Logger;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.widget.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoUrlHandler extends DataStructure.BaseValidator {

    private Context context;


    public AppInfoUrlHandler(Context context) {
        this.context = context;
    }

    /**
     * Builds a "javascript:" URL so the WebView runs callback(arg). The argument goes through
     * CommonUtils.quoteJsonString before it is placed between the parentheses, so the page
     * receives it as a string, not as code.
     */
    private void callJs(WebView webView, String callback, String error) {
        webView.loadUrl("javascript:" + callback + "(" + CommonUtils.quoteJsonString(error) + ")");
    }

    private boolean handleGetAppInfo(WebView webView, Uri uri) {

        String callback;
        String pkg;

        // Uri.getQueryParameter throws UnsupportedOperationException for non-hierarchical URIs,
        // and such requests are declined with false.
        try {
            callback = uri.getQueryParameter("callback");
            pkg = uri.getQueryParameter("android_package");
        } catch (UnsupportedOperationException ex) {
            return false;
        }

        if (!isValidIdentifier(callback))
            return false;

        String site = webView.getUrl();

        // The permission check uses the page currently loaded in the WebView, not the request URI.
        // The same package query can therefore be allowed from one site and refused from another.
        if (!AppHolder.getApp().getDatabase().getWebApiPackageConfig().check(site, pkg))
            return false;

        PackageManager packageManager = context.getPackageManager();

        PackageInfo packageInfo = null;

        // A missing package is reported to the page with the same fallback payload used for JSON
        // failures, rather than by returning false. Once the checks above pass, the page's
        // callback therefore always runs exactly once.
        try {
            packageInfo = packageManager.getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);

            callJs(webView, callback, "");
            return true;
        }

        // Result shape: {"android":{"name":label,"versionCode":n,"versionName":s}}. It is
        // serialized to a string and then quoted again by callJs.
        JSONObject resultObj = new JSONObject();
        JSONObject androidObj = new JSONObject();

        try {
            androidObj.put("name", packageInfo.applicationInfo.loadLabel(packageManager));
            androidObj.put("versionCode", packageInfo.versionCode);
            androidObj.put("versionName", packageInfo.versionName);
            resultObj.put("android", androidObj);
        } catch (JSONException e) {
            Logger.logException(e);
            callJs(webView, callback, "");
            return true;
        }

        callJs(webView, callback, resultObj.toString());
        return true;
    }


    // Returns true for every request addressed to the "app" host.
    public boolean shouldHandle(WebView webView, Uri uri) {
        if (uri == null)
            return false;

        String host = uri.getHost();

        if (host == null || !host.equals("app"))
            return false;

        String path = uri.getPath();

        if (path == null) {
            return true;
        }

        // For "/get" the boolean from handleGetAppInfo is discarded, so a request refused by
        // validation is still claimed. Other paths are also claimed without reaching any callback.
        if (path.equals("/get")) {
            handleGetAppInfo(webView, uri);
        } else if (path.equals("/download")) {

        }

        return true;
    }
}
