package com.netease.permission

/**
 * Lets subclasses skip onShowRationale while still implementing onGranted and onDenied.
 */
abstract class PermissionCallbackAdapter : PermissionCallback {
    override fun onShowRationale() {}

    /**
     * The permission is denied for good (the system asks no more); by default that is
     * onDenied(true).
     */
    open fun onDeniedForever() {
        onDenied(true)
    }
}
