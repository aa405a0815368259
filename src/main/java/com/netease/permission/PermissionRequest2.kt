/*
 * Describes one permission request: the permissions, an optional rationale text, several behaviour
 * flags and a cooldown length. These are set through the chainable Builder and read by
 * RxPermissions. RxPermissions shows its rationale popup only when isRationaleEnabled is set. It
 * uses isDirectGrant and cacheDurationMillis only when exactly one permission is requested.
 */
package com.netease.permission

import java.util.Arrays

class PermissionRequest2 internal constructor(
        private val permissions: ArrayList<String>,
        val rationale: String?,
        val isRationaleEnabled: Boolean,
        val isSettingsDialogEnabled: Boolean,
        val isSilent: Boolean,
        val isDirectGrant: Boolean,
        val cacheDurationMillis: Long
) {
    fun getPermissions(): ArrayList<String> = permissions

    /**
     * 构造者模式
     */
    class Builder {
        private val permissions: ArrayList<String> = arrayListOf()

        /**
         * 权限解释
         */
        private var rationale: String? = null
        private var rationaleEnabled: Boolean = true
        private var settingsDialogEnabled: Boolean = true
        private var silent: Boolean = false
        private var directGrant: Boolean = false
        /**
         * 172,800,000 ms, that is 48 hours; no setter changes it, so every built request carries
         * this value.
         */
        private var cacheDurationMillis: Long = 172800000L

        fun setRationale(rationale: String?): Builder {
            this.rationale = rationale
            return this
        }

        fun setShowRationale(rationaleEnabled: Boolean): Builder {
            this.rationaleEnabled = rationaleEnabled
            return this
        }

        fun setSilent(silent: Boolean): Builder {
            this.silent = silent
            return this
        }

        fun setSettingsDialogEnabled(settingsDialogEnabled: Boolean): Builder {
            this.settingsDialogEnabled = settingsDialogEnabled
            return this
        }

        fun setDirectGrant(directGrant: Boolean): Builder {
            this.directGrant = directGrant
            return this
        }

        /**
         * 需要请求的权限
         */
        fun addPermission(permission: String): Builder {
            permissions.add(permission)
            return this
        }

        fun addPermissions(permission: Array<String>): Builder {
            // Appends in array order; neither add method removes duplicates.
            permissions.addAll(Arrays.asList(*permission))
            return this
        }

        fun build(): PermissionRequest2 {
            // The Builder's own list object is passed on uncopied, so the built request and the
            // Builder share it.
            return PermissionRequest2(permissions, rationale, rationaleEnabled, settingsDialogEnabled, silent, directGrant, cacheDurationMillis)
        }
    }
}
