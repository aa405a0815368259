/*
 * Greys out an Activity, Dialog or View by drawing it through a zero-saturation color filter. The
 * static applyGreyMode asks the AppHelper singleton for the proxy named "GreyModelProxy". Only if
 * that object is a GreyModeProxy does it apply the effect. Subclasses enable the effect by
 * overriding isGreyEnabled, which returns false here. Exceptions at each step are caught and
 * printed rather than passed to the caller.
 */
package app.grey;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;
import android.view.Window;

import app.core.AppHelper;
import app.proxy.ModelProxy;

public abstract class GreyModeProxy implements ModelProxy {

    /**
     * Name passed to createProxy; because it is a mutable public static, changing it changes which
     * proxy applyGreyMode looks up.
     */
    public static String proxyName = "GreyModelProxy";

    public static void applyGreyMode(Object object) {
        try {
            // A null AppHelper instance leads to a NullPointerException, which the catch below
            // prints and swallows.
            AppHelper instance = AppHelper.getInstance();
            ModelProxy proxy = instance.createProxy(proxyName);
            if (proxy instanceof GreyModeProxy) {
                ((GreyModeProxy) proxy).applyGreyTo(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks isGreyEnabled before anything else. For an Activity or a Dialog the whole decor view
     * is greyed, and objects that are not Views are ignored.
     */
    private void applyGreyTo(Object object) {
        if (object == null)
            return;
        try {
            if (!isGreyEnabled())
                return;
            if (object instanceof Activity) {
                View decorView = ((Activity) object).getWindow().getDecorView();
                applyGreyToView(decorView);
            } else if (object instanceof Dialog) {
                Window window = ((Dialog) object).getWindow();
                // A dialog without a window is skipped.
                if (window != null) {
                    View decorView = window.getDecorView();
                    applyGreyToView(decorView);
                }
            } else if (object instanceof View) {
                View view = (View) object;
                applyGreyToView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Renders the view on a hardware layer whose paint has zero saturation.
    private void applyGreyToView(View view) {
        if (view == null)
            return;
        try {
            Paint paint = new Paint();
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0f);
            ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
            paint.setColorFilter(colorMatrixColorFilter);
            // The layer paint's color filter is applied when the layer is composited, so every
            // child view is greyed too. This replaces any layer type the view already had.
            view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Hook for subclasses; the base class returns false, so applyGreyTo exits early.
     */
    protected boolean isGreyEnabled() {
        return false;
    }
}
