/*
 * Wraps a title-less Dialog and shows the given view in it, pinned to the bottom at full width.
 */
package com.netease.epay.sdk.base.view.actionsheet;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A sheet that rises from the bottom of the page with the content it is given.
 */
public class CustomActionSheet {
    private final Dialog dialog;

    public CustomActionSheet(Activity activity) {
        dialog = new Dialog(activity);
        // The no-title feature must be requested before any content is set, so it is done once
        // here.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void show(View content) {
        // the same content may be shown again: it leaves its former parent first
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Set after setContentView: full width and as tall as the content. When the window is
            // null, the dialog shows with its default placement.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShow() {
        return dialog.isShowing();
    }
}
