// Stand-in for SenseTime's older finance liveness library (an outside engine no registry serves): the camera's
// preview, a plain view (no camera here, so nothing is shown on it).
package com.sensetime.library.finance.common.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CameraPreviewView extends View {
    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
