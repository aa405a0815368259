package support.base;

import android.app.Application;

/**
 * Application base of InstanceHolder.
 */
public abstract class BaseApplication extends Application {
}
