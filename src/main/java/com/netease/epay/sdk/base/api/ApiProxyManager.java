/*
 * Keeps one process-wide map from service interface to implementation, guarded by the instance's
 * lock. visit returns the registered object, or else a new dynamic proxy made on every such call,
 * whose methods return false, a zero or null according to the return type.
 */
package com.netease.epay.sdk.base.api;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * The services optional modules register (face, login, certificate...). Visiting a service that no
 * module registered gives a proxy that does nothing (and answers null, false or 0).
 */
public class ApiProxyManager {
    private static final ApiProxyManager INSTANCE = new ApiProxyManager();
    private final Map<Class<?>, Object> services = new HashMap<>();

    public static ApiProxyManager get() {
        return INSTANCE;
    }

    public synchronized <T> void register(Class<T> api, T impl) {
        // Registering the same interface again replaces the earlier implementation.
        services.put(api, impl);
    }

    public synchronized void unRegisterAll() {
        services.clear();
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T visit(Class<T> api) {
        Object impl = services.get(api);
        if (impl != null) {
            return (T) impl;
        }
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                Class<?> type = method.getReturnType();
                // The default is picked by the method's return type; object and void returns fall
                // through to null.
                if (type == boolean.class) {
                    return false;
                } else if (type == int.class || type == long.class || type == short.class || type == byte.class) {
                    return type == long.class ? (Object) 0L : (Object) 0;
                } else if (type == float.class || type == double.class) {
                    // float and double get 0f and 0d, boxed as their own types.
                    return type == float.class ? (Object) 0f : (Object) 0d;
                }
                return null;
            }
        });
    }
}
