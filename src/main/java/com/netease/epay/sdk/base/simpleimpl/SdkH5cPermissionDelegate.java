/*
 * SdkActivity reads the request code and warning text from the delegate, and forwards a grant or
 * denial only when the request code matches.
 */
package com.netease.epay.sdk.base.simpleimpl;

/**
 * Asks for a permission on behalf of an H5 page (SdkActivity.requestSDKPermission) and hears the
 * answer.
 */
public interface SdkH5cPermissionDelegate {
    String getPermissionOpenWarming();

    int getRequestCode();

    String getRequestPermission();

    void onSDKPermissionGranted(int requestCode);

    void onSDKPermissionDenied(int requestCode, String permission);
}
