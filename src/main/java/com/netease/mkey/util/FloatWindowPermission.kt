/*
 * Decides whether the app may draw overlay windows, and opens the matching system settings screen
 * to request that access. canDrawOverlays picks a check by manufacturer and API level: vivo
 * permission content providers, the platform Settings.canDrawOverlays call from Android M, or a
 * reflective AppOps query on KitKat through Lollipop. requestOverlayPermission stores an optional
 * callback and launches settings. dispatchPermissionResults later re-runs the check, gives that
 * one result to every stored callback and empties the list, so callbacks fire only if it is called
 * after a request.
 */
package com.netease.mkey.util

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.provider.Settings
import com.netease.mkey.init.AppBase
import com.netease.mkey.push.DeviceCompat
import java.util.concurrent.CopyOnWriteArrayList

object FloatWindowPermission {
    /**
     * Shared by requestOverlayPermission, which appends, and dispatchPermissionResults, which
     * reads and clears it; the copy-on-write list lets the dispatch loop iterate over a snapshot
     * while other threads add.
     */
    private val resultListeners = CopyOnWriteArrayList<(Boolean) -> Boolean>()

    /**
     * Vivo devices above Lollipop are checked first, so they never reach the generic M path. Any
     * exception that escapes the inner checks, such as one from the vivo provider queries, turns
     * the answer into false. Below KitKat no check runs and true is returned.
     */
    @JvmStatic
    fun canDrawOverlays(): Boolean {
        var result = true
        val sdkVersion = android.os.Build.VERSION.SDK_INT
        try {
            if ("vivo" == Build.MANUFACTURER && sdkVersion > Build.VERSION_CODES.LOLLIPOP) {
                return isVivoOverlayAllowed(AppBase.getContext())
            } else if (sdkVersion >= Build.VERSION_CODES.M) {
                if (sdkVersion >= Build.VERSION_CODES.M) {
                    try {
                        val canDrawOverlays = Settings::class.java
                            .getDeclaredMethod("canDrawOverlays", Context::class.java)
                        return canDrawOverlays.invoke(null, AppBase.getContext()) as Boolean
                    } catch (ignored: Exception) {
                        ignored.printStackTrace()
                    }
                }
            } else if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                result = isOverlayAllowedByAppOps()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            result = false
        }
        return result
    }

    /**
     * Checks the overlay permission through the hidden AppOpsManager.checkOp method.
     */
    private fun isOverlayAllowedByAppOps(): Boolean {
        try {
            val service = AppBase.getContext().getSystemService(Context.APP_OPS_SERVICE)
                ?: return false
            val checkOpMethod = service.javaClass.getMethod(
                "checkOp",
                Int::class.javaPrimitiveType!!,
                Int::class.javaPrimitiveType!!,
                String::class.java
            )
            // 24 is AppOpsManager.OP_SYSTEM_ALERT_WINDOW
            val mode = checkOpMethod.invoke(
                service,
                24,
                Binder.getCallingUid(),
                AppBase.getContext().packageName
            ) as Int
            // A mode other than allowed still counts as granted when DeviceCompat reports the
            // AppOps result as unreliable on this device.
            return mode == AppOpsManager.MODE_ALLOWED || !DeviceCompat.isAppOpsCheckReliable()
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Runs the overlay check once and passes that same value to every listener registered so far.
     * It then clears the list, so each listener fires for one request only. With no listeners it
     * returns before checking.
     */
    @JvmStatic
    fun dispatchPermissionResults() {
        if (resultListeners.isEmpty()) {
            return
        }
        val granted = canDrawOverlays()
        for (listener in resultListeners) {
            listener(granted)
        }
        resultListeners.clear()
    }

    /**
     * 检测 VIVO 悬浮窗权限
     */
    private fun getVivoFloatWindowMode(context: Context): Int {
        // Reads the currentmode column for this package from the second vivo provider. The mode
        // starts at 1 rather than AppOpsManager.MODE_ALLOWED (0), so a missing cursor or a missing
        // row is reported as denied.
        val packageName = context.packageName
        val uri: Uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/float_window_apps")
        val selection: String = "pkgname = ?"
        val selectionArgs: Array<String> = arrayOf(packageName)
        var currentMode: Int = 1

        val cursor = context.contentResolver.query(uri, null, selection, selectionArgs, null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                currentMode = cursor.getInt(cursor.getColumnIndex("currentmode"))
                cursor.close()
            } else {
                cursor.close()
            }
        }
        return currentMode
    }

    private val isV1901A: Boolean
        get() = Build.MODEL == "V1901A"

    /**
     * V1901A on M or later asks the platform first. Otherwise, or if that call throws, it reads
     * this package's row from the first vivo provider, and falls back to getVivoFloatWindowMode
     * when that provider is absent or has no row. Access is granted only when the mode equals
     * MODE_ALLOWED.
     */
    private fun isVivoOverlayAllowed(context: Context?): Boolean {
        var areDrawOverlays: Boolean
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isV1901A) {
            try {
                val canDrawOverlays = Settings::class.java
                    .getDeclaredMethod("canDrawOverlays", Context::class.java)
                areDrawOverlays = canDrawOverlays.invoke(null, AppBase.getContext()) as Boolean
                return areDrawOverlays
            } catch (ignored: Exception) {
                ignored.printStackTrace()
            }
        }
        // The provider queries need a context; a null one throws IllegalArgumentException here,
        // which canDrawOverlays catches and turns into false.
        requireNotNull(context) { "context is null" }

        val packageName: String = context.packageName
        val uri: Uri = Uri.parse("content://com.iqoo.secure.provider.secureprovider/allowfloatwindowapp")
        val selection: String = "pkgname = ?"
        val selectionArgs: Array<String> = arrayOf(packageName)
        val cursor = context.contentResolver.query(uri, null, selection, selectionArgs, null)
        if (cursor != null) {
            cursor.columnNames
            if (cursor.moveToFirst()) {
                val currentMode = cursor.getInt(cursor.getColumnIndex("currentlmode"))
                cursor.close()
                if (currentMode != AppOpsManager.MODE_ALLOWED) {
                    areDrawOverlays = false
                } else { /** 允许 */
                    areDrawOverlays = true
                }
            } else {
                cursor.close()
                val currentMode = getVivoFloatWindowMode(context)
                if (currentMode != AppOpsManager.MODE_ALLOWED) {
                    areDrawOverlays = false
                } else { /** 允许 */
                    areDrawOverlays = true
                }
            }
        } else {
            val currentMode = getVivoFloatWindowMode(context)
            if (currentMode != AppOpsManager.MODE_ALLOWED) {
                areDrawOverlays = false
            } else { /** 允许 */
                areDrawOverlays = true
            }
        }
        return areDrawOverlays
    }

    /**
     * vivo X9 and X9i open the app details page. O and later open the overlay list without a
     * package, while M through N open it for this package. KitKat through Lollipop try the same
     * intent and swallow failures. Only the M-and-later branches start the screen for a result.
     */
    private fun openOverlaySettings(activity: Activity) {
        val model = Build.MODEL
        if ("vivo X9" == model || "vivo X9i" == model) {
            try {
                val intent = Intent()
                    .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.parse("package:${activity.packageName}"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
            } catch (ignored: Exception) {
                ignored.printStackTrace()
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).let {
                activity.startActivityForResult(it, 61475)
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val intent =
                Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION).setData(Uri.parse("package:${activity.packageName}"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivityForResult(intent, 61475)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:${activity.packageName}")
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * A null activity does nothing, and its listener is not stored. Otherwise the listener is
     * queued before the settings screen opens, so it waits for the next dispatchPermissionResults
     * call.
     */
    fun requestOverlayPermission(activity: Activity?, listener: ((Boolean) -> Boolean)?) {
        if (activity == null) {
            return
        }
        listener?.let {
            resultListeners.add(it)
        }
        openOverlaySettings(activity)
    }
}
