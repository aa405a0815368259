/*
 * Builds a toast with a custom layout whose text view shows the given content, and passes it to
 * ToastCompat.applyToastCallback before it is ever shown. Instances come only from makeToast, and
 * show displays the prepared toast.
 */
package com.netease.mkey.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.mkey.R;

public class ToastHelper {
    private Toast toast;
    private TextView contentView;

    private ToastHelper(Context context, CharSequence content, int duration) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, since the toast supplies the view's container only when it is
        // shown.
        View v = inflater.inflate(R.layout.toast_global_layout, null);
        contentView = (TextView) v.findViewById(R.id.tvToastContent);

        contentView.setText(content);

        toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(v);
        ToastCompat.applyToastCallback(toast);
    }

    public static ToastHelper makeToast(Context context, CharSequence content, int duration) {
        return new ToastHelper(context, content, duration);
    }

    public void show() {
        if (toast != null)
            toast.show();
    }


}
