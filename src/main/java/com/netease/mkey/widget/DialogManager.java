/*
 * Keeps at most one loading dialog alive across the app in a static field. A call from the same
 * context reuses it, and a call from a different context replaces it. showLoadingDialog creates or
 * reconfigures the dialog and shows it if it is hidden. dismissLoading hides it and drops the
 * reference, so the next show builds a fresh one.
 */
package com.netease.mkey.widget;

import android.content.Context;
import android.content.DialogInterface;

import com.netease.mkey.log.Logger;

public class DialogManager {
    /**
     * Shared by every caller; it holds on to the context the dialog was built with until the
     * dialog is dismissed.
     */
    private static LoadingDialog currentDialog;


    public static void dismissLoading() {
        // A dialog that exists but is not showing is left in place and kept for reuse.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.setOnCancelListener(null);
            try {
                currentDialog.dismiss();
                // Cleared only after dismiss returns, so if dismiss throws, the old dialog stays
                // current.
                currentDialog = null;
            } catch (Exception e) {
                //ignore
            }
        }
    }

    public static void showLoading(Context context) {
        showLoadingWithMessage(context, null);
    }

    public static void showLoadingWithMessage(Context context, String message) {
        showLoadingDialog(context, message, false, false, null);

    }


    public static void showLoadingDialog(final Context context,
                                         final String message, final boolean cancelable,
                                         final boolean backPressClosable, final DialogInterface.OnCancelListener listener) {


        if (currentDialog == null) {
            LoadingDialog dialog = new LoadingDialog(context);
            dialog.configure(context, message, cancelable, backPressClosable, listener);
            currentDialog = dialog;
        } else {
            // A different context gets a new dialog, since the existing one belongs to another
            // window.
            if (currentDialog.getContext() != context) {
                Logger.error("DialogMaker", "there is a leaked window here,orign context: " + currentDialog.getContext() + " now: " + context);
                dismissLoading();

                LoadingDialog dialog = new LoadingDialog(context);

                dialog.configure(context, message, cancelable, backPressClosable, listener);
                currentDialog = dialog;

                currentDialog.setCancelable(cancelable);
                currentDialog.setCanceledOnTouchOutside(backPressClosable);
            } else {
                // With the same context the dialog is reused and only its listener and message are
                // updated; the cancelable flags passed on this call are not applied on this path.
                currentDialog.setOnCancelListener(listener);
                currentDialog.setMessage(message);
            }

        }

        if (!currentDialog.isShowing()) {
            currentDialog.show();
        }

    }


}
