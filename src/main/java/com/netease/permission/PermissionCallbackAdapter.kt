package com.netease.permission

/**
 * Lets subclasses skip onShowRationale while still implementing onGranted and onDenied.
 */
abstract class PermissionCallbackAdapter : PermissionCallback {
    override fun onShowRationale() {}
}
