/*
 * Receives one of three outcomes of a runtime-permission request.
 */
package com.netease.permission

interface PermissionCallback{
    fun onGranted()
    fun onDenied(doNotAskAgain:Boolean)
    fun onShowRationale()
}
