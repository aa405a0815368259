/*
 * Accepts Uris whose string form begins with a fixed prefix. It turns them into type-1
 * RouterParams carrying the full Uri string plus any non-empty download_url query value.
 */
package com.netease.mkey.router.rule;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.mkey.router.RouterParams;

public class MkeyUrlRouteRule extends BaseUriRouteRule {

    private boolean isMkeyUrl(Uri uri) {
        // A plain case-sensitive prefix test on the whole string, so the scheme and host must
        // match exactly.
        return String.valueOf(uri).startsWith("http://link.example/app-url");
    }


    @Override
    public boolean matches(Uri uri) {
        if (uri == null) {
            return false;
        }

        return isMkeyUrl(uri);
    }

    @Override
    public RouterParams parse(Uri uri) {
        // Type 1 routes to ConfirmUpdateHandler. A missing or empty download_url leaves the
        // download url unset.
        RouterParams params = new RouterParams(1, uri.toString());
        String downloadUrl = uri.getQueryParameter("download_url");
        if (!TextUtils.isEmpty(downloadUrl)) {
            params.setDownloadUrl(downloadUrl);
        }
        return params;
    }
}
