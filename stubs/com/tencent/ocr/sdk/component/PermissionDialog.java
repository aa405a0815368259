// Stand-in for the Tencent OCR SDK (no registry serves it): the note shown while the camera
// permission is asked for.
package com.tencent.ocr.sdk.component;

import android.app.Activity;
import android.app.AlertDialog;

public class PermissionDialog extends AlertDialog {
    public PermissionDialog(Activity activity, String title, String detail, boolean cancelable) {
        super(activity);
        setTitle(title);
        setMessage(detail);
        setCancelable(cancelable);
    }
}
