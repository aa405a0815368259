/*
 * Routes a WebView's image-upload URLs and activity results to one lazily created
 * WebImageUploader.
 */
package com.netease.mkey.util.webapi.imagepicker;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mkey.core.DataStructure;

public class WebUploadBridge extends DataStructure.BaseValidator {

    private FragmentActivity activity;
    private WebImageUploader uploadHelper;

    public WebUploadBridge(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Created on first use and then reused, so the same uploader handles both URLs and activity
     * results.
     */
    private WebImageUploader getUploadHelper() {
        if (uploadHelper == null) {
            uploadHelper = new WebImageUploader(activity);
        }
        return uploadHelper;
    }

    /**
     * Returns whatever the uploader reports, true when it consumed the result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (getUploadHelper().onActivityResult(requestCode, resultCode, data)) {
            return true;
        }
        return false;
    }

    /**
     * Only the path "/upload/image" is forwarded, yet true is returned for every Uri, so callers
     * treat all routed URLs as handled.
     */
    public boolean handleUrl(WebView view, Uri uri) {
        String route = uri.getPath();
        if (route.equals("/upload/image")) {
            getUploadHelper().handleUrl(view, uri);
        }
        return true;
    }

}
