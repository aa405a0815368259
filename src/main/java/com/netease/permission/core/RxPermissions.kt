/*
 * Asks Android for runtime permissions through a helper fragment added under TAG, and turns the
 * outcome into one PermissionCallback call per request. In request's Rx chain, a trigger runs
 * requestOrCheck, which may return early on a cooldown. requestImplementation then answers granted
 * or revoked permissions at once and routes the rest through per-permission subjects kept on the
 * helper fragment. The results are buffered into one combined Permission for handleResult. The
 * helper fragment is looked up or added on first use, and re-added if its weak reference clears.
 * Subscriptions live until release, which runs on the owner's ON_DESTROY.
 */
package com.netease.permission.core

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.netease.permission.PermissionCallback
import com.netease.permission.PermissionRequest2
import com.netease.permission.ui.popup.LogOverlayPopup
import com.netease.permission.util.PermissionChecker
import com.netease.permission.util.PermissionHelper
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference

/**
 * Requests runtime permissions through a headless fragment and reports the outcome to a [PermissionCallback].
 */
class RxPermissions : LifecycleObserver {
    /**
     * Weak, lazily resolved handle to the helper fragment; every access goes through get(), so a
     * collected fragment is found again or re-added.
     */
    private val managerProvider: ValueProvider<WeakReference<BaseActivity2>>
    private var activityRef: WeakReference<FragmentActivity>? = null
    private var fragmentRef: WeakReference<Fragment>? = null
    private val subscriptions: MutableList<Disposable> = ArrayList()

    companion object Companion {
        val TAG = "RxPermissions"
        private val TRIGGER = Any()

        // An empty batch completes without an item, so the callback is not called; otherwise the
        // batch becomes one combined Permission.
        private fun resultFromList(permissions: List<Permission>): Observable<Permission>? {
            return if (permissions.isEmpty()) {
                Observable.empty()
            } else Observable.just(Permission(permissions))
        }
    }

    /**
     * Constructor with a Activity instance.
     *
     * @param activity
     */
    constructor(activity: FragmentActivity) {
        // Only the FragmentManager is stored; the helper fragment is added the first time
        // managerProvider is read, not at construction.
        val fragmentManager: FragmentManager? = activity.supportFragmentManager
        val reference = WeakReference(fragmentManager)
        managerProvider = createManagerProvider(reference)
        activityRef = WeakReference(activity)
        activity.lifecycle.addObserver(this)
    }

    /**
     * Constructor with a Fragment instance.
     *
     * @param fragment
     */
    constructor(fragment: Fragment) {
        val childFragmentManager: FragmentManager? = fragment.childFragmentManager
        val reference = WeakReference(childFragmentManager)
        managerProvider = createManagerProvider(reference)
        fragmentRef = WeakReference(fragment)
        fragment.lifecycle.addObserver(this)
    }

    /**
     * Emits the trigger only when every permission already has a pending request; otherwise completes empty.
     *
     * @param list Permissions to check
     */
    private fun pendingPermissions(list: ArrayList<String>): Observable<Any> {
        // Reading managerProvider may add the helper fragment. A permission counts as pending when
        // the fragment already holds it, or when no fragment is reachable.
        for (permission in list) {
            val manager = managerProvider.get().get()
            if (manager != null && !manager.containsPermission(permission)) return Observable.empty()
        }
        return Observable.just(TRIGGER)
    }

    /**
     * Map emitted items from the source observable into `Permission` objects for each
     * permission in the array.
     *
     * @param trigger Observable to emit an item.
     * @param config   Permission list to request
     */
    private fun requestWithTrigger(trigger: Observable<*>?,
                                   config: PermissionRequest2): Observable<Permission> {
        val list = config.getPermissions()
        // An empty list throws here, and because compose applies the transformer immediately,
        // request itself throws.
        when (list.isEmpty()) {
            true -> throw IllegalArgumentException("RxPermissions.request/requestEach requires at least one input permission".toString())
            else -> {}
        }
        // Each trigger item, whether from the caller's trigger or from pendingPermissions, starts
        // one requestOrCheck run.
        return mergeTrigger(trigger, pendingPermissions(config.getPermissions()))
                .flatMap { requestOrCheck(config, it) }
    }

    private fun handleResult(resultCall: PermissionCallback, config: PermissionRequest2, item: Permission) {
        // Order matters: a result with shouldShowRequestPermissionRationale reports
        // onDenied(false) even when inCooldown is also set. Only results with none of the three
        // flags count as permanently denied.
        when {
            item.granted -> resultCall.onGranted()
            item.shouldShowRequestPermissionRationale -> resultCall.onDenied(false)
            item.inCooldown -> resultCall.onShowRationale()
            // denied and the system will not ask again
            else -> {
                PermissionHelper.onPermanentlyDenied(getActivity(), config)
                resultCall.onDenied(true)
            }
        }

    }

    private fun requestOrCheck(permissionConfig: PermissionRequest2, it: Any): Observable<Permission> {
        // The cooldown applies only to a single-permission request with isDirectGrant; a missing
        // context skips both the check and recording the request time.
        return if (permissionConfig.getPermissions().size == 1 && permissionConfig.isDirectGrant) {
            val permission: String = permissionConfig.getPermissions().get(0)
            if (!isGranted(permission)) {
                getContext()?.let {
                    // Within the cooldown the system is not asked, and this prepared result is
                    // returned instead.
                    if (PermissionHelper.isInCooldown(it, permission, permissionConfig.cacheDurationMillis)) {
                        return Observable.just(Permission(permission, false, false, true))
                    }
                    PermissionHelper.saveRequestTime(it, permission)
                }
            }
            requestImplementation(permissionConfig)
        } else
            requestImplementation(permissionConfig)

    }

    /**
     * Request the permissions immediately, guaranteeing the result is a single Permission.
     *
     *
     * Requires at least one input permission.
     *
     * @param config Permissions to request
     */
    private fun requestTransformed(config: PermissionRequest2): Observable<Permission> {
        return Observable.just(TRIGGER).compose(composeTransformer(config))
    }

    /**
     * Implementation of the request method.
     *
     * @param config permissions to request.
     */
    @TargetApi(23)
    private fun requestImplementation(config: PermissionRequest2): Observable<Permission> {
        // One source per permission in config order, so concat emits results in that order.
        val list: MutableList<Observable<Permission>> = ArrayList(config.getPermissions().size)
        val unrequestedPermissions: MutableList<String> = ArrayList()

        for (permission in config.getPermissions()) {
            if (isGranted(permission)) {
                list.add(Observable.just(Permission(permission, true, false)))
            } else when (isPermanentlyDenied(permission)) {
                true -> list.add(Observable.just(Permission(permission, false, false)))
                else -> {
                    // An existing subject means a request for this permission is in flight, so the
                    // caller shares it and the system is not asked twice. Only newly created
                    // subjects mark a permission for asking.
                    var subject = managerProvider.get().get()?.getSubject(permission)
                    if (subject == null) {
                        unrequestedPermissions.add(permission)
                        subject = PublishSubject.create()
                        managerProvider.get().get()?.setSubject(permission, subject)
                    }
                    list.add(subject)
                }
            }
        }
        if (!unrequestedPermissions.isEmpty()) {
            val unrequestedPermissionsArray: Array<String> = unrequestedPermissions.toTypedArray()
            val activity = getActivity()
            if (activity != null) {
                // The popup appears only when some permission is being asked and an activity
                // exists; any earlier popup is dismissed and cleared first.
                if (config.isRationaleEnabled) {
                    if (managerProvider.get().get()?.popup != null) {
                        val popup = managerProvider.get().get()?.popup
                        popup?.dismiss()
                        managerProvider.get().get()?.popup = null
                    }
                    managerProvider.get().get()?.popup = LogOverlayPopup.create(activity)
                    // Title and text cover only the permissions asked now; a non-empty rationale
                    // replaces the generated description.
                    managerProvider.get().get()?.popup?.setTexts(PermissionHelper.getPermissionTitle(activity, unrequestedPermissionsArray),
                            if (TextUtils.isEmpty(config.rationale)) PermissionHelper.getPermissionDescription(activity, unrequestedPermissionsArray)
                            else config.rationale)
                    managerProvider.get().get()?.popup?.showWithDelay(500L)
                }
            }
            // Runs after every new subject is registered on the helper fragment.
            requestPermissionsFromFragment(unrequestedPermissionsArray)
        }
        return Observable.concat(Observable.fromIterable(list))
    }

    private fun <T> composeTransformer(config: PermissionRequest2): ObservableTransformer<T, Permission> {
        return ObservableTransformer<T, Permission> { observable -> requestWithConfig(config, observable) }
    }

    private fun requestWithConfig(config: PermissionRequest2, o: Observable<*>): Observable<Permission> {
        // buffer gathers as many results as there are permissions into one list. With two
        // permissions and one trigger, both results form one batch; a shorter final batch is
        // emitted on completion.
        return requestWithTrigger(o, config).buffer(config.getPermissions().size).flatMap { requestResult: List<Permission> -> resultFromList(requestResult) }
    }

    private fun findManager(manager: FragmentManager?): BaseActivity2? {
        return manager?.findFragmentByTag(TAG) as BaseActivity2?
    }

    /**
     * For the fragment constructor this is the fragment's activity, which is null once the
     * fragment is detached or collected.
     */
    private fun getActivity(): Activity? {
        return if (activityRef == null) {
            fragmentRef?.get()?.activity
        } else activityRef?.get()
    }

    private fun getContext(): Context? {
        return if (activityRef == null) {
            fragmentRef?.get()?.context
        } else activityRef?.get()
    }

    private fun createManagerProvider(reference: WeakReference<FragmentManager?>): ValueProvider<WeakReference<BaseActivity2>> {
        return object : ValueProvider<WeakReference<BaseActivity2>> {
            private var cached: WeakReference<BaseActivity2>? = null

            @Synchronized
            override fun get(): WeakReference<BaseActivity2> {
                if (cached != null) {
                    if (cached!!.get() == null) {
                        cached = createManagerReference(reference)
                    }
                } else {
                    cached = createManagerReference(reference)
                }
                return cached!!
            }
        }
    }

    fun interface ValueProvider<V> {
        fun get(): V
    }

    private fun createManagerReference(reference: WeakReference<FragmentManager?>): WeakReference<BaseActivity2> {
        var manager = findManager(reference.get())
        if (manager == null) {
            manager = BaseActivity2()
            // commitNow adds the fragment before returning, and FragmentManager throws if state is
            // already saved. When the manager itself is gone, the new fragment is not added.
            reference.get()?.beginTransaction()?.add(manager, TAG)?.commitNow()
        }
        return WeakReference(manager)
    }

    private fun isGranted(s: String): Boolean {
        return PermissionChecker.hasPermission(getActivity(), s)
    }

    private fun isPermanentlyDenied(s: String): Boolean {
        val manager = managerProvider.get().get()
        return isAtLeastMarshmallow() && manager != null && manager.isRevoked(s)
    }

    fun isAtLeastMarshmallow(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    private fun mergeTrigger(c1: Observable<*>?, c2: Observable<*>): Observable<*> {
        // Without a caller trigger, pendingPermissions is ignored and exactly one trigger is
        // emitted.
        return if (c1 == null) Observable.just(TRIGGER) else Observable.merge(c1, c2)
    }

    fun request(resultCall: PermissionCallback, config: PermissionRequest2) {
        // Kept so release can dispose it if the owner is destroyed before results arrive.
        val disposable = requestTransformed(config).subscribe({ handleResult(resultCall, config, it) })
        subscriptions.add(disposable)
    }

    /**
     * Hands the permissions to the headless fragment, which asks the system for them.
     */
    @TargetApi(23)
    fun requestPermissionsFromFragment(permissions: Array<String>?) {
        managerProvider.get().get()?.log("requestPermissionsFromFragment " + permissions?.let { TextUtils.join(", ", it) })
        managerProvider.get().get()?.requestPermissions(permissions)
    }

    /**
     * Disposes the subscriptions still active, forgets them all, and detaches from the owner's
     * lifecycle, so pending results no longer reach callbacks.
     */
    fun release() {
        for (disposable in subscriptions) {
            if (!disposable.isDisposed()) {
                disposable.dispose()
            }
        }
        subscriptions.clear()
        activityRef?.get()?.lifecycle?.removeObserver(this)
        fragmentRef?.get()?.lifecycle?.removeObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        release()
    }

}
