// Stand-in for the QR scanner library (com.m2x.qrcodescanner), which no registry serves: the
// frame drawn over the camera preview. Called members only.
package com.m2x.qrcodescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ViewfinderView extends View {
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
