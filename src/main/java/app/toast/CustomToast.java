/*
 * Builds a toast from an inflated custom layout whose text view shows the given text. ToastHook
 * patches it before it can be shown. create is the only way to construct one, and show forwards to
 * the underlying Toast when it exists.
 */
package app.toast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.glbase.LayoutIds;
import com.netease.glbase.ViewIds;

public class CustomToast {
    private Toast toast;
    private TextView textView;

    private CustomToast(Context ctx, CharSequence text, int duration) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(LayoutIds.toastLayout, null);

        textView = (TextView) view.findViewById(ViewIds.toastText);
        textView.setText(text);

        this.toast = new Toast(ctx);
        this.toast.setDuration(duration);
        this.toast.setView(view);

        // Done in the constructor so every toast built by create is patched before show can be
        // called.
        ToastHook.hookToastHandler(toast);
    }

    public static CustomToast create(Context context, CharSequence text, int duration) {
        return new CustomToast(context, text, duration);
    }

    public void show() {
        if (toast != null) toast.show();
    }
}
