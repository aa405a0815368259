/*
 * Routes WebView upload requests and their activity results to one WebUploadBridge, created lazily
 * on first use and then reused. handleUpload forwards only paths beginning with "/upload/". Every
 * other path is claimed by returning true without acting. Both entry points go through
 * getUploadHandler, so activity results reach the same bridge that started the upload.
 */
package com.netease.mkey.util.webhandler;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.netease.mkey.core.DataStructure;
import com.netease.mkey.util.webapi.imagepicker.WebUploadBridge;

import androidx.fragment.app.FragmentActivity;

public class UploadUrlHandler extends DataStructure.BaseValidator {

    private FragmentActivity activity;
    private WebUploadBridge uploadHandler;

    public UploadUrlHandler(FragmentActivity activity) {
        this.activity = activity;
    }

    private WebUploadBridge getUploadHandler() {
        if (uploadHandler == null)
            uploadHandler = new WebUploadBridge(activity);
        return uploadHandler;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        return getUploadHandler().onActivityResult(requestCode, resultCode, intent);
    }

    public boolean handleUpload(WebView view, Uri uri) {
        String path = uri.getPath();

        if (!path.startsWith("/upload/"))
            return true;

        // The bridge's own result decides whether the WebView request counts as handled.
        return getUploadHandler().handleUrl(view, uri);
    }
}
