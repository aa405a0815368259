/*
 * Wraps one AlertDialog at a time and also offers a static anchored toast. showAlert first
 * dismisses any alert still showing, then builds a new one, shows it and later tints its buttons.
 * Every button, default or custom, and every cancel clears the tracked dialog field, which
 * dismissAlert and isAlertShowing read. Instances built from an activity theme the builder with
 * DialogTheme.
 */
package com.netease.mkey.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.netease.mkey.R;

import app.image2.AlertDialogHelper;

public class MessageDialog extends AlertDialogHelper {

    private AlertDialog dialog;
    private Context context;
    private Integer themeResId;

    /**
     * Leaves themeResId null, so showAlert builds with the plain context and no theme wrapper.
     */
    @Deprecated
    public MessageDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MessageDialog(FragmentActivity activity) {
        super(activity, R.style.DialogTheme);
        this.context = activity;
        this.themeResId = R.style.DialogTheme;
    }


    /**
     * 在锚点附近显示Toast：锚点中心在可见区域高度之内时显示在右上，否则显示在底部居中
     */
    public static void showToast(View anchor, CharSequence msg) {
        int[] location = new int[2];
        Rect visibleFrame = new Rect();
        anchor.getLocationOnScreen(location); //int[] {x, y}
        anchor.getWindowVisibleDisplayFrame(visibleFrame);
        int x = location[0];
        int y = location[1];

        Context context = anchor.getContext();
        int widthOfAnchor = anchor.getWidth();
        int heightOfAnchor = anchor.getHeight();
        // Vertical centre of the anchor on screen; for example, a top of 400 and a height of 100
        // give 450.
        int anchorYCoord = y + heightOfAnchor / 2;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;


        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);

        // The centre is compared with the visible frame's height, not its bottom, so an anchor
        // whose centre lies within that many pixels of the screen top gets the top-right
        // placement.
        if (anchorYCoord < visibleFrame .height()) {
            // With RIGHT gravity the x offset is measured from the right edge, so the toast's
            // right edge lines up with the anchor's centre: screen 1080, x 900 and width 100 give
            // 1080 - 900 - 50 = 130. The y offset is the anchor height measured from the top, not
            // from the anchor.
            int horizontalOffset = screenWidth - x - widthOfAnchor / 2;
            toast.setGravity(Gravity.TOP | Gravity.RIGHT, horizontalOffset, heightOfAnchor);
        } else {
            // Otherwise the toast is centred at the bottom and raised by the anchor's height.
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, heightOfAnchor);
        }
        toast.show();
    }

    public void showAlert(CharSequence message, CharSequence positiveText, final int positiveTextColor, DialogInterface.OnClickListener positiveListener, CharSequence negativeText, final int negativeTextColor, DialogInterface.OnClickListener negativeListener, boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        // Only one alert is tracked, so any previous alert still showing is closed first; one that
        // is already hidden is simply replaced.
        dismissAlert();
        final AlertDialog.Builder builder;
        if (themeResId != null) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(context, themeResId));
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setMessage(message)
                .setCancelable(cancelable);
        // A null label leaves that button out. A null listener gets a default that cancels the
        // dialog, which also fires the cancel listener set below.
        if (positiveText != null) {
            if (positiveListener == null) {
                builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        MessageDialog.this.dialog = null;
                    }
                });
            } else {
                // A custom listener gets no cancel call, so onCancelListener is not invoked on
                // this path; the field is cleared after the callback returns.
                builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        positiveListener.onClick(dialog, id);
                        MessageDialog.this.dialog = null;
                    }
                });
            }
        }
        if (negativeText != null) {
            if (negativeListener == null) {
                builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        MessageDialog.this.dialog = null;
                    }
                });
            } else {
                builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        negativeListener.onClick(dialog, id);
                        MessageDialog.this.dialog = null;
                    }
                });
            }
        }
        // A cancel listener is always installed, so Back or any other cancel also clears the
        // tracked dialog.
        if (onCancelListener != null) {
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onCancelListener.onCancel(dialog);
                    MessageDialog.this.dialog = null;
                }
            });
        } else {
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    MessageDialog.this.dialog = null;
                }
            });
        }

        try {
            dialog = builder.create();
            showDialogWithFlags(this.dialog);

            Window window = dialog.getWindow();
            if (window != null) {
                // Buttons are tinted in a post to the decor view, so this runs after the shown
                // dialog's buttons exist. A colour of 0 leaves that button unchanged; any other
                // value is read as a colour resource id.
                window.getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog may already have been closed, and the field cleared, before
                        // this runs.
                        if (dialog != null) {
                            if (positiveTextColor != 0) {
                                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                if (button != null) {
                                    button.setTextColor(androidx.core.content.ContextCompat.getColor(context, positiveTextColor));
                                }
                            }
                            if (negativeTextColor != 0) {
                                Button button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                if (button != null) {
                                    button.setTextColor(androidx.core.content.ContextCompat.getColor(context, negativeTextColor));
                                }
                            }
                        }
                    }
                });
            }


        } catch (Throwable e) {
            // Any failure while creating or showing is logged and swallowed, and the field may
            // still hold the created dialog.
            e.printStackTrace();
        }
    }

    public void dismissAlert() {
        // Does nothing when no dialog is tracked or it is already hidden; the field is cleared
        // only after a successful dismiss.
        if (this.dialog != null && this.dialog.isShowing()) {
            try {
                this.dialog.dismiss();
                this.dialog = null;
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isAlertShowing() {
        return dialog != null && dialog.isShowing();
    }

}
