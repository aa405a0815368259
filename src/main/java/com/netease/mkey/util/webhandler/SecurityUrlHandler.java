/*
 * Intercepts WebView navigations that match the stored warning-message config and moves the user
 * to a native security screen for the page given to setTargetUrl. If user info exists but has no
 * entry for that page, it stores 2 under "ntsec_tab_index" and opens NtSecActivity. Otherwise it
 * opens ChangePasswordActivity with the page URL. Until setTargetUrl has been called with a
 * non-null value, shouldOverrideUrl claims nothing.
 */
package com.netease.mkey.util.webhandler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.netease.mkey.activity.NtSecActivity;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.DeviceInfo;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.ui.ChangePasswordActivity;
import com.netease.mkey.util.FlagStore;

import java.util.ArrayList;
import java.util.Collections;

public class SecurityUrlHandler extends DataStructure.BaseValidator {

    private Activity activity;

    private String targetUrl;

    public SecurityUrlHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns false when there is no user info or findEntry already has the URL. The caller then
     * opens the password screen instead.
     */
    private boolean routeNtSec(String url) {
        DataStructure.CredentialStore userInfo = DeviceInfo.userInfo;

        if (userInfo == null)
            return false;

        if (userInfo.findEntry(url) != null)
            return false;

        FlagStore.put("ntsec_tab_index", 2);
        Intent intent = new Intent(activity, NtSecActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an NtSecActivity already on the back stack and removes
        // the activities above it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);

        return true;
    }


    private void openChangePassword(String url) {
        Intent intent = new Intent(activity, ChangePasswordActivity.class);
        Bundle bundle = new Bundle();
        // The same URL is sent twice: as a Serializable under "1" and as a one-element list under
        // "2".
        bundle.putSerializable("1", url);
        bundle.putStringArrayList("2", new ArrayList<String>(Collections.singletonList(url)));
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    // Return true for URLs that must be overridden.

    public boolean shouldOverrideUrl(WebView view, Uri uri) {

        if (uri == null)
            return false;

        // The config check uses the intercepted URI, but both destination screens receive
        // targetUrl.
        String site = targetUrl;
        if (site == null)
            return false;

        if (AppHolder.getApp().getDatabase().getWarningMsgConfig().check(uri.toString())) {

            if (routeNtSec(site))
                return true;

            openChangePassword(site);
            return true;
        }


        return false;
    }

    public void setTargetUrl(String url) {
        this.targetUrl = url;
    }
}
