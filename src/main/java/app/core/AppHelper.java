/*
 * Abstract app-level helper, obtained through InstanceHolder, that builds named ModelProxy objects
 * and keeps a static application context.
 */
package app.core;

import android.content.Context;

import app.proxy.ModelProxy;

public abstract class AppHelper {
    static Context appContext;

    public abstract ModelProxy createProxy(String name);

    public static AppHelper getInstance() {
        return InstanceHolder.getInstance();
    }

    public static Context getContext() {return appContext;}
}
