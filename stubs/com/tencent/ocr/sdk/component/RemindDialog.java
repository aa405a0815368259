// Stand-in for the Tencent OCR SDK (no registry serves it): the dialog the best image is confirmed in.
package com.tencent.ocr.sdk.component;

import android.app.Dialog;
import android.content.Context;

public class RemindDialog extends Dialog {
    public RemindDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
