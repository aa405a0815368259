/*
 * Base dialog for the face module. On creation it applies an untitled style and makes the dialog
 * non-cancelable. Once the view exists, it paints the dialog background on the view and then
 * passes the view to an optional light/dark styling routine that is found by class name at
 * runtime. Subclasses such as RetryFragment supply their own content view.
 */
package com.netease.epay.sdk.face.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.netease.epay.sdk.face.R;

import java.lang.reflect.Method;

public class BaseDialogFragment extends DialogFragment {

    /**
     * Looks up LightDarkSupport.setLightOrDarkMode by name, so a missing class or method only
     * prints a stack trace. An error inside the call is handled the same way. In either case the
     * view keeps its default colors.
     */
    private void handleCustomLightDark(View view) {
        try {
            Class<?> clz = Class.forName("com.netease.epay.sdk.base.theme.LightDarkSupport");
            Method method = clz.getMethod("setLightOrDarkMode", Context.class, View.class);
            if (method != null) {
                method.invoke(clz, getContext(), view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is built. Turning cancelable off means back
        // presses and outside touches do not dismiss the dialog.
        setStyle(STYLE_NO_TITLE, R.style.epaysdk_epaystface_dialog);
        setCancelable(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setBackground exists from API 16, so older devices use setBackgroundDrawable with the
        // same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(getResources().getDrawable(R.drawable.epaysdk_epaystface_bg_dialog));
        } else {
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.epaysdk_epaystface_bg_dialog));
        }
        view.setContentDescription("epaysdk_alert_bg|GradientDrawable");
        handleCustomLightDark(view);
    }
}
