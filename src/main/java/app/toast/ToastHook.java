/*
 * On API levels 24 and 25 only, wraps a Toast's internal handler so a Throwable raised while it
 * processes messages is logged instead of propagating. hookToastHandler reaches the handler by
 * reflection on the private mTN and mHandler fields and sets its mCallback to a ToastHandlerHook.
 * On other levels the toast is left unchanged. If any reflective step fails, the toast is also
 * left unchanged and the failure is logged.
 */
package app.toast;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Field;

public class ToastHook {
    /**
     * True for API 24 and 25; on any other level hookToastHandler returns immediately.
     */
    public static boolean isAffectedSdk() {
        return (Build.VERSION.SDK_INT == 25) || (Build.VERSION.SDK_INT == 24);
    }

    // Replaces the callback of the toast's internal handler so exceptions while handling messages are caught.
    public static void hookToastHandler(Toast toast) {
        if (!isAffectedSdk())
            return;
        try {
            Field fieldTn = Toast.class.getDeclaredField("mTN");
            fieldTn.setAccessible(true);
            Object tn = fieldTn.get(toast);
            if (tn != null) {
                Field fieldHandler = Class.forName("android.widget.Toast$TN").getDeclaredField("mHandler");
                fieldHandler.setAccessible(true);
                Handler handler = (Handler) fieldHandler.get(tn);
                if (handler != null) {
                    Field fieldCallback = Handler.class.getDeclaredField("mCallback");
                    fieldCallback.setAccessible(true);
                    // Handler.dispatchMessage consults mCallback first. Because the hook returns
                    // true, the handler's own handleMessage is not called a second time; the hook
                    // invokes it itself inside a try.
                    fieldCallback.set(handler, new ToastHandlerHook(handler));
                }
            }
        } catch (Throwable t) {
            Log.e(ToastHook.class.getSimpleName(), "handleMessage", t);
        }
    }

    private static class ToastHandlerHook implements Handler.Callback {
        private final Handler originalHandler;

        public ToastHandlerHook(Handler originalHandler) {
            this.originalHandler = originalHandler;
        }

        @Override
        public boolean handleMessage(Message msg) {
            try {
                originalHandler.handleMessage(msg);
            } catch (Throwable t) {
                Log.e(ToastHandlerHook.class.getSimpleName(), "handleMessage", t);
            }
            // Returning true marks the message as handled even when the delegate threw, so it is
            // not passed on again.
            return true;
        }
    }
}
