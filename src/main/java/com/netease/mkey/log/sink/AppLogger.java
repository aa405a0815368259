/*
 * Records lifecycle events of activities, fragments, receivers and services through the shared
 * sink held by LoggerBase. initCommon must run first to open a dated "common" sink; before that
 * getSink returns null and every call here does nothing. Page events use the "page" tag directly,
 * while receiver and service events go through info, which prefixes the configured tag. Each
 * method ignores a null component and logs its simple class name with the callback name.
 */
package com.netease.mkey.log.sink;

import android.content.Intent;

public class AppLogger extends LoggerSetup {

    private static String LOG_TAG_RECEIVER = "receiver";

    private static String LOG_TAG_SERVICE = "service";

    private static String LOG_TAG_PAGE = "page";

    public static void initCommon(String logDir, int level) {
        // No tag; zero sizes select the sink's 8 MiB file and 4 MiB cache defaults; flushing at
        // once; and a stop condition that always answers false.
        LoggerSetup.start(null, logDir, "common", level, 0, 0, true, new LogSink.StopCondition() {
            @Override
            public boolean shouldStop() {
                return false;
            }
        });
    }

    /**
     * Produces e.g. "activity: MainActivity onCreate()" under the "page" tag.
     */
    public static void logActivityCreate(Object activity) {
        if (activity == null) {
            return;
        }
        logPage("activity: " + activity.getClass().getSimpleName() + " onCreate()");
    }

    public static void logActivityStart(Object activity) {
        if (activity == null) {
            return;
        }
        logPage("activity: " + activity.getClass().getSimpleName() + " onStart()");
    }

    public static void logActivityResume(Object activity) {
        if (activity == null) {
            return;
        }
        logPage("activity: " + activity.getClass().getSimpleName() + " onResume()");
    }

    public static void logActivityPause(Object activity) {
        if (activity == null) {
            return;
        }
        logPage("activity: " + activity.getClass().getSimpleName() + " onPause()");
    }

    public static void logActivityStop(Object activity) {
        if (activity == null) {
            return;
        }
        logPage("activity: " + activity.getClass().getSimpleName() + " onStop()");
    }

    public static void logActivityDestroy(Object activity) {
        if (activity == null) {
            return;
        }
        logPage("activity: " + activity.getClass().getSimpleName() + " onDestroy()");
    }

    public static void logFragmentActivityCreated(Object fragment) {
        if (fragment == null) {
            return;
        }
        logPage("fragment: " + fragment.getClass().getSimpleName() + " onActivityCreated()");
    }

    public static void logFragmentDestroy(Object fragment) {
        if (fragment == null) {
            return;
        }
        logPage("fragment: " + fragment.getClass().getSimpleName() + " onDestroy()");
    }

    public static void logReceiver(Object receiver) {
        if (receiver == null) {
            return;
        }
        info(LOG_TAG_RECEIVER, receiver.getClass().getSimpleName() + " onReceive()");
    }

    public static void logServiceUnbind(Object service) {
        if (service == null) {
            return;
        }
        info(LOG_TAG_SERVICE, service.getClass().getSimpleName() + " onUnbind()");
    }

    public static void logServiceBind(Object service) {
        if (service == null) {
            return;
        }
        info(LOG_TAG_SERVICE, service.getClass().getSimpleName() + " onBind()");
    }

    public static void logServiceCreate(Object service) {
        if (service == null) {
            return;
        }
        info(LOG_TAG_SERVICE, service.getClass().getSimpleName() + " onCreate()");
    }

    public static void logServiceCreated(Object service) {
        if (service == null) {
            return;
        }
        info(LOG_TAG_SERVICE, service.getClass().getSimpleName() + " onCreated()");
    }

    /**
     * A null intent skips the entry too, since its action is part of the message.
     */
    public static void logServiceStartCommand(Object service, Intent intent) {
        if (service == null || intent == null) {
            return;
        }
        info(LOG_TAG_SERVICE, service.getClass().getSimpleName() + " onStartCommand(), action = " + intent
                .getAction());
    }

    /**
     * Unlike info, this writes the raw "page" tag with no configured-tag prefix.
     */
    public static void logPage(String page) {
        LogSink sink = getSink();
        if (sink != null) {
            identity(page);
            sink.info(LOG_TAG_PAGE, page);
        }
    }

    /**
     * Empty string before initCommon; afterwards the file name the sink was opened with.
     */
    public static String getFileName() {
        return getSink() != null ? getSink().getFileName() : "";
    }

    public static void logServiceDestroy(Object service) {
        if (service == null) {
            return;
        }
        info(LOG_TAG_SERVICE, service.getClass().getSimpleName() + " onDestroy()");
    }
}
