package com.netease.epay.sdk.cphone;

import com.netease.nis.quicklogin.QuickLogin;

import java.lang.reflect.Method;

/**
 * 兼容不同的 nis-quicklogin SDK 超时设置接口
 *
 * 通过反射调用 setPrefetchNumberTotalTimeout()，不可用时改用 setPrefetchNumberTimeout()
 */
public class QuickLoginTimeoutAdapter {

    /**
     * 设置预获取号码的超时时间
     *
     * 兼容策略：
     * 1. 先尝试反射调用 setPrefetchNumberTotalTimeout(int)
     * 2. 如果失败，改为调用 setPrefetchNumberTimeout(int)
     * 3. 如果仍然失败，静默忽略
     *
     * @param quickLogin QuickLogin 实例
     * @param timeoutMillis 超时时间，必须 > 0
     */
    public static void setPrefetchTimeout(QuickLogin quickLogin, int timeoutMillis) {
        // With a null instance or a non-positive timeout, both the -1 default and 0, no setter is
        // called.
        if (quickLogin == null || timeoutMillis <= 0) {
            return; // 参数无效，直接返回
        }

        // 优先尝试 setPrefetchNumberTotalTimeout
        try {
            // Looked up by reflection so this class still works with a login library that lacks
            // the total-timeout method.
            Method newMethod = QuickLogin.class.getMethod("setPrefetchNumberTotalTimeout", int.class);
            newMethod.invoke(quickLogin, timeoutMillis);
            return; // 调用成功，返回
        } catch (Throwable ignored) {
            // 调用失败，尝试旧方法
        }

        // 改用 setPrefetchNumberTimeout
        try {
            // A Throwable is caught here too, so a library missing both setters leaves the timeout
            // unset without failing.
            quickLogin.setPrefetchNumberTimeout(timeoutMillis);
        } catch (Throwable ignored) {
            // 静默忽略
        }
    }
}
