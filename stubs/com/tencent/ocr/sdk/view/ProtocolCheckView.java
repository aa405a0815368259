// Stand-in for the Tencent OCR SDK (no registry serves it): the agreement check box; the button it is
// given is enabled only while it is checked.
package com.tencent.ocr.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.CheckBox;

public class ProtocolCheckView extends CheckBox {
    public ProtocolEventCallback callback;

    public ProtocolCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProtocolEventCallback(ProtocolEventCallback callback) {
        this.callback = callback;
    }

    public void setButton(final Button button) {
        button.setEnabled(isChecked());
        setOnCheckedChangeListener((v, checked) -> button.setEnabled(checked));
    }
}
