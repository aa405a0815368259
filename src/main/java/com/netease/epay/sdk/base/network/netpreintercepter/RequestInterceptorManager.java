/*
 * Keeps one process-wide ordered list of RequestInterceptor objects, filled by addInterceptor or
 * at init from the manifest meta-data key "EPAY_REQUEST_INTERCEPTORS", and runs them as a chain
 * before a request. processInterceptors starts at index 0; an interceptor whose shouldIntercept
 * returns true decides the next step by calling onInterceptSuccess to advance or
 * onInterceptFailure to stop, and one that returns false is skipped. Passing the last index
 * triggers ProcessCallback.onProcessSuccess, while the first failure triggers onProcessFailure and
 * ends the chain. Example: with [A, B], A declines and B fails with ("E", "m"), so
 * onProcessFailure("E", "m") is called.
 */
package com.netease.epay.sdk.base.network.netpreintercepter;

import android.app.Application;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.network.INetCallback;
import com.netease.epay.sdk.base.util.LogUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 请求拦截器管理器
 * 负责管理和执行请求拦截器
 */
public class RequestInterceptorManager {
    /**
     * Registration order is run order; copy-on-write lets adds and reads happen from different
     * threads without locking.
     */
    private final List<RequestInterceptor> interceptors = new CopyOnWriteArrayList<>();


    // 单例模式实现
    public static RequestInterceptorManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Null and equal-to-registered interceptors are ignored; since loadInterceptorClass creates
     * new instances, a class without its own equals is added again each time init runs.
     */
    public void addInterceptor(RequestInterceptor interceptor) {
        if (interceptor != null && !interceptors.contains(interceptor)) {
            interceptors.add(interceptor);
        }
    }

    /**
     * 初始化拦截器
     * 从Manifest获取拦截器类并注册
     *
     * @param application Android Application 实例
     */
    public void init(Application application) {
        // 从 Manifest 获取拦截器类
        // android:name="EPAY_REQUEST_INTERCEPTORS" android:value="com.example.Interceptor1,com.example.Interceptor2"
        try {
            android.content.pm.ApplicationInfo appInfo = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            // Nothing is registered when the key is absent or the value is empty.
            if (appInfo.metaData != null && appInfo.metaData.containsKey("EPAY_REQUEST_INTERCEPTORS")) {
                String interceptorClassPath = appInfo.metaData.getString("EPAY_REQUEST_INTERCEPTORS");
                if (!TextUtils.isEmpty(interceptorClassPath)) {
                    // Splits on commas or semicolons, e.g. "a.B, c.D;;e.F" gives "a.B", " c.D",
                    // "", "e.F"; trimming and the empty check in loadInterceptorClass handle the
                    // blanks.
                    String[] classes = interceptorClassPath.split("[,;]");
                    for (String className : classes) {
                        loadInterceptorClass(className.trim());
                    }
                }
            }
        } catch (Exception e) {
            // Any failure here, such as the package lookup throwing, is only logged, and
            // interceptors already added stay registered.
            LogUtil.e("RequestInterceptorManager", "Failed to load interceptors from manifest", e);
        }
    }

    /**
     * 处理所有适用的拦截器
     * @param rpcName 请求名称
     * @param params 请求参数
     * @param fragmentHost 当前的FragmentActivity
     * @param callback 所有拦截器处理完成后的回调
     */
    public void processInterceptors(
            String rpcName,
            Object params,
            FragmentActivity fragmentHost,
            ProcessCallback callback
    ) {
        // This is the live list, not a copy: each step reads it again, so an interceptor added
        // while the chain waits can still be reached.
        List<RequestInterceptor> mInterceptors = interceptors;
        dispatchInterceptors(mInterceptors, 0, rpcName, params, fragmentHost, callback);
    }

    private RequestInterceptorManager() {

    }

    /**
     * 通过反射加载并注册拦截器
     */
    private void loadInterceptorClass(String className) {
        if (TextUtils.isEmpty(className)) return;

        try {
            // The class needs an accessible no-arg constructor; classes that do not implement
            // RequestInterceptor are skipped without a log.
            Class<?> clazz = Class.forName(className);
            if (RequestInterceptor.class.isAssignableFrom(clazz)) {
                RequestInterceptor interceptor = (RequestInterceptor) clazz.newInstance();
                addInterceptor(interceptor);
                LogUtil.d("RequestInterceptorManager", "Registered interceptor from Manifest: " + className);
            }
        } catch (Exception e) {
            LogUtil.e("RequestInterceptorManager", "Could not instantiate interceptor: " + className, e);
        }
    }

    /**
     * 递归分发拦截器处理
     */
    private void dispatchInterceptors(List<RequestInterceptor> mInterceptors,
                                      int currentIndex,
                                      String rpcName,
                                      Object params,
                                      FragmentActivity fragmentHost,
                                      ProcessCallback callback) {
        // With no interceptors, success is reported synchronously before processInterceptors
        // returns.
        if (currentIndex >= mInterceptors.size()) {
            callback.onProcessSuccess();
            return;
        }

        RequestInterceptor interceptor = mInterceptors.get(currentIndex);
        // If interceptors call back immediately, the chain recurses once per interceptor on the
        // same stack; asynchronous callbacks continue it later.
        if (interceptor.shouldIntercept(rpcName, params)) {
            // The request's original callback is passed along so the interceptor can reach it.
            interceptor.intercept(rpcName, params, fragmentHost, new RequestInterceptor.InterceptCallback(callback.originalCallback) {
                @Override
                public void onInterceptSuccess() {
                    // 如果拦截器处理成功，继续执行下一个拦截器
                    dispatchInterceptors(mInterceptors, currentIndex + 1, rpcName, params, fragmentHost, callback);
                }

                @Override
                public void onInterceptFailure(String errorCode, String errorMessage) {
                    // 如果拦截器处理失败，停止后续处理
                    callback.onProcessFailure(errorCode, errorMessage);
                }
            });
        } else {
            // 如果不需要拦截，直接处理下一个拦截器
            dispatchInterceptors(mInterceptors, currentIndex + 1, rpcName, params, fragmentHost, callback);
        }
    }

    /**
     * 拦截器处理完成回调
     */
    public static abstract class ProcessCallback {
        /**
         * The request's own network callback, handed to each InterceptCallback in the chain.
         */
        public final INetCallback originalCallback;

        public ProcessCallback(INetCallback originalCallback) {
            this.originalCallback = originalCallback;
        }

        /**
         * Called once every interceptor has passed or declined.
         */
        public abstract void onProcessSuccess();
        /**
         * Receives the code and message from the first interceptor that failed.
         */
        public abstract void onProcessFailure(String errorCode, String errorMessage);
    }

    /**
     * 静态内部类实现单例模式
     */
    private static class InstanceHolder {
        // 在静态内部类初始化时创建实例，由JVM保证线程安全
        private static final RequestInterceptorManager INSTANCE = new RequestInterceptorManager();
    }
}
