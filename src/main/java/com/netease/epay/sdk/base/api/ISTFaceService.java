/*
 * One-method contract through which the begin page asks for runtime permissions, tagged with a
 * request code.
 */
package com.netease.epay.sdk.base.api;

import android.app.Activity;

/**
 * The face module's service for the SenseTime begin page (registered by it as FaceHandler): asks the
 * page for the permissions its next step needs.
 */
public interface ISTFaceService {
    void requestSDKPermission(Activity activity, int requestCode, String... permissions);
}
