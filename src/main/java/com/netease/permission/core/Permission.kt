/*
 * Holds the result of a permission request: one permission's name, its grant, rationale and
 * cooldown flags, or several results folded into one.
 */
package com.netease.permission.core

/**
 * The outcome of one permission request, or of several folded into one.
 */
class Permission {
    val name: String
    val granted: Boolean
    val shouldShowRequestPermissionRationale: Boolean
    val inCooldown: Boolean

    constructor(name: String, granted: Boolean, shouldShowRequestPermissionRationale: Boolean, inCooldown: Boolean = false) {
        this.name = name
        this.granted = granted
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale
        this.inCooldown = inCooldown
    }

    /**
     * Folds the parts together: granted only when every part is granted, and the other two flags
     * when any part has them. An empty list gives an empty name and granted true.
     */
    constructor(permissions: List<Permission>) {
        name = permissions.joinToString(", ") { it.name }
        granted = permissions.all { it.granted }
        shouldShowRequestPermissionRationale = permissions.any { it.shouldShowRequestPermissionRationale }
        inCooldown = permissions.any { it.inCooldown }
    }
}
