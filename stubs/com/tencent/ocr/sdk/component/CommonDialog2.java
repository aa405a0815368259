// Stand-in for the Tencent OCR SDK (no registry serves it): the SDK's message dialog, which keeps the
// message view it shows.
package com.tencent.ocr.sdk.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class CommonDialog2 extends Dialog {
    public CommonDialogView contentView, view;

    public CommonDialog2(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void addContentView(View v, ViewGroup.LayoutParams params) {
        super.addContentView(v, params);
        if (v instanceof CommonDialogView) {
            view = (CommonDialogView) v;
        }
    }
}
