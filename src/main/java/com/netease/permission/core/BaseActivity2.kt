package com.netease.permission.core

import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.fragment.app.Fragment
import com.netease.permission.ui.popup.LogOverlayPopup
import io.reactivex.subjects.PublishSubject

/**
 * The headless fragment RxPermissions adds to ask the system and hand the answers back.
 */
class BaseActivity2 : Fragment() {
    private val subjects: MutableMap<String, PublishSubject<Permission>> = HashMap()
    var popup: LogOverlayPopup? = null

    init {
        retainInstance = true
    }

    fun requestPermissions(permissions: Array<String>?) {
        permissions ?: return
        requestPermissions(permissions, 42)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != 42) return
        popup?.dismiss()
        popup = null
        for (i in permissions.indices) {
            log("onRequestPermissionsResult " + permissions[i])
            val subject = subjects.remove(permissions[i]) ?: continue
            val granted = grantResults[i] == PackageManager.PERMISSION_GRANTED
            subject.onNext(Permission(permissions[i], granted, shouldShowRequestPermissionRationale(permissions[i])))
            subject.onComplete()
        }
    }

    fun isRevoked(permission: String): Boolean {
        val activity = activity ?: return false
        return Build.VERSION.SDK_INT >= 23 &&
                activity.packageManager.isPermissionRevokedByPolicy(permission, activity.packageName)
    }

    fun getSubject(permission: String): PublishSubject<Permission>? = subjects[permission]

    fun containsPermission(permission: String): Boolean = subjects.containsKey(permission)

    fun setSubject(permission: String, subject: PublishSubject<Permission>) {
        subjects[permission] = subject
    }

    fun log(message: String) {
        Log.d(RxPermissions.TAG, message)
    }
}
