/*
 * Launches an external app for a URL intercepted in a WebView when the stored web API external
 * config has a rule matching both the current page and the URL. The matching rule may pin the
 * target component. The intent is checked with resolveActivity before startActivity, so an intent
 * nothing can handle returns false.
 */
package com.netease.mkey.util.webhandler;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.netease.mkey.core.DataStructure;
import com.netease.mkey.init.AppHolder;

public class ExternalAppUrlHandler extends DataStructure.BaseValidator {


    private Context context;

    public ExternalAppUrlHandler(Context context) {
        this.context = context;
    }

    // Returns true when the external app was started.
    public boolean handleExternalApp(WebView webView, Uri uri) {
        String url = uri.toString();

        String triggerUrl = webView.getUrl();

        DataStructure.Configuration.WebApiExternalConfig.ConfigItem item =
                AppHolder.getApp().getDatabase().getWebApiExternalConfig().check(triggerUrl, url);

        if (item == null)
            return false;

        Intent it = new Intent();

        it.setData(Uri.parse(url));

        // An explicit component is set only when both pkg and cls are present. Otherwise the
        // intent stays implicit and Android picks a handler for the URL data.
        if (item.pkg != null && item.cls != null)
            it.setComponent(new ComponentName(item.pkg, item.cls));

        // NEW_TASK is needed because context need not be an Activity, and Android throws when a
        // non-Activity context starts an activity without it.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (it.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }

        try {
            context.startActivity(it);
        } catch (ActivityNotFoundException ex) {
            return false;
        }

        return true;
    }
}
