/*
 * Download callback that can also receive a failure code and message.
 */
package com.netease.mkey.facedetect.verify;

import app.download.DownloadCallback;

public interface VerifyResultListener extends DownloadCallback {
    void onFailure(long code, String message);
}
