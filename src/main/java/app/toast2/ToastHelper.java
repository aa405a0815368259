/*
 * Shows CustomToast messages from any thread by posting them to a Handler bound to the main
 * looper. The handler is created lazily from the first context passed and reused afterwards.
 */
package app.toast2;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import app.toast.CustomToast;

public class ToastHelper {

    private static Handler handler;

    private static Handler getHandler(Context context) {
        if (handler == null) {
            // Later calls reuse this handler whatever context they pass.
            handler = new Handler(context.getMainLooper());
        }
        return handler;
    }

    public static void show(Context context, String message) {
        showWithDuration(context, message, Toast.LENGTH_SHORT);
    }

    public static void showWithDuration(Context context, String message, int duration) {
        try {
            // The toast is built inside the posted task, so it runs on the main thread, and its
            // exceptions are caught there instead of reaching the looper.
            getHandler(context).post(()->{
                try {
                    CustomToast.create(context, message, duration).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
