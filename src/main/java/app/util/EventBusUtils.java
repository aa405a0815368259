/*
 * Wraps the default EventBus so that registering twice or unregistering an unknown subscriber is a
 * no-op.
 */
package app.util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

public class EventBusUtils {

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    public static void register(Object subscriber) {
        // Skipping registered subscribers avoids the exception EventBus throws on double
        // registration. Other EventBusExceptions, such as a subscriber without @Subscribe methods,
        // are printed rather than thrown.
        if (EventBus.getDefault().isRegistered(subscriber)) {
            return;
        }
        try {
            EventBus.getDefault().register(subscriber);
        } catch (EventBusException e) {
            e.printStackTrace();
        }
    }

    public static void unregister(Object subscriber) {
        // Unregistering an object that was never registered is skipped rather than passed to
        // EventBus.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            return;
        }
        EventBus.getDefault().unregister(subscriber);
    }
}
