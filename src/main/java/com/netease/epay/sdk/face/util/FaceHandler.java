/*
 * Forwards a permission request only when the activity is an SdkActivity. For any other activity,
 * or for null, the call does nothing and no answer comes back.
 */
package com.netease.epay.sdk.face.util;

import android.app.Activity;

import com.netease.epay.sdk.base.api.ISTFaceService;
import com.netease.epay.sdk.base.ui.SdkActivity;

/**
 * The face module's ISTFaceService: the SDK page asks for the permissions and hears the answer.
 */
public class FaceHandler implements ISTFaceService {
    @Override
    public void requestSDKPermission(Activity activity, int requestCode, String... permissions) {
        if (activity instanceof SdkActivity) {
            ((SdkActivity) activity).requestSDKPermission(requestCode, permissions);
        }
    }
}
