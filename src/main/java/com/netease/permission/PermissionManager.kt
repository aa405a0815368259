/*
 * Hands out one RxPermissions per FragmentActivity or Fragment from a single shared instance
 * created lazily under synchronization. Each getter returns the cached object for its key, or
 * creates and caches a new one. The maps hold keys weakly, so entries go once the activity or
 * fragment is collected. getRxPermissionsForContext first unwraps a context to its activity.
 */
package com.netease.permission

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.netease.permission.core.RxPermissions
import java.util.WeakHashMap

class PermissionManager {
    private val fragmentRequests: MutableMap<Fragment?, RxPermissions?> = WeakHashMap()
    private val activityRequests: MutableMap<FragmentActivity?, RxPermissions?> = WeakHashMap()

    companion object RxPermissionsManagerCompanion {
        private val instanceLazy: Lazy<PermissionManager> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PermissionManager() }

        @JvmStatic
        fun getInstance(): PermissionManager {
            return getSharedInstance()
        }

        fun getSharedInstance(): PermissionManager = instanceLazy.value
    }

    /**
     * Walks ContextWrapper base contexts until it reaches an Activity; returns null for any other
     * context chain.
     */
    private fun findActivity(context: Context?): Activity? {
        return when (context) {
            null -> null
            is Activity -> context
            is ContextWrapper -> findActivity(context.baseContext)
            else -> null
        }
    }

    fun getRxPermissionsForContext(context: Context): RxPermissions? {
        val activity = findActivity(context)
        // Null when the context leads to no activity, or to one that is not a FragmentActivity.
        return if (activity is FragmentActivity) getRxPermissionsForActivity(activity) else null
    }

    fun getRxPermissionsForFragment(fragment: Fragment): RxPermissions {
        // A key mapped to null counts as absent; a newly created RxPermissions registers itself on
        // the owner's lifecycle.
        return if (fragmentRequests.containsKey(fragment) && null != fragmentRequests[fragment]) {
            fragmentRequests[fragment]!!
        } else {
            val rxPermissions = RxPermissions(fragment)
            fragmentRequests[fragment] = rxPermissions
            rxPermissions
        }
    }

    fun getRxPermissionsForActivity(activity: FragmentActivity): RxPermissions {
        return if (activityRequests.containsKey(activity) && null != activityRequests[activity]) {
            activityRequests[activity]!!
        } else {
            val rxPermissions = RxPermissions(activity)
            activityRequests[activity] = rxPermissions
            rxPermissions
        }
    }
}
