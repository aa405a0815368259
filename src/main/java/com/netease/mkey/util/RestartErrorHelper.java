/*
 * Detects two specific server result codes and shows a dialog with the server's message that can
 * only be closed through its button. Pressing the button relaunches the starter activity with the
 * reactivate action.
 */
package com.netease.mkey.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.netease.mkey.activity.StarterActivity;
import com.netease.mkey.core.DataStructure.ResultBuilder;

import app.image2.AlertDialogHelper;

public class RestartErrorHelper {
    /**
     * Returns true only when one of the two codes matched and the dialog was shown.
     */
    public static final <T> boolean handleRestartError(final Context context, ResultBuilder<T> result) {
        // result codes for which the device has to be re-activated
        if (result.code == 65537L ||
                result.code == 65541L){
            showRestartDialog(context, result.message);
            return true;
        }else
            return false;
    }

    public final static  void showRestartDialog(final Context context, String message){
        AlertDialogHelper alertDialogHelper = new AlertDialogHelper(context);
        alertDialogHelper.showNonCancelableMessageWithPositive(message, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(context, StarterActivity.class);
                // CLEAR_TOP brings an existing starter activity to the top of the task and
                // finishes the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction("com.netease.mkey.StarterActivity.REACTIVATE");
                context.startActivity(intent);
            }
        });
    }
}
