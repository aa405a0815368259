// Stand-in for the Tencent OCR SDK's crop page (no registry serves it): it hands the image it was given
// back whole (no cropping here), or reports an error when it was given none.
package com.tencent.ocr.sdk.clip;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;

public class ClipImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ClipImageHolder holder = ClipImageHolder.SingletonHolder.INSTANCE;
        ClipImageListener listener = holder.listener;
        if (listener != null) {
            listener.showLoading();
            if (holder.imageData == null) {
                listener.onError("no image");
            } else {
                listener.onSuccess(Base64.encodeToString(holder.imageData, Base64.NO_WRAP));
            }
        }
        finish();
    }
}
