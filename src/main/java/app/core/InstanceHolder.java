/*
 * Application base class whose static getInstance returns the AppHelper held in a private static
 * field.
 */
package app.core;

import support.base.BaseApplication;

public abstract class InstanceHolder extends BaseApplication {
    private static AppHelper instance;

    public static AppHelper getInstance() {
        return instance;
    }
}
