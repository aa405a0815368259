/*
 * Supports runtime permission prompts in three ways. It records in private preferences when each
 * permission was last asked for, so callers can hold off repeat requests. It builds a rationale
 * title and text from the permissions' system labels. It offers the settings page after a
 * permanent denial. The cooldown only works if saveRequestTime is called at each request, because
 * isInCooldown only reads what it stored.
 */
package com.netease.permission.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.netease.mkey.R
import com.netease.permission.PermissionRequest2

object PermissionHelper {
    private const val PREFS = "permission_request_time"

    /** True while the last request of the permission is less than durationMillis ago. */
    fun isInCooldown(context: Context, permission: String, durationMillis: Long): Boolean {
        val last = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(permission, 0L)
        // A permission with no saved time reads as 0 and is never in cooldown. For example, saved
        // at 1000 ms with durationMillis 500, a check at 1400 is in cooldown and a check at 1500
        // is not.
        return last > 0L && System.currentTimeMillis() - last < durationMillis
    }

    fun saveRequestTime(context: Context, permission: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putLong(permission, System.currentTimeMillis()).apply()
    }

    fun getPermissionTitle(context: Context, permissions: Array<String>): String =
        context.getString(R.string.permission_rationale_title, labels(context, permissions))

    fun getPermissionDescription(context: Context, permissions: Array<String>): String =
        context.getString(R.string.permission_rationale_description, labels(context, permissions))

    private fun labels(context: Context, permissions: Array<String>): String =
        permissions.joinToString("、") {
            try {
                context.packageManager.getPermissionInfo(it, 0).loadLabel(context.packageManager).toString()
            } catch (e: Exception) {
                // When the package manager can't describe a permission, its label falls back to
                // the text after its last dot.
                it.substringAfterLast('.')
            }
        }

    /** Offers the app's system settings page, where a permission the system won't ask for again can be granted. */
    fun onPermanentlyDenied(activity: Activity?, config: PermissionRequest2) {
        // No dialog shows for a missing or finishing activity, for a silent request, or when the
        // settings dialog is turned off.
        if (activity == null || activity.isFinishing || config.isSilent || !config.isSettingsDialogEnabled) return
        // The caller's rationale wins; without one, the message is built from the permissions'
        // labels. The positive button opens this app's details page in system settings.
        AlertDialog.Builder(activity)
            .setMessage(config.rationale ?: getPermissionDescription(activity, config.getPermissions().toTypedArray()))
            .setPositiveButton(R.string.permission_go_settings) { _, _ ->
                activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.packageName, null)))
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
